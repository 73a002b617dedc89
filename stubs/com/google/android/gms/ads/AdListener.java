/*
 * Stand-in for the Google Mobile Ads SDK 17.2.0 (play-services-ads), which Maven Central does not
 * serve; its ad service is not rebuilt either. Ads come from com.dalrira.stub.ads.AdNetwork.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdImpression() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }
}
