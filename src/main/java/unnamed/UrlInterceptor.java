package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

/**
 * Links of the web preview that belong to an app rather than the browser: intent: links and
 * other schemes than http(s) go to the app that takes them, app store links to the store.
 * Each returns whether it took the link.
 */
public final class UrlInterceptor {
    private UrlInterceptor() {
    }

    public static boolean interceptAppLink(Context context, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || UrlUtils.isValid(url) || "market".equals(scheme)
                || "mailto".equals(scheme) || "geo".equals(scheme) || "tel".equals(scheme)) {
            return false;
        }
        Intent intent;
        try {
            intent = "intent".equals(scheme) ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, uri);
        } catch (URISyntaxException e) {
            return false;
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        return AppLauncher.startActivity(context, intent);
    }

    /** market:// links, and the app store's web page of an app, open the store. */
    public static boolean interceptMarketLink(Context context, String url) {
        Uri uri = Uri.parse(url);
        String id = uri.getQueryParameter("id");
        if ("market".equals(uri.getScheme())) {
            return AppLauncher.startActivity(context, new Intent(Intent.ACTION_VIEW, uri));
        }
        if ("play.google.com".equals(uri.getHost()) && uri.getPath() != null
                && uri.getPath().startsWith("/store/apps/details") && id != null) {
            return AppLauncher.launchAppStore(context, id, true);
        }
        return false;
    }
}
