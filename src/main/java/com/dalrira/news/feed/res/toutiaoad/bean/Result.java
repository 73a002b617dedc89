package com.dalrira.news.feed.res.toutiaoad.bean;

import com.dalrira.news.annotation.KeepClass;

/**
 * A report's answer; status 1 is success.
 */
@KeepClass
public class Result {
    private int status;

    public int getStatus() {
        return status;
    }
}
