/*
 * Maps URIs of one set scheme and host to Activity classes by path through one shared instance.
 * setScheme, setHost and addRoute must be chained before open. open checks the URI and starts the
 * mapped Activity with its query parameters as extras. For a path mapped to null, open hands the
 * URI to openFallback instead.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class UriRouter {

    static final class UriRouterHolder {

        private static final UriRouter instance = new UriRouter();
    }

    public static UriRouter getInstance() {
        return UriRouterHolder.instance;
    }

    private UriRouter() { }

    /**
     * A null class is allowed and marks the path as a fallback route; adding an existing path
     * again replaces its class.
     */
    public UriRouter addRoute(String path, Class cls) {
        routes.put(path, cls);
        return this;
    }

    public UriRouter setHost(String host) {
        this.host = host;
        return this;
    }

    public UriRouter setScheme(String scheme) {
        this.scheme = scheme;
        return this;
    }

    public void open(Context context, Uri uri) {
        Log.d(TAG, "open: " + uri);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        if (scheme == null || host == null || path == null || !scheme.equals(this.scheme)
                || !host.equals(this.host) || !routes.containsKey(path)) {
            Log.e(TAG, "illegal uri");
            return;
        }

        Class cls = routes.get(path);

        // 触发代理
        if (cls == null) {
            openFallback(context, uri);
            return;
        }

        // No FLAG_ACTIVITY_NEW_TASK is set here, unlike openFallback, so the caller's context must
        // be able to start an Activity without it.
        Intent intent = new Intent(context, routes.get(path));
        Set<String> parameterNames = uri.getQueryParameterNames();
        for (String parameterName : parameterNames) {
            // For a repeated name only the first value is kept: ?q=a&q=b&src=x gives extras q="a"
            // and src="x".
            intent.putExtra(parameterName, uri.getQueryParameter(parameterName));
        }
        context.startActivity(intent);
        Log.d(TAG, "start activity: " + intent.toString());
        if (intent.getExtras() != null) {
            Log.d(TAG, "extras: " + intent.getExtras());
        }
    }

    /**
     * Needs both "link" and "url" parameters and returns quietly if either is empty. It first asks
     * the system to VIEW link. If no app handles that, the same intent is sent to this router's
     * own /browser URI carrying url.
     */
    private void openFallback(Context context, Uri uri) {
        String link = uri.getQueryParameter("link");
        String url = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(link) || TextUtils.isEmpty(url)) {
            Log.e(TAG, "illegal mediator config");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse(link));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No activity found for " + intent);
            Uri browserUri = Uri.parse(scheme + "://" + host + "/browser");
            intent.setData(browserUri.buildUpon().appendQueryParameter("url", url).build());
            context.startActivity(intent);
        }
    }

    private static final String TAG = "bhb";

    private static final Map<String, Class> routes = new HashMap<>();
    private String host;
    private String scheme;

}
