/*
 * App-facing controller for a loaded rewarded video. Each method reads the ad and the context
 * through the adapter that created it, and acts only when the ad reference is non-null. The
 * lifecycle methods pass the wrapper's context to pause, resume and destroy.
 */
package com.norrinix.wrapper;

import com.norrinix.common.log.Logger2;
import com.norrinix.loader.listener.RewardeVideoCallBack;
import com.google.android.gms.ads.reward.RewardedVideoAd;

class RewardedVideoCallbackImpl
implements RewardeVideoCallBack {
    final RewardedVideoListenerAdapter adapter;

    RewardedVideoCallbackImpl(RewardedVideoListenerAdapter rewardedVideoListenerAdapter) {
        this.adapter = rewardedVideoListenerAdapter;
    }

    @Override
    public boolean isRewardedVideoAdLoaded() {
        Logger2.debug(this.adapter.wrapper.logTag, "requestRewardedVideoAd, onRewardedVideoAdLoaded, isRewardedVideoAdLoaded");
        RewardedVideoAd rewardedVideoAd = this.adapter.rewardedVideoAd;
        // Unlike the native controller, this asks the SDK itself whether the ad is ready.
        return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
    }

    @Override
    public void onDestroy() {
        Logger2.debug(this.adapter.wrapper.logTag, "requestRewardedVideoAd, onRewardedVideoAdLoaded, onDestroy");
        RewardedVideoAd rewardedVideoAd = this.adapter.rewardedVideoAd;
        if (rewardedVideoAd != null) {
            // The wrapper's stored context is passed, not an activity supplied by the caller.
            rewardedVideoAd.destroy(this.adapter.wrapper.context);
        }
    }

    @Override
    public void onPause() {
        Logger2.debug(this.adapter.wrapper.logTag, "requestRewardedVideoAd, onRewardedVideoAdLoaded, onPause");
        RewardedVideoAd rewardedVideoAd = this.adapter.rewardedVideoAd;
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(this.adapter.wrapper.context);
        }
    }

    @Override
    public void onResume() {
        Logger2.debug(this.adapter.wrapper.logTag, "requestRewardedVideoAd, onRewardedVideoAdLoaded, onResume");
        RewardedVideoAd rewardedVideoAd = this.adapter.rewardedVideoAd;
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(this.adapter.wrapper.context);
        }
    }

    @Override
    public void showRewardedVideoAd() {
        Logger2.debug(this.adapter.wrapper.logTag, "requestRewardedVideoAd, onRewardedVideoAdLoaded, showRewardedVideoAd");
        RewardedVideoAd rewardedVideoAd = this.adapter.rewardedVideoAd;
        if (rewardedVideoAd != null) {
            // Shows without checking isLoaded. Callers can call isRewardedVideoAdLoaded first.
            rewardedVideoAd.show();
        }
    }
}
