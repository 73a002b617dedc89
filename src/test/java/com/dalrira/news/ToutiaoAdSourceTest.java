package com.dalrira.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.dalrira.news.feed.res.toutiaoad.helper.AdDownloadService;
import com.dalrira.news.feed.res.toutiaoad.helper.AdEventDispatcher;
import com.dalrira.news.model.FeedData;
import com.dalrira.stub.configserver.ToutiaoAdHandlers;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.ChannelConfig;
import unnamed.CryptoUtils;
import unnamed.NewsConfig;

/**
 * The feed's dftoutiao_ad source as the engine joins it: a channel whose adConfig names it gets DSP
 * ads and union ads (from the cache queue) from the stand-in ad server, their reports reach the URLs
 * the ads carry, and a download ad's click runs AdDownloadService up to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class ToutiaoAdSourceTest {
    private static NewsTestEngine engine;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        engine = new NewsTestEngine("toutiaoad");
    }

    @AfterClass
    public static void stopServer() {
        engine.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = engine.setUp();
        // A user past the novice period, so the ad source may load.
        app.getSharedPreferences("novice_config", Context.MODE_PRIVATE).edit()
                .putString("hasGrownUp", CryptoUtils.md5Iterated(app.getPackageName(), 3)).commit();
        // The dispatcher registers its receiver once per process; each test has a new application.
        Field receiver = AdEventDispatcher.class.getDeclaredField("receiver");
        receiver.setAccessible(true);
        receiver.set(null, null);
    }

    /**
     * The news of channel "top", the config center's channel with the ad source at position 2 and
     * the source's factory pointed at the stand-in, and the ad server's list and cache answers.
     */
    private void writeData(String list, String cache) throws Exception {
        JsonArray news = new JsonArray();
        for (int i = 0; i < 12; i++) {
            news.add(JsonParser.parseString("{\"url\":\"http://news.example/" + i + "\",\"title\":\"News " + i
                    + "\",\"images\":{\"mainImageThumbnail\":{\"url\":\"http://img.example/" + i + ".png\"}}}"));
        }
        String channels = "{\"configList\":[{\"id\":\"200\",\"channelName\":\"top\",\"newsConfigs\":[{\"source\":\"os\","
                + "\"type\":\"top\",\"count\":4}],\"adConfig\":{\"source\":\"dftoutiao_ad\",\"type\":\"feed\",\"pos\":2,"
                + "\"mid\":[\"m1\"]}}]}";
        String factories = "{\"configList\":{\"dftoutiao_ad\":{\"extra\":{\"BASE_URL\":\"" + adServer()
                + "\"}}}}";
        JsonObject root = JsonParser.parseString("{\"NewsSDKAbroad\":{"
                + "\"channelsAbroad_v3\":{\"attribute\":[\"channels\"],\"data\":[[\"\"]]},"
                + "\"factoriesAbroad_v3\":{\"attribute\":[\"factories\"],\"data\":[[\"\"]]}},"
                + "\"news\":{\"categories\":[{\"categoryId\":1,\"categoryName\":\"top\",\"translatedName\":\"Top\"}],"
                + "\"content\":{\"top\":" + news + "}},"
                + "\"toutiaoad\":{\"list\":" + list + ",\"cache\":" + cache + "}}").getAsJsonObject();
        JsonObject tables = root.getAsJsonObject("NewsSDKAbroad");
        tables.getAsJsonObject("channelsAbroad_v3").getAsJsonArray("data").get(0).getAsJsonArray().set(0, new com.google.gson.JsonPrimitive(channels));
        tables.getAsJsonObject("factoriesAbroad_v3").getAsJsonArray("data").get(0).getAsJsonArray().set(0, new com.google.gson.JsonPrimitive(factories));
        engine.write(root.toString());
    }

    /**
     * The stand-in under the name localhost: the app encrypts the queries it sends to the news
     * host (127.0.0.1 here), and the ad server is another host.
     */
    private static String adServer() {
        return engine.server.baseUrl().replace("127.0.0.1", "localhost") + "toutiaoad/";
    }

    /** What NewsProvider.init() does with the engine, until the config center's tables apply. */
    private ChannelConfig startEngine() {
        engine.start(new NewsConfig.Builder(app).build());
        engine.onStart();
        // The config center's answer is stored; the next screen-on applies it.
        engine.applyFetched("channels", "factories");
        // The new factory loads the union cache when it is set up.
        engine.waitFor(() -> requested("POST /toutiaoad/cache"));
        return engine.channel("top");
    }

    private List<FeedData> request(ChannelConfig channel) {
        return engine.request(channel).getFeeds();
    }

    private static FeedData theAd(List<FeedData> feeds) {
        List<FeedData> ads = new ArrayList<>();
        for (FeedData feed : feeds) {
            if (feed.isTypeAd()) {
                ads.add(feed);
            }
        }
        assertEquals("one ad a refresh", 1, ads.size());
        assertEquals("the ad at the config's position 2", ads.get(0), feeds.get(1));
        return ads.get(0);
    }

    private static boolean requested(String prefix) {
        return !requests(prefix).isEmpty();
    }

    private static List<String> requests(String prefix) {
        List<String> found = new ArrayList<>();
        for (String request : ToutiaoAdHandlers.requests()) {
            if (request.startsWith(prefix)) {
                found.add(request);
            }
        }
        return found;
    }

    @Test
    public void aChannelGetsDspAdsAndUnionAdsFromTheCacheAndTheirShowsAreReportedOnce() throws Exception {
        writeData("{\"fillidx\":[{\"adidx\":\"2\",\"adtype\":\"dsp\"},{\"adidx\":\"6\",\"adtype\":\"union\"}],"
                        + "\"data\":[{\"adv_id\":\"a1\",\"topic\":\"DSP ad\",\"url\":\"http://ads.example/a1\",\"bigpic\":\"0\","
                        + "\"miniimg\":[{\"src\":\"http://img.example/a1.png\",\"imgwidth\":200,\"imgheight\":150}],"
                        + "\"isdownload\":0,\"isdsp\":1,\"showrep\":[\"/toutiaoad/report/dsp-show/a1\"]}]}",
                "{\"status\":\"1\",\"cachesize\":\"0\",\"data\":[{\"adv_id\":\"u1\",\"topic\":\"Union ad\","
                        + "\"url\":\"http://ads.example/u1\",\"bigpic\":\"1\",\"lbimg\":[{\"src\":\"http://img.example/u1.png\"}],"
                        + "\"isdownload\":0,\"isdsp\":0,\"cachetime\":30,\"isclientreport\":1,\"source\":\"union-net\","
                        + "\"reporturl\":\"/toutiaoad/report/union/u1\",\"showrep\":[\"/toutiaoad/report/union-show/u1\"]}]}");
        ChannelConfig channel = startEngine();

        // The list's DSP ad comes first; its union slot took the cached ad, which the next refresh shows.
        FeedData dsp = theAd(request(channel));
        FeedData union = theAd(request(channel));
        assertEquals("DSP ad", dsp.getTitle());
        assertEquals("http://img.example/a1.png", dsp.getImageList().get(0).getSrc());
        assertEquals("Union ad", union.getTitle());
        assertEquals("http://img.example/u1.png", union.getImageList().get(0).getSrc());
        assertEquals("H5", union.getAdType());
        assertEquals("dftoutiao_ad", union.getSource());

        View view = new View(app);
        dsp.show(app, view, 100);
        union.show(app, view, 100);
        dsp.show(app, view, 100);
        engine.waitFor(() -> requested("GET /toutiaoad/report/dsp-show/a1") && requested("POST /toutiaoad/report/union/u1")
                && requested("GET /toutiaoad/report/union-show/u1"));
        Thread.sleep(300);
        List<String> dspShows = requests("GET /toutiaoad/report/dsp-show/a1");
        assertEquals(1, dspShows.size());
        assertTrue(dspShows.get(0), dspShows.get(0).contains("ggid=a1"));
        List<String> unionShows = requests("POST /toutiaoad/report/union/u1");
        assertEquals(1, unionShows.size());
        // reqtype 1 is the show; reporturl carries the client-reported URLs, each followed by a tab.
        assertTrue(unionShows.get(0), unionShows.get(0).contains("reqtype=1")
                && unionShows.get(0).contains("reporturl=" + adServer() + "report/union-show/u1\t"));
    }

    @Test
    public void anExpiredUnionAdIsReportedAsOvertimeAndTheNextFillsTheSlotWhoseOpenReportsTheTouch() throws Exception {
        writeData("{\"fillidx\":[{\"adidx\":\"2\",\"adtype\":\"union\"}],\"data\":[]}",
                "{\"status\":\"1\",\"cachesize\":\"0\",\"data\":[" + union("old", 0) + "," + union("new", 30) + "]}");
        ChannelConfig channel = startEngine();

        FeedData ad = theAd(request(channel));
        assertEquals("Union new", ad.getTitle());
        engine.waitFor(() -> requested("GET /toutiaoad/overtime"));
        assertTrue(requests("GET /toutiaoad/overtime").get(0).contains("advid=old"));

        ad.setEvent(new FeedData.TouchEvent(10, 20).setUpX(11.5f).setUpY(21));
        ad.open(app, new View(app));
        engine.waitFor(() -> requested("GET /toutiaoad/report/click/new") && requested("POST /toutiaoad/report/union/new"));
        assertEquals("GET /toutiaoad/report/click/new?dx=10&dy=20&ux=11&uy=21", requests("GET /toutiaoad/report/click/new").get(0));
        // reqtype 2 is the open.
        assertTrue(requests("POST /toutiaoad/report/union/new").get(0).contains("reqtype=2"));
    }

    private static String union(String id, int cachetime) {
        return "{\"adv_id\":\"" + id + "\",\"topic\":\"Union " + id + "\",\"url\":\"http://ads.example/" + id + "\","
                + "\"bigpic\":\"1\",\"lbimg\":[],\"isdownload\":0,\"isdsp\":0,\"cachetime\":" + cachetime + ","
                + "\"isclientreport\":1,\"reporturl\":\"/toutiaoad/report/union/" + id + "\",\"clickrep\":"
                + "[\"/toutiaoad/report/click/" + id + "?dx=__DOWN_X__&dy=__DOWN_Y__&ux=__UP_X__&uy=__UP_Y__\"]}";
    }

    @Test
    public void aDownloadAdsClickDownloadsTheApkOpensTheInstallerAndReportsEachStep() throws Exception {
        writeData("{\"fillidx\":[{\"adidx\":\"2\",\"adtype\":\"dsp\"}],"
                        + "\"data\":[{\"adv_id\":\"a2\",\"topic\":\"Game\",\"url\":\"http://ads.example/a2\",\"bigpic\":\"0\","
                        + "\"miniimg\":[{\"src\":\"http://img.example/a2.png\"}],\"isdownload\":1,\"isdsp\":1,\"packagename\":\"com.example.game\","
                        + "\"downloadurl\":\"/toutiaoad/apk/game.apk\",\"clickrep\":[\"/toutiaoad/report/dsp-click/a2\"],"
                        + "\"downloadrep\":[\"/toutiaoad/report/dsp-download/a2\"]}]}",
                "{\"status\":\"0\"}");
        ChannelConfig channel = startEngine();
        FeedData ad = theAd(request(channel));
        assertEquals("Down", ad.getAdType());

        ad.open(app, new View(app));
        engine.waitFor(() -> requested("GET /toutiaoad/report/dsp-click/a2"));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AdDownloadService.class.getName(), start.getComponent().getClassName());
        assertEquals("com.dalrira.news.feed.res.toutiaoad.AUTO_INSTALL", start.getAction());
        Robolectric.buildService(AdDownloadService.class, start).create().startCommand(0, 1);

        // The system download manager gets the APK's URL.
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        AtomicReference<Long> id = new AtomicReference<>();
        engine.waitFor(() -> {
            try (Cursor cursor = downloads.query(new DownloadManager.Query())) {
                if (cursor.moveToFirst()) {
                    id.set(cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)));
                    assertEquals(adServer() + "apk/game.apk",
                            cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)));
                }
            }
            return id.get() != null;
        });
        engine.waitFor(() -> requested("GET /toutiaoad/report/dsp-download/a2"));

        // The download completes: the installer opens on the file through the app's FileProvider.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id.get()));
        AtomicReference<Intent> installer = new AtomicReference<>();
        engine.waitFor(() -> {
            installer.compareAndSet(null, shadowOf(app).getNextStartedActivity());
            return installer.get() != null;
        });
        assertEquals(Intent.ACTION_VIEW, installer.get().getAction());
        assertEquals("application/vnd.android.package-archive", installer.get().getType());
        assertEquals("content://com.dalrira.cardmanager.fileprovider/downloads/newsdown/",
                installer.get().getData().toString().replaceAll("[^/]*\\.apk$", ""));

        // The package arrives: installed.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        engine.waitFor(() -> requests("GET /toutiaoad/report/dsp-download/a2").size() >= 4);
        List<String> statuses = new ArrayList<>();
        for (String report : requests("GET /toutiaoad/report/dsp-download/a2")) {
            statuses.add(report.replaceAll(".*status=(\\d+).*", "$1"));
        }
        // download start 3, finished 4, install finished 5, install start 6 (sent concurrently)
        java.util.Collections.sort(statuses);
        assertEquals("[3, 4, 5, 6]", statuses.toString());
    }
}
