package com.dalrira.cardmanager.statagent;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.dalrira.cardmanager.statagent.cache.CacheFactory;
import com.dalrira.cardmanager.statagent.network.SurvivalService;
import com.dalrira.cardmanager.statagent.util.StatLogger;
import com.dalrira.stub.configserver.ConfigServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Other apps hand their statistics to HostContentProvider, and SurvivalService sends the daily alive
 * header: records are cached, uploaded to the upload host (the stand-in), and kept while it fails.
 */
@RunWith(RobolectricTestRunner.class)
public class StatAgentTest {
    private static final Uri URI = Uri.parse("content://com.dalrira.cardmanager.statagent.provider.HostContentProvider");

    private final Context context = RuntimeEnvironment.getApplication();
    private ConfigServer server;
    private File uploads;

    @Before
    public void startServer() throws Exception {
        File data = File.createTempFile("stat", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        uploads = new File(data.getPath() + ".uploads");
        uploads.deleteOnExit();
        server = ConfigServer.start(data, 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void providerCachesTheHeaderAndUploadsASessionUnderIt() throws Exception {
        ShadowSystemProperties.override("debug.cardmanager.stat_url", server.baseUrl());
        ContentResolver resolver = context.getContentResolver();

        assertEquals(1, resolver.update(URI, values("dataName", "header", "appkey", "other.app", "type", 2L,
                "header", "{\"x\":1}", "level", "L3"), null, null));
        assertEquals(1, resolver.update(URI, values("dataName", "sessionArray", "appkey", "other.app", "type", "3",
                "header", "{}", "level", "L2", "item", "{\"e\":\"open\"}", "sessionId", "s1"), null, null));

        List<JSONObject> sent = awaitUploads(2);
        // The session (L2) goes out before the header record (L3), under the app's latest header.
        JSONObject session = sent.get(0);
        assertEquals("s1", session.getString("sessionId"));
        assertEquals("open", session.getJSONObject("item").getString("e"));
        assertEquals("other.app", session.getJSONObject("header").getString("k"));
        assertEquals(1, session.getJSONObject("header").getInt("x"));
        assertEquals(2, sent.get(1).getInt("type"));
        assertEquals(0, CacheFactory.getInstance().records().size());
    }

    @Test
    public void providerRefusesPackagesAndMalformedRecords() {
        ContentResolver resolver = context.getContentResolver();
        assertEquals(-1, resolver.update(URI, values("dataName", "package", "appkey", "a"), null, null));
        // An array item must be a JSON object; a level must name a Level; a header needs its numeric type.
        assertEquals(-1, resolver.update(URI, values("dataName", "array", "appkey", "a", "dataType", "1",
                "header", "{}", "level", "L1", "item", "[1]"), null, null));
        assertEquals(-1, resolver.update(URI, values("dataName", "array", "appkey", "a", "dataType", "1",
                "header", "{}", "level", "L9", "item", "{}"), null, null));
        assertEquals(-1, resolver.update(URI, values("dataName", "header", "appkey", "a", "header", "{}",
                "level", "L1"), null, null));
        assertEquals(1, resolver.update(URI, values("dataName", "other"), null, null));
    }

    @Test
    public void aFailedUploadKeepsTheRecordUntilTheHostTakesIt() throws Exception {
        // The setting still points at a closed port.
        assertEquals(1, context.getContentResolver().update(URI, values("dataName", "array", "appkey", "a",
                "dataType", "7", "header", "{}", "level", "L1", "item", "{\"n\":5}"), null, null));
        StatLogger.requestUpload(context, true);
        assertEquals(1, CacheFactory.getInstance().records().size());

        ShadowSystemProperties.override("debug.cardmanager.stat_url", server.baseUrl());
        StatLogger.requestUpload(context, true);
        List<JSONObject> sent = awaitUploads(1);
        assertEquals(5, sent.get(0).getJSONObject("item").getInt("n"));
        assertEquals("7", sent.get(0).getString("type"));
        assertEquals(0, CacheFactory.getInstance().records().size());
    }

    @Test
    public void survivalServiceSendsTheAliveHeaderOnCreate() throws Exception {
        ShadowSystemProperties.override("debug.cardmanager.stat_url", server.baseUrl());
        Robolectric.buildService(SurvivalService.class).create();

        JSONObject alive = awaitUploads(1).get(0);
        assertEquals(1, alive.getInt("type"));
        assertEquals(context.getPackageName(), alive.getJSONObject("header").getString("k"));
    }

    @Test
    public void survivalServiceCachesTheAliveHeaderOnceADayWhenTheSendFails() throws Exception {
        Robolectric.buildService(SurvivalService.class).create();
        awaitCached(1);
        Robolectric.buildService(SurvivalService.class).create();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("ss".equals(thread.getName())) {
                thread.join(5000);
            }
        }
        assertEquals(1, CacheFactory.getInstance().records().size());

        ShadowSystemProperties.override("debug.cardmanager.stat_url", server.baseUrl());
        StatLogger.requestUpload(context, true);
        assertEquals(1, awaitUploads(1).get(0).getInt("type"));
    }

    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Long) {
                values.put((String) pairs[i], (Long) value);
            } else {
                values.put((String) pairs[i], (String) value);
            }
        }
        return values;
    }

    private List<JSONObject> awaitUploads(int count) throws Exception {
        List<JSONObject> sent = new ArrayList<>();
        for (int i = 0; i < 100 && sent.size() < count; i++) {
            Thread.sleep(50);
            sent.clear();
            if (uploads.exists()) {
                for (String line : Files.readAllLines(uploads.toPath(), StandardCharsets.UTF_8)) {
                    sent.add(new JSONObject(line));
                }
            }
        }
        assertEquals(count, sent.size());
        return sent;
    }

    private static void awaitCached(int count) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (CacheFactory.getInstance() != null && CacheFactory.getInstance().records().size() >= count) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("nothing cached", false);
    }
}
