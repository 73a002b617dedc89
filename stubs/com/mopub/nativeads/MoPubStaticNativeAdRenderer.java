/*
 * Stand-in for the MoPub SDK 5.3.0 (com.mopub), which Maven Central does not serve; its ad service is
 * not rebuilt either. Ads come from com.dalrira.stub.ads.AdNetwork.
 */
package com.mopub.nativeads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.stub.ads.AdNetwork;

/** Fills the views that its ViewBinder names with a native ad's texts and images. */
public class MoPubStaticNativeAdRenderer {
    private final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    void render(View view, String adUnitId) {
        setText(view, viewBinder.titleId, AdNetwork.title(adUnitId));
        setText(view, viewBinder.textId, AdNetwork.text(adUnitId));
        setText(view, viewBinder.callToActionId, "Open");
        setImage(view, viewBinder.mainImageId, adUnitId, 1200, 628);
        setImage(view, viewBinder.iconImageId, adUnitId, 96, 96);
        setImage(view, viewBinder.privacyInformationIconImageId, "privacy", 40, 40);
    }

    private static void setText(View view, int id, String text) {
        View target = id == 0 ? null : view.findViewById(id);
        if (target instanceof TextView) {
            ((TextView) target).setText(text);
        }
    }

    private static void setImage(View view, int id, String adId, int w, int h) {
        View target = id == 0 ? null : view.findViewById(id);
        if (target instanceof ImageView) {
            ((ImageView) target).setImageBitmap(AdNetwork.image(adId, w, h));
        }
    }
}
