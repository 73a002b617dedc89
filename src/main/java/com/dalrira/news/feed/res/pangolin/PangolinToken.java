package com.dalrira.news.feed.res.pangolin;

import com.dalrira.news.annotation.KeepClass;
import com.google.gson.annotations.SerializedName;

/** The token answer: {ret, msg, data:{access_token, expires_in}}; expires_in is in seconds. */
@KeepClass
public class PangolinToken {
    private int ret;
    private String msg;
    private Token data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public Token getData() {
        return data;
    }

    @KeepClass
    public static class Token {
        @SerializedName("access_token")
        private String accessToken;
        @SerializedName("expires_in")
        private long expiresIn;

        public String getAccessToken() {
            return accessToken;
        }

        public long getExpiresIn() {
            return expiresIn;
        }
    }
}
