package com.dalrira.cardmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dalrira.cardmanager.aidl.ICardManagerCallback;
import com.dalrira.cardmanager.aidl.ICardManagerService;
import com.dalrira.cardprovidersdk.CardManager;
import com.dalrira.stub.configserver.ConfigServer;

import org.json.JSONObject;
import unnamed.ForbiddenComponentEnabler;
import unnamed.SystemUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The card registry service, bound the way the card host binds it. */
@RunWith(RobolectricTestRunner.class)
public class CardManagerServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private ConfigServer server;
    private File tables;
    private ServiceController<CardManagerService> controller;
    private final HostCallback host = new HostCallback();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AndroidPart.componentBroadcastsToTheirComponentOnly(app);
        tables = folder.newFile("tables.json");
        Files.writeString(tables.toPath(), "{}");
        server = ConfigServer.start(tables, 0);
        // What the app's start does: the service is declared disabled and turned on there.
        SystemUtils.init(app);
        ForbiddenComponentEnabler.resumeComponent(app, app.getPackageManager());
        ShadowSystemProperties.override("debug.cardmanager.config_url", server.baseUrl());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        server.stop();
    }

    static class HostCallback extends ICardManagerCallback.Stub {
        final List<String> events = Collections.synchronizedList(new ArrayList<>());

        @Override public void updateCardData(int id, String data) { events.add("data " + id + " " + data); }
        @Override public void enableCard(int id) { events.add("enable " + id); }
        @Override public void disableCard(int id) { events.add("disable " + id); }
        @Override public void onCommand(String command) { events.add("command " + command); }
        @Override public void onCardPositionChanged(Map positions) { events.add("positions " + new TreeMap<>(positions)); }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowMainLooper().idle();
            Thread.sleep(10);
        }
    }

    /** Creates the service, binds it and registers the host callback, as CardServiceConnector does. */
    private ICardManagerService bindAndListen() throws Exception {
        if (controller != null) {
            controller.destroy();
        }
        controller = Robolectric.buildService(CardManagerService.class).create();
        ComponentName component = new ComponentName(app, CardManagerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(component, controller.get().onBind(new Intent()));
        AtomicReference<ICardManagerService> bound = new AtomicReference<>();
        app.bindService(new Intent().setComponent(component), new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder binder) {
                bound.set(ICardManagerService.Stub.asInterface(binder));
            }
            @Override public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);
        shadowMainLooper().idle();
        bound.get().startListening(host, 1);
        await(() -> controller.get().mCallbacks.getRegisteredCallbackCount() == 1);
        return bound.get();
    }

    private void startCommand(Intent intent) {
        controller.withIntent(intent).startCommand(0, 0);
    }

    @Test
    public void hostGetsTheEnabledCardsWithPositionsAndWrappedData() throws Exception {
        ICardManagerService service = bindAndListen();

        assertArrayEquals(new int[]{1, 2, 3, 5, 7, 8, 9, 10, 11, 23}, service.getCardIds());
        assertEquals(10, sent("com.dalrira.cardmanager.CARD_UPDATE").size());
        assertEquals(6, service.getCardPosition().get(5).intValue());
        assertEquals(12, service.getAllCardIds().length);
        assertEquals(12, service.getCardInfos().size());
        JSONObject data = new JSONObject(service.getCardDatas(new int[]{5})[0]);
        assertEquals("News", data.getString("title"));
        assertEquals(0, data.getInt("opt"));
    }

    @Test
    public void providerUpdateReachesTheHostWrappedAndIsStored() throws Exception {
        ICardManagerService service = bindAndListen();
        CardManager.getInstance().updateCard(app, 1, "[{\"type\":1}]");
        List<Intent> started = shadowOf(app).getAllStartedServices();
        startCommand(started.get(started.size() - 1));

        String expected = "data 1 {\"data\":[{\"type\":1}],\"title\":\"Search\"}";
        await(() -> host.events.contains(expected));
        bindAndListen();
        assertEquals("{\"data\":[{\"type\":1}],\"title\":\"Search\"}", service.getCardDatas(new int[]{1})[0]);
    }

    @Test
    public void enableDisableAndPositionChangesReachTheHostAndAreKept() throws Exception {
        ICardManagerService service = bindAndListen();
        service.disableProvider(3);
        Map<Integer, Integer> positions = new HashMap<>();
        positions.put(1, 4);
        service.notifyCardPostionChanged(positions);
        await(() -> host.events.contains("disable 3")
                && host.events.stream().anyMatch(e -> e.startsWith("positions {1=4, 2=5, 5=6,")));

        service = bindAndListen();
        assertArrayEquals(new int[]{1, 2, 5, 7, 8, 9, 10, 11, 23}, service.getEnabledCardIds());
        assertEquals(4, service.getCardPosition().get(1).intValue());
        service.enableProvider(3);
        await(() -> host.events.contains("enable 3"));
    }

    @Test
    public void cloudTablesChangeEnableAndPositionAndSendTheRefreshInterval() throws Exception {
        Files.writeString(tables.toPath(), "{\"PersonalAssistScreen2\": {\"getCardInfo_v2\": {"
                + "\"attribute\": [\"feature\", \"value\", \"channel\"], \"data\": ["
                + "[\"config\", \"{\\\"2\\\":{\\\"enable\\\":0},\\\"7\\\":{\\\"position\\\":9}}\", \"\"],"
                + "[\"config\", \"{\\\"3\\\":{\\\"enable\\\":0}}\", \"other-channel\"]]},"
                + "\"Config\": {\"attribute\": [\"feature\", \"value\"], \"data\": [[\"refresh_interval\", \"30\"]]}}}");
        ICardManagerService service = bindAndListen();

        await(() -> {
            try {
                return service.getCardPosition().get(7) == 9;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertArrayEquals(new int[]{1, 3, 5, 7, 8, 9, 10, 11, 23}, service.getEnabledCardIds());
        await(() -> host.events.contains("command {\"type\":2,\"data\":\"30\"}"));
    }

    private List<String> sent(String action) {
        List<String> targets = new ArrayList<>();
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) { // a copy: worker threads send meanwhile
            if (action.equals(intent.getAction())) {
                String data = intent.getStringExtra("data");
                targets.add(intent.getIntExtra("cardid", -1) + (data == null ? "" : " " + data)
                        + " " + intent.getComponent().getShortClassName());
            }
        }
        return targets;
    }

    @Test
    public void serviceCommandsDoWhatTheCodeSays() throws Exception {
        bindAndListen();
        startCommand(new Intent("com.dalrira.cardmanager.receive_push"));
        startCommand(new Intent("com.dalrira.cardmanager.RESET_PROVIDERS"));
        startCommand(new Intent("com.dalrira.cardmanager.WALLPAPER_CHANGE").putExtra("brightness", 7));
        await(() -> host.events.contains("command {\"type\":1,\"data\":\"7\"}"));

        List<String> pushed = sent("com.dalrira.cardmanager.CARD_NOTIFY");
        assertEquals(10, pushed.size());
        assertTrue(pushed.contains("5 push .newsprovider.NewsProvider"));
        assertEquals(10, sent("com.dalrira.cardmanager.CARD_ENABLE").size());
        assertEquals(List.of("-1 .shortcutprovider.ShortCutProvider", "-1 .scenariosprovider.ScenariosProvider"),
                sent("com.dalrira.cardmanager.CARD_DISABLE"));

        startCommand(new Intent("com.dalrira.cardmanager.LOCALECHANGE"));
        await(() -> host.events.contains("data 23 {\"title\":\"Phone status\"}"));
    }
}
