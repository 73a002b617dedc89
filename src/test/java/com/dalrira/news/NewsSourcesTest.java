package com.dalrira.news;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dalrira.news.model.ActionEvent;
import com.dalrira.news.model.FeedData;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.IntFunction;

import unnamed.ChannelConfig;
import unnamed.NewsConfig;

/**
 * The news sources beside `os`: the config layers name a source's factory with its options (its
 * BASE_URL pointing at the stand-in server), FeedDataLoader creates it, and a channel naming the
 * source gets the server's items; the sources with a token or key renew it when the server no
 * longer takes the old one.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsSourcesTest {
    private static NewsTestEngine engine;
    private Application app;
    private String source;

    @BeforeClass
    public static void startServer() throws Exception {
        engine = new NewsTestEngine("sources");
    }

    @AfterClass
    public static void stopServer() {
        engine.stop();
    }

    @Before
    public void setUp() {
        app = engine.setUp();
    }

    /**
     * The config center's factories table (as a previous run stored it) names the source with its
     * options; the engine starts as NewsProvider.init() starts it.
     */
    private void startEngine(String source, String type, String options) {
        this.source = source;
        app.getSharedPreferences("com.dalrira.news.prefer.config_remote_channels", 0).edit()
                .putString("channels", "{\"configList\":[" + channel(type) + "]}").commit();
        app.getSharedPreferences("com.dalrira.news.prefer.config_remote_factories", 0).edit()
                .putString("factories", "{\"configList\":{\"" + source + "\":{\"id\":\"1\",\"extra\":{" + options + "}}}}").commit();
        engine.start(new NewsConfig.Builder(app).build());
        engine.loader.onLoadFailed(); // the host's onStart: the factories start
    }

    private String option(String name, String prefix) {
        return "\"" + name + "\":\"" + engine.server.baseUrl() + prefix + "\"";
    }

    private static void writeData(String source, String json) throws Exception {
        engine.write("{\"sources\":{\"" + source + "\":" + json + "}}");
    }

    private static String items(int from, int count, IntFunction<String> item) {
        List<String> all = new ArrayList<>();
        for (int i = from; i < from + count; i++) {
            all.add(item.apply(i));
        }
        return "[" + String.join(",", all) + "]";
    }

    /** A channel naming the source and type, as the channels table writes one. */
    private String channel(String type) {
        return "{\"id\":\"300\",\"channelName\":\"" + type + "\",\"newsConfigs\":"
                + "[{\"source\":\"" + source + "\",\"type\":\"" + type + "\",\"count\":4}]}";
    }

    private List<String> request(String type) {
        ChannelConfig channel = new Gson().fromJson(channel(type), ChannelConfig.class);
        AtomicReference<String> failure = new AtomicReference<>();
        ActionEvent result = engine.request(channel, failure);
        if (failure.get() != null) {
            return Collections.singletonList(failure.get());
        }
        List<String> titles = new ArrayList<>();
        for (FeedData feed : result.getFeeds()) {
            titles.add(feed.getTitle() + (feed.isFromCache() ? " (cache)" : ""));
        }
        return titles;
    }

    @Test
    public void pangolinChannelGetsTheServersItemsAndRenewsARefusedToken() throws Exception {
        IntFunction<String> item = i -> "{\"title\":\"P" + i + "\",\"source\":\"Daily\",\"article_url\":\"http://p.example/" + i
                + "\",\"behot_time\":" + (1000 + i) + ",\"cover_image_list\":[{\"url\":\"http://img.example/" + i + ".png\",\"width\":300,\"height\":200}]}";
        writeData("pangolin", "{\"token\":\"p1\",\"expires\":7200,\"list\":{\"__all__\":" + items(0, 4, item) + "}}");
        startEngine("pangolin", "__all__", option("BASE_URL", "pangolin/"));
        assertEquals("[P0, P1, P2, P3]", request("__all__").toString());

        // The server no longer takes token p1: the answer (ret 1) drops it, and the next load
        // registers again.
        writeData("pangolin", "{\"token\":\"p2\",\"expires\":7200,\"list\":{\"__all__\":" + items(4, 4, item) + "}}");
        assertEquals("[200 Invalid response]", request("__all__").toString());
        assertEquals("[P4, P5, P6, P7]", request("__all__").toString());
    }

    @Test
    public void qihooChannelGetsTheServersItemsAndRenewsARefusedToken() throws Exception {
        IntFunction<String> item = i -> "{\"u\":\"http://q.example/" + i + "\",\"t\":\"Q" + i + "\",\"f\":\"Daily\","
                + "\"i\":\"http://img.example/" + i + ".png\",\"style\":\"1\",\"a\":\"g\",\"p\":\"1700000000\"}";
        writeData("360", "{\"token\":\"t1\",\"expires\":3600,\"invalidErrno\":50012,\"list\":{\"youlike\":" + items(0, 4, item) + "}}");
        startEngine("360", "youlike", option("BASE_URL", "360/"));
        assertEquals("[Q0, Q1, Q2, Q3]", request("youlike").toString());

        // The server no longer takes token t1: its errno drops it, and the next load asks for a new one.
        writeData("360", "{\"token\":\"t2\",\"expires\":3600,\"invalidErrno\":50012,\"list\":{\"youlike\":" + items(4, 4, item) + "}}");
        assertEquals("[200 Invalid response]", request("youlike").toString());
        assertEquals("[Q4, Q5, Q6, Q7]", request("youlike").toString());
    }

    @Test
    public void toutiaoChannelGetsTheServersPagesAndRenewsARefusedKey() throws Exception {
        IntFunction<String> item = i -> "{\"topic\":\"T" + i + "\",\"source\":\"Daily\",\"url\":\"http://t.example/" + i
                + "\",\"miniimg\":[{\"src\":\"http://img.example/" + i + ".png\",\"width\":300,\"height\":200}],\"date\":1700000000}";
        writeData("toutiao", "{\"code\":\"c1\",\"salt\":\"s1\",\"list\":{\"toutiao\":" + items(0, 8, item) + "}}");
        startEngine("dftoutiao2", "toutiao", option("BASE_URL", "toutiao/") + "," + option("GET_CODE_URL", "toutiao/code")
                + ",\"KEY_SALT\":\"s1\"");
        assertEquals("[T0, T1, T2, T3]", request("toutiao").toString());

        // The server hands out another code: the old key gets an empty answer, so the key is
        // fetched again and the page asked for once more.
        writeData("toutiao", "{\"code\":\"c2\",\"salt\":\"s1\",\"list\":{\"toutiao\":" + items(0, 8, item) + "}}");
        assertEquals("[T4, T5, T6, T7]", request("toutiao").toString());
    }

    @Test
    public void celltickChannelGetsTheServersContentPageByPage() throws Exception {
        IntFunction<String> item = i -> "{\"url\":\"http://c.example/" + i + "\",\"title\":\"C" + i + "\",\"images\":"
                + "{\"mainImageThumbnail\":{\"url\":\"http://img.example/" + i + ".png\",\"width\":300,\"height\":200,\"credits\":\"Daily\"}}}";
        writeData("celltick", "{\"content\":" + items(0, 8, item) + "}");
        startEngine("celltick", "top", option("BASE_URL", "celltick/"));
        assertEquals("[C0, C1, C2, C3]", request("top").toString());
        assertEquals("[C4, C5, C6, C7]", request("top").toString());
    }

    @Test
    public void msnChannelGetsTheServersCards() throws Exception {
        IntFunction<String> item = i -> "{\"url\":\"http://m.example/" + i + "\",\"title\":\"M" + i + "\",\"provider\":{\"name\":\"Daily\"},"
                + "\"deleted\":" + (i == 1) + "}";
        writeData("msn", "{\"cards\":" + items(0, 5, item) + "}");
        startEngine("msn", "top", option("BASE_URL", "msn/"));
        assertEquals("deleted cards are left out", "[M0, M2, M3, M4]", request("top").toString());
    }

    @Test
    public void mobitechChannelGetsTheServersDocuments() throws Exception {
        IntFunction<String> item = i -> "{\"click_url\":\"http://mt.example/" + i + "\",\"title\":\"MT" + i + "\",\"author\":\"Daily\","
                + "\"thumbnails\":[{\"url\":\"http://img.example/" + i + ".png\",\"width\":\"300\",\"height\":\"200\"}]}";
        writeData("mobitech", "{\"documents\":" + items(0, 4, item) + "}");
        startEngine("mobitech", "top", option("BASE_URL", "mobitech/"));
        assertEquals("[MT0, MT1, MT2, MT3]", request("top").toString());
    }

    @Test
    public void wuliChannelGetsTheCategorysItems() throws Exception {
        IntFunction<String> item = i -> "{\"shareLink\":\"http://w.example/" + i + "\",\"title\":\"W" + i + "\",\"origin\":\"Daily\","
                + "\"imageDTOList\":[{\"url\":\"http://img.example/" + i + ".png\"}]}";
        writeData("wuli", "{\"content\":{\"7\":" + items(0, 4, item) + "}}");
        startEngine("wuli", "7", option("BASE_URL", "wuli/"));
        assertEquals("[W0, W1, W2, W3]", request("7").toString());
    }

    @Test
    public void haoKanChannelGetsSignedPagesOfTheCategory() throws Exception {
        IntFunction<String> item = i -> "{\"clickUrl\":\"http://h.example/" + i + "\",\"title\":\"H" + i + "\",\"cp\":\"Daily\","
                + "\"url\":[\"http://img.example/" + i + ".png\"]}";
        writeData("haokan", "{\"secretKey\":\"k1\",\"list\":{\"12\":" + items(0, 8, item) + "}}");
        startEngine("haokan", "12", option("BASE_URL", "haokan/") + ",\"SECRET_KEY\":\"k1\"");
        assertEquals("[H0, H1, H2, H3]", request("12").toString());
        assertEquals("[H4, H5, H6, H7]", request("12").toString());
    }
}
