package com.dalrira.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalrira.news.model.ActionEvent;
import com.dalrira.news.model.FeedData;
import com.dalrira.stub.configserver.ConfigServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import unnamed.CategoryList;
import unnamed.CategoryManager;
import unnamed.ChannelConfig;
import unnamed.ConfigManager3;
import unnamed.FeedDataLoader;
import unnamed.NewsConfig;
import unnamed.ResponseCallback;
import unnamed.TableConfig;
import unnamed.TaskExecutor;

/**
 * The news engine as NewsProvider joins it: ConfigManager3 (asset defaults, the config center,
 * prefs) feeds FeedDataLoader's factories, categories from the `os` source become channels, and a
 * channel's request loads from the stand-in server, with the file cache as fallback.
 */
@RunWith(RobolectricTestRunner.class)
// CategoryManager is a process-wide singleton that keeps loaded categories in memory, so the test
// of a failing category load runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewsEngineTest {
    private static File data;
    private static ConfigServer server;

    private Application app;
    private FeedDataLoader loader;
    private ConfigManager3 configCenter;
    private final AtomicReference<TableConfig> table = new AtomicReference<>();
    private final AtomicInteger refreshes = new AtomicInteger();

    @BeforeClass
    public static void startServer() throws Exception {
        data = File.createTempFile("news", ".json");
        server = ConfigServer.start(data, 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        data.delete();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("debug.cardmanager.config_url", server.baseUrl());
        ShadowSystemProperties.override("debug.cardmanager.news_url", server.baseUrl());
        // A device's active network, as Robolectric leaves it out: Wi-Fi, connected.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** What NewsProvider.init() does with the engine. */
    private void startEngine() {
        refreshes.set(0);
        NewsConfig config = new NewsConfig.Builder(app).build();
        loader = new FeedDataLoader(config);
        configCenter = new ConfigManager3(config, () -> {
            loader.onDataChanged(configCenter.getFactoryConfig());
            refreshes.incrementAndGet();
        }, (current, diff) -> table.set(current));
        configCenter.init();
        waitFor(() -> refreshed(1));
        loader.onLoadFailed(); // the host's onStart: the factories start
        CategoryManager.getInstance().init(app);
    }

    /**
     * The config center has refreshed n times and the last refresh is over: it runs on the engine's
     * serial task thread and sets the table after the callback, so a task posted behind it has run then.
     * (The flag config_changed is no marker: the config center's own answer sets it again at any time.)
     */
    private boolean refreshed(int n) {
        if (refreshes.get() < n) {
            return false;
        }
        CountDownLatch done = new CountDownLatch(1);
        TaskExecutor.post(new TaskExecutor.BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                done.countDown();
                return null;
            }
        });
        try {
            return done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void writeData(String json) throws Exception {
        Files.writeString(data.toPath(), json);
    }

    private static String item(int i) {
        return "{\"url\":\"http://news.example/" + i + "\",\"title\":\"News " + i + "\",\"summary\":\"s\","
                + "\"newSource\":\"Daily\",\"images\":{\"mainImageThumbnail\":{\"url\":\"http://img.example/" + i
                + ".png\",\"width\":300,\"height\":200,\"credits\":\"Daily\"}}}";
    }

    private static String news(boolean withContent) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            items.add(item(i));
        }
        return "{\"news\":{\"categories\":[{\"categoryId\":1,\"categoryName\":\"top\",\"translatedName\":\"Top\"},"
                + "{\"categoryId\":2,\"categoryName\":\"sport\",\"translatedName\":\"Sport\"}]"
                + (withContent ? ",\"content\":{\"top\":[" + String.join(",", items) + "]}" : "") + "}}";
    }

    private ChannelConfig loadChannel(String name) {
        configCenter.onTableUpdate(CategoryManager.getInstance().loadCategories().blockingFirst());
        for (ChannelConfig channel : table.get().getShowConfigList()) {
            if (channel.getChannelName().equals(name)) {
                return channel;
            }
        }
        throw new AssertionError("no channel " + name);
    }

    private ActionEvent request(ChannelConfig channel) {
        AtomicReference<String> failure = new AtomicReference<>();
        ActionEvent result = request(channel, failure);
        assertNull(failure.get());
        return result;
    }

    /** The loader's answer; a failure leaves "code message" in failure and gives null. */
    private ActionEvent request(ChannelConfig channel, AtomicReference<String> failure) {
        AtomicReference<ActionEvent> result = new AtomicReference<>();
        loader.requestFeeds(new ActionEvent(1, ActionEvent.RefreshType.MANUAL), channel, new ResponseCallback<ActionEvent>() {
            @Override
            public void onResponse(ActionEvent event) {
                result.set(event);
            }

            @Override
            public void onFailure(int code, String message) {
                failure.set(code + " " + message);
            }
        });
        waitFor(() -> result.get() != null || failure.get() != null);
        return result.get();
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowMainLooper().idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void aCategoryLoadFailsUntilTheServerHasCategoriesWhichBecomeOsChannels() throws Exception {
        writeData("{}");
        startEngine();

        Throwable error = null;
        try {
            CategoryManager.getInstance().loadCategories().blockingFirst();
        } catch (RuntimeException e) {
            error = e;
        }
        assertNotNull("the category load fails while the server has none", error);
        assertNull("no channels without categories", table.get());

        writeData(news(false));
        CategoryList categories = CategoryManager.getInstance().loadCategories().blockingFirst();
        configCenter.onTableUpdate(categories);

        List<String> names = new ArrayList<>();
        for (ChannelConfig channel : table.get().getShowConfigList()) {
            ChannelConfig.NewsConfig newsConfig = channel.getNewsConfigs().get(0);
            names.add(channel.getChannelName() + "/" + channel.getDisplayName() + ":" + newsConfig.getSource()
                    + "/" + newsConfig.getType() + "/" + newsConfig.getCount());
        }
        // The count comes from the asset's first channel.
        assertEquals("[top/Top:os/top/10, sport/Sport:os/sport/10]", names.toString());
    }

    @Test
    public void aChannelRequestReturnsTheServersItemsInOrder() throws Exception {
        writeData(news(true));
        startEngine();

        List<FeedData> feeds = request(loadChannel("top")).getFeeds();

        List<String> titles = new ArrayList<>();
        for (FeedData feed : feeds) {
            titles.add(feed.getTitle());
        }
        assertEquals("[News 0, News 1, News 2, News 3, News 4, News 5, News 6, News 7, News 8, News 9]", titles.toString());
        assertEquals("http://news.example/0?theme=template10", feeds.get(0).getUrl());
        assertEquals("top", feeds.get(0).getNewCategory());
        assertEquals("os", feeds.get(0).getSource());
        assertTrue(!feeds.get(0).isFromCache());
    }

    @Test
    public void aFailingSourceFallsBackToTheCache() throws Exception {
        writeData(news(true));
        startEngine();
        ChannelConfig channel = loadChannel("top");
        request(channel);

        // The content API now fails (404); a new engine's first request is served from the cache.
        writeData(news(false));
        loader.onEmpty();
        startEngine();
        List<FeedData> feeds = request(channel).getFeeds();

        assertEquals(10, feeds.size());
        assertTrue(feeds.get(0).isFromCache());
        assertEquals("News 0", feeds.get(0).getTitle());
    }

    @Test
    public void aFailingSourceWithNothingCachedReportsTheServersStatus() throws Exception {
        writeData(news(false));
        startEngine();

        AtomicReference<String> failure = new AtomicReference<>();
        assertNull(request(loadChannel("top"), failure));
        assertEquals("404 Response is not success", failure.get());
    }

    @Test
    public void theConfigCentersChannelsReplaceTheAssetDefaults() throws Exception {
        String channels = "{\\\"configList\\\":[{\\\"id\\\":\\\"200\\\",\\\"channelName\\\":\\\"top\\\","
                + "\\\"newsConfigs\\\":[{\\\"source\\\":\\\"os\\\",\\\"type\\\":\\\"top\\\",\\\"count\\\":4}]}]}";
        String news = news(true);
        writeData("{\"NewsSDKAbroad\":{\"channelsAbroad_v3\":{\"attribute\":[\"channels\"],\"data\":[[\"" + channels + "\"]]}},"
                + news.substring(1));
        startEngine();

        // The config center's answer is stored; the next screen-on refreshes the channels from it.
        SharedPreferences remote = app.getSharedPreferences("com.dalrira.news.prefer.config_remote_channels", 0);
        waitFor(() -> {
            if (remote.contains("channels")) {
                configCenter.onScreenOn();
            }
            return refreshed(2);
        });

        ChannelConfig channel = loadChannel("top");
        assertEquals(4, channel.getNewsConfigs().get(0).getCount());
        assertEquals(4, request(channel).getFeeds().size());
    }
}
