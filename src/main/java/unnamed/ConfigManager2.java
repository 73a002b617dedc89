package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.dalrira.news.configcenter.RequestInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配置更新管理器
 */
public class ConfigManager2 {
    private final String configUrlTemplate = String.format("{'resourceUrl':'api/list/'}");

    private Context appContext;
    private static ConfigManager2 instance;

    private Handler mainHandler;
    private final List<Registration> registrations = new ArrayList<>();
    private ExecutorService executor = null;

    private ApiClient2 apiClient = null;

    private ConfigManager2(Context ctx) {
        this.appContext = ctx.getApplicationContext();
        this.mainHandler = new Handler();
        try {
            apiClient = new ApiClient2(configUrlTemplate);
            executor = Executors.newCachedThreadPool();
        } catch (Exception e) {
            Log.d("CP_BugReportClient", "appConfig init error:" + e.toString());
        }
    }

    public static synchronized ConfigManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager2(context);
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            try {
                instance.clearRegistrations();
                if (null != instance.executor) {
                    instance.executor.shutdown();
                }
                instance = null;
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void clearRegistrations() {
        synchronized (this.registrations) {
            this.registrations.clear();
        }
    }
    public void setEnabled(boolean enable) {
        apiClient.setDebugMode(enable);
    }
    public void setBaseUrl(String baseUrl){
        apiClient.setAppKey(baseUrl);
    }
    /*
     * 注册以接收更新信息。
     * 同一回调再次注册时，只更新其请求信息。
     */
    public void register(RequestInfo request, ConfigChangeListener listener) {
        if (request == null || listener == null) {
            Log.e("ConfigManager", "Parameters must not be null.");
            return;
        }
        registerOrUpdate(request, listener);
    }

    private void registerOrUpdate(RequestInfo request, ConfigChangeListener listener) {
        synchronized (this.registrations) {
            Registration me = this.findByListener(listener);
            if (me == null) {
                me = new Registration();
                me.request = request;
                me.listener = listener;
                this.registrations.add(me);
            } else {
                me.request = request;
            }
        }
        this.fetchConfig(request);
    }

    // 调用方需持有registrations的锁
    private Registration findByListener(ConfigChangeListener l) {
        for (Registration r : registrations) {
            if (r.listener == l) {
                return r;
            }
        }
        return null;
    }

    private Registration findByRequest(RequestInfo request) {
        synchronized (this.registrations) {
            for (Registration r : this.registrations) {
                if (r.request == request) {
                    return r;
                }
            }
            return null;
        }
    }

    public void unregister(ConfigChangeListener listener) {
        synchronized (this.registrations) {
            for (Registration r : this.registrations) {
                if (r.listener == listener) {
                    this.registrations.remove(r);
                    return;
                }
            }
        }
    }

    public void requestSync(RequestInfo request) {
        if (request == null) {
            Log.e("ConfigManager", "Parameters must not be null.");
            return;
        }
        updateFilters(request);
    }

    private void updateFilters(RequestInfo request) {
        synchronized (this.registrations) {
            // 全部同步时，采用request中的数据
            if (request.needSyncAllData() == true) {
                fetchConfig(request);
            } else {
            /*
              以此次请求的过滤为主，如果已注册的过滤含有此过滤条件，就更新过滤值。
              即采用此次请求的过滤条件。
             */
                Bundle tmp = request.getApiFilters();
                // 遍历已注册的每一项请求，来更新其中的过滤数据。
                for (Registration reg : registrations) {

                    if (reg.request.getAppName().equals(request.getAppName())
                            && reg.request.getVersion().equals(request.getVersion())) {
                        // 在当前已注册的每条数据中，更新过滤条件。
                        Set<String> keys = reg.request.getApiFilters().keySet();
                        for (String key : keys) {
                            if (tmp.containsKey(key)) {
                                reg.request.setApiFilters(key, request.getApiFilters().getBundle(key));
                            }
                        }
                    }
                }
            }
        }
    }

    private void fetchConfig(final RequestInfo request) {
        final Bundle result = new Bundle();
        final HashMap<String, Long> syncTimes = new HashMap<>();
        final ExecutorService service = Executors.newSingleThreadExecutor();
        final FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                try {
                    if (null != apiClient) {
                        Bundle filters = request.getApiFilters();
                        for (String key : filters.keySet()) {
                            HashMap<String, String> conditions = new HashMap<>();
                            String mcc = BundleUtils.getMcc(appContext);
                            if (null != mcc) {
                                conditions.put("_mcc", mcc);
                            }

                            Bundle data = filters.getBundle(key);
                            if (null != data) {
                                for (String k : data.keySet()) {
                                    conditions.put(k, data.getString(k));
                                }
                            }
                            SharedPreferences preferences = appContext.getSharedPreferences("ConfigCenter", Context.MODE_PRIVATE);
                            long timestamp = 0;
                            if(!request.needSyncAllData()){
                                timestamp = preferences.getLong(key + ".LastSyncTime", 0);
                            }
                            JSONObject response = apiClient.fetch(request.getAppName(), request.getVersion(), key,
                                    String.valueOf(timestamp), conditions);
                            if (null != response) {
                                try {
                                    result.putBoolean("result", response.optBoolean("result"));
                                    result.putInt("error", response.optInt("error"));
                                    if (response.getBoolean("result")) {
                                        JSONObject dataObj = response.getJSONObject("list");
                                        JSONArray attr = dataObj.getJSONArray("attribute");
                                        JSONArray list = dataObj.getJSONArray("data");
                                        long time = dataObj.getLong("time");
                                        JSONArray dataArray = new JSONArray();
                                        for (int i = 0; i < list.length(); i++) {
                                            JSONArray t = list.optJSONArray(i);
                                            if (t != null) {
                                                JSONObject tmp = new JSONObject();
                                                for (int j = 0; j < attr.length(); j++) {
                                                    tmp.putOpt(attr.optString(j), t.opt(j));
                                                }
                                                dataArray.put(tmp);
                                            }
                                        }
                                        Bundle data1 = new Bundle();
                                        BundleUtils.putJsonArray(data1, "data", dataArray);
                                        result.putBundle(key, data1);
                                        syncTimes.put(key, time);
                                    } else {
                                        Log.e("ConfigManager", response.toString());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("ConfigManager", "getAppConfSync:" + e.toString());
                }
                return true;
            }
        });
        service.execute(task);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Boolean replay = task.get(30L, TimeUnit.SECONDS);
                    if (null != replay && replay) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Registration reg = findByRequest(request);
                                if (reg != null && reg.listener != null) {
                                    reg.listener.onConfigChanged(result);
                                    SharedPreferences.Editor editor = appContext.getSharedPreferences("ConfigCenter", Context.MODE_PRIVATE).edit();
                                    for (String key : syncTimes.keySet()) {
                                        editor.putLong(key + ".LastSyncTime", syncTimes.get(key));
                                    }
                                    editor.apply();
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    task.cancel(true);
                } catch (ExecutionException | TimeoutException e1) {
                    task.cancel(true);
                    e1.printStackTrace();
                } finally {
                    service.shutdown();
                }
            }
        });
    }

    static class Registration {
        private RequestInfo request;
        private ConfigChangeListener listener;

        private Registration() {}
    }

}
