/*
 * Stand-in for the MoPub SDK 5.3.0 (com.mopub), which Maven Central does not serve; its ad service is
 * not rebuilt either. Ads come from com.dalrira.stub.ads.AdNetwork.
 */
package com.mopub.mobileads;

import android.app.Activity;

import com.dalrira.stub.ads.AdNetwork;

/** A full-screen ad; showing it is its impression. */
public class MoPubInterstitial {
    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final int answer = AdNetwork.answer(activity, adUnitId);
        AdNetwork.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (answer == AdNetwork.FILLED) {
                    ready = true;
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                } else {
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.of(answer));
                }
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public boolean show() {
        if (!isReady()) {
            return false;
        }
        ready = false;
        listener.onInterstitialShown(this);
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
