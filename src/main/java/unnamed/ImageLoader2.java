/*
 * Wraps Glide image loading behind one lazily created instance that holds an application-supplied
 * context. init must run first: it stores the config's context and immediately reads a color
 * resource from it, so a config without a context fails there. Two prebuilt option sets share
 * decoding, placeholder and animation settings and differ only in center-crop versus fit-center
 * scaling. destroy and pauseAll clear Glide's memory cache, and destroy also drops the context so
 * that the display methods stop loading.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.dalrira.news.R;

/**
 * Process-wide singleton around Glide. Display calls do nothing before init supplies a
 * context and after destroy clears it.
 */
public class ImageLoader2 {
    private Context context;
    private boolean isDestroyed;

    public static boolean enabled;

    /**
     * PREFER_RGB_565 asks for two bytes per pixel instead of four; Glide may still use a
     * full-color format for images with transparency.
     */
    private RequestOptions centerCropOptions = new RequestOptions()
            .format(DecodeFormat.PREFER_RGB_565)
            .dontAnimate()
            .placeholder(R.drawable.qk_news_sdk_stub_image_loading)
            .disallowHardwareConfig()
            .centerCrop();

    private RequestOptions fitCenterOptions = new RequestOptions()
            .format(DecodeFormat.PREFER_RGB_565)
            .dontAnimate()
            .placeholder(R.drawable.qk_news_sdk_stub_image_loading)
            .disallowHardwareConfig()
            .fitCenter();

    private int placeholderColor;

    /**
     * A fluent builder; init reads only its context, while the cache size and timeout start at -1.
     */
    public static class ImageLoaderConfig {
        private Context context;
        private long cacheSize = -1;
        private long cacheTimeout = -1;
        private boolean debug;

        public Context getContext() {
            return context;
        }

        public ImageLoaderConfig withContext(Context context) {
            this.context = context;
            return this;
        }

        public ImageLoaderConfig withCacheTimeout(long timeout) {
            cacheTimeout = timeout;
            return this;
        }

        public ImageLoaderConfig withCacheSize(long size) {
            cacheSize = size;
            return this;
        }

        public ImageLoaderConfig withDebug(boolean debug) {
            this.debug = debug;
            return this;
        }
    }

    /**
     * The instance is created when InstanceHolder is first touched, and class initialization
     * guarantees there is only one.
     */
    public static ImageLoader2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ImageLoader2() {}

    public void init(ImageLoaderConfig config) {
        context = config.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            placeholderColor = context.getResources().getColor(R.color.qk_news_sdk_common_image_bg_color, null);
        } else {
            placeholderColor = context.getResources().getColor(R.color.qk_news_sdk_common_image_bg_color);
        }

        isDestroyed = false;
    }

    public synchronized void destroy() {
        if (context == null) { return; }

        // The flag is set before clearing. If clearMemory throws, the context is kept, so the
        // display methods still load even though onStart and onStop treat the loader as destroyed.
        // A later init resets the flag.
        isDestroyed = true;
        try {
            Glide.get(context).clearMemory();
            context = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseAll() {
        if (context != null) {
            // Unlike destroy, this keeps the context, so loading continues afterwards.
            Glide.get(context).clearMemory();
        }
    }

    public void onStart() {
        if (isDestroyed) { return; }
        if (context == null) { return; }
    }

    public void onStop() {
        if (isDestroyed) { return; }
        if (context == null) { return; }
    }

    public void displayCenterCrop(String url, ImageView imageView) {
        if (context != null) {
            Glide.with(context).load(url).apply(centerCropOptions).into(imageView);
        }
    }

    public void displayFitCenter(String url, ImageView imageView) {
        if (context != null) {
            Glide.with(context).load(url).apply(fitCenterOptions).into(imageView);
        }
    }

    static final class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final ImageLoader2 INSTANCE = new ImageLoader2();
    }
}
