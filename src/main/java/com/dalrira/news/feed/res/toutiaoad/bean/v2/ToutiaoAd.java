package com.dalrira.news.feed.res.toutiaoad.bean.v2;

import com.dalrira.news.annotation.KeepClass;

import java.util.List;

/**
 * An ad answer: the slots of the list (fillidx); a "union" slot is filled from the cache queue.
 */
@KeepClass
public class ToutiaoAd {
    private List<FillidxBean> fillidx;

    public List<FillidxBean> getFillidx() {
        return fillidx;
    }
}
