/*
 * Models one article card in a feed response. A card holds source and content ids, a title, a
 * link, and publish, creation and update times kept as strings. It also holds a deleted flag,
 * images with size and quality, scored category labels, and a provider with a logo. No class here
 * has a setter, so values are only read. No field carries @SerializedName, so under Gson's default
 * naming each field reads the JSON key of the same name when MSNResponse is parsed, and renaming
 * one (such as _et) changes what it reads. Each class overrides toString, and nested objects print
 * through their own toString to give one dump of a card.
 */
package com.dalrira.news.feed.res.msn;

import com.dalrira.news.annotation.KeepClass;

import java.util.List;

@KeepClass
public class FeedsSubCard {
    private String source;
    private String sourceId;
    private String cmsId;
    /**
     * Dates stay as raw strings; no parsing or time-zone handling happens in this class.
     */
    private String publishDateTime;
    private List<Image> images;
    private List<Category> categories;
    private Provider provider;
    private String title;
    private String url;
    private String createdDateTime;
    private String updateDateTime;
    /**
     * deleted defaults to false when the key is absent, so a card reads as deleted only when the
     * data says so.
     */
    private boolean deleted;
    private String _et;
    private String _t;

    public String getSource() {
        return source;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getCmsId() {
        return cmsId;
    }

    public String getPublishDateTime() {
        return publishDateTime;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public Provider getProvider() {
        return provider;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public String getUpdateDateTime() {
        return updateDateTime;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String get_et() {
        return _et;
    }

    public String get_t() {
        return _t;
    }

    /**
     * images, categories and provider print through their own toString. A null list shows as null,
     * and a filled one shows each element inside brackets.
     */
    @Override
    public String toString() {
        return "FeedsSubCard{" +
                "source='" + source + '\'' +
                ", sourceId='" + sourceId + '\'' +
                ", cmsId='" + cmsId + '\'' +
                ", publishDateTime='" + publishDateTime + '\'' +
                ", images=" + images +
                ", categories=" + categories +
                ", provider=" + provider +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", createdDateTime='" + createdDateTime + '\'' +
                ", updateDateTime='" + updateDateTime + '\'' +
                ", deleted=" + deleted +
                ", _et='" + _et + '\'' +
                ", _t='" + _t + '\'' +
                '}';
    }

    @KeepClass
    public static class Category {
        private String product;

        private String label;

        private String source;

        /**
         * score is a primitive float, so a category without a score reads as 0.0.
         */
        private float score;

        public String getProduct() {
            return product;
        }

        public String getLabel() {
            return label;
        }

        public String getSource() {
            return source;
        }

        public float getScore() {
            return score;
        }

        @Override
        public String toString() {
            return "Category{" +
                    "product='" + product + '\'' +
                    ", label='" + label + '\'' +
                    ", source='" + source + '\'' +
                    ", score=" + score +
                    '}';
        }
    }

    @KeepClass
    public static class Image {
        /**
         * width, height and quality are ints that read 0 when absent, so 0 can stand for a missing
         * value as well as a real zero.
         */
        private int width;
        private int height;
        private int quality;
        private String url;
        private String attribution;
        private String title;
        private String source;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getQuality() {
            return quality;
        }

        public String getUrl() {
            return url;
        }

        public String getAttribution() {
            return attribution;
        }

        public String getTitle() {
            return title;
        }

        public String getSource() {
            return source;
        }

        @Override
        public String toString() {
            return "Image{" +
                    "width=" + width +
                    ", height=" + height +
                    ", quality=" + quality +
                    ", url='" + url + '\'' +
                    ", attribution='" + attribution + '\'' +
                    ", title='" + title + '\'' +
                    ", source='" + source + '\'' +
                    '}';
        }

        @KeepClass
        static class FocalRegion {
            private float x1;
            private float x2;
            private float y1;
            private float y2;

            public float getX1() {
                return x1;
            }

            public float getX2() {
                return x2;
            }

            public float getY1() {
                return y1;
            }

            public float getY2() {
                return y2;
            }

            @Override
            public String toString() {
                return "FocalRegion{" +
                        "x1=" + x1 +
                        ", x2=" + x2 +
                        ", y1=" + y1 +
                        ", y2=" + y2 +
                        '}';
            }
        }
    }

    @KeepClass
    public static class Provider {
        private String id;
        private String name;
        private String adNetworkId;
        private Logo logo;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAdNetworkId() {
            return adNetworkId;
        }

        public Logo getLogo() {
            return logo;
        }

        /**
         * Logo's constructor is private, so only code inside FeedsSubCard can call it, though Gson
         * can still build one through reflection.
         */
        @KeepClass
        static class Logo {
            private String url;
            private String source;

            private Logo() {
            }

            public String getUrl() {
                return url;
            }

            public String getSource() {
                return source;
            }

            @Override
            public String toString() {
                return "Logo{" +
                        "url='" + url + '\'' +
                        ", source='" + source + '\'' +
                        '}';
            }
        }

        /**
         * adNetworkId prints without quotes, unlike id and name, so a null and the text "null"
         * look the same there.
         */
        @Override
        public String toString() {
            return "Provider{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", adNetworkId=" + adNetworkId +
                    ", logo=" + logo +
                    '}';
        }
    }
}
