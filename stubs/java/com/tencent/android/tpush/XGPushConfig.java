package com.tencent.android.tpush;

import android.content.Context;

/** Stand-in for XG push's settings: only the debug switch. */
public class XGPushConfig {
    public static boolean sDebug;

    public static void enableDebug(Context context, boolean debug) {
        sDebug = debug;
    }
}
