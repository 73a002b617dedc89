package com.norrinix.wrapper;

import unnamed.AdSlot;

/**
 * The answer of one platform request: loaded, or failed with a type, a code and a message.
 */
public class AdContent {
    private String platform;
    private String adToken;
    private boolean succeed;
    private AdSlot adSlot;
    private String errType;
    private String errCode;
    private String errMsg;

    public String getPlatform() {
        return platform;
    }

    public String getAdToken() {
        return adToken;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public AdSlot getAdSlot() {
        return adSlot;
    }

    public String getErrType() {
        return errType;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public static class Builder {
        private final AdContent content = new AdContent();

        Builder(String platform, String adToken) {
            content.platform = platform;
            content.adToken = adToken;
        }

        public Builder setSucceed(boolean succeed) {
            content.succeed = succeed;
            return this;
        }

        public Builder setAdSlot(AdSlot adSlot) {
            content.adSlot = adSlot;
            return this;
        }

        public Builder setErrType(String errType) {
            content.errType = errType;
            return this;
        }

        public Builder setErrCode(String errCode) {
            content.errCode = errCode;
            return this;
        }

        public Builder setErrMsg(String errMsg) {
            content.errMsg = errMsg;
            return this;
        }

        public AdContent build() {
            return content;
        }
    }
}
