/*
 * Stand-in for the InMobi SDK 9.0.1 (com.inmobi), which Maven Central does not serve; its ad service
 * is not rebuilt either. Ads come from com.dalrira.stub.ads.AdNetwork (placement id 0 is empty).
 */
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalrira.stub.ads.AdNetwork;
import com.inmobi.ads.listeners.NativeAdEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** A native ad whose texts, icon and primary view are made from its placement id. */
public class InMobiNative {
    private final Context context;
    private final String placementId;
    private final NativeAdEventListener listener;
    private boolean ready;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.context = context;
        this.placementId = String.valueOf(placementId);
        this.listener = listener;
    }

    public void load() {
        final int answer = AdNetwork.answer(context, placementId);
        AdNetwork.post(new Runnable() {
            @Override
            public void run() {
                if (answer == AdNetwork.FILLED) {
                    ready = true;
                    listener.onAdLoadSucceeded(InMobiNative.this);
                } else {
                    listener.onAdLoadFailed(InMobiNative.this, InMobiAdRequestStatus.of(answer));
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void destroy() {
        ready = false;
    }

    public String getAdTitle() {
        return AdNetwork.title(placementId);
    }

    public String getAdDescription() {
        return AdNetwork.text(placementId);
    }

    public String getAdCtaText() {
        return "Open";
    }

    /** A file: URL of the ad's icon, written to the app's cache. */
    public String getAdIconUrl() {
        File icon = new File(context.getCacheDir(), "inmobi_icon_" + placementId + ".png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            AdNetwork.image(placementId, 96, 96).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return Uri.fromFile(icon).toString();
    }

    /** The ad's image, width wide (16:9); its first time on screen is the ad's impression. */
    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int width) {
        ImageView view = new ImageView(context);
        int w = width > 0 ? width : 640;
        view.setImageBitmap(AdNetwork.image(placementId, w, w * 9 / 16));
        view.setAdjustViewBounds(true);
        AdNetwork.onFirstShow(view, new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    listener.onAdImpressed(InMobiNative.this);
                }
            }
        });
        return view;
    }

    /** A click on the ad: reported, then the landing page leaves the app. */
    public void reportAdClickAndOpenLandingPage() {
        listener.onAdClicked(this);
        listener.onUserWillLeaveApplication(this);
    }
}
