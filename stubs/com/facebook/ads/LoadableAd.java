/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads). Maven Central serves
 * audience-network-sdk 5.6.0, but its code is a dex file in the AAR's assets that it loads at run
 * time, which no JVM can load, and its ad service is not rebuilt. Ads come from
 * com.dalrira.stub.ads.AdNetwork.
 */
package com.facebook.ads;

import android.content.Context;

import com.dalrira.stub.ads.AdNetwork;

/** What NativeAd, InterstitialAd and RewardedVideoAd share: load from the network, then loaded until destroyed. */
abstract class LoadableAd implements Ad {
    final Context context;
    final String placementId;
    AdListener listener;
    private boolean loaded;
    private boolean destroyed;

    LoadableAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void loadAd() {
        final int answer = AdNetwork.answer(context, placementId);
        AdNetwork.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (answer == AdNetwork.FILLED) {
                    loaded = true;
                    listener.onAdLoaded(LoadableAd.this);
                } else {
                    listener.onError(LoadableAd.this, answer == AdNetwork.NO_FILL ? AdError.NO_FILL : AdError.NETWORK_ERROR);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
