/*
 * Fetches config for every API name from a remote config center and stores the replies in per-API
 * preferences under the remote prefix. requestConfig can skip the fetch while the stored
 * update_time is less than four hours old; otherwise it posts a ReloadTask. The ReloadTask starts
 * a RequestTask unless a load is already running, and arms a ten-minute timeout that clears the
 * loading flag. RequestTask sends one RequestInfo per API through ConfigManager4, each with its
 * own RequestCallback. Once every callback has reported, onConfigChanged applies the replies,
 * stamps update_time and notifies the listener.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalrira.news.config.Config;
import com.dalrira.news.configcenter.RequestInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

class RemoteConfig extends PrefsConfig {

    private NewsLogger logger;
    private String channel;
    private NewsConfig settings;
    /**
     * Set when a round starts and cleared by cancelTimeout or by the timeout task; while it is
     * true, startRequest returns without sending anything.
     */
    private boolean loading = false;
    private TaskExecutor.Task reloadTask;
    private TaskExecutor.Task timeoutTask;

    RemoteConfig(NewsConfig config) {
        super(config.getAppContext(), "com.dalrira.news.prefer.config_remote_");
        channel = config.getChannel();
        settings = config;
        logger = NewsLogger.create("RemoteConfig", false);
        // Registers this instance as a holder of the ConfigManager4 resource; scheduleRefresh
        // releases that hold.
        SharedResources.holdResource(ConfigManager4.class, this);
    }

    /**
     * Releases this instance's hold on the ConfigManager4 resource on a new thread, passing a
     * Runnable that calls ConfigManager4.destroy.
     */
    void scheduleRefresh() {
        ThreadUtils.startThread(new Runnable() {
            @Override
            public void run() {
                SharedResources.releaseResource(ConfigManager4.class, RemoteConfig.this, new Runnable() {
                    @Override
                    public void run() {
                        ConfigManager4.destroy();
                    }
                });
            }
        });
    }

    void requestConfig(boolean checkExpired) {
        logger.info("requestConfig start. checkExpired: " + checkExpired);
        if(checkExpired) {
            // update_time defaults to 0 when absent. The window is 4 * 60 * 60000 = 14,400,000 ms:
            // an elapsed time of 3 hours (10,800,000 ms) returns early, while 5 hours goes on to
            // fetch. Math.abs lets a negative elapsed value count by its size.
            long b = getValueOrDefault(Config.ConfigType.PARAMETERS, "update_time", long.class, 0L);
            long elapsed = TimeUtils.elapsedSince(b);
            if (Math.abs(elapsed) < 4 * 60 * 60000) {
                logger.info("config not expired,will not update");
                return;
            }
        }
        // A reload that is still queued is cancelled so only the newest one stays pending;
        // ReloadTask clears the field under the same lock when it runs.
        synchronized(this) {
            if(reloadTask != null) {
                TaskExecutor.cancel(reloadTask);
            }
            reloadTask = new ReloadTask();
            TaskExecutor.post(reloadTask);
        }
    }

    /**
     * Called by onConfigChanged when a round ends; it clears loading and cancels the pending
     * timeout.
     */
    private void cancelTimeout() {
        loading = false;
        TaskExecutor.cancel(timeoutTask);
    }

    private void startRequest(Context context) {
        logger.info("RequestTask start. loading: " + loading);
        if(loading) {
            return;
        }
        loading = true;
        // If no round finishes within ten minutes, this task clears loading so that a later
        // request can start. It does not cancel requests already sent.
        timeoutTask = new TaskExecutor.BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                logger.warning("request config delay.");
                loading = false;
                return null;
            }
        };
        //10分钟
        TaskExecutor.postDelayed(timeoutTask, 10 * 60 * 1000);
        RequestTask task = new RequestTask();
        task.submitRequests(this, context);
    }

    class ReloadTask extends TaskExecutor.BackgroundTask {

        private ReloadTask() {
        }

        @Override
        public Object doInBackground() throws Exception {
            startRequest(context);
            synchronized(RemoteConfig.this) {
                reloadTask = null;
            }
            return null;
        }

    }

    /**
     * One round of requests. owner is weak, so onConfigChanged stops if the RemoteConfig has been
     * collected. pending is guarded by its own monitor because it is filled on one thread and
     * checked from callbacks.
     */
    static class RequestTask {

        private final List<RequestCallback> pending = new ArrayList<RequestCallback>();
        WeakReference<RemoteConfig> owner;

        private RequestTask() {
        }

        private void submitRequests(final RemoteConfig remote, final Context context) {
            owner = new WeakReference<RemoteConfig>(remote);
            final List<RequestCallback> callbacks = new ArrayList<RequestCallback>();
            final List<RequestInfo> infos = new ArrayList<RequestInfo>();

            for(final String apiName: Config.ConfigType.apis()) {
                // The page size from NewsConfig is used as the area, with 0 turned into 1. With
                // area 1 every API gets the Abroad_v3 suffix, so channels becomes
                // channelsAbroad_v3. Otherwise only channels changes, to channels_v5, and the
                // other APIs keep their names.
                int area = remote.settings.getPageSize();

                if (area == 0)
                    area = 1;

                String requestApi;
                if (area == 1)
                    requestApi = apiName + "Abroad_v3";
                else if (TextUtils.equals(apiName, "channels"))
                    requestApi = apiName + "_v5";
                else
                    requestApi = apiName;


                RequestInfo info = new RequestInfo();
                info.setAppName("NewsSDKAbroad");
                info.setVersion("3.0.0");
                info.setSyncAllData(true);

                Bundle bundle = new Bundle();
                String packageName = remote.settings.getAppPackage();
                // An empty configured package falls back to the host app's package name.
                if(TextUtils.isEmpty(packageName)) {
                    packageName = context.getPackageName();
                }
                fillCommonParams(context, bundle);
                // putParam stores every value as a string, and null becomes an empty string.
                putParam(bundle, "channel", remote.channel);
                putParam(bundle, "area", area);
                putParam(bundle, "package", packageName);
                putParam(bundle, "mid", remote.settings.getNewsMid());
                remote.logger.info("RequestInfo filter=%s", NewsLogger.bundleToString(bundle));

                info.setApiFilters(requestApi, bundle);
                // requestApi becomes the callback's paramKey, the key under which onConfigChanged
                // looks for this API's data in the reply.
                RequestCallback callback = new RequestCallback(this, context, apiName, requestApi);
                callbacks.add(callback);
                infos.add(info);
            }

            ThreadUtils.startThread(new Runnable() {
                @Override
                public void run() {
                    // The callbacks are published to pending before any fetch is issued, so
                    // finishIfDone sees the whole round even if a reply arrives at once.
                    synchronized(pending) {
                        pending.clear();
                        pending.addAll(callbacks);
                    }
                    ConfigManager4 manager = ConfigManager4.getInstance(context);
                    manager.setSyncEnabled(NewsLogger.DEBUG);

                    // infos and callbacks were filled in step, so the i-th callback receives the
                    // reply to the i-th request.
                    int size = infos.size();
                    for(int i = 0; i < size; i++) {
                        RequestInfo info = infos.get(i);
                        ResultCallback2 callback = callbacks.get(i);
                        manager.fetchConfig(info, callback);
                    }
                }
            });
        }

        private void fillCommonParams(Context context, Bundle params) {
            // An exception from any lookup is printed, and the parameters added before it stay in
            // the bundle.
            try {
                putParam(params, "android_ver", String.valueOf(Build.VERSION.SDK_INT));
                putParam(params, "sdk_ver", String.valueOf(100));
                putParam(params, "app_ver", String.valueOf(AppInfo2.getAppVersion(context)));
                putParam(params, "width", String.valueOf(Resources.getSystem().getDisplayMetrics().widthPixels));
                putParam(params, "height", String.valueOf(Resources.getSystem().getDisplayMetrics().heightPixels));
                putParam(params, "dpi", String.valueOf(Resources.getSystem().getDisplayMetrics().densityDpi));
                putParam(params, "ts", String.valueOf(System.currentTimeMillis() / 1000L));
                putParam(params, "model", Build.MODEL);
                putParam(params, "m2", DeviceUtils4.getHashedDeviceId(context));
                putParam(params, "lan", Locale.getDefault().getLanguage());
                putParam(params, "network", com.dalrira.cardmanagerutil.NetworkUtils.getNetworkType(context));
                putParam(params, "brand", Build.BRAND);
            } catch(Exception e1) {
                e1.printStackTrace();
            }
        }

        private void putParam(Bundle params, String k, Object v) {
            params.putString(k, v == null ? "" : String.valueOf(v));
        }

        /**
         * Runs after every callback has reported. Callbacks with no result are skipped. For the
         * others, the first Bundle in the data array under paramKey replaces that API's stored
         * values. finished becomes true if anything was applied or cleared, and only then are
         * update_time stamped and the listener notified. The timeout is cancelled in every case
         * that reaches that point.
         */
        private void onConfigChanged() {
            RemoteConfig remote = owner.get();
            if(remote == null) {
                return;
            }
            List<RequestCallback> callbacks = new ArrayList<RequestCallback>();
            synchronized(pending) {
                callbacks.addAll(pending);
            }
            boolean finished = false;

            Iterator<RequestCallback> it = callbacks.iterator();
            while(it.hasNext()) {
                RequestCallback callback = it.next();
                Bundle bundle = callback.result;
                if(bundle == null) {
                    continue;
                }
                boolean success = bundle.getBoolean("result");
                int error = bundle.getInt("error");
                remote.logger.info("onConfigChanged result= %s, error= %d, bundle =%s", success, error, NewsLogger.bundleToString(bundle));
                Bundle bundle1 = (Bundle) bundle.get(callback.paramKey);
                if(bundle1 != null) {
                    Bundle[] list = (Bundle[]) bundle1.get("data");
                    if(list != null && list.length > 0) {
                        Bundle bundle2 = list[0];
                        if(bundle2 != null) {
                            remote.applyBundle(callback.apiName, bundle2);
                            finished = true;
                        }
                    }
                }

                if(success) {
                    continue;
                }
                // A failed reply with error 1004 clears that API's stored values; any other error
                // leaves them unchanged.
                if(error == 1004) {
                    remote.applyBundle(callback.apiName, null);
                    finished = true;
                }

            }

            remote.cancelTimeout();
            if(finished) {
                long now = System.currentTimeMillis();
                remote.logger.info("onConfigChanged finished. currentTime: " + now);

                // Stamping update_time here is what lets requestConfig skip fetches for the next
                // four hours.
                remote.putValue(Config.ConfigType.PARAMETERS, "update_time", now);

                remote.notifyListener();
            }
        }

        private void finishIfDone() {
            // The round counts as finished only when no pending callback is still undone; an empty
            // pending list also counts as finished.
            boolean finished = true;
            synchronized(pending) {
                Iterator<RequestCallback> it = pending.iterator();
                while(it.hasNext()) {
                    RequestCallback callback = it.next();
                    if(!callback.done) {
                        finished = false;
                        break;
                    }
                }
            }

            if(finished) {
                // onConfigChanged is posted as a background task instead of running on the thread
                // that delivered the reply.
                TaskExecutor.post(new TaskExecutor.BackgroundTask() {
                    @Override
                    public Object doInBackground() throws Exception {
                        RequestTask.this.onConfigChanged();
                        return null;
                    }
                });
            }
        }

    }

    static class RequestCallback extends ResultCallback2 {

        private RequestTask task;
        private Context context;
        private String apiName;
        private String paramKey;
        /**
         * Set by onResult. finishIfDone waits for done on every callback, and onConfigChanged
         * reads result.
         */
        private boolean done = false;
        private Bundle result;

        RequestCallback(RequestTask requestTask, Context appContext, String api, String key) {
            task = requestTask;
            context = appContext;
            apiName = api;
            paramKey = key;
        }

        @Override
        public void onResult(Bundle bundle) {
            // The callback marks itself done and unregisters from ConfigManager4 before checking
            // whether the whole round has finished.
            done = true;
            result = bundle;
            ConfigManager4.getInstance(context).unregisterRequest(this);
            task.finishIfDone();
        }

    }

}
