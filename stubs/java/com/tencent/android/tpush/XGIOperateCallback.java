package com.tencent.android.tpush;

/** Stand-in for XG push's result callback of an operation such as registration. */
public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
