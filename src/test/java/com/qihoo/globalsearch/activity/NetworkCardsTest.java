package com.qihoo.globalsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrira.stub.configserver.ConfigServer;
import com.dalrira.stub.configserver.SearchHandlers;
import com.qihoo.globalsearch.R;
import com.qihoo.globalsearch.card.preview.MWebView;
import com.qihoo.globalsearch.card.preview.WebViewCard;
import com.qihoo.globalsearch.card.recommand.RecommendView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.SearchCardFactory;

/** The result page's cards from the network, against the stand-in search servers on loopback. */
@RunWith(RobolectricTestRunner.class)
public class NetworkCardsTest {
    private Application app;
    private ConfigServer server;
    private ActivityController<SearchActivity> controller;
    private SearchActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE).edit()
                .putString("engine", "http://127.0.0.1/search?q=%s").commit();
        server = ConfigServer.start(new File("src/test/resources/search/cards.json"), 0);
        for (String key : new String[]{"hotnews_url", "preview_url", "recommend_url"}) {
            ShadowSystemProperties.override("debug.cardmanager." + key, "");
        }
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private void set(String key, String url) {
        ShadowSystemProperties.override("debug.cardmanager." + key, url);
    }

    private View search(String word) {
        controller = Robolectric.buildActivity(SearchActivity.class,
                new Intent().setData(Uri.parse("globalsearch://com.qihoo.search"))).setup();
        activity = controller.get();
        activity.searchBox.setText(word);
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentByTag("search").getView();
    }

    /** Runs the main looper until a shown view of the class is on the page (the server answered). */
    private static <T extends View> T await(View page, Class<T> type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            List<T> found = find(page, type);
            if (!found.isEmpty()) {
                return found.get(0);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view) && view.isShown()) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void hotNewsFromServerOpenTheHotEngine() throws Exception {
        set("hotnews_url", server.baseUrl() + "search/hotnews");
        View page = search("weather");
        ListView list = await(page, ListView.class);
        assertEquals(R.id.hotword_listview, list.getId());
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            words.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("Mars landing", "Cup final", "Phone launch", "Rain warning", "Stock rally"), words);

        shadowOf(app).clearNextStartedActivities();
        list.getChildAt(1).performClick();
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1/search?q=Cup%20final", open.getDataString());
    }

    @Test
    public void previewLoadsItsPageResizesOnHeightMessageAndLeavesOnError() throws Exception {
        set("preview_url", server.baseUrl() + "search/preview");
        View page = search("weather");
        WebViewCard card = await(page, WebViewCard.class);
        MWebView preview = find(card, MWebView.class).get(0);
        WebView web = preview.getWebview();
        assertEquals(server.baseUrl() + "search/preview?q=weather", shadowOf(web).getLastLoadedUrl());

        // What the stand-in page's script logs once it has laid out.
        shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage(
                "search360Res:{\"type\":\"setHeight\",\"data\":200}", "", 1, ConsoleMessage.MessageLevel.LOG));
        int px = Math.round(210 * app.getResources().getDisplayMetrics().density);
        assertEquals(30 / 2 + px, preview.getLayoutParams().height);
        assertEquals(30 + px, card.getLayoutParams().height);

        RecyclerView flow = find(page, RecyclerView.class).get(0);
        int before = flow.getAdapter().getItemCount();
        int[] removed = {0};
        flow.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                removed[0] += count;
            }
        });
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "http://x/");
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://x/");
        ShadowLooper.idleMainLooper();
        assertEquals(before - 1, flow.getAdapter().getItemCount());
        assertEquals(1, removed[0]);
        for (int i = 0; i < flow.getAdapter().getItemCount(); i++) {
            assertFalse(flow.getAdapter().getItemViewType(i) == SearchCardFactory.TYPE_PREVIEW);
        }
    }

    private void install(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void recommendedAppOpensWhenInstalledElseTheStoreAndPingsExposure() throws Exception {
        set("recommend_url", server.baseUrl());
        install("com.example.weather");
        install("com.qihoo.appstore");
        View page = search("weather");
        await(page, RecommendView.class);
        List<RecommendView> rows = find(page, RecommendView.class);
        assertEquals(2, rows.size());
        RecommendView installed = rows.get(0);
        RecommendView missing = rows.get(1);
        assertEquals("Weather Now", installed.mTvTitle.getText().toString());
        assertEquals(app.getString(R.string.open), installed.mBtn.getText().toString());
        assertEquals(app.getString(R.string.install), missing.mBtn.getText().toString());

        shadowOf(app).clearNextStartedActivities();
        installed.mBtn.performClick();
        assertEquals(new ComponentName("com.example.weather", "com.example.weather.Main"), nextStarted().getComponent());

        missing.mBtn.performClick();
        Intent store = nextStarted();
        assertEquals("com.qihoo.appstore", store.getComponent().getPackageName());
        assertEquals("com.example.radar", store.getStringExtra("pkg_name"));
        assertTrue(store.getBooleanExtra("auto_download", false));
        assertEquals(app.getString(R.string.install_progress), missing.mBtn.getText().toString());

        for (int i = 0; i < 100 && SearchHandlers.exposures().size() < 2; i++) {
            Thread.sleep(50);
        }
        String pings = String.join(" ", SearchHandlers.exposures());
        assertEquals(2, SearchHandlers.exposures().size());
        assertTrue(pings, pings.contains("pkg=com.example.weather&") && pings.contains("pkg=com.example.radar&"));
    }
}
