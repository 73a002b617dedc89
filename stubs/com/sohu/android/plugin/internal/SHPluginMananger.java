/*
 * Stand-in for the news plugin SDK (com.sohu.android.plugin, not served on Maven Central): keeps one loader per plugin for the host package.
 */
package com.sohu.android.plugin.internal;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class SHPluginMananger {
    private static SHPluginMananger instance;
    private final Context context;
    private final Map<String, SHPluginLoader> loaders = new HashMap<>();
    private String hostPackageName;

    private SHPluginMananger(Context context) {
        this.context = context;
    }

    public static synchronized SHPluginMananger sharedInstance(Context context) {
        if (instance == null) {
            instance = new SHPluginMananger(context.getApplicationContext());
        }
        return instance;
    }

    public void setHostPackageName(String hostPackageName) {
        this.hostPackageName = hostPackageName;
    }

    public String getHostPackageName() {
        return hostPackageName;
    }

    public synchronized SHPluginLoader loadPlugin(String pluginName) {
        SHPluginLoader loader = loaders.get(pluginName);
        if (loader == null) {
            loader = new SHPluginLoader(context, pluginName);
            loaders.put(pluginName, loader);
        }
        return loader;
    }

    public String getCpuArch() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }
}
