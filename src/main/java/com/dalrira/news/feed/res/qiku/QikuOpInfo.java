package com.dalrira.news.feed.res.qiku;

import java.util.List;

/**
 * The op server's answer: code 0 and the items in data.
 */
public class QikuOpInfo {
    private int code;
    private List<Info> data;

    public int getCode() {
        return code;
    }

    public List<Info> getData() {
        return data;
    }

    /**
     * One op item; srpUrl and crpUrl are its show and click pings. The flags keep whether they were
     * sent, they are not part of the answer.
     */
    public static class Info {
        private String topic;
        private String subTopic;
        private String url;
        private String dplink;
        private String source;
        private long date;
        private int mmtype;
        private int displayType;
        private List<Image> limgs;
        private List<Image> mimgs;
        private String srpUrl;
        private String crpUrl;
        private transient boolean showed;
        private transient boolean opened;

        public String getTopic() {
            return topic;
        }

        public String getSubTopic() {
            return subTopic;
        }

        public String getUrl() {
            return url;
        }

        public String getDplink() {
            return dplink;
        }

        public String getSource() {
            return source;
        }

        public long getDate() {
            return date;
        }

        public int getMmtype() {
            return mmtype;
        }

        public int getDisplayType() {
            return displayType;
        }

        public List<Image> getLimgs() {
            return limgs;
        }

        public List<Image> getMimgs() {
            return mimgs;
        }

        public String getSrpUrl() {
            return srpUrl;
        }

        public String getCrpUrl() {
            return crpUrl;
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

        public static class Image {
            private String src;
            private int imgwidth;
            private int imgheight;

            public String getSrc() {
                return src;
            }

            public int getImgwidth() {
                return imgwidth;
            }

            public int getImgheight() {
                return imgheight;
            }
        }
    }
}
