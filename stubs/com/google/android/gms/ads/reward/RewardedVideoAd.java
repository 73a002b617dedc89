/*
 * Stand-in for the Google Mobile Ads SDK 17.2.0 (play-services-ads), which Maven Central does not
 * serve; its ad service is not rebuilt either. Ads come from com.dalrira.stub.ads.AdNetwork.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.dalrira.stub.ads.AdNetwork;
import com.google.android.gms.ads.AdRequest;

/** The app's rewarded video; showing it plays it to its end at once and rewards it. */
public class RewardedVideoAd {
    private final Context context;
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean paused;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final int answer = AdNetwork.answer(context, adUnitId);
        AdNetwork.post(new Runnable() {
            @Override
            public void run() {
                if (answer == AdNetwork.FILLED) {
                    loaded = true;
                    listener.onRewardedVideoAdLoaded();
                } else {
                    listener.onRewardedVideoAdFailedToLoad(answer == AdNetwork.NO_FILL
                            ? AdRequest.ERROR_CODE_NO_FILL : AdRequest.ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded || paused) {
            return;
        }
        loaded = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoCompleted();
        listener.onRewarded(new RewardItem());
        listener.onRewardedVideoAdClosed();
    }

    public void pause(Context context) {
        paused = true;
    }

    public void resume(Context context) {
        paused = false;
    }

    public void destroy(Context context) {
        loaded = false;
        listener = null;
    }
}
