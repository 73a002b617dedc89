package com.dalrira.news.feed.res.pangolin;

import com.dalrira.news.annotation.KeepClass;

/** A show/click report's answer: {code, data}; code 0 is success. */
@KeepClass
public class Result {
    private int code;
    private String data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
