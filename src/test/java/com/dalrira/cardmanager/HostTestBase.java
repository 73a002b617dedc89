package com.dalrira.cardmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrira.cardhostsdk.model.CardModel;
import com.dalrira.cardhostsdk.CardHost;
import com.dalrira.cardhostsdk.R;
import com.dalrira.stub.configserver.ConfigServer;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.view.View;

import unnamed.CacheFacade;
import unnamed.CardHostProxy;
import unnamed.DefaultCacheFallback;
import unnamed.LogAdapter;
import unnamed.PermissionChecker;
import unnamed.SharedPreferencesStorage;
import unnamed.ForbiddenComponentEnabler;
import unnamed.NetConfig;
import unnamed.SystemUtils;

/** The card host as the overlay starts it (CardHostProxy on a container view), with the real card registry service bound. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Application app;
    ConfigServer server;
    ServiceController<CardManagerService> service;
    FrameLayout parent;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AndroidPart.componentBroadcastsToTheirComponentOnly(app);
        File tables = folder.newFile("tables.json");
        Files.writeString(tables.toPath(), "{}");
        server = ConfigServer.start(tables, 0);
        SystemUtils.init(app);
        ForbiddenComponentEnabler.resumeComponent(app, app.getPackageManager());
        ShadowSystemProperties.override("debug.cardmanager.config_url", server.baseUrl());
        ShadowSystemProperties.override("debug.cardmanager.ntp_servers", "127.0.0.1");
        service = Robolectric.buildService(CardManagerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CardManagerService.class), service.get().onBind(new Intent()));
        parent = new FrameLayout(app);
        AndroidPart.device(app);
    }

    @After
    public void tearDown() {
        CardHost.destroy();
        service.destroy();
        server.stop();
    }

    void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; cards shown: " + shownCards());
            }
            pump();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper and hands the service what the providers started it with. */
    void pump() {
        shadowMainLooper().idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(CardManagerService.class.getName())) {
                service.withIntent(started).startCommand(0, 0);
            }
        }
        shadowMainLooper().idle();
    }

    RecyclerView cardList() {
        return parent.findViewById(R.id.card_container);
    }

    /** Card ids the card list shows, top down (the card adapter's rows of the spliced list). */
    List<Integer> shownCards() {
        List<Integer> ids = new ArrayList<>();
        RecyclerView list = cardList();
        if (list == null || list.getAdapter() == null) {
            return ids;
        }
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int type = list.getAdapter().getItemViewType(i);
            if (type / 100000 == 2) {
                ids.add(type % 100000);
            }
        }
        return ids;
    }

    void updateCard(int id, String data) {
        service.withIntent(new Intent("com.dalrira.cardmanager.UPDATECARD")
                .setComponent(new ComponentName(app, CardManagerService.class))
                .putExtra("cardid", id).putExtra("carddata", data)).startCommand(0, 0);
    }

    List<String> notified() {
        List<String> out = new ArrayList<>();
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) { // a copy: worker threads send meanwhile
            if ("com.dalrira.cardmanager.CARD_NOTIFY".equals(intent.getAction())) {
                out.add(intent.getIntExtra("cardid", -1) + " " + intent.getStringExtra("data"));
            }
        }
        return out;
    }

    int updateBroadcasts() {
        int n = 0;
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) { // a copy: worker threads send meanwhile
            if ("com.dalrira.cardmanager.CARD_UPDATE".equals(intent.getAction())) {
                n++;
            }
        }
        return n;
    }

    CacheFacade cache() {
        return new CacheFacade(new SharedPreferencesStorage(app), new DefaultCacheFallback(), new LogAdapter());
    }

    void assertInPositionOrder(List<Integer> shown) {
        Map<Integer, Integer> positions = cache().getCardPositions();
        List<Integer> sorted = new ArrayList<>(shown);
        sorted.sort(Comparator.comparing(positions::get));
        assertEquals(sorted, shown);
    }

    void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            pump();
            Thread.sleep(10);
        }
    }

    void startAllowed() throws Exception {
        app.getContentResolver().call(NetConfig.NET_REQUEST_URI, "allowConsumeNet", null, null);
        CardHostProxy.registerHost(app, parent);
        await(() -> service.get().mCallbacks.getRegisteredCallbackCount() == 1 && cardList() != null);
    }
}
