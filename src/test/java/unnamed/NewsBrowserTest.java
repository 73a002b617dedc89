package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrira.news.R;
import com.dalrira.news.model.FeedData;
import com.dalrira.news.view.NewsBrowserActivity;
import com.dalrira.news.view.widget.NewsErrorView;
import com.norrinix.config.ReaperConfig;
import com.norrinix.loader.NativeViewBinder;
import com.norrinix.loader.listener.NativeAdCallBack;
import com.norrinix.wrapper.TestAdWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/** The news article page: title and progress, back, errors and retry, downloads and app links, the ad block. */
@RunWith(RobolectricTestRunner.class)
public class NewsBrowserTest {
    private static final String PAGE = "http://127.0.0.1:8080/news/1.html";

    private NewsBrowserActivity open(Application app) {
        Intent intent = new Intent(app, NewsBrowserActivity.class)
                .putExtra("url", PAGE).putExtra("title", "News");
        ActivityController<NewsBrowserActivity> controller = Robolectric.buildActivity(NewsBrowserActivity.class, intent);
        return controller.setup().get();
    }

    private static WebView webView(NewsBrowserActivity activity) {
        ViewGroup container = activity.findViewById(R.id.webViewContainer);
        return (WebView) container.getChildAt(0);
    }

    @Test
    public void viewLinkOpensTheArticleShowsTitleAndProgressAndGoesBackThenCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // The "/view" route as AppRouter registers it, and the link as the phone sends it.
        UriRouter.getInstance().setScheme(app.getPackageName()).setHost("home")
                .addRoute("/view", NewsBrowserActivity.class);
        android.app.Activity deepLink = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        UriRouter.getInstance().open(deepLink, Uri.parse(app.getPackageName() + "://home/view?url="
                + Uri.encode(PAGE) + "&title=News"));
        Intent routed = shadowOf(deepLink).getNextStartedActivity();
        NewsBrowserActivity activity = Robolectric.buildActivity(NewsBrowserActivity.class, routed).setup().get();

        // A news item opens the same page (no Custom Tabs browser on this phone).
        Bundle args = new Bundle();
        args.putString("url", PAGE);
        args.putString("title", "News");
        WebviewOpenStrategy.create().onOpen(deepLink, FeedData.createNewsData().setUrl(PAGE), args);
        Intent fromItem = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(NewsBrowserActivity.class.getName(), fromItem.getComponent().getClassName());
        assertEquals(PAGE, fromItem.getStringExtra("url"));
        assertEquals("News", ((TextView) activity.findViewById(R.id.news_browser_title)).getText().toString());
        WebView web = webView(activity);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(PAGE, shadow.getLastLoadedUrl());

        shadow.getWebChromeClient().onProgressChanged(web, 40);
        shadow.getWebChromeClient().onReceivedTitle(web, "Page title");
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        assertEquals("Page title", ((TextView) activity.findViewById(R.id.news_browser_title)).getText().toString());

        shadow.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadow.setCanGoBack(false);
        activity.findViewById(R.id.news_browser_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewsItemOpensInACustomTabWhenTheBrowserOffersThem() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName service = new ComponentName("com.android.chrome", "com.android.chrome.TabsService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        android.app.Activity feed = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        WebviewOpenStrategy.create().onOpen(feed, FeedData.createNewsData().setUrl(PAGE), new Bundle());

        Intent tab = shadowOf(feed).getNextStartedActivity();
        assertEquals("com.android.chrome", tab.getPackage());
        assertEquals(PAGE, tab.getDataString());
        assertTrue(tab.getExtras().containsKey("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void failedPageShowsTheErrorViewAndRetryReloads() {
        NewsBrowserActivity activity = open(RuntimeEnvironment.getApplication());
        WebView web = webView(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, PAGE, null);
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", PAGE);
        // A part of another address fails too before the page ends: the page still failed.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://127.0.0.1:8080/news/1.css");
        client.onPageFinished(web, PAGE);

        View error = activity.findViewById(R.id.txtReason);
        assertNotNull(error);
        assertEquals(View.VISIBLE, ((View) error.getParent().getParent()).getVisibility());
        NewsErrorView errorView = (NewsErrorView) error.getParent().getParent();
        errorView.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void downloadGoesToTheHelperAndAnIntentLinkOpensItsApp() {
        Application app = RuntimeEnvironment.getApplication();
        NewsBrowserActivity activity = open(app);
        WebView web = webView(activity);
        shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1:8080/app.apk", "ua", "", "application/vnd.android.package-archive", 10);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());

        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("newsapp");
        ComponentName target = new ComponentName("com.example.newsapp", "com.example.newsapp.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "intent://item/1#Intent;scheme=newsapp;package=com.example.newsapp;end");
        assertTrue(handled);
        Intent started = shadowOf(app).getNextStartedActivity();
        while (started != null && !"newsapp".equals(started.getScheme())) {
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals("com.example.newsapp", started.getPackage());
    }

    @Test
    public void adBlockAsksTheLoaderForItsSlotAndShowsTheAd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SystemUtils.init(app);
        app.getSharedPreferences(ReaperConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString(ReaperConfig.KEY_SERVER_CONFIG, "{'slots':{'1413':{'platform':'test'}}}").commit();
        ReaperEnvironment.WRAPPERS.put("test", TestAdWrapper.class.getName());
        TestAdWrapper.last = null;
        ReaperInitHelper.getInstance().init();
        AdConfigHolder.setAdConfig(new NewsConfig.Builder(app).setAdSource("reaper").addKeyword("1413").build());

        NewsBrowserActivity activity = open(app);
        View adBlock = activity.findViewById(R.id.ad_container_layout);
        for (int i = 0; i < 50 && (TestAdWrapper.last == null || !TestAdWrapper.last.hasRequest()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.GONE, adBlock.getVisibility());
        final ViewGroup[] shownIn = new ViewGroup[1];
        TestAdWrapper.last.platformLoaded(new NativeAdCallBack() {
            @Override public boolean isNativeAdLoaded() { return true; }
            @Override public void destroyNativeAd() { }
            @Override public void showNativeAd(ViewGroup container, NativeViewBinder binder) { shownIn[0] = container; }
            @Override public void showNativeAd(ViewGroup container, NativeViewBinder binder, String appAdId) { }
        });
        assertEquals(View.VISIBLE, adBlock.getVisibility());
        assertEquals(activity.findViewById(R.id.ad_container), shownIn[0]);
    }
}
