package com.tencent.unipay.plugsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stand-in for Tencent's Unipay billing plug-in. It binds the plug-in's service like the real one,
 * but takes no money: every purchase answers unpaid, unless a test has called setPaidForTest.
 */
public class UnipayPlugAPI {
    public static final String SERVICE_ACTION = "com.tencent.unipay.plugsdk.UNIPAY_SERVICE";
    private static boolean sPaidForTest = false;

    private final Context context;
    private IUnipayServiceCallBack callBack;
    private ServiceConnection connection;

    public UnipayPlugAPI(Context context) {
        this.context = context;
    }

    /** Tests only: whether the purchases that follow are reported paid. */
    public static void setPaidForTest(boolean paid) {
        sPaidForTest = paid;
    }

    public void setCallBack(IUnipayServiceCallBack callBack) {
        this.callBack = callBack;
    }

    public void bindUnipayService() {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(SERVICE_ACTION).setPackage(context.getPackageName());
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void unbindUnipayService() {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
    }

    /** Buys saveValue game coins in zoneId for the signed-in user and reports the result. */
    public void SaveGameCoinsWithNum(String openId, String payToken, String zoneId, String pf, String pfKey, String saveValue) {
        if (sPaidForTest) {
            callBack.UnipayCallBack(0, IUnipayServiceCallBack.PAY_STATE_PAID, Integer.parseInt(saveValue), "paid");
        } else {
            callBack.UnipayCallBack(0, IUnipayServiceCallBack.PAY_STATE_UNPAID, 0, "unpaid");
        }
    }
}
