/*
 * Periodically asks a configuration service, through ConfigManager2, for an update description and
 * turns the reply into an UpdateBundle for the next update-flow step. onStart reads its control
 * arguments out of the constructor's Bundle, arms a repeating AlarmManager broadcast and registers
 * CheckUpdateReceiver, which runs updateCheck on mHandler when there is one. Each updateCheck
 * sends the remaining Bundle entries plus device fields as request filters, and a one-shot
 * listener parses the reply and hands it to onReceiveConfig, which compares versions and always
 * ends in notifyResult. mCount caps the number of checks; once it runs out, finish leads to
 * onFinish, which cancels the alarm, unregisters the receiver and releases the manager.
 */
package com.dalrira.utils.update.flow;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dalrira.cardmanagerutil.NetworkUtils;
import com.dalrira.news.configcenter.RequestInfo;
import com.dalrira.utils.update.compon.Constants;
import com.dalrira.utils.update.compon.UpdateBundle;
import com.dalrira.utils.update.tools.AndroidUtils;
import com.dalrira.utils.update.tools.LangUtils;
import com.dalrira.utils.update.tools.Logger;
import com.dalrira.utils.update.tools.StringUtils;

import java.util.Locale;

import unnamed.ConfigChangeListener;
import unnamed.ConfigManager2;
import unnamed.DeviceUtils4;

/**
 * 获取升级配置的API接口
 *
 * 兼容2.0的配置的接口
 *
 */
public class ConfigChecker extends UpdateChecker {

    /**
     * Control keys read from the constructor Bundle in onStart and then removed from it, so they
     * never reach the request filters; every other key in that Bundle is sent as a filter.
     */
    public static final String ARGS_AREA = "area";
    public static final String ARGS_CONFIG_NAME = "configName";
    public static final String ARGS_UPDATE_INTERVAL = "interval";
    public static final String ARGS_UPDATE_COUNT = "count";
    public static final String ARGS_CHANNEL = "channel";
    public static final String ARGS_CONFIG_API_NAME = "configApiName";
    public static final String ARGS_CONFIG_API_VERSION = "configApiVersion";
    public static final String DEFAULT_CONFIG_API_VERSION = "2.0.0";
    public static final String DEFAULT_CONFIG_API_NAME = "CommercialUpdate";
    /**
     * Number of checks allowed when no count is given, so with the six-hour interval the checker
     * can keep polling for about 250 days.
     */
    public static final int TRY_COUNT = 1000;

    /**
     * Broadcast action fired both by the repeating alarm and by the receiver registration in
     * onStart; both must use this same string.
     */
    private static final String ACTION_UPDATE_CHECK = "com.dalrira.utils.update.action.UPDATE_CHECK";
    private ConfigManager2 mConfigManager;
    private AlarmManager mAlarmManager;
    private PendingIntent mCheckTask;
    private CheckUpdateReceiver mReceiver;
    /**
     * Remaining number of checks; updateCheck decrements it once per call and stops the flow when
     * it reaches zero.
     */
    private int mCount = 0;
    /**
     * Check interval in seconds; it is multiplied by 1000 for AlarmManager, e.g. 21600 becomes
     * 21,600,000 ms, which still fits in an int.
     */
    private int mInterval;
    /**
     * Holds the caller's Bundle itself, so the key removals in onStart change the caller's object
     * too.
     */
    private Bundle mBundle;
    private String mConfigName;
    private String mConfigApiName;
    private String mConfigApiVersion;
    /**
     * Six hours in seconds, used when no positive interval is given or when the config center app
     * is working.
     */
    private final int mIntervalWithPush = 6 * 60 * 60; // seconds

    public ConfigChecker(Context context, Bundle args) {
        super(context);
        mBundle = args;
    }

    @Override
    protected void onStart(UpdateBundle params) {
        // The control values must be read here, before the removals below, or they would be lost;
        // missing interval and count parse from "0".
        mInterval = LangUtils.parseInt(mBundle.getString(ARGS_UPDATE_INTERVAL, "0"));
        mCount = LangUtils.parseInt(mBundle.getString(ARGS_UPDATE_COUNT, "0"));
        mConfigName = mBundle.getString(ARGS_CONFIG_NAME);
        mConfigApiName = mBundle.getString(ARGS_CONFIG_API_NAME, DEFAULT_CONFIG_API_NAME);
        mConfigApiVersion = mBundle.getString(ARGS_CONFIG_API_VERSION, DEFAULT_CONFIG_API_VERSION);

        mBundle.remove(ARGS_CONFIG_NAME);
        mBundle.remove(ARGS_CONFIG_API_NAME);
        mBundle.remove(ARGS_CONFIG_API_VERSION);
        mBundle.remove(ARGS_UPDATE_INTERVAL);
        mBundle.remove(ARGS_UPDATE_COUNT);

        // A zero or negative interval would make the repeating alarm meaningless, so it falls back
        // to six hours.
        if (mInterval <= 0) {
            mInterval = mIntervalWithPush;
        }

        // When this package is working, any configured interval is replaced by six hours.
        if (AndroidUtils.isAppWorking(mContext.getPackageManager(), "com.dalrira.configcenter")) {
            mInterval = mIntervalWithPush;
        }

        // A count of zero means no limit was given, so it becomes TRY_COUNT; an explicit count is
        // kept as is.
        if (mInterval > 0) {
            if (mCount == 0) {
                mCount = TRY_COUNT;
            }
        } else {
            mCount = 0;
        }

        // The PendingIntent wraps the broadcast that CheckUpdateReceiver listens for; it is kept
        // in mCheckTask so release can cancel the same alarm.
        Intent intent = new Intent(ACTION_UPDATE_CHECK);
        mCheckTask = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        long startTime = 0;

        // In debug builds one check runs at once and the alarm's first firing is one interval
        // later; otherwise the first check waits one hour for the alarm.
        if (Logger.isDebug()) {
            LOGD("test model, start update check immediately");
            startTime = System.currentTimeMillis() + mInterval * 1000;
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateCheck();
                    }
                });
            } else {
                updateCheck();
            }
        } else {
            LOGD("no test model, delay 1 hour to  update check");
            startTime = System.currentTimeMillis() + 1 * 60 * 60 * 1000;
        }

        // AlarmManager.RTC does not wake the device, so a check due during sleep runs at the next
        // wake-up; the repeat period is mInterval converted to milliseconds.
        mAlarmManager.setRepeating(AlarmManager.RTC, startTime,
                mInterval * 1000, mCheckTask);

        mReceiver = new CheckUpdateReceiver();
        // The alarm and UpdatePushReceiver send this action from this app only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, new IntentFilter(ACTION_UPDATE_CHECK), Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, new IntentFilter(ACTION_UPDATE_CHECK));
        }
    }

    /**
     * Runs one check: stops the flow when the count is used up, otherwise builds a RequestInfo
     * with the filters and registers a listener that handles a single reply.
     */
    private void updateCheck() {
        LOGD("updateCheck count=%d", mCount);
        // Post-decrement compares the old value: with mCount 1 the check still runs and leaves 0,
        // and the next call sees 0 and finishes, so TRY_COUNT allows 1000 requests.
        if (mInterval > 0 && mCount-- <= 0) {
            finish(null);
            return;
        }

        RequestInfo cc = new RequestInfo();
        cc.setAppName(mConfigApiName);
        cc.setVersion(mConfigApiVersion);
        cc.setSyncAllData(true);

        // Copies each remaining Bundle entry as a String, with null values sent as an empty
        // string, because the filters are built from strings only.
        Bundle filters = new Bundle();
        for (String key : mBundle.keySet()) {
            Object value = mBundle.get(key);
            if (value == null) {
                value = "";
            }

            String tmp = String.valueOf(value);
            filters.putString(key, tmp);
        }

        // Device fields are added after the caller's entries, so a caller key with the same name,
        // such as "model", is overwritten.
        presetFilter(filters);
        cc.setApiFilters(mConfigName, filters);
        LOGD("RequestInfo ApiFilters = %s", filters);

        mConfigManager = ConfigManager2.getInstance(mContext);
        mConfigManager.setEnabled(Logger.isDebug());
        mConfigManager.setBaseUrl("UpdateManager");
        // The listener unregisters itself after its first callback, so each updateCheck yields at
        // most one onReceiveConfig call.
        mConfigManager.register(cc, new ConfigChangeListener() {
            @Override
            public void onConfigChanged(Bundle bundle) {
                UpdateBundle data = new UpdateBundle();
                if(bundle != null){
                    boolean result = bundle.getBoolean("result", false);
                    int error = bundle.getInt("error", 0);
                    LOGD("ConfigManager onConfigChanged result=%s, error=%d, bundle=%s", result, error, bundle);
                    // The service's error code becomes the status; onReceiveConfig later maps 1004
                    // to STATUS_LATEST_VER.
                    data.setStatus(error);
                    if(result) {
                        // The reply nests the update data under the config name, as a "data" array
                        // of which only the first Bundle is read.
                        Bundle b = (Bundle) bundle.get(mConfigName);
                        if (b != null) {
                            Bundle[] bundles = (Bundle[]) (b.get("data"));
                            if (bundles != null && bundles.length > 0) {
                                Bundle _Bundle = bundles[0];
                                if (_Bundle != null) {
                                    String url = _Bundle.getString("url");
                                    int version_code = _Bundle.getInt("version_code");
                                    String version_name = _Bundle.getString("version_name");
                                    String net_type = _Bundle.getString("net_type");
                                    String update_mode = _Bundle.getString("update_mode");
                                    String size = _Bundle.getString("size");
                                    String description = _Bundle.getString("description");
                                    String md5 = _Bundle.getString("md5");
                                    String inquire_times = _Bundle.getString("inquire_times");
                                    String try_times = _Bundle.getString("try_times");
                                    String verify_times = _Bundle.getString("verify_times");
                                    String install_type = _Bundle.getString("install_type");

                                    // Numeric fields arrive as strings and are parsed with
                                    // fallbacks, e.g. a missing net_type becomes NET_TYPE_WIFI and
                                    // a missing update_mode becomes silent mode.
                                    data.setSuccess(true)
                                            .setUrl(url)
                                            .setVer(version_code)
                                            .setVerName(version_name)
                                            .setNetType(LangUtils.parseInt(net_type, UpdateBundle.NET_TYPE_WIFI))
                                            .setUpdateMode(LangUtils.parseInt(update_mode, Constants.UPDATE_MODE_SILENT))
                                            .setTargetVerSize(LangUtils.parseFloat(size, 0.0f))
                                            .setDescription(description)
                                            .setMd5(LangUtils.trimString(md5))
                                            .setMaxInquireTimes(LangUtils.parseInt(inquire_times, Constants.MAX_INQUIRE_TIMES))
                                            .setMaxTryTimes(LangUtils.parseInt(try_times, Constants.MAX_TRY_TIMES))
                                            .setMaxVerifyTimes(LangUtils.parseInt(verify_times, Constants.MAX_VERIFY_TIMES))
                                            .setInstallType(LangUtils.parseInt(install_type, UpdateBundle.INSTALL_TYPE_DEFAULT));
                                }
                            }
                        }
                    }
                }
                LOGD("ConfigManager onReceiveConfig data=%s", data);
                // Called even when the reply is null or unsuccessful, with the success flag left
                // unset, so onReceiveConfig always reports a result.
                onReceiveConfig(data);
                if (mConfigManager != null) {
                    mConfigManager.unregister(this);
                }
            }
        });
    }

    /**
     * Adds device and app details as filters; an exception stops the remaining puts, but entries
     * already added stay in the Bundle.
     */
    private void presetFilter(Bundle params) {
        try {
            putBundleString(params, "android_ver", String.valueOf(Build.VERSION.SDK_INT));
            putBundleString(params, "sdk_ver", String.valueOf(10));
            putBundleString(params, "app_ver", String.valueOf(AndroidUtils.getVersionCode(mContext)));
            putBundleString(params, "width", String.valueOf(Resources.getSystem().getDisplayMetrics().widthPixels));
            putBundleString(params, "height", String.valueOf(Resources.getSystem().getDisplayMetrics().heightPixels));
            putBundleString(params, "dpi", String.valueOf(Resources.getSystem().getDisplayMetrics().densityDpi));
            putBundleString(params, "ts", String.valueOf(System.currentTimeMillis() / 1000));
            putBundleString(params, "model", Build.MODEL);
            putBundleString(params, "m2", DeviceUtils4.getHashedDeviceId(mContext));
            putBundleString(params, "package", AndroidUtils.getPackageName(mContext));
            putBundleString(params, "lan", Locale.getDefault().getLanguage());
            putBundleString(params, "network", NetworkUtils.getNetworkType(mContext));
            putBundleString(params, "brand", Build.BRAND);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bundle accepts null, but null is replaced with an empty string so every filter value is a
     * string.
     */
    private void putBundleString(Bundle params, String name, String value) {
        params.putString(name, value == null ? "" : value);
    }

    /**
     * Turns the parsed reply into the result for the next step; the finally block makes
     * notifyResult run on every path, including the early returns and exceptions.
     */
    private void onReceiveConfig(UpdateBundle data) {
        // Works on a copy so the parsed reply stays unchanged while the result is adjusted.
        UpdateBundle newData = new UpdateBundle(data);
        try {
            if (!data.isSuccess()) {
                newData.setSuccess(false).setMsg("no update config");
                // An error of 1004 is reported as "already the latest version" instead of a plain
                // error.
                if (data.getStatus() == 1004) {
                    newData.setStatus(STATUS_LATEST_VER);
                    return;
                }
                newData.setStatus(STATUS_ERROR);
                return;
            }

            String url = data.getUrl();
            int version_code = data.getVer();
            String trimUrl = LangUtils.trimString(url);
            // A blank URL after trimming or a version code of 0 means the reply carries nothing
            // usable.
            if (!TextUtils.isEmpty(trimUrl) && version_code != 0) {
                int target_version = AndroidUtils.getVersionCode(mContext);
                newData.setUrl(trimUrl)
                        .setVer(version_code);
                // Only a strictly higher config version starts an update, e.g. 120 against 118
                // sets STATUS_UPDATING; an equal version reports the latest version and a lower
                // one reports an error.
                if (version_code > target_version) {
                    newData.setSuccess(true).setMsg("success").setStatus(STATUS_UPDATING);
                } else if (version_code == target_version) {
                    newData.setSuccess(false).setMsg(StringUtils.format("no need update %d & %d", version_code, target_version))
                            .setStatus(STATUS_LATEST_VER);
                } else {
                    newData.setSuccess(false).setMsg(StringUtils.format("invalid version %d & %d", version_code, target_version))
                            .setStatus(STATUS_ERROR);
                }
            } else {
                // Here the status is kept as copied from the parsed reply, only the flag and
                // message change.
                newData.setSuccess(false).setMsg("no url or versionCode");
            }

        } catch (Exception e) {
            LOGE("parse config failed :error=", e);
            e.printStackTrace();
        } finally {
            notifyResult(newData);
        }
    }

    @Override
    public void notifyResult(UpdateBundle params) {
        LOGD("notify result=%s", params);
        super.notifyResult(params);
    }

    @Override
    protected void onFinish(UpdateBundle params) {
        LOGD("onFinish");
        if (mCount <= 0) {
            release();
            notifyFinish(null);
        }
    }

    /**
     * Undoes onStart: unregisters the receiver, cancels the alarm through the stored PendingIntent
     * and releases the ConfigManager2 instance.
     */
    private void release() {
        LOGD("release");
        AndroidUtils.tryUnregisterReceiver(mContext, mReceiver);
        try {
            if (mAlarmManager != null) {
                mAlarmManager.cancel(mCheckTask);
            }

            ConfigManager2.release();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a check for each alarm or action broadcast, on mHandler when set so the check runs on
     * that handler's thread.
     */
    class CheckUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("ConfigChecker", "CheckUpdateReceiver onReceive");
            if (intent == null) {
                return;
            }

            Log.v("ConfigChecker", "schedule update check. mHandler = " + mHandler);
            try {
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateCheck();
                        }
                    });
                } else {
                    updateCheck();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        return "ConfigChecker";
    }

    private void LOGE(String format, Object... args) {
        Logger.e("ConfigChecker", format, args);
    }

    private void LOGD(String format, Object... args) {
        Logger.d("ConfigChecker", format, args);
    }
}
