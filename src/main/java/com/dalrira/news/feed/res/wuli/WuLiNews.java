package com.dalrira.news.feed.res.wuli;

import com.dalrira.news.annotation.KeepClass;

import java.util.List;

/**
 * {code:"10000", data:[{title, summary, origin, createTime, shareLink, messageType,
 * imageDTOList:[{url}]}]}; code "10000" is success.
 */
@KeepClass
public class WuLiNews {
    private String code;
    private List<News> data;

    public String getCode() {
        return code;
    }

    public List<News> getData() {
        return data;
    }

    @KeepClass
    public static class News {
        private String title;
        private String summary;
        private String origin;
        private long createTime;
        private String shareLink;
        private String messageType;
        private List<Image> imageDTOList;

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getOrigin() {
            return origin;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getShareLink() {
            return shareLink;
        }

        public String getMessageType() {
            return messageType;
        }

        public List<Image> getImageDTOList() {
            return imageDTOList;
        }
    }

    @KeepClass
    public static class Image {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
