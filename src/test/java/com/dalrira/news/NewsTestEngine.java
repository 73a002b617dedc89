package com.dalrira.news;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalrira.news.model.ActionEvent;
import com.dalrira.stub.configserver.ConfigServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import unnamed.CategoryManager;
import unnamed.ChannelConfig;
import unnamed.ConfigManager3;
import unnamed.FeedDataLoader;
import unnamed.NewsConfig;
import unnamed.ResponseCallback;
import unnamed.TableConfig;
import unnamed.TaskExecutor;

/**
 * The news tests' setup: the stand-in server on a data file, a device pointed at it with an active
 * network, and the news engine started as NewsProvider.init() starts it.
 */
class NewsTestEngine {
    final File data;
    final ConfigServer server;
    /** How far each wait moves the device clock; null leaves it. */
    Duration clockStep;

    Application app;
    FeedDataLoader loader;
    ConfigManager3 configCenter;
    final AtomicReference<TableConfig> table = new AtomicReference<>();
    private final AtomicInteger refreshes = new AtomicInteger();

    NewsTestEngine(String name) throws IOException {
        data = File.createTempFile(name, ".json");
        server = ConfigServer.start(data, 0);
    }

    void stop() {
        server.stop();
        data.delete();
    }

    /** Each test's device: the news and config hosts at the stand-in, an active Wi-Fi network. */
    Application setUp() {
        app = RuntimeEnvironment.getApplication();
        table.set(null);
        ShadowSystemProperties.override("debug.cardmanager.config_url", server.baseUrl());
        ShadowSystemProperties.override("debug.cardmanager.news_url", server.baseUrl());
        // A device's active network, as Robolectric leaves it out: Wi-Fi, connected.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return app;
    }

    void write(String json) throws IOException {
        Files.writeString(data.toPath(), json);
    }

    /** What NewsProvider.init() does with the engine, until the config center's first refresh is over. */
    void start(NewsConfig config) {
        refreshes.set(0);
        loader = new FeedDataLoader(config);
        configCenter = new ConfigManager3(config, () -> {
            loader.onDataChanged(configCenter.getFactoryConfig());
            refreshes.incrementAndGet();
        }, (current, diff) -> table.set(current));
        configCenter.init();
        waitFor(() -> refreshed(1));
    }

    /** The host's onStart: the factories start, the categories can load. */
    void onStart() {
        loader.onLoadFailed();
        CategoryManager.getInstance().init(app);
    }

    /** The config center's answer holds the tables of these APIs: it is stored; the next screen-on refreshes from it. */
    void applyFetched(String... apis) {
        waitFor(() -> {
            if (fetched(apis)) {
                configCenter.onScreenOn();
            }
            return refreshed(2);
        });
    }

    boolean fetched(String... apis) {
        for (String api : apis) {
            if (!app.getSharedPreferences("com.dalrira.news.prefer.config_remote_" + api, 0).contains(api)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The config center has refreshed n times and the last refresh is over.
     * (The flag config_changed is no marker: the config center's own answer sets it again at any time.)
     */
    boolean refreshed(int n) {
        return refreshes.get() >= n && settled();
    }

    /**
     * The config center's work so far is over: it runs on the engine's serial task thread (a refresh
     * sets the table after the callback), so a task posted behind it has run then.
     */
    static boolean settled() {
        CountDownLatch done = new CountDownLatch(1);
        TaskExecutor.post(new TaskExecutor.BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                done.countDown();
                return null;
            }
        });
        try {
            return done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The channel of the server's categories with that name. */
    ChannelConfig channel(String name) {
        configCenter.onTableUpdate(CategoryManager.getInstance().loadCategories().blockingFirst());
        for (ChannelConfig channel : table.get().getShowConfigList()) {
            if (channel.getChannelName().equals(name)) {
                return channel;
            }
        }
        throw new AssertionError("no channel " + name);
    }

    ActionEvent request(ChannelConfig channel) {
        AtomicReference<String> failure = new AtomicReference<>();
        ActionEvent result = request(channel, failure);
        assertNull(failure.get());
        return result;
    }

    /** The loader's answer; a failure leaves "code message" in failure and gives null. */
    ActionEvent request(ChannelConfig channel, AtomicReference<String> failure) {
        AtomicReference<ActionEvent> result = new AtomicReference<>();
        loader.requestFeeds(new ActionEvent(1, ActionEvent.RefreshType.MANUAL), channel, new ResponseCallback<ActionEvent>() {
            @Override
            public void onResponse(ActionEvent event) {
                result.set(event);
            }

            @Override
            public void onFailure(int code, String message) {
                failure.set(code + " " + message);
            }
        });
        waitFor(() -> result.get() != null || failure.get() != null);
        return result.get();
    }

    void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (clockStep == null) {
                shadowMainLooper().idle();
            } else {
                shadowMainLooper().idleFor(clockStep);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
