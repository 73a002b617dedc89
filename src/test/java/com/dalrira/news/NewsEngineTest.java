package com.dalrira.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalrira.news.model.ActionEvent;
import com.dalrira.news.model.FeedData;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.CategoryList;
import unnamed.CategoryManager;
import unnamed.ChannelConfig;
import unnamed.NewsConfig;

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
    private static NewsTestEngine engine;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        engine = new NewsTestEngine("news");
    }

    @AfterClass
    public static void stopServer() {
        engine.stop();
    }

    @Before
    public void setUp() {
        app = engine.setUp();
    }

    /** What NewsProvider.init() does with the engine. */
    private void startEngine() {
        engine.start(new NewsConfig.Builder(app).build());
        engine.onStart();
    }

    private static void writeData(String json) throws Exception {
        engine.write(json);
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
        assertNull("no channels without categories", engine.table.get());

        writeData(news(false));
        CategoryList categories = CategoryManager.getInstance().loadCategories().blockingFirst();
        engine.configCenter.onTableUpdate(categories);

        List<String> names = new ArrayList<>();
        for (ChannelConfig channel : engine.table.get().getShowConfigList()) {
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

        List<FeedData> feeds = engine.request(engine.channel("top")).getFeeds();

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
        ChannelConfig channel = engine.channel("top");
        engine.request(channel);

        // The content API now fails (404); a new engine's first request is served from the cache.
        writeData(news(false));
        engine.loader.onEmpty();
        startEngine();
        List<FeedData> feeds = engine.request(channel).getFeeds();

        assertEquals(10, feeds.size());
        assertTrue(feeds.get(0).isFromCache());
        assertEquals("News 0", feeds.get(0).getTitle());
    }

    @Test
    public void aFailingSourceWithNothingCachedReportsTheServersStatus() throws Exception {
        writeData(news(false));
        startEngine();

        AtomicReference<String> failure = new AtomicReference<>();
        assertNull(engine.request(engine.channel("top"), failure));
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
        engine.applyFetched("channels");

        ChannelConfig channel = engine.channel("top");
        assertEquals(4, channel.getNewsConfigs().get(0).getCount());
        assertEquals(4, engine.request(channel).getFeeds().size());
    }
}
