/*
 * Fetches remote settings for the news feed through a config center and mirrors the newest result
 * into a private SharedPreferences file. The constructor registers one request, tagged with area,
 * channel and device details, together with a receiver. When a change arrives, the receiver
 * replaces the stored settings and then calls the ConfigCallback, after which getNewsType reads
 * the stored value. refreshIfStale asks for a re-sync once at least two hours have passed since
 * registration or the last sync, and stop unregisters the receiver once.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import com.dalrira.cardmanagerutil.NetworkUtils;
import com.dalrira.news.configcenter.RequestInfo;

import java.util.Locale;
import java.util.Set;

public class ConfigLoader {
    private Context context;
    private ConfigManager2 configCenter;
    private RequestInfo requestInfo;
    private ConfigReceiver receiver;
    private String channel;
    private boolean domestic;
    private boolean initialized;
    private SharedPreferences prefs;
    private long lastUpdate;

    /**
     * The fields set here must be in place before initConfig runs, because it reads domestic and
     * channel for the request and hands prefs to the receiver.
     */
    public ConfigLoader(Context pContext, ConfigCallback callback, String channel, boolean domestic) {
        context = pContext;

        prefs = context.getSharedPreferences("com.dalrira.news.adapter.prefer.CONFIG", Context.MODE_PRIVATE);

        this.channel = channel;
        this.domestic = domestic;
        initConfig(callback);
    }

    private void initConfig(ConfigCallback callback) {
        configCenter = ConfigManager2.getInstance(context);
        configCenter.setEnabled(false);
        requestInfo = new RequestInfo();
        requestInfo.setAppName("NewsSDKAbroad");
        requestInfo.setVersion("2.0.1");
        requestInfo.setSyncAllData(true);
        Bundle api = new Bundle();

        putParam(api, "area", domestic? "1" : "2");
        putParam(api, "channel", channel);
        putDeviceInfo(api);

        // Every parameter travels as a string in one Bundle under the getSdkType filter, and the
        // receiver later looks up its answer under the same key.
        requestInfo.setApiFilters("getSdkType", api);

        receiver = new ConfigReceiver(prefs, callback);
        configCenter.register(requestInfo, receiver);
        // Stamping the time here means a refreshIfStale call within two hours of construction does
        // nothing.
        lastUpdate = System.currentTimeMillis();
    }

    public void refreshIfStale() {
        // The absolute difference is used, so a clock set back by two hours or more also counts as
        // stale.
        long now = System.currentTimeMillis();
        // re-sync at most every two hours
        if (Math.abs(now - lastUpdate) >= 7200000L) {
            try {
                configCenter.requestSync(requestInfo);
                // The stamp moves only after requestSync returns normally, so a sync that throws
                // is retried on the next call.
                lastUpdate = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void stop() {
        // The flag turns repeated calls into no-ops, so unregister is attempted at most once; it
        // is set before the attempt, so an unregister that throws is not retried.
        if (initialized) {
            return;
        }
        initialized = true;
        try {
            configCenter.unregister(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getNewsType() {
        // Any exception gives 0: a non-numeric value, or news_type stored under a non-string type,
        // since getString then throws ClassCastException. Before any config arrives, the default
        // "0" also gives 0.
        int type = 0;
        try {
            String value = prefs.getString("news_type", "0");
            type = Integer.valueOf(value);

        } catch (Exception e) {
        }
        return type;
    }

    private void putParam(Bundle api, String key, Object value) {
        // Every value is stored as a string, and null becomes an empty string.
        api.putString(key, value == null ? "" : String.valueOf(value));
    }

    private void putDeviceInfo(Bundle api) {
        // All entries share one try, so an exception stops the rest: if the network lookup throws,
        // brand and package are left out of the request.
        try {
            putParam(api, "android_ver", String.valueOf(Build.VERSION.SDK_INT));
            putParam(api, "sdk_ver", String.valueOf(71));
            putParam(api, "app_ver", String.valueOf(ConfigLoader.getAppVersionCode(context)));
            putParam(api, "width", String.valueOf(Resources.getSystem().getDisplayMetrics().widthPixels));
            putParam(api, "height", String.valueOf(Resources.getSystem().getDisplayMetrics().heightPixels));
            putParam(api, "dpi", String.valueOf(Resources.getSystem().getDisplayMetrics().densityDpi));
            // Seconds since the epoch, not milliseconds.
            putParam(api, "ts", String.valueOf(System.currentTimeMillis() / 1000));
            putParam(api, "model", Build.MODEL);
            putParam(api, "m2", DeviceUtils3.getDeviceUniqueId(context));
            putParam(api, "lan", Locale.getDefault().getLanguage());
            putParam(api, "network", NetworkUtils.getNetworkType(context));
            putParam(api, "brand", Build.BRAND);
            putParam(api, "package", ConfigLoader.getAppPackageName(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // On failure the request carries "-1" as app_ver.
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private static String getAppPackageName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public interface ConfigCallback {
        void onConfigReady();
    }

    /**
     * Handles change notifications from the config center and keeps only the first Bundle of the
     * getSdkType data array.
     */
    static class ConfigReceiver extends ConfigChangeListener {
        private SharedPreferences prefs;
        private ConfigCallback callback;

        public ConfigReceiver(SharedPreferences prefs, ConfigCallback callback) {
            this.prefs = prefs;
            this.callback = callback;
        }

        @Override
        public void onConfigChanged(Bundle bundle) {
            Logger3.debug("ConfigCenter", "onConfigChanged bundle=%s", bundle);
            // A missing level (the whole bundle, the getSdkType entry, the data array or its first
            // element) ends processing without touching storage or calling back.
            if (bundle == null) {
                return;
            }
            Bundle sdkBundle = (Bundle) bundle.get("getSdkType");
            if (sdkBundle == null) {
                return;
            }
            Bundle[] dataBundle = (Bundle[]) sdkBundle.get("data");
            if (dataBundle != null && dataBundle.length > 0 && dataBundle[0] != null) {
                saveConfig(dataBundle[0]);
                // The callback runs after saveConfig, and apply updates the in-memory preferences
                // at once, so getNewsType called from onConfigReady already sees the new value.
                callback.onConfigReady();
            }
        }

        private void saveConfig(Bundle config) {
            SharedPreferences.Editor editor = prefs.edit();
            // Clearing first makes the new bundle replace the whole file, so keys missing from it
            // disappear. Values of other types, such as Double or a nested Bundle, are dropped.
            editor.clear();
            try {
                for (String key : config.keySet()) {
                    Object value = config.get(key);
                    if (value instanceof String) {
                        editor.putString(key, (String) value);
                    } else if (value instanceof Long) {
                        editor.putLong(key, (Long) value);
                    } else if (value instanceof Integer) {
                        editor.putInt(key, (Integer) value);
                    } else if (value instanceof Boolean) {
                        editor.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Float) {
                        editor.putFloat(key, (Float) value);
                    } else if (value instanceof Set) {
                        editor.putStringSet(key, (Set<String>) value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Because apply sits in finally, if the loop throws, the clear and the keys
                // written so far are still saved.
                editor.apply();
            }
        }
    }
}
