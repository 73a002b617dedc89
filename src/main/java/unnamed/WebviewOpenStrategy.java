/*
 * Opens a feed's URL, preferring a browser Custom Tab and falling back to the in-app
 * NewsBrowserActivity. The first onOpen looks up a browser package that offers the Custom Tabs
 * service and caches it. A tab is used only when it is enabled on this instance, allowed by the
 * bundle flags, and a package was found. When any of these fails, or starting the tab throws, the
 * in-app browser is launched with the same arguments. Either way the feed's open way is then set
 * to "0".
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.BundleCompat;
import androidx.core.content.ContextCompat;

import com.dalrira.news.R;
import com.dalrira.news.model.FeedData;
import com.dalrira.news.view.NewsBrowserActivity;

public class WebviewOpenStrategy implements OpenStrategy
{
    /**
     * Changed through setUseCustomTabs, which returns this so calls can be chained.
     */
    private boolean mUseCustomTabs = true;

    private String mChromePkg;

    public static WebviewOpenStrategy create()
    {
        return new WebviewOpenStrategy();
    }

    public WebviewOpenStrategy setUseCustomTabs(boolean useCustomTabs)
    {
        mUseCustomTabs = useCustomTabs;
        return this;
    }

    private String findChromePackage(Context ctx)
    {
        PackageManager pm = ctx.getPackageManager();

        Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");
        // The three candidate packages are checked in order and the first whose Custom Tabs
        // service resolves is used; null means none is installed.
        String[] pkgs = {"com.android.chrome", "com.chrome.beta", "com.chrome.dev"};
        for (String pkg : pkgs)
        {
            intent.setPackage(pkg);
            ResolveInfo resInfo = pm.resolveService(intent, 0);
            if (resInfo != null)
            {
                return pkg;
            }
        }
        return null;
    }

    @Override
    public void onOpen(Context ctx, FeedData data, Bundle args)
    {
        final String url = data.getUrl();
        boolean failed = true;

        //init chrome pkg
        if( null == mChromePkg ) {
            // Cached per instance, but a null result is not kept, so the lookup runs again on the
            // next open.
            mChromePkg = findChromePackage(ctx);
        }

        logDebug("startActivity mChromePkg=%s", mChromePkg);

        // args must be non-null; with every key missing a tab is allowed, since only custom_tab
        // defaults to true.
        boolean customTab = args.getBoolean("custom_tab", true);
        boolean contentAd = args.getBoolean("contentAd", false);
        boolean webAd = args.getBoolean("webAd", false);
        boolean onKeyguard = args.getBoolean("on_keyguard", false);
        if( mUseCustomTabs && !contentAd && !webAd && !onKeyguard && customTab && null != mChromePkg) {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            //custom ctx animations
            Bundle startAnimationBundle = ActivityOptions.makeCustomAnimation(ctx, R.anim.slide_in_right, R.anim.slide_out_left).toBundle();
            Bundle exitAnimationBundle = ActivityOptions.makeCustomAnimation(ctx, R.anim.slide_in_left, R.anim.slide_out_right).toBundle();

            int toolbarColor = ResUtils.getColor(ctx, R.color.qk_news_sdk_title_color);

            Bundle bundleCustomTabs = new Bundle();
            // Putting the session extra, even with a null binder, is what marks this view intent
            // as a Custom Tabs intent.
            BundleCompat.putBinder(bundleCustomTabs, "android.support.customtabs.extra.SESSION", null);
            intent.putExtras(bundleCustomTabs);

            intent.putExtra("android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE", exitAnimationBundle);
            intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
            intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);

            intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);

            intent.setPackage(mChromePkg);

            // Starting an activity from a non-Activity context needs NEW_TASK, or the platform
            // refuses the launch.
            if (!(ctx instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            try
            {
                // A failure while parsing or starting, such as no app handling the intent, leaves
                // failed true and leads to the fallback.
                intent.setData(Uri.parse(url));

                ContextCompat.startActivity(ctx, intent, startAnimationBundle);
                failed = false;
            }
            catch (Exception e)
            {
                logDebug("customTabsIntent launchUrl error :%s", e.getLocalizedMessage());
            }
        }

        if( failed ) {
            Bundle chromeBundle = ActivityOptions.makeCustomAnimation(ctx,
                    R.anim.slide_in_right,
                    R.anim.slide_out_left).toBundle();
            // The fallback receives the caller's original args bundle, with a slide-in animation
            // matching the tab path.
            NewsBrowserActivity.launch(ctx, args, chromeBundle);
        }

        //update open way
        data.setOpenWay("0");
    }

    private static void logDebug(String msg, Object... args)
    {
        Logger3.debug("WebviewOpenStrategy", msg, args);
    }
}
