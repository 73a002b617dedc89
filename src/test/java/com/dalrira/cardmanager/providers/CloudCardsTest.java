package com.dalrira.cardmanager.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.os.Looper;

import com.dalrira.cardmanager.appspressprovider.AppsPressProvider;
import com.dalrira.cardmanager.appsshowprovider.AppsShowProvider;
import com.dalrira.cardmanager.operateprovider.OperateProvider;
import com.dalrira.cardmanager.realhotprovider.HotWordsProvider;
import com.dalrira.cardmanager.suggestprovider.SuggestProvider;
import com.dalrira.cardprovidersdk.CardProvider;
import com.dalrira.stub.configserver.ConfigServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import unnamed.ConfigManager2;
import unnamed.GoogleHotWordsProvider;
import unnamed.SystemUtils;

/** Cards fed by the cloud, each against the stand-in server on loopback with a data file the test writes. */
@RunWith(RobolectricTestRunner.class)
public class CloudCardsTest {
    private Application app;
    private File data;
    private ConfigServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SystemUtils.init(app);
        data = File.createTempFile("cloud", ".json");
        Files.copy(new File("src/test/resources/providers/cloud.json").toPath(), data.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        server = ConfigServer.start(data, 0);
        ShadowSystemProperties.override("debug.cardmanager.config_url", server.baseUrl());
        ShadowSystemProperties.override("debug.cardmanager.appspress_url", server.baseUrl());
        // The providers keep their caches in statics, for the process: start each test without them.
        OperateProvider.isSent = false;
        OperateProvider.isRequest = false;
        GoogleHotWordsProvider.cachedData = null;
        GoogleHotWordsProvider.displayIndex = 0;
        setStatic(AppsShowProvider.class, "cachedResponse", null);
        setStatic(AppsShowProvider.class, "lastFetchTime", 0L);
        setStatic(AppsShowProvider.class, "lastUpdateTime", 0L);
        // A deep link that an installed app opens.
        ComponentName opener = new ComponentName("com.demo", "com.demo.Open");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(opener);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("demo");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(opener, filter);
    }

    @After
    public void tearDown() {
        ConfigManager2.release();
        server.stop();
        data.delete();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Removes one table (or feed) from the server's data file. */
    private void removeFromServer(String group, String name) throws Exception {
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        root.getAsJsonObject(group).remove(name);
        Files.write(data.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void send(CardProvider provider, String action, Intent extras) {
        Intent intent = new Intent("com.dalrira.cardmanager." + action).setComponent(new ComponentName(app, provider.getClass()));
        provider.onReceive(app, intent.putExtras(extras));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void update(CardProvider provider, int cardId) {
        send(provider, "CARD_UPDATE", new Intent().putExtra("cardid", cardId));
    }

    /** The next card data that the provider sends for this card, or null when none comes in time. */
    private String nextPush(int cardId, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null && intent.getIntExtra("cardid", 0) == cardId) {
                assertEquals("com.dalrira.cardmanager.UPDATECARD", intent.getAction());
                return intent.getStringExtra("carddata");
            }
            if (intent == null) {
                Thread.sleep(10);
            }
        }
        return null;
    }

    private void waitFor(SharedPreferences prefs, String key) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!prefs.contains(key) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no " + key, prefs.contains(key));
    }

    private void installLauncherApp(String pkg, int launches, long lastUsed) throws Exception {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        long now = System.currentTimeMillis();
        UsageStats stats = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                .setFirstTimeStamp(now - 3600000).setLastTimeStamp(now - 1000).setLastTimeUsed(lastUsed).build();
        stats.mLaunchCount = launches;
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY, stats);
    }

    private static List<String> packages(String cardData) throws Exception {
        JSONArray apps = new JSONArray(cardData);
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            packages.add(app.has("mids") ? "ad" + app.getString("mids") : app.getString("pkg"));
        }
        return packages;
    }

    @Test
    public void suggestPicksUsedAppsDropsExcludedOnesAndKeepsItsAdSlot() throws Exception {
        long now = System.currentTimeMillis();
        installLauncherApp("app.one", 20, now);
        installLauncherApp("app.two", 15, now);
        installLauncherApp("com.aurora.launcher", 12, now);
        installLauncherApp("app.three", 10, now);
        installLauncherApp("app.four", 8, now);
        installLauncherApp("app.five", 6, now);
        installLauncherApp("app.six", 5, now);
        installLauncherApp("app.rare", 2, now);

        update(new SuggestProvider(), 3);
        assertEquals(List.of("app.one", "app.two", "app.three", "app.four", "ad{\"1\":\"1485\"}", "app.five"),
                packages(nextPush(3, 10000)));
        // The cloud's exclusion list (fetched alongside, kept 2 hours) applies from the next update.
        waitFor(app.getSharedPreferences("suggest_provider", Context.MODE_PRIVATE), "last_update");
        update(new SuggestProvider(), 3);
        assertEquals(List.of("app.one", "app.three", "app.four", "app.five", "ad{\"1\":\"1485\"}", "app.six"),
                packages(nextPush(3, 10000)));
    }

    @Test
    public void operatePushesItemsWhoseLinksResolveAndKeepsThemTwoHours() throws Exception {
        update(new OperateProvider(), 8);
        JSONArray items = new JSONArray(nextPush(8, 10000)).getJSONObject(0).getJSONArray("operateData");
        assertEquals(2, items.length());
        assertEquals("Web banner", items.getJSONObject(0).getString("title"));
        assertEquals("demo://open/b", items.getJSONObject(1).getString("deeplink"));
        assertEquals(102, items.getJSONObject(1).getInt("operate_id"));

        // Within two hours the cache answers, whatever the server now holds.
        removeFromServer("PersonalAssistScreen2", "getOperateData");
        update(new OperateProvider(), 8);
        assertEquals(2, new JSONArray(nextPush(8, 10000)).getJSONObject(0).getJSONArray("operateData").length());
        assertNull(nextPush(8, 300));

        // Past two hours it asks again; the server no longer has the table (1004), so the cache goes.
        SharedPreferences prefs = app.getSharedPreferences("operate", Context.MODE_PRIVATE);
        prefs.edit().putLong("update_time", System.currentTimeMillis() - 3 * 3600 * 1000L).commit();
        update(new OperateProvider(), 8);
        assertNotNull(nextPush(8, 10000));
        long end = System.currentTimeMillis() + 10000;
        while (OperateProvider.isRequest && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("", prefs.getString("operate_data", null));
        update(new OperateProvider(), 8);
        assertNull(nextPush(8, 300));
    }

    @Test
    public void appsShowPushesCloudDataSortedAndCachedForItsSpan() throws Exception {
        update(new AppsShowProvider(), 11);
        JSONObject card = new JSONArray(nextPush(11, 10000)).getJSONObject(0);
        assertEquals(4, card.getJSONObject("config").getInt("AS_Num"));
        assertEquals(3600000, card.getJSONObject("config").getLong("AS_UpdateInterval"));
        JSONArray list = card.getJSONArray("list");
        assertEquals(2, list.length());   // the item whose deep link opens nothing and has no web link is dropped
        assertEquals("Notes", list.getJSONObject(0).getString("appName"));
        assertEquals("Maps", list.getJSONObject(1).getString("appName"));

        removeFromServer("PersonalAssistScreen2", "AppsShowList");
        setStatic(AppsShowProvider.class, "lastUpdateTime", 0L);
        update(new AppsShowProvider(), 11);
        assertEquals(2, new JSONArray(nextPush(11, 10000)).getJSONObject(0).getJSONArray("list").length());
    }

    @Test
    public void appsShowMonopolyDescPushesHighestPositionFirst() throws Exception {
        Files.writeString(data.toPath(), Files.readString(data.toPath()).replace("\"Ascend\"", "\"MonopolyDesc\""));
        update(new AppsShowProvider(), 11);
        assertEquals(List.of("Maps", "Notes"), appNames(nextPush(11, 10000)));
    }

    @Test
    public void hotWordsPushWordsWithCommercialLinksRotatedAtTheirPosition() throws Exception {
        SharedPreferences config = app.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE);
        send(new HotWordsProvider(), "CARD_ENABLE", new Intent());
        send(new HotWordsProvider(), "CARD_NOTIFY", new Intent().putExtra("data", "push"));
        waitFor(config, "commercial_hot_link_datas");

        update(new HotWordsProvider(), 2);
        JSONObject card = new JSONObject(nextPush(2, 10000));
        assertEquals(6, card.getInt("showNum"));
        assertEquals("[alpha, Deal one, gamma, delta, epsilon, zeta]", titles(card));
        assertEquals("https://www.google.com/search?q=alpha", card.getJSONArray("data").getJSONObject(0).getString("uri"));
        update(new HotWordsProvider(), 2);
        assertEquals("[eta, Deal two, beta, gamma, delta, epsilon]", titles(new JSONObject(nextPush(2, 10000))));
        update(new HotWordsProvider(), 2);
        assertEquals("[zeta, Deal one, alpha, beta, gamma, delta]", titles(new JSONObject(nextPush(2, 10000))));
    }

    private static String titles(JSONObject card) throws Exception {
        JSONArray items = card.getJSONArray("data");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            titles.add(item.has("commercial_link_item_data")
                    ? new JSONObject(item.getString("commercial_link_item_data")).getString("title")
                    : item.getString("title"));
        }
        return titles.toString();
    }

    @Test
    public void serverFailuresLeaveCardsUnchangedAndAreRetried() throws Exception {
        removeFromServer("feeds", "hotwords");
        update(new HotWordsProvider(), 2);
        assertNull(nextPush(2, 1500));
        removeFromServer("PersonalAssistScreen2", "AppsShowList");
        removeFromServer("PersonalAssistScreen2", "GlobalConfig");
        setStatic(AppsShowProvider.class, "lastUpdateTime", 0L);
        update(new AppsShowProvider(), 10);
        assertNull(nextPush(10, 1500));

        Files.copy(new File("src/test/resources/providers/cloud.json").toPath(), data.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        update(new HotWordsProvider(), 2);
        assertNotNull(nextPush(2, 10000));
        setStatic(AppsShowProvider.class, "lastUpdateTime", 0L);
        update(new AppsShowProvider(), 10);
        assertNotNull(nextPush(10, 10000));
    }

    private static List<String> appNames(String cardData) throws Exception {
        JSONArray list = new JSONArray(cardData).getJSONObject(0).getJSONArray("list");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            names.add(list.getJSONObject(i).getString("appName"));
        }
        return names;
    }

    @Test
    public void appsPressPushesOffersMixedWithRotatedCloudItemsOnlyWhileNoviceGuardRestricts() throws Exception {
        // A phone whose log system (version 129 and later) tells whether the user is still new.
        PackageInfo logSystem = new PackageInfo();
        logSystem.packageName = "com.dalrira.logsystem";
        logSystem.versionCode = 129;
        logSystem.applicationInfo = new ApplicationInfo();
        logSystem.applicationInfo.packageName = logSystem.packageName;
        shadowOf(app.getPackageManager()).installPackage(logSystem);
        Settings.Secure.putInt(app.getContentResolver(), "at_closed", 0);
        update(new AppsPressProvider(), 10);
        assertNull(nextPush(10, 500));

        Settings.Secure.putInt(app.getContentResolver(), "at_closed", 1);
        Field replaceData = AppsPressProvider.class.getDeclaredField("lastReplaceData");
        replaceData.setAccessible(true);
        send(new AppsPressProvider(), "CARD_NOTIFY", new Intent().putExtra("data", "strategy"));
        long end = System.currentTimeMillis() + 10000;
        while (replaceData.get(null) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        setStatic(AppsPressProvider.class, "lastUpdateTime", 0L);
        update(new AppsPressProvider(), 10);
        String card = nextPush(10, 10000);
        assertEquals(5, new JSONArray(card).getJSONObject(0).getJSONObject("config").getInt("AS_Num"));
        assertEquals(List.of("Game 1", "Shop A", "Game 2", "Game 3", "Game 4"), appNames(card));
        assertEquals("uid-7", app.getSharedPreferences("AppsPress", Context.MODE_PRIVATE).getString("uid_v2", null));
        setStatic(AppsPressProvider.class, "lastUpdateTime", 0L);
        update(new AppsPressProvider(), 10);
        assertEquals(List.of("Game 1", "Shop B", "Game 2", "Game 3", "Game 4"), appNames(nextPush(10, 10000)));
    }
}
