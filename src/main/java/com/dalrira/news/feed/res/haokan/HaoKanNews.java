/*
 * Models a news-list response as a header with a result code and message, plus a body with a list
 * of news items. Each item carries a title, content, a list of image URLs, a click URL and group
 * and source fields. Constructors and nearly all setters are package-private, so code outside this
 * package reads the data only through the public getters. Some getters are package-private as
 * well, such as those for the timestamp, transaction type, cn and sn.
 */
package com.dalrira.news.feed.res.haokan;

import com.dalrira.news.annotation.KeepClass;

import java.util.List;

@KeepClass
public class HaoKanNews {
    private Header header;
    private Body body;

    HaoKanNews() {
    }

    public Header getHeader() {
        return header;
    }

    void setHeader(Header header) {
        this.header = header;
    }

    public Body getBody() {
        return body;
    }

    void setBody(Body body) {
        this.body = body;
    }


    @KeepClass
    public static class Header {

        private String messageID;
        private String timeStamp;
        /**
         * resCode is a primitive int, so a response without it reads as 0 rather than null.
         */
        private int resCode;
        private String resMsg;
        private String transactionType;

        Header() {
        }

        public String getMessageID() {
            return messageID;
        }

        void setMessageID(String messageID) {
            this.messageID = messageID;
        }

        String getTimeStamp() {
            return timeStamp;
        }

        void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
        }

        public int getResCode() {
            return resCode;
        }

        void setResCode(int resCode) {
            this.resCode = resCode;
        }

        public String getResMsg() {
            return resMsg;
        }

        void setResMsg(String resMsg) {
            this.resMsg = resMsg;
        }

        String getTransactionType() {
            return transactionType;
        }

        void setTransactionType(String transactionType) {
            this.transactionType = transactionType;
        }
    }


    @KeepClass
    public static class Body {

        /**
         * list stays null until setList runs, so readers of getList must handle null as well as an
         * empty list.
         */
        private List<News> list;

        Body() {
        }

        public List<News> getList() {
            return list;
        }

        void setList(List<News> list) {
            this.list = list;
        }
    }


    @KeepClass
    public static class News {

        private String clickUrl;
        private String groupId;
        private String content;
        /**
         * url is a list of strings, kept separate from the single clickUrl.
         */
        private List<String> url;
        private String cn;
        private String sn;
        private String cp;
        private String title;

        News() {
        }

        public String getGroupId() {
            return groupId;
        }

        void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public List<String> getUrl() {
            return url;
        }

        void setUrl(List<String> url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        void setContent(String content) {
            this.content = content;
        }

        String getCn() {
            return cn;
        }

        void setCn(String cn) {
            this.cn = cn;
        }

        String getSn() {
            return sn;
        }

        void setSn(String sn) {
            this.sn = sn;
        }

        public String getCp() {
            return cp;
        }

        void setCp(String cp) {
            this.cp = cp;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        /**
         * This is the one public setter in the file, so clickUrl is the only field that code
         * outside the package can change after creation.
         */
        public void setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
        }
    }
}
