/*
 * Wraps a shared image loader, reached through getImageLoader, behind one lazily created instance
 * that also listens for connectivity and shutdown broadcasts. init must run first: it takes the
 * context and Wi-Fi-only setting from an ImageLoaderConfig, configures the loader and registers
 * for the broadcasts. onReceive tracks whether Wi-Fi is the active network. Each load call passes
 * the loader a boolean derived from that state and the Wi-Fi-only setting, then requests the image
 * with cached display options and one shared listener. release, called directly or on shutdown,
 * unregisters the receiver and drops the instance.
 */
package com.dalrira.news.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dalrira.a.b.c_2;
import com.dalrira.a.b.d_2;
import com.dalrira.a.b.e_2;
import com.dalrira.news.R;

import java.lang.reflect.Field;

public class ImageLoader extends BroadcastReceiver {
    /**
     * Checked in init to call builder.a() and in loadImageWithOptions to log, so it must be set
     * before init to affect the builder.
     */
    public static boolean debug = false;
    @SuppressLint("StaticFieldLeak")
    private static ImageLoader instance;
    /**
     * Display options cached for displayOptionsScaleType; buildDisplayOptions rebuilds them when a
     * different scale type is asked for.
     */
    private c_2 displayOptions;
    private ImageView.ScaleType displayOptionsScaleType;
    private Context context;
    private boolean wifiConnected = false;
    private boolean wifiOnly;
    private com.dalrira.a.b.f.a_2 displayListener;
    private ConnectivityManager connectivityManager;


    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Creates the instance lazily under the class lock; after release sets it to null, the next
     * call makes a fresh instance that needs init again.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before loads and broadcasts matter: it sets context, which release checks, and
     * connectivityManager, which onReceive checks, assigned last so broadcasts before it are
     * ignored.
     */
    public void init(ImageLoaderConfig config) {
        context = config.getContext();
        wifiOnly = config.isWifiOnly();

        e_2.a_2 builder = new e_2.a_2(context);
        // Each size is applied only when it is non-negative, so the config defaults of -1 leave
        // the builder's own sizes.
        if (config.getWidth() >= 0) builder.b((int) config.getWidth());
        if (config.getHeight() >= 0) builder.a((int) config.getHeight());
        if (debug) {
            builder.a();
        }
        getImageLoader().a(builder.b());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        context.registerReceiver(this, intentFilter);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }


    public synchronized void release() {
        if (context != null) {
            // Runs only once init has set context. Any exception is swallowed, and because the
            // fields are cleared after the calls that can throw, a failure leaves instance and
            // context set.
            try {
                // Reset the singleton of the underlying loader through reflection
                Field field = d_2.class.getDeclaredField("e");
                field.setAccessible(true);
                field.set(null, null);

                getImageLoader().c();
                getImageLoader().e();
                context.unregisterReceiver(this);

                instance = null;
                context = null;
                connectivityManager = null;

            } catch (Exception e) {

            }
        }
    }

    public static void clearCache() {
        // Checking isInitialized first keeps getInstance from creating an uninitialised instance
        // just to clear a cache.
        if (isInitialized() && getInstance().getImageLoader().b()) {
            getInstance().getImageLoader().c();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || connectivityManager == null) {
            return;
        }

        try {
            String action = intent.getAction();
            if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, action)) {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                // Wi-Fi counts only when the active network exists, is available and is of Wi-Fi
                // type; mobile data or no network gives false.
                wifiConnected = info != null && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_WIFI;
            }

            // Checked separately from the connectivity case; a shutdown broadcast releases the
            // loader.
            if (TextUtils.equals(Intent.ACTION_SHUTDOWN, action)) {
                release();
            }
        } catch (Exception ignored) {

        }
    }

    public void loadImage(String url, Object o) {
        // Uses code 6, CENTER_CROP, without forcing the load.
        loadImageWithOptions(context, url, o, false, 6);
    }

    public void loadImageWithScaleType(String url, Object o, int scaleType) {
        loadImageWithOptions(context, url, o, false, scaleType);
    }

    /**
     * scale type
     */
    private ImageView.ScaleType toScaleType(int scaleType) {
        // Codes 0 to 7 follow the order of the cases below; any other code, e.g. -1 or 8, falls
        // through to CENTER_CROP, the same as 6.
        ImageView.ScaleType type = ImageView.ScaleType.CENTER_CROP;
        switch (scaleType) {
            case 0:
                type = ImageView.ScaleType.MATRIX;
                break;
            case 1:
                type = ImageView.ScaleType.FIT_XY;
                break;
            case 2:
                type = ImageView.ScaleType.FIT_START;
                break;
            case 3:
                type = ImageView.ScaleType.FIT_CENTER;
                break;
            case 4:
                type = ImageView.ScaleType.FIT_END;
                break;
            case 5:
                type = ImageView.ScaleType.CENTER;
                break;
            case 6:
                type = ImageView.ScaleType.CENTER_CROP;
                break;
            case 7:
                type = ImageView.ScaleType.CENTER_INSIDE;
                break;
            default:
                break;
        }

        return type;
    }

    /**
     * The flag passed to getImageLoader().a before each request is true only when wifiOnly is set,
     * isForceLoad is false and Wi-Fi is not connected; e.g. wifiOnly on mobile data gives true,
     * while the same call forced gives false. The flag is set on the shared loader and stays until
     * the next load. A non-ImageView target throws ClassCastException, which is swallowed, so
     * nothing loads.
     */
    public void loadImageWithOptions(Context context, String url, Object o, boolean isForceLoad, int scaleType) {
        if (debug) {
            LogUtils.debug("ImageLoader loadImage isWifiConnected =%s isForceLoad =%s isWifiOnly=%s", wifiConnected, isForceLoad, wifiOnly);
        }
        try {
            ImageView.ScaleType type = toScaleType(scaleType);

            if (wifiOnly && !isForceLoad) {
                if (wifiConnected) {
                    getImageLoader().a(false);
                    getImageLoader().a(url, (ImageView) o, buildDisplayOptions(type), getDisplayListener());
                } else {
                    getImageLoader().a(true);
                    getImageLoader().a(url, (ImageView) o, buildDisplayOptions(type), getDisplayListener());
                }

            } else {
                getImageLoader().a(false);
                getImageLoader().a(url, (ImageView) o, buildDisplayOptions(type), getDisplayListener());
            }
        } catch (Exception ignored) {

        }
    }

    public d_2 getImageLoader() {
        return d_2.a();
    }

    /**
     * Built once and reused for every request: the two-argument a callback paints the common
     * background color, the bitmap callback clears it with resource 0, and the other two callbacks
     * do nothing.
     */
    private com.dalrira.a.b.f.a_2 getDisplayListener() {
        if (displayListener == null) {
            displayListener = new com.dalrira.a.b.f.a_2() {
                @Override
                public void a(String s, View view) {
                    view.setBackgroundResource(R.color.qk_news_sdk_common_image_bg_color);
                }

                @Override
                public void a(String s, View view, com.dalrira.a.b.a.b_2 failReason) {

                }

                @Override
                public void a(String s, View view, Bitmap bitmap) {
                    view.setBackgroundResource(0);
                }

                @Override
                public void b(String s, View view) {

                }
            };
        }

        return displayListener;
    }

    private c_2 buildDisplayOptions(ImageView.ScaleType scaleType) {
        // Only one options object is kept: CENTER_CROP twice reuses it, a FIT_XY request rebuilds
        // it, and CENTER_CROP again rebuilds it once more.
        if (displayOptions == null || displayOptionsScaleType != scaleType) {
            displayOptionsScaleType = scaleType;
            displayOptions = new c_2.a_2()
                    .b(scaleType)
                    .a(R.drawable.qk_news_sdk_stub_image_loading)
                    .b(R.drawable.qk_news_sdk_stub_image_loading)
                    .a(ImageView.ScaleType.CENTER)
                    .a(new com.dalrira.a.b.c.b_2(300))
                    .a(true)
                    .b(true)
                    .a();
        }
        return displayOptions;
    }

    /**
     * Chained settings read by init; height and width start at -1, which init treats as unset.
     */
    public static class ImageLoaderConfig {
        private long height = -1;
        private long width = -1;
        private Context context;
        private boolean wifiOnly;

        public Context getContext() {
            return context;
        }

        public ImageLoaderConfig setContext(Context context) {
            this.context = context;
            return this;
        }

        long getWidth() {
            return width;
        }

        public ImageLoaderConfig setWidth(long width) {
            this.width = width;
            return this;
        }

        long getHeight() {
            return height;
        }

        public ImageLoaderConfig setHeight(long height) {
            this.height = height;
            return this;
        }

        boolean isWifiOnly() {
            return wifiOnly;
        }

        public ImageLoaderConfig setWifiOnly(boolean wifiOnly) {
            this.wifiOnly = wifiOnly;
            return this;
        }
    }
}
