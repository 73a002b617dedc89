package com.dalrira.news.feed.res.pangolin;

import com.dalrira.news.annotation.KeepClass;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * {ret, msg, req_id, data:[{title, source, article_url, tag, behot_time, cover_mode,
 * cover_image_list:[{url,width,height}], has_video, tip, publish_time, is_ad, show_url[],
 * click_url[]}]}; ret 1 means the access token is no longer valid.
 */
@KeepClass
public class PangolinNews {
    private int ret;
    private String msg;
    @SerializedName("req_id")
    private String reqId;
    private List<News> data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getReqId() {
        return reqId;
    }

    public List<News> getData() {
        return data;
    }

    @KeepClass
    public static class News {
        private String title;
        private String source;
        @SerializedName("article_url")
        private String articleUrl;
        private String tag;
        @SerializedName("behot_time")
        private long behotTime;
        @SerializedName("cover_mode")
        private int coverMode;
        @SerializedName("cover_image_list")
        private List<CoverImageListBean> coverImageList;
        @SerializedName("has_video")
        private boolean hasVideo;
        private long tip;
        @SerializedName("publish_time")
        private long publishTime;
        @SerializedName("is_ad")
        private boolean isAd;
        @SerializedName("show_url")
        private List<String> showUrl;
        @SerializedName("click_url")
        private List<String> clickUrl;

        public String getTitle() {
            return title;
        }

        public String getSource() {
            return source;
        }

        public String getArticleUrl() {
            return articleUrl;
        }

        public String getTag() {
            return tag;
        }

        public long getBehotTime() {
            return behotTime;
        }

        public int getCover_mode() {
            return coverMode;
        }

        /** An item without covers gives an empty list. */
        public List<CoverImageListBean> getCoverImageList() {
            return coverImageList == null ? Collections.<CoverImageListBean>emptyList() : coverImageList;
        }

        public boolean hasVideo() {
            return hasVideo;
        }

        public long getTip() {
            return tip;
        }

        public long getPublishTime() {
            return publishTime;
        }

        public boolean isAd() {
            return isAd;
        }

        public List<String> getShowUrl() {
            return showUrl;
        }

        public List<String> getClickUrl() {
            return clickUrl;
        }

        @KeepClass
        public static class CoverImageListBean {
            private String url;
            private int width;
            private int height;

            public String getUrl() {
                return url;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }
        }
    }
}
