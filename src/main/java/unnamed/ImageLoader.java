package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * Puts a result's icon into its view: a bitmap already held, or a local (content: or file:) URI.
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    public static void load(ImageView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }

    public static void load(ImageView view, String uri) {
        if (!TextUtils.isEmpty(uri)) {
            view.setImageURI(Uri.parse(uri));
        }
    }
}
