package com.dalrira.cardmanager.bridge;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.dalrira.cardhostsdk.CardHost;
import com.dalrira.cardmanager.cmengraft.OverlayService;
import com.dalrira.cardmanager.overlay.IBridgeOverlay;
import com.dalrira.stub.configserver.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import unnamed.BridgeState;
import unnamed.NetConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A launcher binds the overlay in bridge mode (CM_OVERLAY): the card host asks BridgeProvider for the
 * bridge switch, the provider fetches the switch from the config center and keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final long started = System.currentTimeMillis();
    private ConfigServer server;
    private File tables;

    @Before
    public void startConfigCenter() throws Exception {
        tables = File.createTempFile("bridge", ".json");
        tables.deleteOnExit();
        Files.write(tables.toPath(), ("{\"PersonalAssistScreen2\":{\"BridgeConfig\":{\"attribute\":[\"feature\",\"value\",\"channel\"],"
                + "\"data\":[[\"bridgeEnabled\",\"0\",\"\"]]}}}").getBytes(StandardCharsets.UTF_8));
        server = ConfigServer.start(tables, 0);
        ShadowSystemProperties.override("debug.cardmanager.config_url", server.baseUrl());
    }

    @After
    public void stopConfigCenter() {
        CardHost.destroy();
        // Robolectric drops the ContentResolver's registrations after each test, while BridgeState's static
        // observer stays; dropping it too lets the next test's start register again, as a new process would.
        BridgeState.setBridgeListener(app, null);
        server.stop();
    }

    @Test
    public void bridgeModeReadsTheSwitchThroughTheProviderWhichKeepsTheCloudValue() throws Exception {
        Intent intent = new Intent("com.android.launcher3.CM_OVERLAY")
                .setData(Uri.parse("app://com.android.launcher3:" + Process.myUid()));
        OverlayService service = Robolectric.buildService(OverlayService.class, intent).create().get();
        IBridgeOverlay bridge = IBridgeOverlay.Stub.asInterface(service.onBind(intent));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.token = new android.os.Binder();
        bridge.onWindowAttached(params, null, 3);

        // The card host's bridge switch asks the provider, which asks the config center; its answer is kept.
        SharedPreferences kept = app.getSharedPreferences("BridgeConfig", Context.MODE_PRIVATE);
        for (int i = 0; i < 200 && kept.getLong("updateTime", 0) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        long updated = kept.getLong("updateTime", 0);
        assertTrue(updated > 0);
        assertFalse(BridgeState.isBridgeEnabled(app));

        // Kept: a later call within the update interval asks the config center nothing and still reads off.
        Files.write(tables.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        Bundle answer = app.getContentResolver().call(NetConfig.BRIDGE_URI, "bridgeEnabled", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(answer.getBoolean("bridgeEnabled", true));
        assertFalse(BridgeState.isBridgeEnabled(app));
        assertEquals(updated, kept.getLong("updateTime", 0));
    }

    @Test
    public void aLookAtTheSwitchSevenHoursAfterAnUnansweredRequestAsksAgain() throws Exception {
        cloudTurnedTheBridgeOffEarlier();
        shadowOf(Looper.getMainLooper()).idle();
        app.getContentResolver().call(NetConfig.BRIDGE_URI, "bridgeEnabled", null, null);
        // The config center's "off" is fetched; its reply waits on the main thread, which doesn't run.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        cloudSaysTheBridgeIs("1");
        // A look within the 7 h is turned away, and doesn't start the 7 h again.
        ShadowSystemClock.advanceBy(Duration.ofHours(4));
        app.getContentResolver().call(NetConfig.BRIDGE_URI, "bridgeEnabled", null, null);
        ShadowSystemClock.advanceBy(Duration.ofHours(4));
        app.getContentResolver().call(NetConfig.BRIDGE_URI, "bridgeEnabled", null, null);

        // Both replies are kept in turn: the second request's "on" comes last and turns the bridge on.
        for (int i = 0; i < 200 && !BridgeState.isBridgeEnabled(app); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(BridgeState.isBridgeEnabled(app));
    }

    @Test
    public void afterCrossingBackTheBridgeSwitchTurningOnKeepsTheBuiltInCard() throws Exception {
        buildSupportsTheBridge();
        cloudTurnedTheBridgeOffEarlier();
        cloudSaysTheBridgeIs("1");
        ViewGroup window = attachBridgeWindow();
        View builtIn = window.getChildAt(0);
        assertNotNull(builtIn);

        // The bridge box reports that its overlay service went away (state 101) and the card host crosses
        // back to the built-in card, which it already shows; the bridge is then held off for a day.
        CardHost.getInstance().onBegin();
        awaitCloudReply();

        // The cloud's "on" reached the controller through the provider's change, and the card stayed.
        assertTrue(BridgeState.isBridgeEnabled(app));
        assertSame(builtIn, window.getChildAt(0));
    }

    @Test
    public void attachingTheBridgeWindowAgainLeavesOneBridgeObserver() throws Exception {
        IBridgeOverlay bridge = bindBridge();
        bridge.onWindowAttached(windowParams(), null, 3);
        shadowOf(Looper.getMainLooper()).idle();
        bridge.onWindowAttached(windowParams(), null, 3);
        shadowOf(Looper.getMainLooper()).idle();
        awaitCloudReply();

        // Each attach starts the card host again. The resolver calls back once for each registration, so
        // holding the observer once means a change of the switch reaches the card host once.
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(NetConfig.BRIDGE_URI).size());
    }

    /** This build of the app says it supports the bridge (its BridgeTag meta-data). */
    private void buildSupportsTheBridge() throws Exception {
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString("BridgeTag", "Support");
    }

    /** Seven hours ago the config center said off, so the next look at the switch asks it again. */
    private void cloudTurnedTheBridgeOffEarlier() {
        app.getSharedPreferences("BridgeConfig", Context.MODE_PRIVATE).edit()
                .putBoolean("bridgeEnabled", false)
                .putLong("updateTime", System.currentTimeMillis() - 7 * 3600 * 1000L).commit();
    }

    private void cloudSaysTheBridgeIs(String value) throws Exception {
        Files.write(tables.toPath(), ("{\"PersonalAssistScreen2\":{\"BridgeConfig\":{\"attribute\":[\"feature\",\"value\",\"channel\"],"
                + "\"data\":[[\"bridgeEnabled\",\"" + value + "\",\"\"]]}}}").getBytes(StandardCharsets.UTF_8));
    }

    private IBridgeOverlay bindBridge() {
        Intent intent = new Intent("com.android.launcher3.CM_OVERLAY")
                .setData(Uri.parse("app://com.android.launcher3:" + Process.myUid()));
        OverlayService service = Robolectric.buildService(OverlayService.class, intent).create().get();
        IBridgeOverlay bridge = IBridgeOverlay.Stub.asInterface(service.onBind(intent));
        shadowOf(Looper.getMainLooper()).idle();
        return bridge;
    }

    private static WindowManager.LayoutParams windowParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.token = new android.os.Binder();
        return params;
    }

    /**
     * The launcher attaches the bridge window; only that step runs, so the config center's reply to the
     * look at the switch it starts is still queued. Returns the window.
     */
    private ViewGroup attachBridgeWindow() throws Exception {
        bindBridge().onWindowAttached(windowParams(), null, 3);
        shadowOf(Looper.getMainLooper()).runOneTask();
        ViewGroup window = null;
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            window = (ViewGroup) WindowManagerGlobal.getInstance().getRootView(name);
        }
        assertNotNull(window);
        return window;
    }

    /** Runs the main thread until a reply of the config center in this test has been kept. */
    private void awaitCloudReply() throws Exception {
        SharedPreferences kept = app.getSharedPreferences("BridgeConfig", Context.MODE_PRIVATE);
        for (int i = 0; i < 200 && kept.getLong("updateTime", 0) < started; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(kept.getLong("updateTime", 0) >= started);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
