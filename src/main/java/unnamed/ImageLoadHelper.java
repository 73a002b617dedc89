/*
 * Loads images into ImageView instances with Glide, using a placeholder resource during loading
 * and on error, optionally center-cropped with rounded corners. Requests are tied to the view's
 * context, so Glide manages them with that context's lifecycle.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * 图片加载辅助类
 */

public class ImageLoadHelper {
    /**
     * Built on the first loadDrawable call and reused, so the radius of that first call applies to
     * all later calls.
     */
    private static RequestOptions cachedOptions;
    public static void loadImage(ImageView imageView, String url, int placeholderId) {
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(placeholderId).error(placeholderId);

        Glide.with(imageView.getContext())
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }

    public static void loadRoundedImage(ImageView imageView, String url, int placeholderId, int radius) {
        RoundedCorners roundedCorners = new RoundedCorners(radius);
        // Center-crop runs before rounding, so the corners are cut on the cropped image.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(placeholderId)
                .transform(new MultiTransformation<>(new CenterCrop(), roundedCorners))
                .error(placeholderId);

        Glide.with(imageView.getContext())
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }



    public static void loadDrawable(ImageView imageView, Drawable placeholderId, int radius) {
        if (cachedOptions == null) {
            RoundedCorners roundedCorners = new RoundedCorners(radius);
            cachedOptions = new RequestOptions()
                    .transform(new MultiTransformation<>(new CenterCrop(), roundedCorners));
        }
        // Clearing first cancels any request still loading into this view before the new drawable
        // is set.
        Glide.with(imageView.getContext()).clear(
                imageView);
        Glide.with(imageView.getContext())
                .load(placeholderId)
                .apply(cachedOptions)
                .into(imageView);
    }

    /**
     * Frees only Glide's memory cache; Glide requires this call on the main thread.
     */
    public static void clearMemoryCache(Context context) {
        Glide.get(context.getApplicationContext()).clearMemory();
    }
}
