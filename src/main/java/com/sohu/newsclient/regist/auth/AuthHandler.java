package com.sohu.newsclient.regist.auth;

import android.content.Context;

/**
 * One third-party sign-in: the app key of the platform, and the callback that gets the token or
 * the failure (-2 error, -3 cancel).
 */
public class AuthHandler {
    public Context mContext;
    public boolean isRunning;
    private final AuthKey key;
    private final AuthCallBack callBack;

    public AuthHandler(Context context, AuthKey key, AuthCallBack callBack) {
        this.mContext = context;
        this.key = key;
        this.callBack = callBack;
    }

    public AuthKey getKey() {
        return key;
    }

    public AuthCallBack getCallBack() {
        return callBack;
    }

    /** Hands the platform's token to the callback and ends this sign-in. */
    public void syncToken(String token, String expiresIn, String type, String openId) {
        isRunning = false;
        if (callBack != null) {
            callBack.onSuccess(token, expiresIn, type, openId);
        }
    }

    public static class AuthKey {
        public final String app_id;

        public AuthKey(String appId) {
            app_id = appId;
        }
    }

    public interface AuthCallBack {
        void onSuccess(String token, String expiresIn, String type, String openId);

        void onFailure(int code);
    }
}
