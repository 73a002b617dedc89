/*
 * Runs config fetches in the background and delivers the results to registered callbacks on the
 * main thread. fetchConfig registers a request and callback pair, then starts syncConfig.
 * syncConfig fetches every API named in the request through ApiClient2 and reshapes each
 * column-style response into a Bundle. After the callback runs, it saves a sync time per API in
 * the ConfigCenter preferences, so later calls can ask only for changes since that time. Two
 * monitors guard the shared state: the pending list guards registrations, and lock guards the
 * executor, which destroy shuts down.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalrira.news.configcenter.RequestInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigManager4 {

    private Context context;
    private static ConfigManager4 instance;
    private Handler mainHandler;
    /**
     * Registered callbacks, one entry per listener; every access synchronizes on this list.
     */
    private final List<PendingRequest> pendingRequests = new ArrayList<>();
    /**
     * Shared pool for the waiter tasks. It is null after destroy or when construction failed, and
     * then syncConfig does nothing.
     */
    private ExecutorService executor = null;

    /**
     * Formats to {'resourceUrl':'api/list/'} and is passed to the ApiClient2 constructor.
     */
    private final String requestTemplate = String.format("{'resourceUrl':'%s'}", "api/list/");
    private ApiClient2 client = null;

    /**
     * Guards executor so that destroy cannot run between a check and a submit in syncConfig.
     */
    private final Object lock = new Object();

    private ConfigManager4(Context context) {

        // Only the application context is kept, so the long-lived singleton holds no Activity.
        this.context = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());

        // client is created first, so if its constructor throws, executor is also left null and
        // every later sync returns early.
        try {
            client = new ApiClient2(requestTemplate);
            executor = Executors.newCachedThreadPool();
        } catch (Exception e) {
            Log.d("CP_BugReportClient", "appConfig init error:" + e.toString());
        }
    }

    /**
     * Synchronized, so concurrent first calls build a single instance; the context passed on later
     * calls is ignored.
     */
    public static synchronized ConfigManager4 getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager4(context);
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {

            try {
                // Pending callbacks are dropped first, so a sync still in flight finds no request
                // and delivers nothing.
                instance.clearPending();
                synchronized (instance.lock) {
                    if (instance.executor != null) {
                        // shutdown lets already queued waiter tasks finish. Setting the field to
                        // null makes later syncConfig calls return at once.
                        instance.executor.shutdown();
                        instance.executor = null;
                    }
                }

                instance = null;
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void clearPending() {
        synchronized (pendingRequests) {
            pendingRequests.clear();
        }
    }

    public void setSyncEnabled(boolean syncEnabled) {
        client.setDebugMode(syncEnabled);
    }

    public void fetchConfig(final RequestInfo info, final ResultCallback2 listener) {

        // Null arguments are only logged; no callback is ever made for them.
        if (info == null || listener == null) {
            Log.e("ConfigManager", "Parameters must not be null.");
            return;
        }
        registerRequest(info, listener);
    }

    private void registerRequest(RequestInfo requestInfo, ResultCallback2 listener) {
        synchronized (pendingRequests) {

            // Keeps one entry per listener. Reusing a listener replaces its request info, so the
            // result of an earlier sync for the old info no longer matches and is dropped.
            PendingRequest pendingRequest = findRequestByListener(listener);
            if (pendingRequest == null) {
                pendingRequest = new PendingRequest();
                pendingRequest.requestInfo = requestInfo;
                pendingRequest.listener = listener;
                pendingRequests.add(pendingRequest);
            } else {
                pendingRequest.requestInfo = requestInfo;
            }
            // Called while the list monitor is held, but syncConfig only submits work, so the lock
            // is held only briefly.
            syncConfig(requestInfo);
        }
    }

    /**
     * Both finders compare by reference and expect the caller to hold the pendingRequests monitor.
     */
    private PendingRequest findRequestByListener(ResultCallback2 listener) {
        for (PendingRequest request : pendingRequests) {
            if (request.listener == listener) {
                return request;
            }
        }
        return null;
    }

    private PendingRequest findRequestByInfo(RequestInfo info) {
        for (PendingRequest request : pendingRequests) {
            if (request.requestInfo == info) {
                return request;
            }
        }
        return null;
    }

    public void unregisterRequest(ResultCallback2 listener) {
        synchronized (pendingRequests) {
            // The break right after remove ends the loop before the changed list is iterated
            // again, which would throw ConcurrentModificationException.
            for (PendingRequest request : pendingRequests) {
                if (request.listener == listener) {
                    pendingRequests.remove(request);
                    break;
                }
            }
        }

    }

    private void syncConfig(final RequestInfo info) {
        synchronized (lock) {
            if (executor == null)
                return;
        }

        // The fetch thread fills result and syncTimes. The main thread reads them only after
        // task.get has returned, which orders the writes before the reads.
        final Bundle result = new Bundle();
        final HashMap<String, Long> syncTimes = new HashMap<>();
        // Each call gets its own single-thread executor for the fetch, and the waiter below shuts
        // it down when done.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                try {
                    if (client != null) {
                        Bundle apiFilters = info.getApiFilters();
                        // Each key of the filter Bundle names one API, and the APIs are fetched
                        // one after another.
                        for (String api : apiFilters.keySet()) {

                            HashMap<String, String> filters = new HashMap<>();
                            String mcc = BundleUtils2.getMcc(context);
                            if (mcc != null) {
                                // The SIM prefix is sent as _mcc when it is available. A per-API
                                // filter with the same key replaces it, because those filters are
                                // put afterwards.
                                filters.put("_mcc", mcc);
                            }

                            Bundle apiFilter = apiFilters.getBundle(api);
                            if (apiFilter != null) {
                                for (String key : apiFilter.keySet()) {
                                    // Values are read with getString, so filter entries that are
                                    // not strings become null.
                                    filters.put(key, apiFilter.getString(key));
                                }
                            }

                            SharedPreferences preferences = context
                                    .getSharedPreferences("ConfigCenter",
                                            Context.MODE_PRIVATE);

                            long lastSyncTime = 0;
                            // With needSyncAllData the time stays 0, which asks for the full data
                            // set. Otherwise the saved time for this API is sent as a decimal
                            // string.
                            if (!info.needSyncAllData()) {
                                lastSyncTime = preferences.getLong(api + ".LastSyncTime",
                                        0);
                            }

                            JSONObject ret = client.fetch(
                                    info.getAppName(), info.getVersion(), api,
                                    lastSyncTime + "", filters);
                            if (ret != null) {
                                try {
                                    // result and error sit at the top level of the shared Bundle.
                                    // Each API overwrites them, so the values from the last API
                                    // fetched remain.
                                    result.putBoolean("result", ret.optBoolean("result"));
                                    result.putInt("error", ret.optInt("error"));

                                    // getBoolean throws when the key is absent, and the inner
                                    // catch logs that. A false result skips the API without
                                    // storing data or a sync time.
                                    if (!ret.getBoolean("result")) {
                                        Log.e("ConfigManager", ret.toString());
                                        continue;
                                    }

                                    JSONObject listObject = ret.getJSONObject("list");
                                    JSONArray attributes = listObject.getJSONArray("attribute");
                                    JSONArray data = listObject.getJSONArray("data");

                                    long syncTime = listObject.getLong("time");

                                    // 将按列存放的数据行转换为以属性名为键的对象
                                    JSONArray jsonArray = new JSONArray();
                                    // Row i, column j is paired with attributes[j]. For example,
                                    // attributes ["id","name"] and data [[7,"a"]] give
                                    // [{"id":7,"name":"a"}]. Rows that are not arrays are skipped.
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONArray jsonArray1 = data.optJSONArray(i);
                                        if (jsonArray1 != null) {
                                            JSONObject jsonObject = new JSONObject();
                                            for (int j = 0; j < attributes
                                                    .length(); j++) {
                                                String key = attributes.optString(j);
                                                Object value = jsonArray1.opt(j);

                                                // putOpt ignores a null value, so a missing cell in
                                                // a short row leaves that key out of the object.
                                                jsonObject.putOpt(key, value);
                                            }

                                            jsonArray.put(jsonObject);
                                        }
                                    }

                                    Bundle bundle = new Bundle();
                                    // The objects are stored as a Bundle[] under data; an empty
                                    // data set still writes an empty array.
                                    BundleUtils2.putJsonArray(bundle, "data", jsonArray);

                                    result.putBundle(api, bundle);
                                    // Sync times are set aside here and saved only after the
                                    // result has been delivered.
                                    syncTimes.put(api, syncTime);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // call returns true on every path. A fetch that failed completely
                        // therefore still leads to a callback with whatever result holds.
                        return true;
                    }
                } catch (Exception e) {
                    Log.d("ConfigManager", "getAppConfSync:" + e.toString());
                }

                return true;
            }
        });

        executorService.execute(task);

        // Checked again under lock because destroy may have run since the first check. In that
        // case the fetch executor is only shut down and no waiter is queued, so nothing is
        // delivered.
        synchronized (lock) {
            if (executor == null) {
                executorService.shutdown();
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits at most 30 seconds for the fetch. On timeout the fetch is
                        // cancelled with interruption and no callback follows.
                        Boolean aBoolean = task.get(30, TimeUnit.SECONDS);
                        if (aBoolean != null && aBoolean) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    PendingRequest request;
                                    synchronized (pendingRequests) {
                                        // The request is looked up again by identity on the main
                                        // thread. A callback that was unregistered, or registered
                                        // again with other info, in the meantime gets nothing.
                                        request = findRequestByInfo(info);
                                    }
                                    if (request != null && request.listener != null) {
                                        request.listener.onResult(result);
                                        SharedPreferences.Editor editor = context
                                                .getSharedPreferences("ConfigCenter",
                                                        Context.MODE_PRIVATE).edit();
                                        // Sync times are saved only after a matched delivery. An
                                        // undelivered result is therefore fetched again from the
                                        // old time on the next call.
                                        for (String api : syncTimes.keySet()) {
                                            editor.putLong(api + ".LastSyncTime",
                                                    syncTimes.get(api));
                                        }
                                        editor.apply();
                                    }
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        task.cancel(true);
                    } catch (TimeoutException | ExecutionException e) {
                        task.cancel(true);
                        e.printStackTrace();
                    } finally {
                        // Shuts down the per-call executor whatever the outcome.
                        executorService.shutdown();
                    }
                }
            });
        }


    }

    /**
     * Pairs one callback with its latest request info; the finders compare both fields by
     * reference.
     */
    static class PendingRequest {
        private RequestInfo requestInfo;
        private ResultCallback2 listener;

        private PendingRequest() {}
    }
}
