package com.dalrira.news.feed.res.toutiaoad.bean.v2;

import com.dalrira.news.annotation.KeepClass;

import java.util.List;

/**
 * The union cache: status ("1" normal, "0" no ads, "-1".."-3" request errors, "500", "404"), how
 * small the queue may get before it is loaded again (cachesize), and the ads, each reported to its
 * reporturl and, with isclientreport 1, also straight to its tracking URLs.
 */
@KeepClass
public class ToutiaoCacheAdResp extends ToutiaoAd {
    private String status;
    private String cachesize;
    private String msg;
    private List<CacheAdDataBean> data;

    public String getStatus() {
        return status;
    }

    public String getCachesize() {
        return cachesize;
    }

    public String getMsg() {
        return msg;
    }

    public List<CacheAdDataBean> getData() {
        return data;
    }

    @KeepClass
    public static class CacheAdDataBean extends BaseDataBean {
        /** Minutes the ad stays valid after the cache load. */
        private int cachetime;
        private String reporturl;
        private int isclientreport;
        private String source;
        private List<String> startdownloadrep;
        private List<String> finishdownloadrep;
        private List<String> startinstallrep;
        private List<String> finishinstallrep;

        public int getCachetime() {
            return cachetime;
        }

        public String getReporturl() {
            return reporturl;
        }

        public int getIsclientreport() {
            return isclientreport;
        }

        public String getSource() {
            return source;
        }

        public List<String> getStartdownloadrep() {
            return startdownloadrep;
        }

        public List<String> getFinishdownloadrep() {
            return finishdownloadrep;
        }

        public List<String> getStartinstallrep() {
            return startinstallrep;
        }

        public List<String> getFinishinstallrep() {
            return finishinstallrep;
        }
    }
}
