package com.dalrira.cardhostsdk.ui.redirectwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * Card links: the operate card's web link (action com.dalrira.cardmanager2.WebViewActivity, as
 * BannerPagerAdapter sends it) and the apps-show card's web link (LiteBrowserActivity.start) open
 * in the lite browser; an apps-show redirect link (RedirectBrowser with AdvData, as AppsShowHolder
 * sends it) loads, and the app link it lands on opens that app.
 */
@RunWith(RobolectricTestRunner.class)
public class CardLinkBrowserTest {

    @Test
    public void operateAndAppsShowWebLinksOpenInTheLiteBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        Intent operate = new Intent("com.dalrira.cardmanager2.WebViewActivity");
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://example.com/offer");
        bundle.putString("title", "Offer");
        operate.putExtras(bundle);
        operate.setPackage(app.getPackageName());
        ResolveInfo target = app.getPackageManager().resolveActivity(operate, 0);
        assertEquals(LiteBrowserActivity.class.getName(), target.activityInfo.name);
        LiteBrowserActivity page = Robolectric.buildActivity(LiteBrowserActivity.class, operate).setup().get();
        assertEquals("https://example.com/offer", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("Offer", page.getTitle().toString());

        LiteBrowserActivity.start(app, "https://example.com/app");
        Intent started = shadowOf(app).getNextStartedActivity();
        LiteBrowserActivity appsShow = Robolectric.buildActivity(LiteBrowserActivity.class, started).setup().get();
        assertEquals("https://example.com/app", shadowOf(appsShow.webView).getLastLoadedUrl());
    }

    @Test
    public void redirectLinkLandingOnAnAppOpensThatApp() {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.example.market";
        market.activityInfo.name = "com.example.market.Details";
        Uri details = Uri.parse("market://details?id=com.example.game");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, details), market);

        AdvData advData = new AdvData();
        advData.setAdSource("offers");
        advData.setId("3");
        advData.setUrl("https://ads.example.com/click?id=3");
        Intent intent = new Intent(app, RedirectBrowser.class);
        intent.putExtra("adv_data", advData);
        RedirectBrowser page = Robolectric.buildActivity(RedirectBrowser.class, intent).setup().get();
        WebView webView = page.webView;
        assertEquals("https://ads.example.com/click?id=3", shadowOf(webView).getLastLoadedUrl());

        // The click URL redirects: a web hop stays in the page, the store link leaves it.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                request("https://ads.example.com/hop")));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                request("market://details?id=com.example.game")));
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(details, opened.getData());
        assertTrue(page.isFinishing());
    }

    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }
}
