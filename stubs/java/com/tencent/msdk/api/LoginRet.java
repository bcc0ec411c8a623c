package com.tencent.msdk.api;

/**
 * Stand-in for MSDK's login record: who is signed in, on which platform, and the QQ pay token
 * with its expiry (seconds since the epoch). flag is 0 for a valid login.
 */
public class LoginRet {
    public int flag = -1;
    public int platform;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public String pay_token = "";
    public long pay_token_expiration;
}
