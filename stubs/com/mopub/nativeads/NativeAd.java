/*
 * Stand-in for the MoPub SDK 5.3.0 (com.mopub), which Maven Central does not serve; its ad service is
 * not rebuilt either. Ads come from com.dalrira.stub.ads.AdNetwork.
 */
package com.mopub.nativeads;

import android.view.View;

import com.dalrira.stub.ads.AdNetwork;

/** A loaded native ad: prepare makes a view its clickable place, renderAdView fills it. */
public class NativeAd {
    private final String adUnitId;
    private final MoPubStaticNativeAdRenderer renderer;
    private MoPubNativeEventListener listener;
    private boolean impressed;

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    NativeAd(String adUnitId, MoPubStaticNativeAdRenderer renderer) {
        this.adUnitId = adUnitId;
        this.renderer = renderer;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.listener = listener;
    }

    /** A click on the view is the ad's click; its first time on screen is the ad's impression. */
    public void prepare(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        AdNetwork.onFirstShow(view, new Runnable() {
            @Override
            public void run() {
                if (!impressed && listener != null) {
                    impressed = true;
                    listener.onImpression(view);
                }
            }
        });
    }

    public void renderAdView(View view) {
        if (renderer != null) {
            renderer.render(view, adUnitId);
        }
    }
}
