package com.norrinix.wrapper;

import com.norrinix.loader.policy.AdRequestPolicy;

import org.json.JSONObject;

import unnamed.AdSlot;

/**
 * One ad request to a platform: the slot, the policy, and the slot's settings from the server
 * config. The wrappers were written against several versions of this class, so some values
 * answer to more than one name.
 */
public class AdRequest2 {
    private final AdSlot adSlot;
    private final AdRequestPolicy policy;
    private String positionId;
    private final String adStyle;
    private final int width;
    private final int height;
    private final long showTime;
    private final int adCount;

    public AdRequest2(AdSlot adSlot, AdRequestPolicy policy, JSONObject slotConfig) {
        this.adSlot = adSlot;
        this.policy = policy;
        this.positionId = adSlot.getAdId();
        this.adStyle = slotConfig.optString("style", adSlot.getAdType());
        this.width = slotConfig.optInt("width", 320);
        this.height = slotConfig.optInt("height", 50);
        this.showTime = slotConfig.optLong("show_time", 0);
        this.adCount = slotConfig.optInt("ad_count", 1);
    }

    public AdSlot getAdSlot() {
        return adSlot;
    }

    public AdRequestPolicy getPolicy() {
        return policy;
    }

    public AdRequestPolicy getAdRequestPolicy() {
        return policy;
    }

    /** The platform's id of the ad; also getAdUnitId, getUnitId and getPositionId. */
    public String getAdId() {
        return positionId;
    }

    public String getAdUnitId() {
        return positionId;
    }

    public String getUnitId() {
        return positionId;
    }

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    /** The slot's style, such as native_full_adv; also getAdvertiseType and getAdSubType. */
    public String getAdStyle() {
        return adStyle;
    }

    public String getAdvertiseType() {
        return adStyle;
    }

    public String getAdSubType() {
        return adStyle;
    }

    public String getAdType() {
        return adSlot.getAdType();
    }

    public String getAdTypeName() {
        return policy == null ? adSlot.getAdType() : policy.getClass().getSimpleName();
    }

    public String getAdToken() {
        return adSlot.getAdToken();
    }

    public String getAdSource() {
        return adSlot.getAdSource();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Seconds an interstitial stays before it closes itself; 0 keeps it. */
    public long getShowTime() {
        return showTime;
    }

    public int getAdCount() {
        return adCount;
    }

    public AdContent.Builder createResponseBuilder(String platform) {
        return new AdContent.Builder(platform, getAdToken());
    }
}
