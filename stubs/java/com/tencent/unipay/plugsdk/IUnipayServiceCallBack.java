package com.tencent.unipay.plugsdk;

/** Stand-in for Unipay's result callback: told once for each purchase. */
public interface IUnipayServiceCallBack {
    int PAY_STATE_PAID = 0;
    int PAY_STATE_UNPAID = 1;

    void UnipayCallBack(int resultCode, int payState, int saveNum, String resultMsg);
}
