/*
 * Pairs a list of DataBean entries with a list of FillidxBean entries, each an adidx/adtype pair
 * of Strings. Both lists are null until their setters run.
 */
package com.dalrira.news.feed.toutiaoad.bean;

import com.dalrira.news.annotation.KeepClass;

import java.util.List;

@KeepClass
public class ToutiaoAd {
    private List<DataBean> data;
    
    private List<FillidxBean> fillidx;
    
    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public List<FillidxBean> getFillidx() {
        return fillidx;
    }

    public void setFillidx(List<FillidxBean> fillidx) {
        this.fillidx = fillidx;
    }

    @KeepClass
    public static class FillidxBean {

        /**
         * Here adidx and adtype are Strings, unlike the int fields of the same names in DataBean.
         * These constants are matched with equals, e.g. AD_TYPE_DSP.equals(bean.getAdtype()),
         * which is false for a null adtype.
         */
        public static final String AD_TYPE_DSP = "dsp";
        public static final String AD_TYPE_UNION = "union";

        private String adidx;
        private String adtype;

        public String getAdidx() {
            return adidx;
        }

        public void setAdidx(String adidx) {
            this.adidx = adidx;
        }

        public String getAdtype() {
            return adtype;
        }

        public void setAdtype(String adtype) {
            this.adtype = adtype;
        }
    }
}
