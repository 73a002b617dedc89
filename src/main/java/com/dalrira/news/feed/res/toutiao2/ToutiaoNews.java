package com.dalrira.news.feed.res.toutiao2;

import com.dalrira.news.annotation.KeepClass;

import java.util.List;

/**
 * {stat, data:[{topic, source, url, bigpic, lbimg:[{src,width,height}], miniimg:[...], hotnews,
 * isrecom, date, isvideo}], endkey, newkey}. stat 1 means a page came back; stat 0 with no items
 * means the key gives no more.
 */
@KeepClass
public class ToutiaoNews {
    private int stat;
    private List<News> data;
    private String endkey;
    private String newkey;
    /** Not in the answer: the category that the page was requested for. */
    private String cat;

    public int getStat() {
        return stat;
    }

    public List<News> getData() {
        return data;
    }

    public String getEndkey() {
        return endkey;
    }

    public String getNewkey() {
        return newkey;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    @KeepClass
    public static class News {
        private String topic;
        private String source;
        private String url;
        private int bigpic;
        private List<Image> lbimg;
        private List<Image> miniimg;
        private int hotnews;
        private int isrecom;
        private long date;
        private int isvideo;

        public String getTopic() {
            return topic;
        }

        public String getSource() {
            return source;
        }

        public String getUrl() {
            return url;
        }

        public int getBigpic() {
            return bigpic;
        }

        public List<Image> getLbimg() {
            return lbimg;
        }

        public List<Image> getMiniimg() {
            return miniimg;
        }

        public int getHotnews() {
            return hotnews;
        }

        public int getIsrecom() {
            return isrecom;
        }

        public long getDate() {
            return date;
        }

        public int getIsvideo() {
            return isvideo;
        }

        @KeepClass
        public static class Image {
            private String src;
            private int width;
            private int height;

            public String getSrc() {
                return src;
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
