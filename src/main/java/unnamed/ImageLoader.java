package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Puts a result's icon into its view: a bitmap already held, a local (content: or file:) URI, or a
 * web address; with(context).load(url).into(view) loads any URL (the ad icons) through Glide.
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

    public static Request with(Context context) {
        return new Request(context);
    }

    public static final class Request {
        private final Context context;
        private String url;

        private Request(Context context) {
            this.context = context;
        }

        public Request load(String url) {
            this.url = url;
            return this;
        }

        public void into(ImageView view) {
            Glide.with(context).load(url).into(view);
        }
    }
}
