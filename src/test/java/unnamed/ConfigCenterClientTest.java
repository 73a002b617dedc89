package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dalrira.news.configcenter.RequestInfo;
import com.dalrira.stub.configserver.ConfigServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The config-center client against the stand-in server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ConfigCenterClientTest {
    private ConfigServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ConfigServer.start(new File("src/test/resources/configserver/tables.json"), 0);
        ShadowSystemProperties.override("debug.cardmanager.config_url", server.baseUrl());
    }

    @After
    public void tearDown() {
        ConfigManager2.release();
        if (server != null) {
            server.stop();
        }
    }

    /** Registers a request and runs the main looper until its listener is called. */
    static Bundle fetchThroughRegistration(Context context, String api, String channel) throws Exception {
        RequestInfo request = new RequestInfo();
        request.setAppName("PersonalAssistScreen2");
        request.setVersion("1.0.0_abroad");
        request.setSyncAllData(true);
        Bundle filter = new Bundle();
        filter.putString("channel", channel);
        request.setApiFilters(api, filter);
        AtomicReference<Bundle> got = new AtomicReference<>();
        ConfigManager2.getInstance(context).register(request, new ConfigChangeListener() {
            @Override
            public void onConfigChanged(Bundle data) {
                got.set(data);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (got.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull("listener not called", got.get());
        return got.get();
    }

    private static String fetch(Context context, String api, String... comboApis) throws Exception {
        BlockingQueue<String> results = new ArrayBlockingQueue<>(1);
        ApiResultParser parser = new ApiResultParser() {
            @Override
            protected void onResult(String data) {
                results.add(data == null ? "null" : data);
            }
        };
        if (api != null) {
            new CloudManager().fetchApi(context, api, parser);
        } else {
            new CloudManager().fetchApiList(context, Arrays.asList(comboApis), null, parser);
        }
        String result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", result);
        return "null".equals(result) ? null : result;
    }

    @Test
    public void registeredRequestGetsItsFilteredTableStoresItsTimeAndNotifiesItsListener() throws Exception {
        Bundle result = fetchThroughRegistration(app, "getConfig", "x");

        assertTrue(result.getBoolean("result"));
        Bundle[] rows = (Bundle[]) result.getBundle("getConfig").get("data");
        assertEquals(1, rows.length);
        assertEquals("scroll_type", rows[0].getString("feature"));
        assertEquals("1", rows[0].getString("value"));
        assertEquals(1700000100L, app.getSharedPreferences("ConfigCenter", Context.MODE_PRIVATE)
                .getLong("getConfig.LastSyncTime", 0));
    }

    @Test
    public void listAndComboFetchesReturnTheTablesAsJson() throws Exception {
        JSONArray list = new JSONArray(fetch(app, "getConfig"));
        assertEquals(1, list.length());
        assertEquals("scroll_type", list.getJSONObject(0).getString("feature"));

        JSONObject combo = new JSONObject(fetch(app, null, "AppsShowList", "GlobalConfig"));
        assertFalse(combo.has("GlobalConfig"));
        JSONArray apps = new JSONArray(combo.getString("AppsShowList"));
        assertEquals("Maps", apps.getJSONObject(0).getString("name"));
    }

    @Test
    public void unknownTableOrServerDownGivesNull() throws Exception {
        assertNull(fetch(app, "noSuchApi"));
        Bundle result = fetchThroughRegistration(app, "noSuchApi", "x");
        assertFalse(result.getBoolean("result"));
        assertEquals(1004, result.getInt("error"));
        assertNull(result.getBundle("noSuchApi"));

        server.stop();
        server = null;
        assertNull(fetch(app, "getConfig"));
        assertNull(fetch(app, null, "AppsShowList"));
    }
}
