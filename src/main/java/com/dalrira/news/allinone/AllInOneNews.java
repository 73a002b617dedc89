package com.dalrira.news.allinone;

import java.util.List;

/**
 * The content API's answer (mediaApi/v1.0/content), mapped by Gson:
 * {content:[{url,title,summary,locale,newSource,images:{mainImageThumbnail:{url,width,height,credits},
 * additionalImages:[{url,width,height}]},cats:[],tags:[]}]}.
 */
public class AllInOneNews {
    private List<News> content;

    public List<News> getContent() {
        return content;
    }

    public static class News {
        private String url;
        private String title;
        private String summary;
        private String locale;
        private String newSource;
        /** Not in the answer: the category that the item was requested for. */
        private String newCategory;
        private Image images;
        private List<String> cats;
        private List<String> tags;

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getLocale() {
            return locale;
        }

        public String getNewSource() {
            return newSource;
        }

        public String getNewCategory() {
            return newCategory;
        }

        public void setNewCategory(String newCategory) {
            this.newCategory = newCategory;
        }

        public Image getImages() {
            return images;
        }

        public List<String> getCats() {
            return cats;
        }

        public List<String> getTags() {
            return tags;
        }

        public static class Image {
            private Thumbnail mainImageThumbnail;
            private List<Additional> additionalImages;

            public Thumbnail getMainImageThumbnail() {
                return mainImageThumbnail;
            }

            public List<Additional> getAdditionalImages() {
                return additionalImages;
            }

            public static class Additional {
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

            public static class Thumbnail extends Additional {
                private String credits;

                public String getCredits() {
                    return credits;
                }
            }
        }
    }
}
