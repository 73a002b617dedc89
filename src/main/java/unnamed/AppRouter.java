/*
 * Holds one shared instance that sets UriRouter's scheme, host and routes. registerRoutes must run
 * before UriRouter.open, because open rejects URIs whose scheme or host differ.
 */
package unnamed;

import android.content.Context;

import com.qihoo.globalsearch.activity.SearchActivity;
import com.dalrira.cardhostsdk.SettingsActivity;
import com.dalrira.cardhostsdk.ui.redirectwebview.LiteBrowserActivity;
import com.dalrira.news.view.NewsBrowserActivity;

public class AppRouter {

    static final class AppRouterHolder {

        private static final AppRouter instance = new AppRouter();
    }

    public static AppRouter getInstance() {
        return AppRouterHolder.instance;
    }

    public void registerRoutes(Context context) {

        // With the package name as scheme, <package>://home/search opens search; "/mediator" maps
        // to null, which sends UriRouter to its external-link fallback.
        UriRouter.getInstance().setScheme(context.getPackageName())
                .setHost("home")
                .addRoute("/search", SearchActivity.class)
                .addRoute("/browser", LiteBrowserActivity.class)
                .addRoute("/view", NewsBrowserActivity.class)
                .addRoute("/setting", SettingsActivity.class)
                .addRoute("/mediator", null);

    }


}
