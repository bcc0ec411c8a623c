package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.msdk.tools.Logger;

import java.util.UUID;

/**
 * Stand-in for MSDK's WGPlatform, the QQ/WeChat sign-in and share service. It signs in locally,
 * keeps the login record and what was last shared or handed to it; nothing goes to Tencent.
 */
public class WGPlatform {
    public static final int PLATFORM_QQ = 2;
    public static final int QQ_SCENE_QZONE_AUTO = 1;
    public static final int QQ_SCENE_QZONE_HIDE = 2;
    /** How long a new pay token stays valid, in seconds. */
    public static final long PAY_TOKEN_LIFETIME = 6 * 24 * 3600;

    public static LoginRet sLoginRecord = new LoginRet();
    public static String sLastShare;
    public static Intent sLastCallback;
    public static int sHallWakeups;
    private static Activity sGameActivity;

    public static boolean IsDifferentActivity(Activity activity) {
        if (sGameActivity != null && sGameActivity != activity && !sGameActivity.isDestroyed()) {
            return true;
        }
        sGameActivity = activity;
        return false;
    }

    public static void onDestory(Activity activity) {
        if (sGameActivity == activity) {
            sGameActivity = null;
        }
    }

    public static void onResume() {
        Logger.d("onResume");
    }

    public static void onPause() {
        Logger.d("onPause");
    }

    /** A launch from the QQ hall carries the hall's platform id. */
    public static boolean wakeUpFromHall(Intent intent) {
        boolean fromHall = intent != null && "desktop_m_qq".equals(intent.getStringExtra("platformId"));
        if (fromHall) {
            sHallWakeups++;
        }
        return fromHall;
    }

    public static void handleCallback(Intent intent) {
        sLastCallback = intent;
    }

    public static void WGLogin(int platform) {
        LoginRet ret = new LoginRet();
        ret.flag = 0;
        ret.platform = platform;
        ret.open_id = randomHex().toUpperCase();
        ret.pf = "desktop_m_qq-" + platform;
        ret.pf_key = randomHex();
        ret.pay_token = randomHex().toUpperCase();
        ret.pay_token_expiration = System.currentTimeMillis() / 1000 + PAY_TOKEN_LIFETIME;
        sLoginRecord = ret;
    }

    private static String randomHex() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static void WGLogout() {
        sLoginRecord = new LoginRet();
    }

    /** Copies the current login record into ret and returns its platform. */
    public static int WGGetLoginRecord(LoginRet ret) {
        ret.flag = sLoginRecord.flag;
        ret.platform = sLoginRecord.platform;
        ret.open_id = sLoginRecord.open_id;
        ret.pf = sLoginRecord.pf;
        ret.pf_key = sLoginRecord.pf_key;
        ret.pay_token = sLoginRecord.pay_token;
        ret.pay_token_expiration = sLoginRecord.pay_token_expiration;
        return ret.platform;
    }

    public static void WGSendToQQ(int scene, String title, String desc, String url, String imgUrl) {
        sLastShare = scene + "|" + title + "|" + desc + "|" + url + "|" + imgUrl;
    }

    public static void WGSendToQQWithPhoto(int scene, String imgFilePath) {
        sLastShare = scene + "|" + imgFilePath;
    }
}
