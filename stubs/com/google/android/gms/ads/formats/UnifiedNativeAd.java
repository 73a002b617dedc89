/*
 * Stand-in for the Google Mobile Ads SDK 17.2.0 (play-services-ads), which Maven Central does not
 * serve; its ad service is not rebuilt either. Ads come from com.dalrira.stub.ads.AdNetwork.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dalrira.stub.ads.AdNetwork;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

/** A native ad whose texts and images are made from its ad unit id. */
public class UnifiedNativeAd extends NativeAd {
    private final Context context;
    private final String adUnitId;
    final AdListener listener;
    private final VideoController videoController = new VideoController();

    public UnifiedNativeAd(Context context, String adUnitId, AdListener listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public void destroy() {
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public List<NativeAd.Image> getImages() {
        return Collections.singletonList(image(1200, 628));
    }

    public NativeAd.Image getIcon() {
        return image(96, 96);
    }

    public String getHeadline() {
        return AdNetwork.title(adUnitId);
    }

    public String getBody() {
        return AdNetwork.text(adUnitId);
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getStore() {
        return "Store";
    }

    public String getAdvertiser() {
        return "Advertiser of " + adUnitId;
    }

    private NativeAd.Image image(final int w, final int h) {
        return new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                return new BitmapDrawable(context.getResources(), AdNetwork.image(adUnitId, w, h));
            }
        };
    }
}
