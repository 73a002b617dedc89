/*
 * Stand-in for the Google Mobile Ads SDK 17.2.0 (play-services-ads), which Maven Central does not
 * serve; its ad service is not rebuilt either. Ads come from com.dalrira.stub.ads.AdNetwork.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.dalrira.stub.ads.AdNetwork;

/**
 * The frame of a native ad: once the ad is set, a click on an asset view is the ad's click and the
 * frame's first time on screen is its impression.
 */
public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View iconView;
    private View storeView;
    private View advertiserView;
    private View imageView;
    private MediaView mediaView;
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setNativeAd(final UnifiedNativeAd ad) {
        nativeAd = ad;
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nativeAd == ad) {
                    ad.listener.onAdClicked();
                    ad.listener.onAdOpened();
                    ad.listener.onAdLeftApplication();
                }
            }
        };
        for (View asset : new View[]{headlineView, bodyView, callToActionView, iconView, storeView,
                advertiserView, imageView, mediaView}) {
            if (asset != null) {
                asset.setOnClickListener(click);
            }
        }
        AdNetwork.onFirstShow(this, new Runnable() {
            @Override
            public void run() {
                if (nativeAd == ad) {
                    ad.listener.onAdImpression();
                }
            }
        });
    }

    public void destroy() {
        nativeAd = null;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getStoreView() {
        return storeView;
    }

    public void setStoreView(View view) {
        storeView = view;
    }

    public View getAdvertiserView() {
        return advertiserView;
    }

    public void setAdvertiserView(View view) {
        advertiserView = view;
    }

    public void setImageView(View view) {
        imageView = view;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }
}
