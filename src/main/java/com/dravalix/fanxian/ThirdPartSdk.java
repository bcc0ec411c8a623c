/*
 * Static facade over a Tencent platform helper: the constructor stores the context and registers
 * the instance, and the static methods forward login, logout, login checks and QQ shares to
 * ThirdPartTencent.getInstance(context). The constructor must run before any static method,
 * because they all read the static context. doRecharge runs a throttled order-reissue flow that
 * allows one attempt per RECHARGE_TIME_DELAY and then starts the pay check. doSdkPay hands the
 * amount to the QQ pay call, and MD5 hashes strings to lowercase hex.
 */
package com.dravalix.fanxian;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dravalix.xsm.tencent.ThirdPartTencent;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ThirdPartSdk {
	static Context context;
	static ThirdPartSdk thirdPartSdk;

	public static boolean sIsDoRecharge; // 是否执行了补单流程
	public static long sRechargeTimeRecord = 0; // 上次补单的时间
	/**
	 * 60 * 1000 milliseconds, so attempts are spaced at least 60 seconds apart.
	 */
	public static final long RECHARGE_TIME_DELAY = 60 * 1000; // 补单时间间隔

	public ThirdPartSdk(Context context) {
		this.context = context;
		thirdPartSdk = this;

		ThirdPartTencent.getInstance(context);// 只创建实例即可

	}

	public static void doSdkLogin() {
		ThirdPartTencent.getInstance(context).doSdkLoginWithQQ();
	}

	public static void doSdkLogout() {
		ThirdPartTencent.getInstance(context).doSdkLogoutQQ();

	}

	/**
	 * Reads the device id from the telephony service on the stored context.
	 */
	public static String getImei() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		return deviceId;
	}

	public static boolean checkLoginFlagSuc() {
		return ThirdPartTencent.getInstance(context).checkLoginFlagSuc();
	}

	public static void shareWGSendToQQ_auto_qzone(String gsInfo) {
		ThirdPartTencent.getInstance(context).shareWGSendToQQ_auto_qzone(gsInfo);
	}

	public static void shareWGSendToQQ_hide_qzone(String targetUrl, String imgUrl, String gsInfo) {
		ThirdPartTencent.getInstance(context).shareWGSendToQQ_hide_qzone(targetUrl, imgUrl, gsInfo);
	}

	public static void shareWGSendToQQWithPhoto_auto_qzone() {
		ThirdPartTencent.getInstance(context).shareWGSendToQQWithPhoto_auto_qzone();
	}

	public static void shareWGSendToQQWithPhoto_hide_qzone() {
		ThirdPartTencent.getInstance(context).shareWGSendToQQWithPhoto_hide_qzone();
	}

	// 补单，两次补单之间至少间隔 RECHARGE_TIME_DELAY
	public static void doRecharge() {
		// While sIsDoRecharge is true the whole method does nothing.
		if (!sIsDoRecharge) {
			LoginRet loginRet = new LoginRet();
			WGPlatform.WGGetLoginRecord(loginRet);
			// Returns before the timestamp is touched, so an expired pay token does not use up the
			// throttle window.
			if (ThirdPartTencent.checkPayTokenExpired(loginRet)) {
				return;
			}

			long curTime = System.currentTimeMillis();
			Utils.DBG_LOG("doRecharge  sRechargeTimeRecord \t=  " + sRechargeTimeRecord);
			Utils.DBG_LOG("doRecharge  curTime \t\t\t\t\t　　\t=  " + curTime);

			// A record of 0 means no earlier attempt, so the first call only stamps the time and
			// goes on.
			if (sRechargeTimeRecord <= 0) {
				sRechargeTimeRecord = curTime;
			} else {
				long dueTime = curTime - sRechargeTimeRecord;
				Utils.DBG_LOG("dueTime = " + dueTime);
				if (dueTime < RECHARGE_TIME_DELAY) {
					// Seconds left, rounded up: dueTime 15500 gives (60000 - 15500) / 1000 = 44
					// (integer division drops .5), plus 1 is 45, so the message never shows 0.
					int dt = (int) ((RECHARGE_TIME_DELAY - dueTime) / 1000) + 1;
					Utils.DBG_LOG("补单申请已提交，如果没有到账，请" + dt + "秒后重试!");
					return;
				} else {
					sRechargeTimeRecord = curTime;
				}
			}

			// Marks a payment as running, loads the login-server, game-server, user and actor ids,
			// and resets sSaveNum before checkPay starts.
			ThirdPartTencent.sIsPaying = true;
			ThirdPartTencent.setParam(Java2C.getLSId(), Java2C.getGSId(), Java2C.getUserId(), Java2C.getActorId());
			ThirdPartTencent.sSaveNum = 0;
			ThirdPartTencent.checkPay();
		}
	}

	public static void doSdkPay(String userName, String aToken, String rToken, int moneyAmount, short lsID, short gsId, long userId) {

		String time = getImei() + System.currentTimeMillis();
		String priceStr = "" + moneyAmount;
		// The amount goes on as its decimal string, for example 6 becomes "6".
		ThirdPartTencent.getInstance(context).doSdkPayQQ(priceStr, lsID, gsId, userId);

	}

	/**
	 * Hashes the UTF-8 bytes of s into a 16-byte digest and returns 32 lowercase hex characters.
	 */
	final public static String MD5(String s) {
		byte[] btInput = null;
		try {
			btInput = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		}
		catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are wrapped in RuntimeException, so callers need no try
			// block.
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		}
		catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		StringBuilder hex = new StringBuilder(btInput.length * 2);
		for (byte b : btInput) {
			// b & 0xFF turns the signed byte into 0..255, so -1 becomes "ff", and values below
			// 0x10 get a leading zero, for example 0x0a becomes "0a".
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

}
