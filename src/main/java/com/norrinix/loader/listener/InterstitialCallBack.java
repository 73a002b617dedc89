package com.norrinix.loader.listener;

public interface InterstitialCallBack {

    boolean isInterstitialAdLoaded();

    void destroyInterstitialAd();

    void showInterstitialAd();

    void showInterstitialAd(String appAdId);
}
