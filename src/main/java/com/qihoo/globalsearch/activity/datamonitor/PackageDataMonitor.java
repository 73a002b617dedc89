package com.qihoo.globalsearch.activity.datamonitor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Map;
import java.util.WeakHashMap;

import unnamed.LocalAppSource;

/**
 * While the search screen is open, an app installed or removed refreshes the index of apps that
 * the search results come from.
 */
public class PackageDataMonitor extends BroadcastReceiver {
    private static final Map<Activity, PackageDataMonitor> MONITORS = new WeakHashMap<>();

    public static synchronized void register(Activity activity) {
        if (MONITORS.containsKey(activity)) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        PackageDataMonitor monitor = new PackageDataMonitor();
        activity.registerReceiver(monitor, filter);
        MONITORS.put(activity, monitor);
    }

    public static synchronized void unregister(Activity activity) {
        PackageDataMonitor monitor = MONITORS.remove(activity);
        if (monitor != null) {
            activity.unregisterReceiver(monitor);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LocalAppSource.getInstance().invalidate();
    }
}
