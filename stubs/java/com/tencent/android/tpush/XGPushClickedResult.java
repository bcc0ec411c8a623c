package com.tencent.android.tpush;

/** Stand-in for XG push's record of a notification that the user tapped to open the app. */
public class XGPushClickedResult {
    private final String content;

    public XGPushClickedResult(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [content=" + content + "]";
    }
}
