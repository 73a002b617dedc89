package com.dalrira.news.feed.res.qihoo;

import com.dalrira.news.annotation.KeepClass;

import java.util.List;

/**
 * The news list answer: {errno, sid, data:{list:[item]}}. The items are the qihoo2 News model,
 * with the request's sid and category copied onto them for the click report.
 */
@KeepClass
public class QihooNews {
    private int errno;
    private String sid;
    /** Not in the answer: the category that the list was requested for. */
    private String cat;
    private Data data;

    public int getErrno() {
        return errno;
    }

    public String getSid() {
        return sid;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public Data getData() {
        return data;
    }

    @KeepClass
    public static class Data {
        private List<News> list;

        public List<News> getList() {
            return list;
        }
    }

    @KeepClass
    public static class News extends com.dalrira.news.feed.res.qihoo2.News {
        private String sid;
        private String cat;

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public String getCat() {
            return cat;
        }

        public void setCat(String cat) {
            this.cat = cat;
        }
    }
}
