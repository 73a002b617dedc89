package com.dalrira.news.feed.res.toutiaoad.bean.v2;

import com.dalrira.news.annotation.KeepClass;

/**
 * One slot of an ad list: its index and its kind, "dsp" or "union".
 */
@KeepClass
public class FillidxBean {
    private String adidx;
    private String adtype;

    public String getAdidx() {
        return adidx;
    }

    public String getAdtype() {
        return adtype;
    }
}
