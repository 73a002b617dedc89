/*
 * Stand-in for the news plugin SDK (com.sohu.android.plugin, not served on Maven Central): the loader of one plugin. A plugin is an APK that the SDK downloads from its upgrade service
 * and runs inside the host; that engine is not rebuilt here. No plugin is built in or installed,
 * so a download asks the upgrade service (PluginHttpClient) for the plugin and reports to the
 * state listeners, on the main thread: STATE_DOWNLOADING, then STATE_FAILED, as no plugin can be
 * loaded here (also when the service has no entry for it or can't be reached).
 */
package com.sohu.android.plugin.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sohu.android.plugin.network.PluginHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SHPluginLoader {
    public static final int STATE_DOWNLOADING = 4;
    public static final int STATE_FAILED = 9;

    private final Context context;
    private final String pluginName;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<PluginStateListener> listeners = new CopyOnWriteArrayList<>();

    SHPluginLoader(Context context, String pluginName) {
        this.context = context;
        this.pluginName = pluginName;
    }

    public String getPluginName() {
        return pluginName;
    }

    public boolean isInited() {
        return false;
    }

    public boolean isBuildIn() {
        return false;
    }

    public boolean isInstalled() {
        return false;
    }

    public Context getApplication() {
        return context;
    }

    public ClassLoader getClassLoader() {
        return context.getClassLoader();
    }

    public void initInBackground(final OnPluginInitCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onPluginInited(SHPluginLoader.this, isInstalled());
            }
        });
    }

    public void registerPluginStateListener(PluginStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterPluginStateListener(PluginStateListener listener) {
        listeners.remove(listener);
    }

    public void downloadPlugin(boolean reDownload) {
        notifyState(STATE_DOWNLOADING);
        JSONArray plugins = new JSONArray();
        try {
            plugins.put(new JSONObject().put("pluginName", pluginName).put("verCode", 0));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        PluginHttpClient.defaultClient().getAllPluginUpdateInfo(context, plugins,
                new PluginHttpClient.HttpSuccessCallBack<PluginHttpClient.PluginUpdateInfo[]>() {
                    @Override
                    public void onResponse(URL url, PluginHttpClient.PluginUpdateInfo[] infos) {
                        notifyState(STATE_FAILED);
                    }
                }, new PluginHttpClient.HttpErrorCallBack() {
                    @Override
                    public void onException(URL url, Exception e) {
                        notifyState(STATE_FAILED);
                    }
                });
    }

    private void notifyState(final int state) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (PluginStateListener listener : listeners) {
                    listener.onPluginStateChanged(SHPluginLoader.this, state);
                }
            }
        });
    }

    public interface OnPluginInitCallback {
        void onPluginInited(SHPluginLoader loader, boolean initSuc);
    }

    public interface PluginStateListener {
        void onPluginStateChanged(SHPluginLoader loader, int state);

        void onPluginProgress(SHPluginLoader loader, long total, long current);
    }
}
