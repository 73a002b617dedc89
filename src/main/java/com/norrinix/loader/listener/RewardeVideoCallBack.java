package com.norrinix.loader.listener;

public interface RewardeVideoCallBack {

    boolean isRewardedVideoAdLoaded();

    void showRewardedVideoAd();

    void onPause();

    void onResume();

    void onDestroy();
}
