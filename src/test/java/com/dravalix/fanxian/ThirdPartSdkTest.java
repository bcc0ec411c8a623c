/*
 * Checks the QQ sign-in, share, pay and refill paths through ThirdPartSdk, with WGPlatform and
 * UnipayPlugAPI exposing what they were given in static fields. setUp grants READ_PHONE_STATE and
 * starts FanXian; tearDown signs out and clears the paid flag, since both live in static state and
 * would carry into the next test. Balance checks are counted on NativeGame's checkBalance, whose
 * last argument is a query string of the form openid=…&savenum=….
 */
package com.dravalix.fanxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.dravalix.fanxian.wxapi.WXEntryActivity;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartSdkTest {
    private ActivityController<FanXian> controller;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        controller = Robolectric.buildActivity(FanXian.class).setup();
    }

    @After
    public void tearDown() {
        ThirdPartSdk.doSdkLogout();
        UnipayPlugAPI.setPaidForTest(false);
        controller.pause().stop().destroy();
    }

    @Test
    public void signInAndOutWithQQ() {
        assertFalse(ThirdPartSdk.checkLoginFlagSuc());
        ThirdPartSdk.doSdkLogin();
        assertTrue(ThirdPartSdk.checkLoginFlagSuc());
        ThirdPartSdk.doSdkLogout();
        assertFalse(ThirdPartSdk.checkLoginFlagSuc());
    }

    @Test
    public void wakeUpsAndPlatformCallbacksReachWGPlatform() {
        int wakeups = WGPlatform.sHallWakeups;
        Intent fromHall = new Intent().putExtra("platformId", "desktop_m_qq");
        // An intent carrying platformId desktop_m_qq counts as a wake-up from the hall; one with
        // an action only is expected to reach WGPlatform as a callback, as the same object.
        controller.newIntent(fromHall);
        assertEquals(wakeups + 1, WGPlatform.sHallWakeups);

        Intent fromQQ = new Intent("qq.result");
        controller.newIntent(fromQQ);
        assertSame(fromQQ, WGPlatform.sLastCallback);

        Intent fromWeChat = new Intent("wechat.result");
        // WXEntryActivity is expected to hand its intent on and finish; the intent is compared
        // with filterEquals, not by sameness, because the activity may hold a different instance.
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).create().get();
        assertTrue(wx.isFinishing());
        assertTrue(fromWeChat.filterEquals(WGPlatform.sLastCallback));
    }

    @Test
    public void sharesReachQQWithTheirSceneAndContent() {
        ThirdPartSdk.shareWGSendToQQ_hide_qzone("http://game/page", "http://game/icon.png", "level 30");
        // A share is recorded as scene|title|summary|target URL|image URL; FanXian is the app
        // label used as the title, and the auto variant leaves both URLs empty.
        assertEquals(WGPlatform.QQ_SCENE_QZONE_HIDE + "|FanXian|level 30|http://game/page|http://game/icon.png", WGPlatform.sLastShare);
        ThirdPartSdk.shareWGSendToQQ_auto_qzone("level 31");
        assertEquals(WGPlatform.QQ_SCENE_QZONE_AUTO + "|FanXian|level 31||", WGPlatform.sLastShare);
        ThirdPartSdk.shareWGSendToQQWithPhoto_hide_qzone();
        // The photo share records the scene and an absolute path ending in screenshot.png.
        assertTrue(WGPlatform.sLastShare.startsWith(WGPlatform.QQ_SCENE_QZONE_HIDE + "|/"));
        assertTrue(WGPlatform.sLastShare.endsWith("screenshot.png"));
    }

    @Test
    public void onlyAPaidPurchaseStartsTheBalanceCheck() {
        ThirdPartSdk.doSdkLogin();
        int checks = NativeGame.calls("checkBalance");
        // Without setPaidForTest the purchase isn't paid, so no balance check follows.
        ThirdPartSdk.doSdkPay("user", "access", "refresh", 60, (short) 3, (short) 7, 42L);
        assertEquals(checks, NativeGame.calls("checkBalance"));

        UnipayPlugAPI.setPaidForTest(true);
        // Paid: one check, whose string ends with this call's ids (lsid 3, gsid 7, userid 42),
        // actorid 0 and savenum 60, the amount bought.
        ThirdPartSdk.doSdkPay("user", "access", "refresh", 60, (short) 3, (short) 7, 42L);
        assertEquals(checks + 1, NativeGame.calls("checkBalance"));
        LoginRet login = WGPlatform.sLoginRecord;
        String tpls = NativeGame.given("checkBalance");
        assertTrue(tpls, tpls.startsWith("openid=" + login.open_id + "&openkey=" + login.pay_token + "&pf=" + login.pf));
        assertTrue(tpls, tpls.endsWith("&lsid=3&gsid=7&userid=42&actorid=0&savenum=60"));
    }

    @Test
    public void refillStopsOnAnExpiredTokenAndWaitsSixtySecondsBetweenChecks() {
        NativeGame.answer("gsId", "7");
        ThirdPartSdk.doSdkLogin();
        long validUntil = WGPlatform.sLoginRecord.pay_token_expiration;
        // One second in the past makes the token expired (expiration <= current seconds), so
        // doRecharge checks nothing and leaves sRechargeTimeRecord at 0.
        WGPlatform.sLoginRecord.pay_token_expiration = System.currentTimeMillis() / 1000 - 1;
        ThirdPartSdk.sRechargeTimeRecord = 0;
        int checks = NativeGame.calls("checkBalance");
        ThirdPartSdk.doRecharge();
        assertEquals(checks, NativeGame.calls("checkBalance"));
        assertEquals(0, ThirdPartSdk.sRechargeTimeRecord);

        WGPlatform.sLoginRecord.pay_token_expiration = validUntil;
        // With a valid token the refill checks the balance with the gsId the game answers, 7; a
        // second refill at once is skipped.
        ThirdPartSdk.doRecharge();
        assertEquals(checks + 1, NativeGame.calls("checkBalance"));
        assertTrue(NativeGame.given("checkBalance").contains("&gsid=7&"));
        ThirdPartSdk.doRecharge();
        assertEquals(checks + 1, NativeGame.calls("checkBalance"));
        // Moving the stored time back by RECHARGE_TIME_DELAY stands for the wait having passed, so
        // the next refill checks again.
        ThirdPartSdk.sRechargeTimeRecord -= ThirdPartSdk.RECHARGE_TIME_DELAY;
        ThirdPartSdk.doRecharge();
        assertEquals(checks + 2, NativeGame.calls("checkBalance"));
    }

    @Test
    public void md5IsLowerCaseHexWithLeadingZeros() {
        // The digest of an empty input holds the bytes 00, 04 and 09, which must keep their
        // leading zero for the string to be 32 lowercase hex digits.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", ThirdPartSdk.MD5(""));
    }
}
