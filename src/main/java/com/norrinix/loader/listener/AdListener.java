package com.norrinix.loader.listener;

import android.view.View;

/**
 * Events of one ad request and of the ad it gives.
 */
public interface AdListener {

    void onAdLoaded(View view);

    void onAdFailedToLoad(String message);

    void onAdClicked();

    void onAdImpression();

    void onAdClosed();

    void onAdLeftApplication();

    void onAdOpened();
}
