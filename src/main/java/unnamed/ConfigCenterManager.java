/*
 * Keeps per-card enable and position settings, and several remote feature values, in step with a
 * remote configuration service. The constructor seeds an in-memory default store from the given
 * maps, loads the remote and user stores from SharedPreferences, starts a refresh and schedules a
 * repeating alarm that sends a fetch action to the service. Each refresh, when at least
 * minUpdateIntervalMs has passed, registers four listeners with the config client. Their responses
 * are handled one at a time on a single background thread, which writes the stores and preferences
 * and then notifies ConfigCallback. Reads go through getPosition and getEnable, which hand all
 * three stores to the resolvers.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dalrira.cardmanager.CardManagerService;
import com.dalrira.cardmanager.config.CloudResourceManager;
import com.dalrira.cardmanager.config.ControlConfig;
import com.dalrira.cardmanagerutil.Debuggable;
import com.dalrira.cardmanagerutil.PackageUtils;
import com.dalrira.news.configcenter.RequestInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ConfigCenterManager {
    private static final String TAG = "ConfigCenter";
    /**
     * Read once when the class loads, in kB as /proc/meminfo reports it; stays 0 if the file
     * cannot be read or parsed, and resolveMemType maps 0 to type 1.
     */
    public static long totalMemoryKb = readTotalMemory();
    /**
     * Minimum gap between refreshes checked by isUpdateDue: 14400000 ms is 4 hours, and test mode
     * drops it to 0 so every refresh proceeds.
     */
    private static final long minUpdateIntervalMs = Debuggable.isTestEnable()?0l:14400000L;
    /**
     * Length of one unit of ControlConfig.interval in checkValidAndIntervalExpired: one hour
     * normally, one second in test mode.
     */
    private static final long intervalUnitMs = Debuggable.isTestEnable()?1000l:3600000L;

    /**
     * May be null; every use is guarded, and every call on it happens on the executor thread
     * rather than on the caller's thread.
     */
    private ConfigCallback callback;
    private final Context context;
    private ConfigManager2 configClient;

    private CardEnableResolver enableResolver;
    private CardPositionResolver positionResolver;

    /**
     * Three layers passed to the resolvers: defaults from the constructor (memory only, not
     * preloaded), remote config written by the card-state fetch, and user choices with their
     * modify times; the remote and user stores reload from SharedPreferences on construction.
     */
    private ConfigStore defaultStore;
    private ConfigStore remoteStore;
    private UserConfigStore userStore;

    /**
     * A single worker, so responses from the four fetches are processed one after another and
     * never concurrently with each other.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    public ConfigCenterManager(Context context, ConfigCallback callback, Map<Integer, Integer> positions, Map<Integer, Integer> enables) {
        this.context = context;
        this.callback = callback;
        Gson gson = new Gson();
        defaultStore = new ConfigStore(context, "default", gson, false);

        remoteStore = new ConfigStore(context, "remote", gson, true);

        userStore = new UserConfigStore(context, "user", gson, true);

        enableResolver = new CardEnableResolver();
        positionResolver = new CardPositionResolver();

        // The default store starts empty and has no persister, so these calls only fill memory; a
        // null map leaves it empty.
        defaultStore.setPositions(positions, true);
        defaultStore.setEnables(enables, true);

        // Same singleton that fetchGetConfig looks up again into a local variable.
        configClient = ConfigManager2.getInstance(context);
        if(Debuggable.isLogEnable()){
            configClient.setEnabled(true);
            configClient.setBaseUrl("ConfigCenter");
        }
        // Runs only when isUpdateDue allows, so creating the manager again within the minimum
        // interval does not refetch.
        refreshConfig(context);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, CardManagerService.class);
        intent.setAction("com.dalrira.cardmanager.config.FETCHCONFIG");
        // FLAG_UPDATE_CURRENT reuses the matching PendingIntent, and AlarmManager replaces an
        // earlier alarm for the same PendingIntent, so each construction reschedules the alarm
        // instead of adding another.
        PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        boolean configCenterApkEnable = SystemUtils.isPackageEnabled(context.getPackageManager(), "com.dalrira.configcenter");
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 7200000L,//第一次更新延迟2hour
                configCenterApkEnable?21600000L:14400000L,//若配置中心Apk可用则更新间隔6hour,否则4hour
                pi);
    }

    /**
     * Synchronized so two callers cannot both pass the interval check. The four fetches only
     * register listeners and return at once, so the timestamp is written before any response
     * arrives and the interval counts from the request, whatever its outcome.
     */
    public synchronized void refreshConfig(Context mContext) {
        if (!isUpdateDue()) {
            return;
        }
        fetchCardState(mContext);
        fetchCloudResource(mContext);
        fetchConfigApi(mContext);
        fetchGetConfig(mContext);
        // 将当前时间记录到SharedPreferences
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("service_config", Context.MODE_PRIVATE);
        // commit writes synchronously, so isUpdateDue sees the new time as soon as this returns.
        sharedPreferences.edit().putLong("last_update_time", System.currentTimeMillis()).commit();
    }

    private void fetchConfigApi(Context mContext) {
        Logger3.debug(TAG, "requestCloudConfig");
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.setAppName("PersonalAssistScreen2");
        requestInfo.setVersion("1.0.0_abroad");
        requestInfo.setSyncAllData(true);

        Bundle fliter = new Bundle();
        fliter.putString("channel", SystemUtils.getChannelName(mContext));
        // Memory type is sent as a string; for example 3891232 kB gives "2".
        fliter.putString("mem_type", Integer.toString(resolveMemType(totalMemoryKb)));
        requestInfo.setApiFilters("Config", fliter);

        // Every path through the task below ends by unregistering this listener, so it handles
        // only the response it is given.
        configClient.register(requestInfo, new ConfigChangeListener() {
            @Override
            public void onConfigChanged(final Bundle result) {
                Logger3.debug(TAG, "remote config got: " + result);
                // Inside the Runnable, this would be the Runnable, so the listener is captured
                // here for the later unregister calls.
                final ConfigChangeListener listener = this;
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        // A null result unregisters and returns without touching any state.
                        if (result == null){
                            configClient.unregister(listener);
                            return;
                        }

                        Bundle bundle = (Bundle) result.get("Config");
                        if (bundle != null) {
                            // Expected shape: a "Config" bundle whose "data" is a Bundle array of
                            // feature/value pairs; a missing array is treated as empty.
                            Bundle[] extra = (Bundle[]) bundle.get("data");
                            if (extra == null) extra = new Bundle[0];
                            for (Bundle b : extra) {
                                String key = b.getString("feature", null);
                                String value = b.getString("value", null);
                                // Entries without a feature name are skipped; a null value is
                                // still passed to the callback.
                                if (TextUtils.isEmpty(key)){
                                    continue;
                                }
                                Logger3.debug(TAG, String.format("config key: %s, value: %s", key, value));
                                if (callback != null) {
                                    callback.onConfigValueChanged(key, value);
                                }
                                // refresh_interval is also cached, so it can be replayed when a
                                // later response lacks the Config bundle and can be read through
                                // getRefreshInterval.
                                if ("refresh_interval".equals(key)) {
                                    Logger3.debug(TAG, "refresh_interval save in  shared preference");
                                    SharedPreferences serviceConfig = mContext.getSharedPreferences("service_config", Context.MODE_PRIVATE);
                                    serviceConfig.edit().putString("config_refresh_interval", value).apply();
                                }
                            }
                        }else{
                            // With no Config bundle in the response, the last cached
                            // refresh_interval is replayed to the callback, if one was stored.
                            Logger3.debug(TAG, "refresh_interval from shared preference");
                            SharedPreferences serviceConfig = mContext.getSharedPreferences("service_config", Context.MODE_PRIVATE);
                            String configRefreshInterval = serviceConfig.getString("config_refresh_interval", "");
                            if (!"".equals(configRefreshInterval)) {
                                if (callback != null) {
                                    callback.onConfigValueChanged("refresh_interval", configRefreshInterval);
                                }
                            }
                        }
                        configClient.unregister(listener);
                    }
                };
                // Handling moves off the delivering thread onto the single executor.
                executor.execute(task);
            }
        });
    }

    private void fetchGetConfig(Context mContext) {
        // Local lookup of the same singleton; the listener below captures this local rather than
        // the field.
        final ConfigManager2 configClient = ConfigManager2.getInstance(mContext);
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.setAppName("PersonalAssistScreen2");
        requestInfo.setVersion("1.0.0_abroad");
        requestInfo.setSyncAllData(true);

        Bundle fliter = new Bundle();
        fliter.putString("channel", SystemUtils.getChannelName(mContext));
        fliter.putString("model", android.os.Build.MODEL);
        // Area filter is "1" when SystemUtils reports a domestic area, otherwise "2".
        fliter.putString("area", ""+(SystemUtils.isDomesticArea(mContext)?"1":"2"));
        fliter.putString("app_ver", String.valueOf(PackageUtils.getVersionCode(mContext)));
        requestInfo.setApiFilters("getConfig", fliter);

        configClient.register(requestInfo, new ConfigChangeListener() {
            public void onConfigChanged(final Bundle result) {
                Logger3.debug(TAG, "getConfig" + " remote config got: " + result);
                final ConfigChangeListener listener = this;
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            configClient.unregister(listener);
                            return;
                        }
                        // The defaults treat a missing flag as failure and a missing code as 0.
                        boolean isSuccessful = result.getBoolean("result", false);
                        int errorCode = result.getInt("error", 0);
                        Logger3.debug(TAG, "getConfig" + " ---------------------result = " + isSuccessful + ", code = " + errorCode);
                        if (isSuccessful) {
                            // Only code 0 is handled on success; any other code with result true
                            // falls through to the unregister and leaves the cache as it is.
                            switch (errorCode)
                            {
                                case 0:
                                    Bundle bundle = (Bundle) result.get("getConfig");
                                    // A successful response with no getConfig bundle, or with an
                                    // empty data array, wipes the whole getConfig preferences
                                    // file.
                                    if (bundle == null) {
                                        clearGetConfigCache(mContext);
                                        configClient.unregister(listener);
                                        return;
                                    }
                                    Bundle[] extra = (Bundle[]) bundle.get("data");
                                    if ((extra == null) || (extra.length <= 0)) {
                                        clearGetConfigCache(mContext);
                                        configClient.unregister(listener);
                                        return;
                                    }
                                    try
                                    {
                                        // Known features are written one by one with apply;
                                        // unknown feature names are ignored, and the map records
                                        // which known ones arrived.
                                        SharedPreferences sp = mContext.getSharedPreferences("getConfig", Context.MODE_PRIVATE);
                                        Map<String, String> map = new HashMap<String, String>();
                                        for (Bundle b : extra)
                                        {
                                            String key = b.getString("feature", null);
                                            String value = b.getString("value", "");
                                            if (TextUtils.equals("global_search_engine", key))
                                            {
                                                Logger3.debug(TAG, "GLOBAL_SEARCH_ENGINE value = "+value);
                                                sp.edit().putString("global_search_engine", value).apply();
                                                map.put("global_search_engine", value);
                                            }
                                            else if (TextUtils.equals("scroll_type", key))
                                            {
                                                Logger3.debug(TAG, "SCROLL_TYPE value = "+value);
                                                sp.edit().putString("scroll_type", value).apply();
                                                map.put("scroll_type", value);
                                            }
                                            else if (TextUtils.equals("refresh_to_news", key))
                                            {
                                                Logger3.debug(TAG, "REFRESH_TO_NEWS value = "+value);
                                                sp.edit().putString("refresh_to_news", value).apply();
                                                map.put("refresh_to_news", value);
                                            }
                                        }
                                        // Features absent from this response are reset to ""
                                        // instead of keeping older values; for example, a response
                                        // carrying only scroll_type blanks global_search_engine
                                        // and refresh_to_news.
                                        if (!map.containsKey("global_search_engine"))
                                            ConfigCenterManager.this.resetGlobalSearchEngine(mContext);
                                        if (!map.containsKey("scroll_type"))
                                            ConfigCenterManager.this.resetScrollType(mContext);
                                        if (!map.containsKey("refresh_to_news"))
                                            ConfigCenterManager.this.resetRefreshToNews(mContext);
                                    }
                                    catch (Exception e)
                                    {
                                        // Any exception while writing the features clears the
                                        // whole getConfig cache.
                                        e.printStackTrace();
                                        clearGetConfigCache(mContext);
                                    }
                                    break;
                            }

                        }else if (errorCode == 1004) {
                                // When result is false, only error code 1004 clears the cache;
                                // other failures keep the previously stored values.
                                clearGetConfigCache(mContext);
                        }
                        configClient.unregister(listener);
                    }
                };
                executor.execute(task);
            }
        });
    }

    /**
     * Blanks one getConfig key without removing it, so readers get "" instead of an older value;
     * the two methods below do the same for their keys.
     */
    private void resetScrollType(Context mContext)
    {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("getConfig", Context.MODE_PRIVATE).edit();
        editor.putString("scroll_type", "");
        editor.apply();
    }

    private void resetGlobalSearchEngine(Context mContext)
    {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("getConfig", Context.MODE_PRIVATE).edit();
        editor.putString("global_search_engine", "");
        editor.apply();
    }

    private void resetRefreshToNews(Context mContext)
    {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("getConfig", Context.MODE_PRIVATE).edit();
        editor.putString("refresh_to_news", "");
        editor.apply();
    }

    /**
     * Removes every key in the getConfig file, including keys these methods do not manage.
     */
    private void clearGetConfigCache(Context mContext)
    {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("getConfig", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Reads only the first line of /proc/meminfo, which Linux fills with the MemTotal entry. For
     * example, "MemTotal:  3891232 kB" splits on whitespace into MemTotal:, 3891232 and kB, and
     * the second piece is the size in kB.
     */
    private static long readTotalMemory(){
        long size = 0;
        try {
            FileReader localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            String memTotalLine = localBufferedReader.readLine();
            if (!TextUtils.isEmpty(memTotalLine)) {
                String[] segments = memTotalLine.split("\\s+");
                if (segments.length > 1) {
                    // Integer.valueOf limits the value to int range; any parse or IO error is
                    // swallowed and leaves size at 0.
                    size = Integer.valueOf(segments[1]);
                }
            }
            localBufferedReader.close();
        } catch (Exception localException) {
        }

        Logger3.debug(TAG, "getTotalMemory: " + size);
        return size;
    }

    private static int MEM_TYPE_1G = 1;
    private static int MEM_TYPE_2G = 2;
    private static int MEM_TYPE_LARGE_THAN_4G = 3;
    /**
     * Maps a size in kB to 1, 2 or 3: 0 or 1500000 gives 1, 3891232 gives 2 and 8000000 gives 3.
     */
    private static int resolveMemType(long totalMemory) {
        int result;
        // thresholds are 2 GB and 4 GB expressed in kB
        if (totalMemory < 2097152L) {
            result = MEM_TYPE_1G;
        } else if (totalMemory < 4194304L) {
            result = MEM_TYPE_2G;
        } else {
            result = MEM_TYPE_LARGE_THAN_4G;
        }

        Logger3.debug(TAG, "getMemType: " + result);
        return result;
    }

    /**
     * Requests getResource by channel and pushes every feature/value pair into
     * CloudResourceManager, the same getInstance source that CompositeStringProvider consults
     * first.
     */
    private void fetchCloudResource(final Context context){
        Logger3.debug(TAG, "requestCloudResource");
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.setAppName("PersonalAssistScreen2");
        requestInfo.setVersion("1.0.0_abroad");
        requestInfo.setSyncAllData(true);

        Bundle fliter = new Bundle();
        fliter.putString("channel", SystemUtils.getChannelName(context));
        requestInfo.setApiFilters("getResource", fliter);

        configClient.register(requestInfo, new ConfigChangeListener() {
            @Override
            public void onConfigChanged(final Bundle result) {
                Logger3.debug(TAG, "remote config got: " + result);
                final ConfigChangeListener listener = this;
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        if (result == null){
                            configClient.unregister(listener);
                            return;
                        }
                        Bundle bundle = (Bundle) result.get("getResource");
                        if (bundle != null) {
                            Bundle[] extra = (Bundle[]) bundle.get("data");
                            if (extra == null) extra = new Bundle[0];
                            for (Bundle b : extra) {
                                String key = b.getString("feature", null);
                                String value = b.getString("value", null);
                                if (TextUtils.isEmpty(key)){
                                    continue;
                                }
                                Logger3.debug(TAG, String.format("config key: %s, value: %s", key, value));
                                CloudResourceManager.getInstance(ConfigCenterManager.this.context).updateFeatureData(key, value);
                            }
                            // onResourceUpdated fires once for each response that carries a
                            // getResource bundle, even when its data array is empty.
                            if (callback != null) {
                                callback.onResourceUpdated();
                            }
                        }
                        configClient.unregister(listener);
                    }
                };
                executor.execute(task);
            }
        });
    }

    /**
     * 判断更新间隔 时间更新间隔小于 minUpdateIntervalMs 不给更新
     */
    private boolean isUpdateDue() {
        // 获取上一次更新的时间
        SharedPreferences sharedPreferences = context.getSharedPreferences("service_config", Context.MODE_PRIVATE);
        long lastUpdateTime = sharedPreferences.getLong("last_update_time", -1);

        // 获取当前时间
        long currentTime = System.currentTimeMillis();

        // 计算时间间隔
        long timeDifference = currentTime - lastUpdateTime;

        if (timeDifference >= minUpdateIntervalMs) {
            Logger3.debug(TAG, "timeIntervalSatisfy satisfy, get remote config");
            return true;
        }
        Logger3.debug(TAG, "timeIntervalSatisfy not satisfy, abort get remote config");
        return false;
    }

    /**
     * Requests getCardInfo_v2; only the "config" feature is acted on, which replaces the remote
     * store and may expire user enable choices.
     */
    private void fetchCardState(Context context) {
        Logger3.debug(TAG, "requestCloudCardState");
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.setAppName("PersonalAssistScreen2");
        requestInfo.setVersion("1.0.0_abroad");
        requestInfo.setSyncAllData(true);

        Bundle fliter = new Bundle();
        fliter.putString("channel", SystemUtils.getChannelName(context));
        fliter.putString("model", android.os.Build.MODEL);
        fliter.putString("area", ""+(SystemUtils.isDomesticArea(context)?"1":"2"));
        fliter.putString("app_ver", String.valueOf(PackageUtils.getVersionCode(this.context)));
        requestInfo.setApiFilters("getCardInfo_v2", fliter);

        configClient.register(requestInfo, new ConfigChangeListener() {
            @Override
            public void onConfigChanged(final Bundle result) {
                Log.d(TAG, "getCardInfo_v2" + " remote config got: " + result);
                final ConfigChangeListener listener = this;
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        if (result == null){
                            configClient.unregister(listener);
                            return;
                        }
                        Bundle bundle = (Bundle) result.get("getCardInfo_v2");
                        if (bundle != null) {
                            Bundle[] extra = (Bundle[]) bundle.get("data");
                            if (extra == null) extra = new Bundle[0];
                            for (Bundle b : extra) {
                                String key = b.getString("feature", null);
                                String value = b.getString("value", null);
                                if (TextUtils.isEmpty(key)){
                                    continue;
                                }
                                Logger3.debug(TAG, String.format("getCardInfo_v2" + " config key: %s, value: %s", key, value));
                                switch (key) {
                                    case "config":
                                        Map<Integer, ControlConfig> configs = null;
                                        try {
                                            // A parse failure is logged and leaves configs null,
                                            // which skips the expiry pass and empties the remote
                                            // store below.
                                            configs = remoteStore.parseConfigs(value);
                                        } catch (Exception e) {
                                            Logger3.error(TAG, "update config failed. exception: %s", e.toString());
                                        }

                                        Map<Integer, Long> lastEnableModifyTime = userStore.loadModifyTimes();

                                        // Expiry runs only when the new configs parsed and at
                                        // least one user enable modify time is recorded.
                                        boolean shouldUpdateEnable = configs != null && lastEnableModifyTime != null && lastEnableModifyTime.size() > 0;
                                        if (shouldUpdateEnable){
                                            Map<Integer, Long> adjustedTimeMap = new HashMap<>();
                                            Map<Integer, Integer> adjustedEnables = new HashMap<>();
                                            long currentTimestamp = System.currentTimeMillis();
                                            for (Map.Entry<Integer, ControlConfig> item : configs.entrySet()){
                                                int cardId = item.getKey();
                                                ControlConfig config = item.getValue();
                                                // A card with no recorded time gets 0, which
                                                // checkValidAndIntervalExpired rejects, so that card
                                                // is left alone.
                                                long lastTimestamp = lastEnableModifyTime.get(cardId)==null?0:lastEnableModifyTime.get(cardId);
                                                // Example in normal mode: with interval 24 and a
                                                // user change made 30 hours ago, 108000000 ms
                                                // exceeds 24 × 3600000 = 86400000 ms, so that card's
                                                // user choice is expired.
                                                if (checkValidAndIntervalExpired(lastTimestamp, config.interval, currentTimestamp)){
                                                    adjustedTimeMap.put(cardId, 0l);
                                                    adjustedEnables.put(cardId, -1);
                                                }
                                            }
                                            // A time of 0 makes saveModifyTimes delete that card's
                                            // stamp. Enable -1, the same value getEnable reports
                                            // for a card with no entry, is written with clearExist
                                            // false so that other cards are untouched.
                                            userStore.saveModifyTimes(adjustedTimeMap);
                                            userStore.setEnables(adjustedEnables, false);
                                        }
                                        // Stores the raw JSON text as received and replaces the
                                        // in-memory map with the parsed result, which is empty if
                                        // parsing failed.
                                        remoteStore.saveConfigs(value, configs);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // onCardStateUpdated fires after the loop for any response that has a
                            // getCardInfo_v2 bundle.
                            if (callback != null) {
                                callback.onCardStateUpdated();
                            }
                        }
                        configClient.unregister(listener);
                    }
                };
                executor.execute(task);
            }
        });
    }

    /**
     * Returns true only for a positive timestamp and a positive unit count whose distance from now
     * is more than intervalUnitCount × intervalUnitMs.
     */
    private static boolean checkValidAndIntervalExpired(long timestamp, long intervalUnitCount, long nowTimestamp){
        if (timestamp <= 0 || intervalUnitCount <= 0){//timestamp检查不为空，intervalUnitCount检查避免影响逻辑
            return false;
        }
        long interval = nowTimestamp - timestamp;
        // Math.abs also expires stamps that lie in the future, for example after the clock is set
        // back; a distance exactly equal to the limit does not expire.
        if (Math.abs(interval) > (intervalUnitCount * intervalUnitMs)) {
            return true;
        }
        return false;
    }

    /**
     * Merges the given enables into the user store and stamps each listed card with the current
     * time, which fetchCardState later measures against ControlConfig.interval.
     */
    public void setUserEnable(Map<Integer, Integer> enables) {
        userStore.setEnablesWithTimestamp(enables, false);
    }

    /**
     * clearExist true: every card's user position is first reset to -1, so cards missing from the
     * map lose their position.
     */
    public void setUserPosition(Map<Integer, Integer> positions) {
        userStore.setPositions(positions, true);
    }

    /**
     * Delegates with all three stores; each store reports -1 for a card it has no entry for.
     */
    public int getPosition(int cardId) {
        return positionResolver.resolve(defaultStore, remoteStore, userStore, cardId);
    }

    public int getEnable(int cardId) {
        return enableResolver.resolve(defaultStore, remoteStore, userStore, cardId);
    }

    /**
     * Only the key "refresh_interval" is recognized and returns the value cached by
     * fetchConfigApi; it returns "" when nothing was stored and for any other key.
     */
    public String getRefreshInterval(String key) {
        String returnString = "";
        switch (key) {
            case "refresh_interval":
                SharedPreferences serviceConfig = context.getSharedPreferences("service_config", Context.MODE_PRIVATE);
                returnString = serviceConfig.getString("config_refresh_interval", "");
                break;
            default:
                break;
        }
        return returnString;
    }

    /**
     * All three methods are invoked on the executor thread after a response has been processed.
     */
    public interface ConfigCallback{
        void onResourceUpdated();
        void onCardStateUpdated();
        void onConfigValueChanged(String key, String value);
    }
}
