/*
 * The ad network behind the stand-ins of the four ad SDKs (com.facebook.ads, com.google.android.gms.ads,
 * com.inmobi, com.mopub): ad services are not rebuilt, so each SDK stand-in "loads" its ads from here.
 * An ad is made from the ad id it was asked for: its texts name the id and its image is one solid
 * colour picked from the id. An ad id that starts with "empty" (or the numeric id 0) marks an empty
 * slot, which answers no fill; without a connected network every load answers a network error.
 * Answers come on the main thread, after the call that asked, as the SDKs give them.
 */
package com.dalrira.stub.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public final class AdNetwork {
    /** The load answers: an ad, no ad for the slot, or no network. */
    public static final int FILLED = 0;
    public static final int NO_FILL = 1;
    public static final int NO_NETWORK = 2;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdNetwork() {
    }

    /** What a load of this ad id answers on this device. */
    public static int answer(Context context, String adId) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return NO_NETWORK;
        }
        return adId == null || adId.startsWith("empty") || adId.equals("0") ? NO_FILL : FILLED;
    }

    public static void post(Runnable answer) {
        MAIN.post(answer);
    }

    public static String title(String adId) {
        return "Ad " + adId;
    }

    public static String text(String adId) {
        return "Text of ad " + adId;
    }

    /** The ad's image: w x h pixels in the ad's colour. */
    public static Bitmap image(String adId, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.HSVToColor(new float[]{(adId.hashCode() & 0x7fffffff) % 360, 0.6f, 0.8f}));
        return bitmap;
    }

    /** A banner shows the ad: its title on its colour. A tap runs click; the first time on screen runs impression, if any. */
    public static void showBanner(TextView banner, String adId, Runnable click, Runnable impression) {
        banner.setText(title(adId));
        banner.setBackgroundColor(image(adId, 1, 1).getPixel(0, 0));
        banner.setOnClickListener(v -> click.run());
        if (impression != null) {
            onFirstShow(banner, impression);
        }
    }

    /** Runs impression once, when the view is first on screen (attached to a window). */
    public static void onFirstShow(View view, final Runnable impression) {
        if (view.isAttachedToWindow()) {
            post(impression);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                post(impression);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
