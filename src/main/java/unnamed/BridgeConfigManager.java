/*
 * Fetches a bridge on/off switch from a cloud configuration service and keeps it in a private
 * SharedPreferences file that isBridgeEnabled reads. tryRequestConfig throttles requests in two
 * ways: an in-flight guard timed with elapsedRealtime, and a wall-clock gap from the stored update
 * time. It then registers a ConfigCallback with ConfigManager2. The callback unregisters itself
 * and writes the result. It then clears the shared static requesting flag, so a new request can
 * start. When the stored value changes, observers of NetConfig.BRIDGE_URI are notified through the
 * ContentResolver.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dalrira.news.configcenter.RequestInfo;

/**
 * 周期请求cloud中Bridge的配置信息。
 */
public class BridgeConfigManager {
    /**
     * 最后请求的间隔。
     */
    private static final long MAX_REQUEST_INTERVAL_MS = 7 * 60 * 60 * 1000;
    /**
     * sp中存放最后更新时间的key。用于从上次更新时间开始计算是否达到了周期间隔。
     */
    private static final String KEY_UPDATE_TIME = "updateTime";
    /**
     * 应用bridge。
     */
    private static final String KEY_BRIDGE_ENABLED = "bridgeEnabled";
    /**
     * bridge的配置信息在cloud中的namespace。
     */
    private static final String CONFIG_NS_BRIDGE = "BridgeConfig";
    /**
     * bridge配置信息存储在sp中的名称。
     */
    private static final String CONFIG_FILENAME_BRIDGE = "BridgeConfig";

    /**
     * Set just before a request is registered. ConfigCallback.onConfigChanged resets it to false
     * on each of its return paths.
     */
    private static boolean requesting;
    /**
     * Uses elapsedRealtime, so changes to the wall clock do not shorten or stretch the 7 h
     * in-flight guard.
     */
    private static long lastRequestTime;

    /**
     * 获取在cloud中记录的bridge配置。
     */
    public static synchronized boolean isBridgeEnabled(Context context) {
        // Returns true when the key was never written, or was removed by clearBridgeEnabled.
        SharedPreferences sp = context.getSharedPreferences(CONFIG_FILENAME_BRIDGE, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_BRIDGE_ENABLED, true);
    }

    /**
     * 尝试从cloud中获取bridge配置。
     */
    public static synchronized void tryRequestConfig(Context context, boolean isPeriodicRequest) {
        long now = SystemClock.elapsedRealtime();
        long last = lastRequestTime;
        // The 7 h window (25,200,000 ms) counts from the latest request that went out.
        if (requesting && (now - last < MAX_REQUEST_INTERVAL_MS)) { // 超过该间隔时即使仍在请求中也重新发起请求。
            Logger3.debug("Bridge", "tryRequestConfig but in requesting.");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(CONFIG_FILENAME_BRIDGE, Context.MODE_PRIVATE);
        // The stored updateTime is wall-clock time written by the callback. Math.abs makes a clock
        // set backwards count as elapsed time too.
        long currentTime = System.currentTimeMillis();
        long lastUpdateTime = sp.getLong(KEY_UPDATE_TIME, 0);
        long deltaT = Math.abs(currentTime - lastUpdateTime);
        //deltaT大于21600000ms当做正常请求，不考虑deltaT小于0的情况
        if (isPeriodicRequest && deltaT < 21600000L) {
            Logger3.debug("Bridge", "tryRequestConfig but in updateInterval.");
            return;
        }
        Logger3.debug("Bridge", "requestConfig start.");
        // Both values are set before register, so a second call arriving before the callback is
        // turned away by the first check.
        requesting = true;
        lastRequestTime = now;

        RequestInfo requestInfo = new RequestInfo();
        requestInfo.setAppName("PersonalAssistScreen2");
        requestInfo.setVersion("1.0.0_abroad");
        requestInfo.setSyncAllData(true);
        Bundle bundle = new Bundle();
        bundle.putString("channel", SystemUtils.getChannelName(context));
        requestInfo.setApiFilters(CONFIG_NS_BRIDGE, bundle);
        // The callback is single-use. It unregisters itself as soon as any result arrives.
        ConfigManager2.getInstance(context).register(requestInfo, new ConfigCallback(context));
    }

    static class ConfigCallback extends ConfigChangeListener {
        private Context context;

        private ConfigCallback(Context context) {
            // Keeps only the application context, so a shorter-lived Context passed in is not held
            // until the callback fires.
            this.context = context.getApplicationContext();
        }

        private void notifyConfigChanged() {
            // 通知配置发生改变
            ContentResolver resolver = context.getContentResolver();
            // Content observers registered on this URI are expected to re-read isBridgeEnabled.
            resolver.notifyChange(NetConfig.BRIDGE_URI, null);
        }

        private void saveBridgeEnabled(boolean enabled) {
            SharedPreferences sp = context.getSharedPreferences(CONFIG_FILENAME_BRIDGE, Context.MODE_PRIVATE);
            // Writes and notifies only on an actual change. The update time is stamped every time,
            // which restarts the 6 h gap checked in tryRequestConfig.
            if (sp.getBoolean(KEY_BRIDGE_ENABLED, true) != enabled) {
                sp.edit().putBoolean(KEY_BRIDGE_ENABLED, enabled).apply();
                notifyConfigChanged();
            }
            sp.edit().putLong(KEY_UPDATE_TIME, System.currentTimeMillis()).apply();
        }

        private void clearBridgeEnabled() {
            SharedPreferences sp = context.getSharedPreferences(CONFIG_FILENAME_BRIDGE, Context.MODE_PRIVATE);
            // Acts only when the stored value is false. Removing the key makes isBridgeEnabled
            // fall back to true.
            if (!sp.getBoolean(KEY_BRIDGE_ENABLED, true)) {
                sp.edit().remove(KEY_BRIDGE_ENABLED).apply();
                notifyConfigChanged();
            }
            sp.edit().putLong(KEY_UPDATE_TIME, System.currentTimeMillis()).apply();
        }

        @Override
        public void onConfigChanged(Bundle result) {
            // Unregistering first keeps a later delivery from re-entering this callback.
            ConfigManager2.getInstance(context).unregister(this);
            if (result == null) {
                requesting = false;
                return;
            }
            boolean isSucess = result.getBoolean("result", false);
            int errCode = result.getInt("error", 0);
            Logger3.debug("Bridge", "---------------------result = " + isSucess + ", code = " + errCode);
            // Any non-null result first resets the flag to true and stamps the time. A matching
            // entry below can then override it. Example: stored false, entry value "0": this line
            // flips it to true and notifies, then the loop flips it back to false and notifies
            // again.
            saveBridgeEnabled(true);
            if (isSucess) {
                if (errCode == 0) {
                    // 读出数据并保存在本地
                    Bundle bridge = (Bundle) result.get(CONFIG_NS_BRIDGE);
                    if (null != bridge) {
                        Parcelable[] configs = bridge.getParcelableArray("data");
                        if (Logger3.isDebugEnabled()) {
                            Logger3.debug("Bridge", "getConfig: configs: " + configs);
                        }
                        if (null == configs) {
                            requesting = false;
                            return;
                        }

                        for (int i = 0, count = configs.length; i < count; ++i) {
                            Bundle config = (Bundle) configs[i];
                            String feature = config.getString("feature", null);
                            String value = config.getString("value", null);
                            if (Logger3.isDebugEnabled()) {
                                Logger3.debug("Bridge", "getConfig: feature: " + feature + ", value: " + value);
                            }
                            // Only entries whose feature is exactly "bridgeEnabled" matter. If
                            // several appear, the last one wins.
                            if (!TextUtils.isEmpty(feature) && KEY_BRIDGE_ENABLED.equals(feature)) {
                                int enabled = 0;
                                try {
                                    // A null or non-numeric value throws, leaves enabled at 0, and
                                    // is saved as disabled. Only the value "1" enables the bridge,
                                    // so "2" disables it.
                                    enabled = Integer.parseInt(value);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                saveBridgeEnabled(1 == enabled);
                            }
                        }
                    }
                }
            } else {
                // Only this error code clears the stored flag. Other failures keep the true
                // written above.
                if (errCode == 1004) {
                    clearBridgeEnabled();
                }
            }
            requesting = false;
        }
    }
}
