package com.norrinix.wrapper;

import android.content.Context;

import com.norrinix.loader.listener.NativeAdCallBack;
import com.norrinix.loader.listener.NativeAdListener;
import com.norrinix.loader.policy.NativePolicy;

import java.util.Map;

import unnamed.AdSlot;

/** A platform for the tests: it answers when the test says, the way the real wrappers do. */
public class TestAdWrapper extends ISDKWrapper {
    public static TestAdWrapper last;
    AsyncAdRequester requester;

    @Override public boolean isSupportInterstitial() { return false; }
    @Override public boolean isSupportRewardVideo() { return false; }
    @Override public boolean isSupportBanner() { return false; }
    @Override public String getSdkVersion() { return "1"; }
    @Override public String getPlatformName() { return "test"; }
    @Override public AdContent2 loadAd(int adtype, AdSlot adSlot) { return null; }
    @Override public void preloadAd(AdSlot adSlot, AdDisplayParams params) { }
    @Override public void showAd(AdSlot adSlot, AdDisplayParams params) { }

    @Override
    public void initSdk(Context context, Map<String, Object> sdkParamMap) {
        this.context = context;
        last = this;
    }

    @Override
    public void requestAdAsync(AdRequest2 adRequest, AdCallback adCallback) {
        new AsyncAdRequester(adRequest, adCallback).request();
    }

    @Override
    public void doRequestAd(AsyncAdRequester asyncAdRequester, AdRequest2 adRequest, AdCallback adCallback) {
        last = this;
        requester = asyncAdRequester;
        if (!(adRequest.getPolicy() instanceof NativePolicy)) {
            asyncAdRequester.notifyNotSupportAdType();
        }
    }

    public void platformLoaded(NativeAdCallBack ad) {
        if (requester.hasResponse) {
            requester.onAdLoadFailedCallback("AD_LOAD_SUCCESS_TIMEOUT", "100", "ad request has expired");
            return;
        }
        requester.onAdLoadSuccessCallback();
        ((NativeAdListener) requester.getAdRequest().getPolicy().getListener()).onAdLoadedNative(ad);
    }

    public void platformFailed(String message) {
        requester.onAdLoadFailedCallback("NO_FILL", 3, message);
    }

    public boolean hasRequest() {
        return requester != null;
    }

    void platformShownAndClicked() {
        trackDisplayEvent(context, requester.getAdRequest().getAdSlot());
        trackClickEvent(context, requester.getAdRequest().getAdSlot());
    }
}
