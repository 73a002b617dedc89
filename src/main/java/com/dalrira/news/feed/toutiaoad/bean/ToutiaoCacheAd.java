/*
 * Carries a list of DataBean entries together with a String status, a request time, a cache size
 * and three lists of adidx/adtype pairs. Every member is a plain stored value. No method checks
 * status against the STATUS_ constants, compares cachesize with the data list, or relates the
 * three pair lists to each other, so readers must do those checks themselves.
 */
package com.dalrira.news.feed.toutiaoad.bean;

import com.dalrira.news.annotation.KeepClass;

import java.util.List;

@KeepClass
public class ToutiaoCacheAd {

    /**
     * The status codes are Strings, not ints, so they are compared with equals. For example, with
     * status "0", STATUS_NO_DATA.equals(getStatus()) is true, while a null status matches no
     * constant.
     */
    public static final String STATUS_NORMAL = "1"; // 正常返回
    public static final String STATUS_NO_DATA = "0"; // 无广告数据

    public static final String STATUS_VERSION_ERROR = "-1"; // 版本错误
    public static final String STATUS_VERSION_ADIDX_ERROR = "-2";
    public static final String STATUS_PARAM_ERROR = "-3"; // 参数错误

    /**
     * These three codes share the same String status field as the small signed codes above. One
     * equals check against a constant therefore works the same for either group.
     */
    public static final String STATUS_SERVER_ERROR = "500"; // 服务器错误
    public static final String STATUS_API_FORBIDEN = "403";
    public static final String STATUS_API_CLOSE = "404";

    private List<DataBean> data;

    private List<FiillidxdoBean> fiillidxdo;

    private List<FiillidxdetailBean> fiillidxdetail;

    private List<FiillidxupBean> fiillidxup;

    /**
     * Set independently of data, so getCachesize() can differ from getData().size(). For example,
     * after setCachesize(5) with a three-item list, the two values stay 5 and 3.
     */
    private int cachesize;  //缓存条目数

    private String status;

    /**
     * Kept as a String and never parsed here, so no time format is enforced.
     */
    private String requesttime;

    public String getRequesttime() {
        return requesttime;
    }

    public void setRequesttime(String requesttime) {
        this.requesttime = requesttime;
    }

    public int getCachesize() {
        return cachesize;
    }

    public void setCachesize(int cachesize) {
        this.cachesize = cachesize;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<FiillidxdoBean> getFiillidxdo() {
        return fiillidxdo;
    }

    public void setFiillidxdo(List<FiillidxdoBean> fiillidxdo) {
        this.fiillidxdo = fiillidxdo;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public List<FiillidxdetailBean> getFiillidxdetail() {
        return fiillidxdetail;
    }

    public void setFiillidxdetail(List<FiillidxdetailBean> fiillidxdetail) {
        this.fiillidxdetail = fiillidxdetail;
    }

    public List<FiillidxupBean> getFiillidxup() {
        return fiillidxup;
    }

    public void setFiillidxup(List<FiillidxupBean> fiillidxup) {
        this.fiillidxup = fiillidxup;
    }

    /**
     * FiillidxdoBean, FiillidxdetailBean and FiillidxupBean have the same two String fields, and
     * ToutiaoAd.FillidxBean has them too, but all four are separate classes. An instance of one
     * cannot be added to another's list; moving an entry between them means copying adidx and
     * adtype into a new object.
     */
    @KeepClass
    public static class FiillidxdoBean {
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

    @KeepClass
    public static class FiillidxdetailBean {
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

    @KeepClass
    public static class FiillidxupBean {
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
