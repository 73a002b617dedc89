/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads). Maven Central serves
 * audience-network-sdk 5.6.0, but its code is a dex file in the AAR's assets that it loads at run
 * time, which no JVM can load, and its ad service is not rebuilt. Ads come from
 * com.dalrira.stub.ads.AdNetwork.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dalrira.stub.ads.AdNetwork;

import java.util.List;

/** A native ad whose texts and image are made from its placement id. */
public class NativeAd extends LoadableAd {
    private List<View> registered;

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public String getAdvertiserName() {
        return AdNetwork.title(placementId);
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public String getAdBodyText() {
        return AdNetwork.text(placementId);
    }

    public String getAdSocialContext() {
        return "Liked by friends of " + placementId;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public boolean hasCallToAction() {
        return true;
    }

    /** The ad's image goes into the media view; a click on any clickable view is the ad's click. */
    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
        unregisterView();
        if (mediaView != null) {
            ImageView image = new ImageView(context);
            image.setImageBitmap(AdNetwork.image(placementId, 1200, 628));
            image.setAdjustViewBounds(true);
            mediaView.addView(image);
        }
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        };
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(click);
        }
        registered = clickableViews;
        AdNetwork.onFirstShow(view, new Runnable() {
            @Override
            public void run() {
                if (listener != null && registered == clickableViews) {
                    listener.onLoggingImpression(NativeAd.this);
                }
            }
        });
    }

    public void unregisterView() {
        if (registered != null) {
            for (View clickable : registered) {
                clickable.setOnClickListener(null);
            }
            registered = null;
        }
    }
}
