package com.dalrira.news.feed.res.toutiaoad.bean.v2;

import com.dalrira.news.annotation.KeepClass;

import java.util.List;

/**
 * The fields that DSP ads and cached union ads share, and the app's own flags (shown, opened,
 * downloaded, installed), which the server never sends.
 */
@KeepClass
public class BaseDataBean {
    private String adv_id;
    private String topic;
    private String url;
    /** "1": the long images (lbimg) show, "0": the thumbnails (miniimg). */
    private String bigpic;
    private List<ImageBean> lbimg;
    private List<ImageBean> miniimg;
    /** 0: a web page ad; otherwise an APK download ad. */
    private int isdownload;
    /** 1: from the DSP list; otherwise from the union cache. */
    private int isdsp;
    private String packagename;
    private List<String> showrep;
    private List<String> clickrep;

    private transient boolean showed;
    private transient boolean opened;
    private transient boolean downloaded;
    private transient boolean instanlled;

    public String getAdv_id() {
        return adv_id;
    }

    public String getTopic() {
        return topic;
    }

    public String getUrl() {
        return url;
    }

    public String getBigpic() {
        return bigpic;
    }

    public List<ImageBean> getLbimg() {
        return lbimg;
    }

    public List<ImageBean> getMiniimg() {
        return miniimg;
    }

    public int getIsdownload() {
        return isdownload;
    }

    public int getIsdsp() {
        return isdsp;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public List<String> getShowrep() {
        return showrep;
    }

    public List<String> getClickrep() {
        return clickrep;
    }

    public boolean isShowed() {
        return showed;
    }

    public void setShowed(boolean showed) {
        this.showed = showed;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isInstanlled() {
        return instanlled;
    }

    public void setInstanlled(boolean instanlled) {
        this.instanlled = instanlled;
    }

    @KeepClass
    public static class ImageBean {
        private int imgheight;
        private int imgwidth;
        private String src;

        public int getImgheight() {
            return imgheight;
        }

        public int getImgwidth() {
            return imgwidth;
        }

        public String getSrc() {
            return src;
        }
    }
}
