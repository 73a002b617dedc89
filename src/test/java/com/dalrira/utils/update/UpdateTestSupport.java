package com.dalrira.utils.update;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ConfigManager2;

/**
 * Shared set-up of the update tests: a loopback server shaped as the config center's
 * {@code api/list/} (one update table), the installed app's version and
 * signatures, and a way to finish a DownloadManager download with the real file.
 */
public abstract class UpdateTestSupport {
    static final String[] ATTRIBUTES = {"url", "version_code", "version_name", "net_type", "update_mode", "size",
            "description", "md5", "inquire_times", "try_times", "verify_times", "install_type"};

    protected Application app;
    protected HttpServer server;
    protected String baseUrl;
    /** The rows of the update table the server answers with; empty means "latest" (error 1004). */
    protected final JSONArray rows = new JSONArray();
    protected final AtomicInteger listRequests = new AtomicInteger();
    protected volatile String lastQuery;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowLog.setLoggable("UpdateManager", Log.DEBUG); // debug: the first check runs at once
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/list/", exchange -> {
            listRequests.incrementAndGet();
            lastQuery = exchange.getRequestURI().getRawQuery();
            String body;
            try {
                body = rows.length() == 0 ? new JSONObject().put("result", false).put("error", 1004).toString()
                        : new JSONObject().put("result", true).put("error", 0).put("list", new JSONObject()
                        .put("time", 1).put("attribute", new JSONArray(ATTRIBUTES)).put("data", rows)).toString();
            } catch (Exception e) {
                body = "{}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The config center's base-URL setting points the client at this server.
        ShadowSystemProperties.override("debug.cardmanager.config_url", baseUrl);
    }

    @After
    public void stopServer() {
        server.stop(0);
        ConfigManager2.release();
        UpdateAgent.releaseInstance();
    }

    /** Adds a table row for an APK; the download of apk/NAME ends with that test APK. */
    protected void addRow(String apk, int versionCode, int mode, String md5, int installType) throws Exception {
        rows.put(new JSONArray(new Object[]{baseUrl + "apk/" + apk, versionCode, versionCode + ".0", "1",
                String.valueOf(mode), "2.5", "notes " + versionCode, md5, "2", "3", "3", String.valueOf(installType)}));
    }

    /** Starts the update library as the app's start does. */
    protected UpdateManager startUpdateManager(UpdateManager.CheckInListener checkIn) {
        return UpdateManager.create(app).setDebug(true).setCheckInListener(checkIn)
                .init("CommercialUpdate", "3.0.0", "PersonalAssistScreen_v4", "default",
                        UpdateManager.Area.ABROAD, 21600, 0);
    }

    /** Waits (running the main looper) until the condition holds. */
    protected static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, false);
    }

    protected ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Does the system DownloadManager's part for the one enqueued request: puts the APK that its
     * URL names into its destination, marks it successful and sends DOWNLOAD_COMPLETE.
     */
    protected void completeDownload() throws Exception {
        // The library enqueues the request, then stores its id: wait for both.
        await("a download", () -> downloads().getRequestCount() == 1
                && app.getSharedPreferences("com.dalrira.utils.update.prefer.DOWNLOAD_TASK", 0).getLong("tid", -1) != -1);
        long id = app.getSharedPreferences("com.dalrira.utils.update.prefer.DOWNLOAD_TASK", 0).getLong("tid", -1);
        DownloadManager.Request request = downloads().getRequest(id);
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
        String apk = shadow.getUri().getLastPathSegment();
        TestApks.placeApk(app, apk, new File(shadow.getDestination().getPath()));
        shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }
}
