package com.sohu.newsclient.regist.auth;

import android.content.Context;

/** A WeChat sign-in; the WeChat entry activity hands it WeChat's answer. */
public class WechatLoginHandler extends AuthHandler {
    public static final String LOGIN_TYPE = "wechat";

    public WechatLoginHandler(Context context, AuthKey key, AuthCallBack callBack) {
        super(context, key, callBack);
    }
}
