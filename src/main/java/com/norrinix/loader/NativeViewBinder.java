package com.norrinix.loader;

/**
 * Says which views of a native-ad layout show which part of the ad. An id of 0 means the layout
 * has no such view.
 */
public class NativeViewBinder {
    private final int layoutId;
    private final int iconId;
    private final int iconImageId;
    private final int titleId;
    private final int textId;
    private final int bodyId;
    private final int socialContextId;
    private final int choicesIconId;
    private final int mediaId;
    private final int imageId;
    private final int callToActionId;
    private final int adFlagId;

    private NativeViewBinder(Builder builder) {
        this.layoutId = builder.layoutId;
        this.iconId = builder.iconId;
        this.iconImageId = builder.iconImageId;
        this.titleId = builder.titleId;
        this.textId = builder.textId;
        this.bodyId = builder.bodyId;
        this.socialContextId = builder.socialContextId;
        this.choicesIconId = builder.choicesIconId;
        this.mediaId = builder.mediaId;
        this.imageId = builder.imageId;
        this.callToActionId = builder.callToActionId;
        this.adFlagId = builder.adFlagId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getIconId() {
        return iconId;
    }

    public int getIconImageId() {
        return iconImageId;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getTextId() {
        return textId;
    }

    public int getBodyId() {
        return bodyId;
    }

    public int getSocialContextId() {
        return socialContextId;
    }

    public int getChoicesIconId() {
        return choicesIconId;
    }

    public int getMediaId() {
        return mediaId;
    }

    public int getImageId() {
        return imageId;
    }

    public int getCallToActionId() {
        return callToActionId;
    }

    public int getAdFlagId() {
        return adFlagId;
    }

    public static class Builder {
        private final int layoutId;
        private int iconId;
        private int iconImageId;
        private int titleId;
        private int textId;
        private int bodyId;
        private int socialContextId;
        private int choicesIconId;
        private int mediaId;
        private int imageId;
        private int callToActionId;
        private int adFlagId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder setIconId(int id) {
            this.iconId = id;
            return this;
        }

        public Builder setIconImageId(int id) {
            this.iconImageId = id;
            return this;
        }

        public Builder setTitleId(int id) {
            this.titleId = id;
            return this;
        }

        public Builder setTextId(int id) {
            this.textId = id;
            return this;
        }

        public Builder setBodyId(int id) {
            this.bodyId = id;
            return this;
        }

        public Builder setSocialContextId(int id) {
            this.socialContextId = id;
            return this;
        }

        public Builder setChoicesIconId(int id) {
            this.choicesIconId = id;
            return this;
        }

        public Builder setMediaId(int id) {
            this.mediaId = id;
            return this;
        }

        public Builder setImageId(int id) {
            this.imageId = id;
            return this;
        }

        public Builder setCallToActionId(int id) {
            this.callToActionId = id;
            return this;
        }

        public Builder setAdFlagId(int id) {
            this.adFlagId = id;
            return this;
        }

        public NativeViewBinder build() {
            return new NativeViewBinder(this);
        }
    }
}
