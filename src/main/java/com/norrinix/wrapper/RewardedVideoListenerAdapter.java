/*
 * Translates one request's AdMob rewarded-video events into calls on the loader's listener and
 * results on the requester. A successful load hands the app a RewardedVideoCallbackImpl, which
 * reaches back into this adapter for the ad, wrapper and slot. A failed load goes through
 * GoogleAdWrapper's shared failure handler. Opening records a display event and leaving the app
 * records a click event for the slot. Start, completion and close are forwarded as they are.
 */
package com.norrinix.wrapper;

import com.norrinix.common.log.Logger2;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import unnamed.AdSlot;

class RewardedVideoListenerAdapter
implements RewardedVideoAdListener {
    final GoogleAdWrapper wrapper;
    final ISDKWrapper.AsyncAdRequester asyncAdRequester;
    final com.norrinix.loader.listener.RewardedVideoAdListener listener;
    final RewardedVideoAd rewardedVideoAd;
    final AdSlot slot;

    RewardedVideoListenerAdapter(GoogleAdWrapper googleAdWrapper, ISDKWrapper.AsyncAdRequester asyncAdRequester, com.norrinix.loader.listener.RewardedVideoAdListener rewardedVideoAdListener, RewardedVideoAd rewardedVideoAd, AdSlot adSlot) {
        this.wrapper = googleAdWrapper;
        this.asyncAdRequester = asyncAdRequester;
        this.listener = rewardedVideoAdListener;
        this.rewardedVideoAd = rewardedVideoAd;
        this.slot = adSlot;
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The reward item is only logged; nothing here passes it on to the app listener.
        Logger2.debug(this.wrapper.logTag, "requestRewardedVideoAd, onRewarded");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Logger2.debug(this.wrapper.logTag, "requestRewardedVideoAd, onRewardedVideoAdClosed");
        this.listener.onAdClosed();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Logger2.debug(this.wrapper.logTag, "requestRewardedVideoAd, onRewardedVideoAdFailedToLoad, errorCode: " + errorCode);
        // Goes through the wrapper's bridge, so a failure after the requester has already
        // responded is reported as expired with code 101.
        GoogleAdWrapper.notifyAdLoadFailure(this.wrapper, errorCode, this.asyncAdRequester);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Logger2.debug(this.wrapper.logTag, "requestRewardedVideoAd, onRewardedVideoAdLeftApplication");
        this.listener.onAdLeftApplication();
        this.wrapper.trackClickEvent(this.wrapper.context, this.slot);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Logger2.debug(this.wrapper.logTag, "requestRewardedVideoAd, onRewardedVideoAdLoaded, useTime = " + (System.currentTimeMillis() - this.asyncAdRequester.getRequestStartTime()));
        // A late load is reported as expired with code 100 and no controller is handed out. Unlike
        // the native paths, the shared ad is not destroyed.
        if (this.asyncAdRequester.hasResponse) {
            this.asyncAdRequester.onAdLoadFailedCallback("AD_LOAD_SUCCESS_TIMEOUT", "100", "ad request has expired");
            return;
        }
        // Success reaches the requester before the app gets its controller.
        this.asyncAdRequester.onAdLoadSuccessCallback();
        this.listener.onRewardedVideoAdLoaded(new RewardedVideoCallbackImpl(this));
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Logger2.debug(this.wrapper.logTag, "requestRewardedVideoAd, onRewardedVideoAdOpened");
        this.listener.onAdOpened();
        // Display is recorded when the video opens, alongside the forwarded open event.
        this.wrapper.trackDisplayEvent(this.wrapper.context, this.slot);
    }

    @Override
    public void onRewardedVideoCompleted() {
        Logger2.debug(this.wrapper.logTag, "requestRewardedVideoAd, onRewardedVideoCompleted");
        this.listener.onRewardedVideoCompleted();
    }

    @Override
    public void onRewardedVideoStarted() {
        Logger2.debug(this.wrapper.logTag, "requestRewardedVideoAd, onRewardedVideoStarted");
        this.listener.onRewardedVideoStarted();
    }
}
