package com.dalrira.news.feed.res.toutiaoad.bean.v2;

import com.dalrira.news.annotation.KeepClass;

import java.util.List;

/**
 * The DSP list: its ads, each with the absolute URLs that its show, click and download reports go to.
 */
@KeepClass
public class ToutiaoAdResp extends ToutiaoAd {
    private List<AdDataBean> data;

    public List<AdDataBean> getData() {
        return data;
    }

    @KeepClass
    public static class AdDataBean extends BaseDataBean {
        private String downloadurl;
        private List<String> downloadrep;

        public String getDownloadurl() {
            return downloadurl;
        }

        public List<String> getDownloadrep() {
            return downloadrep;
        }
    }
}
