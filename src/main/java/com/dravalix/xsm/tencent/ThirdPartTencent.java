package com.dravalix.xsm.tencent;

import android.content.Context;
import android.text.TextUtils;

import com.dravalix.fanxian.FanXian;
import com.dravalix.fanxian.Java2C;
import com.dravalix.fanxian.Utils;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBack;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.io.File;

/**
 * QQ sign-in, share and pay through MSDK's WGPlatform and Unipay. One instance a process.
 */
public class ThirdPartTencent {
	private static ThirdPartTencent sInstance;

	public static UnipayPlugAPI unipayAPI; // set by FanXian.onStart
	public static boolean sIsPaying; // a balance check is owed for a payment or a refill
	public static int sSaveNum; // coins bought by the last paid purchase

	private static int sLsId;
	private static int sGsId;
	private static long sUserId;
	private static long sActorId;

	private final Context context;

	// Unipay's answer to a purchase: a paid one starts the balance check.
	public static IUnipayServiceCallBack unipayStubCallBack = new IUnipayServiceCallBack() {
		@Override
		public void UnipayCallBack(int resultCode, int payState, int saveNum, String resultMsg) {
			Utils.DBG_LOG("UnipayCallBack resultCode=" + resultCode + " payState=" + payState + " saveNum=" + saveNum + " msg=" + resultMsg);
			if (payState == IUnipayServiceCallBack.PAY_STATE_PAID) {
				sIsPaying = true;
				sSaveNum = saveNum;
				checkPay();
			}
		}
	};

	private ThirdPartTencent(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ThirdPartTencent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ThirdPartTencent(context);
		}
		return sInstance;
	}

	public void doSdkLoginWithQQ() {
		WGPlatform.WGLogin(WGPlatform.PLATFORM_QQ);
	}

	public void doSdkLogoutQQ() {
		WGPlatform.WGLogout();
	}

	public boolean checkLoginFlagSuc() {
		LoginRet ret = loginRecord();
		return ret.flag == 0 && ret.platform == WGPlatform.PLATFORM_QQ;
	}

	public void shareWGSendToQQ_auto_qzone(String gsInfo) {
		WGPlatform.WGSendToQQ(WGPlatform.QQ_SCENE_QZONE_AUTO, title(), gsInfo, "", "");
	}

	public void shareWGSendToQQ_hide_qzone(String targetUrl, String imgUrl, String gsInfo) {
		WGPlatform.WGSendToQQ(WGPlatform.QQ_SCENE_QZONE_HIDE, title(), gsInfo, targetUrl, imgUrl);
	}

	public void shareWGSendToQQWithPhoto_auto_qzone() {
		WGPlatform.WGSendToQQWithPhoto(WGPlatform.QQ_SCENE_QZONE_AUTO, screenshotPath());
	}

	public void shareWGSendToQQWithPhoto_hide_qzone() {
		WGPlatform.WGSendToQQWithPhoto(WGPlatform.QQ_SCENE_QZONE_HIDE, screenshotPath());
	}

	// Buys price coins in the game server gsId for the signed-in QQ user.
	public void doSdkPayQQ(String price, int lsID, int gsId, long userId) {
		setParam(lsID, gsId, userId, Java2C.getActorId());
		LoginRet ret = loginRecord();
		unipayAPI.SaveGameCoinsWithNum(ret.open_id, ret.pay_token, String.valueOf(gsId), ret.pf, ret.pf_key, price);
	}

	public static boolean checkPayTokenExpired(LoginRet loginRet) {
		return loginRet.flag != 0 || TextUtils.isEmpty(loginRet.pay_token)
				|| loginRet.pay_token_expiration <= System.currentTimeMillis() / 1000;
	}

	public static void setParam(int lsId, int gsId, long userId, long actorId) {
		sLsId = lsId;
		sGsId = gsId;
		sUserId = userId;
		sActorId = actorId;
	}

	// Has the game check the balance with the pay details of the login and the ids of setParam.
	public static void checkPay() {
		LoginRet ret = loginRecord();
		String tpls = "openid=" + ret.open_id + "&openkey=" + ret.pay_token + "&pf=" + ret.pf + "&pfkey=" + ret.pf_key
				+ "&lsid=" + sLsId + "&gsid=" + sGsId + "&userid=" + sUserId + "&actorid=" + sActorId + "&savenum=" + sSaveNum;
		Utils.DBG_LOG("checkPay " + tpls);
		FanXian.checkBalance(tpls);
	}

	private static LoginRet loginRecord() {
		LoginRet ret = new LoginRet();
		WGPlatform.WGGetLoginRecord(ret);
		return ret;
	}

	private String title() {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	// The game saves its screenshot for sharing in its writable directory.
	private String screenshotPath() {
		return new File(context.getFilesDir(), "screenshot.png").getAbsolutePath();
	}
}
