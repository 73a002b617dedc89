/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads). Maven Central serves
 * audience-network-sdk 5.6.0, but its code is a dex file in the AAR's assets that it loads at run
 * time, which no JVM can load, and its ad service is not rebuilt. Ads come from
 * com.dalrira.stub.ads.AdNetwork.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

import com.dalrira.stub.ads.AdNetwork;

/** A banner: the ad's title on the ad's colour, AdSize high. */
public class AdView extends TextView implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setHeight((int) (adSize.height * context.getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final int answer = AdNetwork.answer(getContext(), placementId);
        AdNetwork.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (answer != AdNetwork.FILLED) {
                    listener.onError(AdView.this, answer == AdNetwork.NO_FILL ? AdError.NO_FILL : AdError.NETWORK_ERROR);
                    return;
                }
                AdNetwork.showBanner(AdView.this, placementId, () -> listener.onAdClicked(AdView.this), () -> listener.onLoggingImpression(AdView.this));
                listener.onAdLoaded(AdView.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
