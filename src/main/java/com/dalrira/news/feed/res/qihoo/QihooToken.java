package com.dalrira.news.feed.res.qihoo;

import com.dalrira.news.annotation.KeepClass;
import com.google.gson.annotations.SerializedName;

/** The token answer: {errno, data:{access_token, expires}}; expires is in seconds from now. */
@KeepClass
public class QihooToken {
    private int errno;
    private Token data;

    public int getErrno() {
        return errno;
    }

    public Token getData() {
        return data;
    }

    @KeepClass
    public static class Token {
        @SerializedName("access_token")
        private String accessToken;
        private long expires;

        public String getAccessToken() {
            return accessToken;
        }

        public long getExpires() {
            return expires;
        }
    }
}
