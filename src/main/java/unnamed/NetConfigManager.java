/*
 * A process-wide singleton links a config-center subscription to an ActionCallback. A non-null
 * callback registers a request for the HostConfig feature, filtered by channel; a null callback
 * unregisters it and discards the singleton. ConfigChangeListener scans the returned entries and
 * calls onAllowed for each allowConsumeNet entry whose value parses to 1. setCallback and the
 * listener lock on the same instance when they touch the callback.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dalrira.news.configcenter.RequestInfo;
import com.dalrira.proxysdk.custom.ConfigManager;
import com.dalrira.proxysdk.custom.ConfigStateListener;

/**
 * Description : 接入服务端动态配置，根据allowConsumeNet配置通知回调
 */
public class NetConfigManager {

    private Context context;
    private ActionCallback callback;

    private ConfigStateListener stateListener;
    private static NetConfigManager instance;

    private NetConfigManager(Context context) {
        this.context = context;
    }

    /**
     * Holds the class lock while creating the instance; only the first caller's context is kept
     * until a null callback clears the instance.
     */
    public static NetConfigManager getInstance(Context context) {
        synchronized (NetConfigManager.class) {
            if (instance == null) {
                instance = new NetConfigManager(context);
            }
        }
        return instance;
    }

    public synchronized void setCallback(ActionCallback callback) {

        this.callback = callback;

        if (this.callback == null) {
            // 取消注册
            ConfigManager.getInstance(context).unregister(stateListener);
            // With the instance cleared, the next getInstance builds a fresh manager that holds
            // the caller's context.
            instance = null;
        } else {
            // 注册配置管理
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.setAppName("YOUR_CONFIG_APP_NAME"); // 注册一个App_name, 它需要在服务器中存在
            requestInfo.setVersion("1.0.0_abroad"); //注册版本
            requestInfo.setSyncAllData(true); // 返回服务器所有配置
            Bundle bundle = new Bundle();
            bundle.putString("channel", SystemUtils.getChannelName(context));
            requestInfo.setApiFilters("HostConfig", bundle); // 监听features中的HostConfig变化

            // The same listener object is reused across repeated setCallback calls, so register
            // and unregister always get the same listener.
            if (stateListener == null) {
                stateListener = new ConfigChangeListener();
            }
            ConfigManager.getInstance(context).register(requestInfo, stateListener);
        }

    }

    // 监听动态配置变化，allowConsumeNet为1时通知回调
    class ConfigChangeListener extends ConfigStateListener {

        private ConfigChangeListener() {
        }

        @Override
        public void onConfigChanged(Bundle data) {
            if (data == null) {
                return;
            }
            // The expected shape is data["HostConfig"] as a Bundle holding a Parcelable array
            // "data" of Bundles with "feature" and "value" strings; a HostConfig value of another
            // type fails this cast.
            Bundle feature = (Bundle) data.get("HostConfig");
            if (feature != null) {
                Parcelable[] configs = feature.getParcelableArray("data");
                if (Logger3.isDebugEnabled()) {
                    Logger3.debug("NetRequest", "getConfig: configs: " + configs);
                }
                if (configs == null) {
                    return;
                }

                int N = configs.length;
                for (int i = 0; i < N; i++) {
                    Bundle dataGroup = (Bundle) configs[i];
                    String key = dataGroup.getString("feature", null);
                    String value = dataGroup.getString("value", null);
                    if (Logger3.isDebugEnabled()) {
                        Logger3.debug("NetRequest", "getConfig: feature: " + key + ", value: "
                                + value);
                    }
                    if (!TextUtils.isEmpty(key) && "allowConsumeNet".equals(key)) {
                        int pos = 0; // 解析失败时按0处理
                        try {
                            // Example: "1" notifies, and so does "01"; "true" or a null value
                            // throws here, stays 0 and notifies nothing.
                            pos = Integer.parseInt(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (pos == 1) { // 允许联网时通知回调
                            // Locks the same outer instance as setCallback, so the callback cannot
                            // change mid-notification. Each matching entry notifies on its own, so
                            // duplicate entries call onAllowed more than once.
                            synchronized (NetConfigManager.this) {
                                if (callback != null) {
                                    callback.onAllowed();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
