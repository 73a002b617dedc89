/*
 * Picks one of two news list implementations by numeric type, loads it by class name through the
 * context class loader, and forwards load, lifecycle and event calls to it. It also serves as that
 * list's LogPrinter, relaying every logged event to the registered EventListeners. A ConfigLoader
 * made in bindContext supplies the type unless the Builder overrides it, and calls onConfigReady;
 * if the type has changed since binding, the process is killed, at once when the screen is off and
 * otherwise on the next screen-off broadcast. bindContext has to run first: until then reporter
 * and newsList are null, and most calls do nothing.
 */
package com.dalrira.news.newslist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConfigLoader;
import unnamed.FeedView;
import unnamed.LogPrinter;
import unnamed.Logger3;

@SuppressWarnings({"unused", "WeakerAccess"})
public class NewsListAdapter implements ConfigLoader.ConfigCallback, LogPrinter, FeedView {

    // Holds the per-type configs, app key, reporting flag and type override read by bindContext
    // and resolveNewsType.
    private Builder builder;

    private FeedView newsList;
    // Written by show and hide, read by isScrollLocked; volatile so a reader on another thread
    // sees the latest value.
    private volatile boolean shown;

    private Context context;

    private List<EventListener> listeners;
    private ConfigLoader reporter;
    // The type chosen at bind time; onConfigReady compares a freshly resolved type against it.
    private int newsType;
    // Created at most once; once registered it waits for screen-off to kill the process.
    private BroadcastReceiver screenOffReceiver;

    private NewsListAdapter(Builder builder) {
        this.builder = builder;
    }

    @Override
    public void bindContext(final Context context) {
        this.context = context;
        // reporter has to exist before resolveNewsType, which reads it whenever the type is not
        // overridden.
        reporter = new ConfigLoader(context, this, builder.appKey, builder.reportEnabled);
        newsType = resolveNewsType();
        try {
            // 2: Qiku news, 1: Sohu news
            if (newsType == 2) {
                Logger3.debug("NewsListAdapter", "NewsType = TYPE_QIKU,will inflate QikuNewsList");
                // If the class cannot be loaded or instantiated, the exception is printed and
                // newsList stays null, so forwarding calls do nothing; if matches rejects the
                // config, the list is kept but gets no LogPrinter and no bindContext.
                newsList = (FeedView) context.getClassLoader()
                        .loadClass("com.dalrira.news.newsforqiku.QikuNewsList").newInstance();
                if (newsList.matches(builder.qikuConfig)) {
                    newsList.setLogPrinter(this);
                    newsList.bindContext(context);
                }
            } else if (newsType == 1) {
                Logger3.debug("NewsListAdapter", "NewsType = TYPE_SOHU,will inflate SohuNewsList");
                newsList = (FeedView) context.getClassLoader()
                        .loadClass("com.dalrira.news.newsforsohu.SohuNewsList").newInstance();
                if (newsList.matches(builder.sohuConfig)) {
                    newsList.setLogPrinter(this);
                    newsList.bindContext(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean matches(Object config) {
        return true;
    }

    @Override
    public void onConfigReady() {
        int newType = resolveNewsType();
        // An unchanged type does nothing; only a different type leads to the process being killed.
        if (newsType == newType) {
            Logger3.debug("NewsListAdapter", "onConfigChanged but news type not changed:%d", newType);
        } else {
            Logger3.debug("NewsListAdapter", "onConfigChanged  news type changed to:%d", newType);
            try {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // With the screen on, the kill is deferred until the first ACTION_SCREEN_OFF
                // broadcast; the null check stops repeated changes from registering a second
                // receiver.
                if (isScreenOn(powerManager)) {
                    Logger3.debug("NewsListAdapter", "screen on, will waiting for screen off to kill my process");
                    if (screenOffReceiver == null) {
                        screenOffReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                if (intent != null && TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF)) {
                                    Logger3.debug("NewsListAdapter", "screen off,will kill my process now");
                                    if (reporter != null) {
                                        reporter.stop();
                                    }
                                    // Unregisters through the adapter's own context, the one used
                                    // to register, since the callback parameter shadows that name.
                                    NewsListAdapter.this.context.unregisterReceiver(this);
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }
                        };
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(Intent.ACTION_SCREEN_OFF);
                        context.registerReceiver(screenOffReceiver, filter);
                    }
                } else {
                    Logger3.debug("NewsListAdapter", "screen off,will kill my process now");
                    if (reporter != null) {
                        reporter.stop();
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isReady() {
        return newsList != null && newsList.isReady();
    }

    // The override wins over reporter; any result other than 2 or 1 becomes 2, e.g. override 5
    // gives 2, while a reporter value of 1 stays 1.
    public int resolveNewsType() {
        int type;
        if (builder.typeOverridden) {
            type = builder.overriddenType;
        } else {
            type = reporter.getNewsType();
        }
        boolean valid = false;
        int[] ALL_SUPPORTED_TYPES = new int[]{2, 1};
        for (int t : ALL_SUPPORTED_TYPES) {
            if (type == t) {
                valid = true;
                break;
            }
        }
        // unknown types fall back to Qiku news
        if (!valid) {
            type = 2;
        }
        return type;
    }

    // Does the same teardown as attach; the context argument is not used.
    public void detach(Context context, Activity activity) {
        if (newsList != null) {
            newsList.attach(activity);
        }
        if (reporter != null) {
            reporter.stop();
        }
    }

    @Override
    public void setLogPrinter(LogPrinter callback) {
    }

    @Override
    public void load(Context context, Activity activity, View newsList, int mode, boolean title) {
        if (this.newsList != null) {
            this.newsList.load(context, activity, newsList, mode, title);
        }
    }

    public void sendEvent(Context context, int event, Object... extras) {
        Logger3.debug("NewsListAdapter", "sendEvent:%d", event);
        if (newsList == null) {
            return;
        }
        newsList.log(event, extras);
    }

    // Returns 101 for null, 1 when added and 2 when an equal listener is already registered.
    public synchronized int addListener(EventListener listener) {
        if (null == listener) {
            return 101;
        }
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            return 1;
        } else {
            return 2;
        }
    }

    // Returns 601 for null, 502 when the listener was not registered and 501 when removed; an
    // emptied list is set back to null, so log returns early.
    public synchronized int removeListener(EventListener listener) {
        if (null == listener) {
            return 601;
        }
        if (listeners == null || !listeners.remove(listener)) {
            return 502;
        }
        if (listeners.size() == 0) {
            listeners = null;
        }
        return 501;
    }

    @Override
    public void log(int event, Object... extras) {
        // Holds the same lock as addListener and removeListener, so another thread cannot change
        // the list while events are dispatched.
        synchronized (this) {
            Logger3.debug("NewsListAdapter", "receiveEvent:%d", event);
            if (listeners == null) {
                return;
            }
            for (EventListener listener : listeners) {
                listener.onEvent(event, extras);
            }
        }
    }

    @Override
    public void attach(Activity activity) {
        Logger3.debug("NewsListAdapter", "destroy");
        if (newsList != null) {
            newsList.attach(activity);
        }
        if (reporter != null) {
            reporter.stop();
        }
    }

    @Override
    public void show() {
        Logger3.debug("NewsListAdapter", "enter");
        // Set before forwarding, so isScrollLocked reports true even when no news list was loaded.
        shown = true;
        if (newsList != null) {
            newsList.show();
        }
    }

    @Override
    public void hide() {
        Logger3.debug("NewsListAdapter", "leave");
        shown = false;
        if (newsList != null) {
            newsList.hide();
        }
    }

    @Override
    public void release() {
        Logger3.debug("NewsListAdapter", "start");
        if (newsList != null) {
            newsList.release();
        }
        if (reporter != null) {
            // Forwards first, then lets the config loader refresh if its data is stale; refresh
            // does the same.
            reporter.refreshIfStale();
        }
    }

    @Override
    public void refresh() {
        Logger3.debug("NewsListAdapter", "stop");
        if (newsList != null) {
            newsList.refresh();
        }
        if (reporter != null) {
            reporter.refreshIfStale();
        }
    }

    private static boolean isScreenOn(PowerManager powerManager) {
        // isInteractive exists from API 20; older releases fall back to the deprecated isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return powerManager.isInteractive();
        } else {
            //noinspection deprecation
            return powerManager.isScreenOn();
        }
    }

    /** While the news list is shown, a downward drag scrolls the news, not the card list. */
    public boolean isScrollLocked() {
        return shown;
    }

    // All fields start null, false or 0; overriddenType is ignored unless typeOverridden is true.
    public static class Builder {
        private Object qikuConfig;
        private Object sohuConfig;
        private String appKey;
        private boolean reportEnabled;
        private boolean typeOverridden;
        private int overriddenType;

        public Builder setQikuConfig(Object qikuConfig) {
            this.qikuConfig = qikuConfig;
            return this;
        }

        public Builder setSohuConfig(Object sohuConfig) {
            this.sohuConfig = sohuConfig;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setReportEnabled(boolean reportEnabled) {
            this.reportEnabled = reportEnabled;
            return this;
        }

        public Builder setTypeOverridden(boolean typeOverridden) {
            this.typeOverridden = typeOverridden;
            return this;
        }

        public Builder setOverriddenType(int overriddenType) {
            this.overriddenType = overriddenType;
            return this;
        }

        public NewsListAdapter build() {
            return new NewsListAdapter(this);
        }
    }

    // Receives each event code and extras passed to log, in registration order.
    public interface EventListener {
        void onEvent(int what, Object... extras);
    }
}
