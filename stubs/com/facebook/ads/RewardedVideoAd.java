/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads). Maven Central serves
 * audience-network-sdk 5.6.0, but its code is a dex file in the AAR's assets that it loads at run
 * time, which no JVM can load, and its ad service is not rebuilt. Ads come from
 * com.dalrira.stub.ads.AdNetwork.
 */
package com.facebook.ads;

import android.content.Context;

/** A rewarded video; showing it plays it to its end at once: impression, completed, closed. */
public class RewardedVideoAd extends LoadableAd {
    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean show() {
        if (!isAdLoaded()) {
            return false;
        }
        RewardedVideoAdListener video = (RewardedVideoAdListener) listener;
        video.onLoggingImpression(this);
        video.onRewardedVideoCompleted();
        video.onRewardedVideoClosed();
        destroy();
        return true;
    }
}
