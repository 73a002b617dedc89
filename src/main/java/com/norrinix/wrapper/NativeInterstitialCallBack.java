/*
 * Lets the app show, query and destroy a native-styled interstitial built by
 * NativeInterstitialAdLoadedListener. Showing passes the view and the listener's activity to
 * AdViewHelper, wires the layout's close button and may schedule an automatic close on the
 * wrapper's handler. The close button and the timer only remove the view. destroyInterstitialAd
 * also destroys the view and clears the shared reference.
 */
package com.norrinix.wrapper;

import android.view.View;

import com.norrinix.common.log.Logger2;
import com.norrinix.loader.R;
import com.norrinix.loader.listener.InterstitialCallBackAbstract;

import unnamed.AdViewHelper;

/**
 * This is the app-facing control for a native interstitial. Every method acts on the view its
 * own request loaded.
 */
class NativeInterstitialCallBack
extends InterstitialCallBackAbstract {
    final NativeInterstitialAdLoadedListener loadedListener;

    NativeInterstitialCallBack(NativeInterstitialAdLoadedListener loadedListener) {
        this.loadedListener = loadedListener;
    }

    @Override
    public void destroyInterstitialAd() {
        Logger2.debug(this.loadedListener.wrapper.logTag, "requestNativeInterstitialAd, onUnifiedNativeAdLoaded, destroyInterstitialAd");
        // The view is removed from the activity before it is destroyed. The reference is cleared
        // afterward, so later calls see no view.
        AdViewHelper.removeAdView(this.loadedListener.activity, this.loadedListener.adView);
        if (this.loadedListener.adView != null) {
            this.loadedListener.adView.destroy();
            this.loadedListener.adView = null;
        }
    }

    @Override
    public boolean isInterstitialAdLoaded() {
        Logger2.debug(this.loadedListener.wrapper.logTag, "requestNativeInterstitialAd, onUnifiedNativeAdLoaded, isInterstitialAdLoaded");
        // "Loaded" only means a view was created, and it becomes false after destroyInterstitialAd.
        return this.loadedListener.adView != null;
    }

    @Override
    public void showInterstitialAd() {
        this.showInterstitialAd(null);
    }

    @Override
    public void showInterstitialAd(String appAdId) {
        Logger2.debug(this.loadedListener.wrapper.logTag, "requestNativeInterstitialAd, onUnifiedNativeAdLoaded, showInterstitialAd appAdId = " + appAdId);
        this.loadedListener.slot.setAppAdId(appAdId);
        // The close button and the timer are set up only when showAdView reports success.
        if (AdViewHelper.showAdView(this.loadedListener.activity, this.loadedListener.adView)) {
            View viewById = this.loadedListener.adView.findViewById(R.id.close);
            if (viewById != null) {
                viewById.setOnClickListener(new CloseClickListener(this));
            }
            long showTime = this.loadedListener.adRequest.getShowTime();
            Logger2.info(this.loadedListener.wrapper.logTag, "showTime = " + showTime);
            // 到达展示时长后自动关闭
            if (showTime > 0L) {
                // showTime is in seconds, so 5 becomes a 5000 ms delay. Zero or a negative value
                // means no automatic close.
                this.loadedListener.wrapper.handler.postDelayed(new CloseDelayTask(this), showTime * 1000L);
            }
        }
    }
}
