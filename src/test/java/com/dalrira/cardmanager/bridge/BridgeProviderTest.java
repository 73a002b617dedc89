package com.dalrira.cardmanager.bridge;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.WindowManager;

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
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import unnamed.BridgeState;
import unnamed.NetConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A launcher binds the overlay in bridge mode (CM_OVERLAY): the card host asks BridgeProvider for the
 * bridge switch, the provider fetches the switch from the config center and keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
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
}
