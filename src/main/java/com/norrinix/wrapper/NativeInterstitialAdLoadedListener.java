/*
 * Receives each native ad loaded for a native-styled interstitial request and turns it into a
 * full-screen view the app can show. It inflates a fixed layout whose binder maps title, text,
 * media, image and call-to-action IDs, and wraps it in a new UnifiedNativeAdView kept in adView.
 * It renders that view through GoogleAdWrapper and hands a NativeInterstitialCallBack to the app
 * listener. That callback, its close-button listener and its delayed close task all read activity,
 * slot, adRequest and adView from this instance.
 */
package com.norrinix.wrapper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.norrinix.common.log.Logger2;
import com.norrinix.loader.NativeViewBinder;
import com.norrinix.loader.R;
import com.norrinix.loader.listener.InterstitialAdListener;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import unnamed.AdSlot;

class NativeInterstitialAdLoadedListener
implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    final GoogleAdWrapper wrapper;
    final ISDKWrapper.AsyncAdRequester asyncAdRequester;
    final InterstitialAdListener listener;
    final AdSlot slot;
    final Activity activity;
    final AdRequest2 adRequest;
    /**
     * Not final, because NativeInterstitialCallBack sets it to null when the ad is destroyed.
     */
    UnifiedNativeAdView adView;

    NativeInterstitialAdLoadedListener(GoogleAdWrapper googleAdWrapper, ISDKWrapper.AsyncAdRequester asyncAdRequester, InterstitialAdListener interstitialAdListener, AdSlot adSlot, Activity activity, AdRequest2 adRequest2) {
        this.wrapper = googleAdWrapper;
        this.asyncAdRequester = asyncAdRequester;
        this.listener = interstitialAdListener;
        this.slot = adSlot;
        this.activity = activity;
        this.adRequest = adRequest2;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        Logger2.debug(this.wrapper.logTag, "requestNativeInterstitialAd, onUnifiedNativeAdLoaded, useTime = " + (System.currentTimeMillis() - this.asyncAdRequester.getRequestStartTime()));
        // A late ad is destroyed and reported as expired with code 100. A null ad is reported as
        // no ad.
        if (this.asyncAdRequester.hasResponse) {
            this.asyncAdRequester.onAdLoadFailedCallback("AD_LOAD_SUCCESS_TIMEOUT", "100", "ad request has expired");
            if (unifiedNativeAd != null) {
                unifiedNativeAd.destroy();
            }
            return;
        }
        Logger2.debug(this.wrapper.logTag, "onUnifiedNativeAdLoaded ");
        if (unifiedNativeAd == null) {
            this.asyncAdRequester.notifyNoAd();
            return;
        }
        NativeViewBinder nativeViewBinder = new NativeViewBinder.Builder(R.layout.reaper_native_interstitial_layout).setTitleId(R.id.native_ad_title).setTextId(R.id.native_ad_text).setMediaId(R.id.native_ad_media).setImageId(R.id.native_ad_image).setCallToActionId(R.id.native_ad_call_to_action).build();
        View container = LayoutInflater.from(this.wrapper.context).inflate(nativeViewBinder.getLayoutId(), null, false);
        // Both render failures are reported as RENDER_AD_FAIL with code 0, and the ad is
        // destroyed. The first is an inflate that yields nothing; the second is binding that
        // fails.
        if (container == null) {
            this.asyncAdRequester.onAdLoadFailedCallback("RENDER_AD_FAIL", "0", "requestNativeInterstitialAd, onUnifiedNativeAdLoaded, onUnifiedNativeAdLoaded adView is null");
            unifiedNativeAd.destroy();
            return;
        }
        // Each request keeps its own view, so its callback shows the ad this request loaded.
        this.adView = new UnifiedNativeAdView(this.wrapper.context);
        this.adView.addView(container);
        if (GoogleAdWrapper.renderNativeAdView(this.wrapper, this.wrapper.context, unifiedNativeAd, this.adView, nativeViewBinder)) {
            // Here the controller reaches the listener before the requester hears of success, the
            // reverse of the order used by the plain native loader.
            this.listener.onAdLoadedInterstitial(new NativeInterstitialCallBack(this));
            this.asyncAdRequester.onAdLoadSuccessCallback();
            return;
        }
        this.asyncAdRequester.onAdLoadFailedCallback("RENDER_AD_FAIL", "0", "requestNativeInterstitialAd, onUnifiedNativeAdLoaded, populateUnifiedNativeAdView fail");
        unifiedNativeAd.destroy();
    }
}
