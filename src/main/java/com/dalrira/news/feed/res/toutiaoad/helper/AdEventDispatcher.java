package com.dalrira.news.feed.res.toutiaoad.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.dalrira.news.feed.res.toutiaoad.bean.v2.BaseDataBean;
import com.dalrira.news.model.FeedData;

import java.util.Map;

import unnamed.AdCacheManager2;
import unnamed.Logger3;

/**
 * Hands the events of AdDownloadService (the broadcasts DOWNLOAD_START, DOWNLOAD_COMPLETE and
 * INSTALL_START, keyed by the download's unique key) and the system's PACKAGE_ADDED to the listeners
 * of the ad whose download it is. The ads wait in AdCacheManager2 under their unique key
 * (md5(url)_package) until their package is installed.
 */
public class AdEventDispatcher {
    public static final String ACTION_DOWNLOAD_START = "com.dalrira.news.feed.res.toutiaoad.DOWNLOAD_START";
    public static final String ACTION_DOWNLOAD_COMPLETE = "com.dalrira.news.feed.res.toutiaoad.DOWNLOAD_COMPLETE";
    public static final String ACTION_INSTALL_START = "com.dalrira.news.feed.res.toutiaoad.INSTALL_START";
    public static final String EXTRA_UNIQUE_KEY = "download_unique_key";
    public static final String EXTRA_PACKAGE_NAME = "download_packageName";
    /** Set when a download could not start: why. */
    public static final String EXTRA_MESSAGE = "download_message";

    public interface DownloadListener2<T> {
        void onDownloadStarted(Context context, Pair<Boolean, String> result, T data);

        void onDownloadCompleted(Context context, T data);
    }

    public interface InstallListener {
        void onInstalling(Context context, Object data);

        void onInstalled(Context context, Object data);
    }

    private static DownloadListener2<FeedData> downloadListener;
    private static InstallListener installListener;
    private static BroadcastReceiver receiver;

    public static synchronized void register(Context context, DownloadListener2<FeedData> download, InstallListener install) {
        downloadListener = download;
        installListener = install;
        if (receiver != null) {
            return;
        }
        Context app = context.getApplicationContext();
        receiver = new EventReceiver();
        IntentFilter events = new IntentFilter(ACTION_DOWNLOAD_START);
        events.addAction(ACTION_DOWNLOAD_COMPLETE);
        events.addAction(ACTION_INSTALL_START);
        IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packages.addDataScheme("package");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(receiver, events, Context.RECEIVER_NOT_EXPORTED);
            app.registerReceiver(receiver, packages, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, events);
            app.registerReceiver(receiver, packages);
        }
    }

    /** Keeps the ad until its download's events arrive; false for a null key or ad. */
    public static boolean addPendingFeed(String key, FeedData feed) {
        return AdCacheManager2.getInstance().putFeed(key, feed);
    }

    public static void logPendingCount() {
        AdCacheManager2 cache = AdCacheManager2.getInstance();
        int expired = cache.evictExpired();
        Logger3.debug("AdEventDispatcher", "pending ad downloads = %s , expired = %s", cache.findFeedsByKey("").size(), expired);
    }

    static class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AdCacheManager2 cache = AdCacheManager2.getInstance();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                String packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }
                for (String key : cache.findFeedsByKey("_" + packageName).keySet()) {
                    FeedData feed = cache.removeFeed(key);
                    if (feed != null && installListener != null) {
                        installListener.onInstalled(context, feed);
                    }
                }
                return;
            }

            String key = intent.getStringExtra(EXTRA_UNIQUE_KEY);
            String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
            if (ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // An ad without a package name learns it from the downloaded APK.
                cache.updatePackageName(key, packageName);
            }
            Map<String, FeedData> feeds = cache.findFeedsByKey(key);
            for (FeedData feed : feeds.values()) {
                if (ACTION_DOWNLOAD_START.equals(action) && downloadListener != null) {
                    String message = intent.getStringExtra(EXTRA_MESSAGE);
                    downloadListener.onDownloadStarted(context, new Pair<>(message == null, message), feed);
                } else if (ACTION_DOWNLOAD_COMPLETE.equals(action) && downloadListener != null) {
                    ((BaseDataBean) feed.getExtraObj()).setDownloaded(true);
                    downloadListener.onDownloadCompleted(context, feed);
                } else if (ACTION_INSTALL_START.equals(action) && installListener != null) {
                    installListener.onInstalling(context, feed);
                }
            }
        }
    }
}
