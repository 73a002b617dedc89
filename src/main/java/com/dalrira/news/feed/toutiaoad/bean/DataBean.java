/*
 * Holds one feed ad entry as mutable fields with plain getters and setters. It also holds a nested
 * MiniimgBean list that gives image size and source. Nothing is computed: each getter returns
 * exactly what its setter last stored, or the field default (0, false or null) if the setter never
 * ran. The only boolean fields are the two flags isShowed and isOpened; every other value is an
 * int, a String or a List. ToutiaoAd and ToutiaoCacheAd both carry lists of this type.
 */
package com.dalrira.news.feed.toutiaoad.bean;

import com.dalrira.news.annotation.KeepClass;

import java.util.List;

@KeepClass
public class DataBean {
    /**
     * Both flags start false on a new instance and change only through setShowed and setOpened; no
     * other method in this class reads or writes them.
     */
    private boolean isShowed;
    private boolean isOpened;
    /**
     * The class applies no unit or range check, so 0 is both the unset default and a value a
     * setter can store.
     */
    private int cachetime; //缓存时间
    private String video_link;
    private String adv_id;
    private int templateid;
    private String downloadurl;
    /**
     * Kept as a String and never parsed here, so its format is whatever the setter received.
     */
    private String date;
    private int cost_perShow;
    private int idx;
    private int adtype;
    private int money;
    private int totalmoney;
    private String miniimg_size;
    /**
     * Typed List<?>, so readers get elements only as Object and must cast them; nothing in this
     * class fixes the element type.
     */
    private List<?> lbimg;
    private String url;
    private String reporturl;
    private String topic;
    private String packagename;
    private int adidx;
    private String accurateurl;
    private String bigpic;
    private String source;
    private String appstoreid;
    private int isaccurate;
    private int isdownload;
    private int isfullscreen;
    /**
     * The getters for clickrep and showrep hand back the same list object the setter stored, with
     * no copy. A change a caller makes to that list is therefore also seen through this bean.
     */
    private List<String> clickrep;
    private int isdsp;
    private String position;
    private int isclientreport;
    private String type;
    private List<String> showrep;
    /**
     * Unlike the int fields isaccurate, isdownload, isfullscreen, isdsp and isclientreport, isadv
     * is a String. It must be compared with equals rather than against a number.
     */
    private String isadv;
    private int videoalltime;

    /**
     * The field is named isOpened, but the accessors are isOpened and setOpened, so JavaBeans
     * introspection reports a property named opened. The same holds for isShowed, which is
     * reported as showed.
     */
    public boolean isOpened() {
        return isOpened;
    }

    public void setOpened(boolean opened) {
        isOpened = opened;
    }

    public boolean isShowed() {
        return isShowed;
    }

    public void setShowed(boolean showed) {
        isShowed = showed;
    }

    /**
     * These are int constants. An int field whose setter never ran holds 0, which equals
     * FROM_UNION, AD_TYPE_SHOW and REPORT_BY_SERVER. A stored 0 therefore cannot tell an unset
     * value apart from those constants.
     */
    public static final int FROM_UNION = 0;
    public static final int FROM_DSP = 1;
    public static final int AD_TYPE_SHOW = 0;    // 展示广告

    public static final int REPORT_BY_SERVER = 0;
    public static final int REPORT_BY_CLIENT = 1;

    /**
     * Null until setMiniimg runs, so code that iterates getMiniimg() must handle null as well as
     * an empty list.
     */
    private List<MiniimgBean> miniimg;

    public String getVideo_link() {
        return video_link;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }

    public String getAdv_id() {
        return adv_id;
    }

    public void setAdv_id(String adv_id) {
        this.adv_id = adv_id;
    }

    public int getTemplateid() {
        return templateid;
    }

    public void setTemplateid(int templateid) {
        this.templateid = templateid;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getCost_perShow() {
        return cost_perShow;
    }

    public void setCost_perShow(int cost_perShow) {
        this.cost_perShow = cost_perShow;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int getAdtype() {
        return adtype;
    }

    public void setAdtype(int adtype) {
        this.adtype = adtype;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getTotalmoney() {
        return totalmoney;
    }

    public void setTotalmoney(int totalmoney) {
        this.totalmoney = totalmoney;
    }

    public String getMiniimg_size() {
        return miniimg_size;
    }

    public void setMiniimg_size(String miniimg_size) {
        this.miniimg_size = miniimg_size;
    }

    public List<?> getLbimg() {
        return lbimg;
    }

    public void setLbimg(List<?> lbimg) {
        this.lbimg = lbimg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getReporturl() {
        return reporturl;
    }

    public void setReporturl(String reporturl) {
        this.reporturl = reporturl;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public int getCachetime() {
        return cachetime;
    }

    public void setCachetime(int cachetime) {
        this.cachetime = cachetime;
    }


    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public int getAdidx() {
        return adidx;
    }

    public void setAdidx(int adidx) {
        this.adidx = adidx;
    }

    public String getAccurateurl() {
        return accurateurl;
    }

    public void setAccurateurl(String accurateurl) {
        this.accurateurl = accurateurl;
    }

    public String getBigpic() {
        return bigpic;
    }

    public void setBigpic(String bigpic) {
        this.bigpic = bigpic;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getAppstoreid() {
        return appstoreid;
    }

    public void setAppstoreid(String appstoreid) {
        this.appstoreid = appstoreid;
    }

    public int getIsaccurate() {
        return isaccurate;
    }

    public void setIsaccurate(int isaccurate) {
        this.isaccurate = isaccurate;
    }

    public String getIsadv() {
        return isadv;
    }

    public void setIsadv(String isadv) {
        this.isadv = isadv;
    }

    public int getIsdownload() {
        return isdownload;
    }

    public void setIsdownload(int isdownload) {
        this.isdownload = isdownload;
    }

    public int getIsfullscreen() {
        return isfullscreen;
    }

    public void setIsfullscreen(int isfullscreen) {
        this.isfullscreen = isfullscreen;
    }

    public List<String> getClickrep() {
        return clickrep;
    }

    public void setClickrep(List<String> clickrep) {
        this.clickrep = clickrep;
    }

    public int getIsdsp() {
        return isdsp;
    }

    public void setIsdsp(int isdsp) {
        this.isdsp = isdsp;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getIsclientreport() {
        return isclientreport;
    }

    public void setIsclientreport(int isclientreport) {
        this.isclientreport = isclientreport;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getShowrep() {
        return showrep;
    }

    public void setShowrep(List<String> showrep) {
        this.showrep = showrep;
    }

    public int getVideoalltime() {
        return videoalltime;
    }

    public void setVideoalltime(int videoalltime) {
        this.videoalltime = videoalltime;
    }

    public List<MiniimgBean> getMiniimg() {
        return miniimg;
    }

    public void setMiniimg(List<MiniimgBean> miniimg) {
        this.miniimg = miniimg;
    }

    /**
     * One image entry. Both sizes default to 0 when their setters never ran, so 0 stands for both
     * a missing size and a zero size.
     */
    @KeepClass
    public static class MiniimgBean {
        private int imgheight;
        private int imgwidth;
        /**
         * Null until setSrc runs; the class keeps whatever String it is given.
         */
        private String src;

        public int getImgheight() {
            return imgheight;
        }

        public void setImgheight(int imgheight) {
            this.imgheight = imgheight;
        }

        public int getImgwidth() {
            return imgwidth;
        }

        public void setImgwidth(int imgwidth) {
            this.imgwidth = imgwidth;
        }

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }
    }
}
