/*
 * Stand-in for the InMobi SDK 9.0.1 (com.inmobi), which Maven Central does not serve; its ad service
 * is not rebuilt either. Ads come from com.dalrira.stub.ads.AdNetwork (placement id 0 is empty).
 */
package com.inmobi.ads;

import android.content.Context;

import com.dalrira.stub.ads.AdNetwork;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;

/**
 * A full-screen ad (also the rewarded video): showing it displays it, unlocks its reward and
 * dismisses it, as a video that plays to its end.
 */
public class InMobiInterstitial {
    private final Context context;
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        final int answer = AdNetwork.answer(context, String.valueOf(placementId));
        AdNetwork.post(new Runnable() {
            @Override
            public void run() {
                if (answer != AdNetwork.FILLED) {
                    listener.onAdLoadFailed(InMobiInterstitial.this, InMobiAdRequestStatus.of(answer));
                    return;
                }
                listener.onAdReceived(InMobiInterstitial.this);
                ready = true;
                listener.onAdLoadSucceeded(InMobiInterstitial.this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            listener.onAdDisplayFailed(this);
            return;
        }
        ready = false;
        listener.onAdWillDisplay(this);
        listener.onAdDisplayed(this);
        listener.onRewardsUnlocked(this, new HashMap<Object, Object>());
        listener.onAdDismissed(this);
    }
}
