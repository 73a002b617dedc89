package com.dalrira.news.feed.res.mobitech;

import com.dalrira.news.annotation.KeepClass;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * {documents:[{title, description, click_url, thumbnails:[{url,width,height}], author,
 * original_url, promoted_text, promoted, visible_url}]}; thumbnail sizes come as text.
 */
@KeepClass
public class MobitechNews {
    private List<News> documents;

    public List<News> getDocuments() {
        return documents;
    }

    @KeepClass
    public static class News {
        private String title;
        private String description;
        @SerializedName("click_url")
        private String clickUrl;
        private List<Thumbnail> thumbnails;
        private String author;
        @SerializedName("original_url")
        private String originalUrl;
        @SerializedName("promoted_text")
        private String promotedText;
        private boolean promoted;
        @SerializedName("visible_url")
        private String visibleUrl;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public List<Thumbnail> getThumbnails() {
            return thumbnails;
        }

        public String getAuthor() {
            return author;
        }

        public String getOriginalUrl() {
            return originalUrl;
        }

        public String getPromotedText() {
            return promotedText;
        }

        public boolean isPromoted() {
            return promoted;
        }

        public String getVisibleUrl() {
            return visibleUrl;
        }

        @KeepClass
        public static class Thumbnail {
            private String url;
            private String width;
            private String height;

            public String getUrl() {
                return url;
            }

            public String getWidth() {
                return width;
            }

            public String getHeight() {
                return height;
            }
        }
    }
}
