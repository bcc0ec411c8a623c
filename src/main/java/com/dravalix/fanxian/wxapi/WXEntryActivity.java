package com.dravalix.fanxian.wxapi;

/**
 *	WXEntryActivity
 *	微信回调Activity
 */

public class WXEntryActivity extends com.tencent.msdk.weixin.WXEntryActivity {
}
