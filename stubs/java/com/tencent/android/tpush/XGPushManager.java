package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Tencent's XG push service. Registration gives this install a device token at
 * once; no server is reached and no message arrives.
 */
public class XGPushManager {
    public static final String EXTRA_PUSH_CONTENT = "xg_push_content";
    private static String sToken;

    public static synchronized void registerPush(Context context, XGIOperateCallback callback) {
        if (sToken == null) {
            sToken = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess(sToken, 0);
    }

    /** The tapped notification that started the activity, or null when none did. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        String content = activity.getIntent() == null ? null : activity.getIntent().getStringExtra(EXTRA_PUSH_CONTENT);
        return content == null ? null : new XGPushClickedResult(content);
    }

    public static void onActivityStoped(Activity activity) {
    }
}
