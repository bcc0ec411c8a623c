package com.dravalix.fanxian;

import android.util.Log;

import com.tencent.tmgp.haowanxsm.BuildConfig;

public class Utils {
	public static final String TAG = "fanxian";

	// Debug log, written only in a debug build.
	public static void DBG_LOG(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, msg);
		}
	}
}
