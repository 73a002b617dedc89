/*
 * Stand-in for the Google Mobile Ads SDK 17.2.0 (play-services-ads), which Maven Central does not
 * serve; its ad service is not rebuilt either. Ads come from com.dalrira.stub.ads.AdNetwork.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.TextView;

import com.dalrira.stub.ads.AdNetwork;

/** A banner: the ad's title on the ad's colour, AdSize high. */
public class AdView extends TextView {
    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        setHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final int error = Loads.errorCode(getContext(), adUnitId);
        AdNetwork.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (error >= 0) {
                    listener.onAdFailedToLoad(error);
                    return;
                }
                AdNetwork.showBanner(AdView.this, adUnitId, () -> {
                    listener.onAdClicked();
                    listener.onAdOpened();
                    listener.onAdLeftApplication();
                }, () -> listener.onAdImpression());
                listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
