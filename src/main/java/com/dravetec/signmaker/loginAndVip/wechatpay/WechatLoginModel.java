/*
 * Plain holder of public fields for a login token response: access token, refresh token, lifetime,
 * openid, scope, unionid, and an error code and message.
 */
package com.dravetec.signmaker.loginAndVip.wechatpay;

public class WechatLoginModel {
    public String access_token; //接口调用凭证
    public String errcode;
    public String errmsg;
    public int expires_in;
    public String openid;
    public String refresh_token; //用户刷新access_token
    public String scope;
    public String unionid;
}
