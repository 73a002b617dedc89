package unnamed;

import android.webkit.URLUtil;

public final class UrlUtils {
    private UrlUtils() {
    }

    /** An http or https address. */
    public static boolean isValid(String url) {
        return URLUtil.isNetworkUrl(url);
    }
}
