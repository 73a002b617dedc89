package com.dalrira.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrira.news.model.FeedData;
import com.dalrira.news.provider.NewsProvider;
import com.dalrira.news.view.NewsPageView;
import com.norrinix.config.ReaperConfig;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.ChannelConfig;
import unnamed.FactoryConfigList;
import unnamed.NewsConfig;
import unnamed.ReaperFactory;
import unnamed.ReaperInitHelper;

/**
 * The feed's ad slots as the engine runs them: a channel's adConfig/opConfig become requests to the
 * ad factories, whose items go in at the slot's position.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedAdsTest {
    private static NewsTestEngine engine;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        engine = new NewsTestEngine("feedads");
        // The ad loader's timeouts run on its own threads, on the device clock.
        engine.clockStep = Duration.ofMillis(20);
    }

    @AfterClass
    public static void stopServer() {
        engine.stop();
    }

    @Before
    public void setUp() {
        app = engine.setUp();
        // A device past its novice days: the log system says so.
        PackageInfo logSystem = new PackageInfo();
        logSystem.packageName = "com.dalrira.logsystem";
        logSystem.versionCode = 129;
        logSystem.applicationInfo = new ApplicationInfo();
        logSystem.applicationInfo.packageName = logSystem.packageName;
        shadowOf(app.getPackageManager()).installPackage(logSystem);
        Settings.Secure.putInt(app.getContentResolver(), "at_closed", 1);
    }

    /** What NewsProvider.init() does with the engine, with the app's news config. */
    private void startEngine(NewsConfig config) {
        engine.start(config);
        engine.applyFetched("channels");
        engine.onStart();
    }

    /** The config center's channel "top": four `os` items and the given slots. */
    private static void writeData(String slots) throws Exception {
        writeData(slots, "{}");
    }

    private static void writeData(String slots, String op) throws Exception {
        String channels = "{\"configList\":[{\"id\":\"200\",\"channelName\":\"top\",\"requestLimit\":8000,"
                + "\"newsConfigs\":[{\"source\":\"os\",\"type\":\"top\",\"count\":4}]," + slots + "}]}";
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            items.add("{\"url\":\"http://news.example/" + i + "\",\"title\":\"News " + i + "\"}");
        }
        engine.write("{\"NewsSDKAbroad\":{\"channelsAbroad_v3\":{\"attribute\":[\"channels\"],"
                + "\"data\":[[" + com.google.gson.JsonParser.parseString("\"" + channels.replace("\"", "\\\"") + "\"") + "]]}},"
                + "\"news\":{\"categories\":[{\"categoryId\":1,\"categoryName\":\"top\",\"translatedName\":\"Top\"}],"
                + "\"content\":{\"top\":[" + String.join(",", items) + "]}},\"op\":" + op + "}");
    }

    private List<FeedData> request(ChannelConfig channel) {
        return engine.request(channel).getFeeds();
    }

    private static String describe(List<FeedData> feeds) {
        List<String> out = new ArrayList<>();
        for (FeedData feed : feeds) {
            out.add(feed.isTypeAd() ? feed.getSource() + ":" + feed.getAdMid() : feed.getTitle());
        }
        return out.toString();
    }

    private void mapSlot(String adId) {
        app.getSharedPreferences(ReaperConfig.PREFS, Context.MODE_PRIVATE).edit().putString(ReaperConfig.KEY_SERVER_CONFIG,
                "{'app_id':'1001','slots':{'1413':{'platform':'google','ad_id':'" + adId + "'}}}").commit();
    }

    private static String opItem(String id) {
        return "{\"id\":\"" + id + "\",\"topic\":\"Op " + id + "\",\"url\":\"http://op.example/" + id
                + "\",\"source\":\"OpSrc\",\"date\":1700000000,\"displayType\":0}";
    }

    @Test
    public void opSlotsGetTheOpServersItemsAtTheirPositionsAndPingShowAndClick() throws Exception {
        // The op host differs from the news host, whose queries the app encrypts.
        ShadowSystemProperties.override("debug.cardmanager.op_url", engine.server.baseUrl().replace("127.0.0.1", "localhost"));
        writeData("\"adConfig\":{\"source\":\"qiku_op_ads\",\"mid\":[\"1160\"],\"pos\":1},"
                        + "\"opConfig\":{\"source\":\"qiku_op\",\"type\":\"hot\",\"pos\":3}",
                "{\"ads\":{\"1160\":[" + opItem("a1") + "," + opItem("a2") + "]},\"content\":{\"hot\":[" + opItem("c1") + "]}}");
        startEngine(new NewsConfig.Builder(app).build());

        List<FeedData> feeds = request(engine.channel("top"));
        assertEquals("[Op a1, News 0, Op c1, News 1, News 2, News 3]", describe(feeds));
        assertEquals("qiku_op_ads", feeds.get(0).getSource());
        assertEquals("qiku_op", feeds.get(2).getSource());

        File pings = new File(engine.data.getPath() + ".op_pings");
        pings.delete();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        feeds.get(0).show(activity, new FrameLayout(activity), 0);
        engine.waitFor(() -> pings.exists() && readPings(pings).contains("show a1"));
        feeds.get(2).open(activity, new FrameLayout(activity));
        engine.waitFor(() -> readPings(pings).contains("click c1"));
        assertEquals("[show a1, click c1]", readPings(pings).toString());
    }

    private static List<String> readPings(File pings) {
        try {
            return Files.readAllLines(pings.toPath());
        } catch (java.io.IOException e) {
            return List.of();
        }
    }

    @Test
    public void reaperSlotGetsItsPrefetchedAdAtItsPositionAndNoFillLeavesTheNewsAlone() throws Exception {
        writeData("\"adConfig\":{\"source\":\"reaper\",\"mid\":[\"1413\"],\"pos\":2,\"timeoutInSecond\":1}");
        mapSlot("g-feed");
        ReaperInitHelper.getInstance().init(); // the app's start
        startEngine(ReaperFactory.createConfig(app));
        ChannelConfig channel = engine.channel("top");

        // The first request starts the slot's load; its ad is kept for the next request.
        assertEquals("[News 0, News 1, News 2, News 3]", describe(request(channel)));
        List<FeedData> feeds = request(channel);
        assertEquals("[News 4, reaper:1413, News 5, News 6, News 7]", describe(feeds));

        // The list binds the ad item: the loaded ad is shown in the item's container.
        FeedData ad = feeds.get(1);
        assertTrue(ad.isHasView());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        mapSlot("empty-feed");
        ad.update(activity, container);
        TextView title = container.findViewById(R.id.ad_title);
        assertEquals("Ad g-feed", title.getText().toString());

        // Showing it prefetched the next ad, which the slot no longer fills: the feed has no ad.
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertEquals("[News 8, News 9, News 10, News 11]", describe(request(channel)));
    }

    @Test
    public void aPageShowsAnOpAdThroughItsAdHolderAndATapSendsTheClickPing() throws Exception {
        ShadowSystemProperties.override("debug.cardmanager.op_url", engine.server.baseUrl().replace("127.0.0.1", "localhost"));
        writeData("\"adConfig\":{\"source\":\"qiku_op_ads\",\"mid\":[\"1170\"],\"pos\":1}", "{\"ads\":{\"1170\":["
                + opItem("p1").replace("}", ",\"limgs\":[{\"src\":\"http://img.example/p1.png\"}]}") + "]}}");
        ValueAnimator.setDurationScale(0f);
        NewsConfig config = new NewsConfig.Builder(app).build();
        NewsProvider provider = new NewsProvider(config, app, (current, diff) -> engine.table.set(current), null);
        provider.init();
        // The fetched config (the channel's slot) applies when the screen goes on: the factories are new then.
        engine.waitFor(() -> engine.fetched("channels"));
        FactoryConfigList fetched = provider.getConfigCenter().getFactoryConfig();
        engine.waitFor(() -> {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            // Delivered now: a screen-on left for later would refresh the factories under the page's request.
            shadowMainLooper().idle();
            return provider.getConfigCenter().getFactoryConfig() != fetched && NewsTestEngine.settled();
        });
        provider.onStart();
        engine.waitFor(() -> engine.table.get() != null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewsPageView page = new NewsPageView(activity);
        activity.setContentView(page);
        page.init(true, engine.table.get().getShowConfigList().get(0), config, provider, true, 0, false);
        page.onPageSelected(true);

        RecyclerView list = page.findViewById(R.id.recyclerView);
        File pings = new File(engine.data.getPath() + ".op_pings");
        pings.delete();
        engine.waitFor(() -> {
            page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
            page.layout(0, 0, 1080, 100000);
            return list.getChildCount() > 1;
        });
        // The op ad's row is its single-image ad holder: title, image in the ad container, action.
        View row = list.getChildAt(0);
        assertEquals("Op p1", ((TextView) row.findViewById(R.id.txtText)).getText().toString());
        assertNotNull(row.findViewById(R.id.adNativeContent).findViewById(R.id.image));
        assertNotNull(row.findViewById(R.id.btnAction));
        engine.waitFor(() -> readPings(pings).contains("show p1"));
        row.performClick();
        engine.waitFor(() -> readPings(pings).contains("click p1"));
        provider.destroy();
    }
}
