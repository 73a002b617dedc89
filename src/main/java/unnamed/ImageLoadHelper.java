package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 图片加载辅助类
 */

public class ImageLoadHelper {
    private static acs cachedOptions;
    /**
     * The same resource id is passed to both option calls.
     */
    public static void loadImage(ImageView imageView, String url, int placeholderId) {
        acs requestOptions = new acs()
                .a(placeholderId).b(placeholderId);

        uu.b(imageView.getContext())
                .a(url)
                .a(requestOptions)
                .a(imageView);
    }

    public static void loadRoundedImage(ImageView imageView, String url, int placeholderId, int radius) {
        aah roundedCorners = new aah(radius);
        acs requestOptions = new acs()
                .a(placeholderId)
                .a(new vn(new aad(), roundedCorners))
                .b(placeholderId);

        uu.b(imageView.getContext())
                .a(url)
                .a(requestOptions)
                .a(imageView);
    }



    public static void loadDrawable(ImageView imageView, Drawable placeholderId, int radius) {
        // The options are built once, with the radius of the first call. Later radius values are
        // ignored.
        if (cachedOptions == null) {
            aah roundedCorners = new aah(radius);
            cachedOptions = new acs()
                    .a( new vn(new aad(), roundedCorners));
        }
        uu.b(imageView.getContext()).a(
                imageView);
        uu.b(imageView.getContext())
                .a(placeholderId)
                .a(cachedOptions)
                .a(imageView);
    }

    public static void clearMemoryCache(Context context) {
        uu.a(context.getApplicationContext()).f();
    }
}
