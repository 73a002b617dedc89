package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * Puts a result's icon into its view: a bitmap already held, a local (content: or file:) URI, or a
 * web address.
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    public static void load(ImageView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }

    /** A web icon (through Glide), with the placeholder shown while it loads or when it fails. */
    public static void load(ImageView view, String url, int placeholderId) {
        ImageLoadHelper.loadImage(view, url, placeholderId);
    }

    public static void load(ImageView view, String uri) {
        if (!TextUtils.isEmpty(uri)) {
            view.setImageURI(Uri.parse(uri));
        }
    }
}
