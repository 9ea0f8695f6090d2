/*
 * Plain holder of public fields for a user profile: openid, nickname, avatar URL, plus error code
 * and message.
 */
package com.dravetec.signmaker.loginAndVip.wechatpay;

public class WechatUserInfo {

    public String openid;
    public String nickname;
    public String headimgurl;
    public String errcode;
    public String errmsg;
}
