/*
 * Sends cloud API requests through ApiClient2 and passes the raw JSON reply text to a Callback2.
 * requestApi fetches one API from the list endpoint. requestApiCombo posts a body keyed by full
 * API paths to the combo endpoint. Both send the same device filter map from buildFilterMap, with
 * Bundle entries added last. ApiCallback checks the reply's "result" flag on an RxJava io thread
 * and reports either the reply text or null. Exceptions thrown while setting up or sending report
 * null on the calling thread.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalrira.cardmanagerutil.PackageUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectCloudManager {

    public void requestApi(Context context, String api, Bundle bundle, Callback2<String> callback) {
        try {
            ApiClient2 apiClient2 = new ApiClient2("{'resourceUrl':'api/list/'}");
            apiClient2.setDebugMode(true);
            apiClient2.setAppKey("CM-" + TAG);
            // The group and version here match the prefix buildApiPath adds for combo requests.
            // The fourth argument "0" is the same value the combo body sends as "time".
            apiClient2.fetchAsync("PersonalAssistScreen2", "1.0.0_abroad", api, "0", buildFilterMap(context, bundle), new ApiCallback(callback));
        } catch (Exception e) {
            // Any exception from building or starting the request becomes a null result, so the
            // parser still hears back.
            Logger3.error(TAG, "api: " + api + ", " + e.getMessage());
            callback.onResult(null);
        }
    }

    public void requestApiCombo(Context context, List<String> apiList, Bundle bundle, Callback2<String> callback) {
        try {
            ApiClient2 apiClient2 = new ApiClient2("{'resourceUrl':'api/combo/'}");
            apiClient2.setDebugMode(true);
            apiClient2.setAppKey("CM-" + TAG);
            JSONObject requestBody = buildComboBody(apiList, buildFilterMap(context, bundle));
            // An empty body means every entry in apiList was empty or failed to serialize, so no
            // request is sent and null is reported.
            if (requestBody.length() != 0) {
                apiClient2.post(requestBody, new ApiCallback(callback));
            } else {
                Logger3.debug(TAG, "requestBody is null apiList: " + apiList);
                callback.onResult(null);
            }
        } catch (Exception e) {
            Logger3.error(TAG, "apiList: " + apiList + ", " + e.getMessage());
            callback.onResult(null);
        }
    }

    /**
     * Returns the ConnectivityManager type constant of the active network, or -1 when there is no
     * connectivity service or no available network; the number is sent as "network_type".
     */
    private int getActiveNetworkType(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                return networkInfo.getType();
            }
        }
        return -1;
    }

    /**
     * Bundle values go through String.valueOf, so a null value becomes "null". Because they are
     * put after the built-ins, a bundle key such as "mode" overrides the default. "area" is "1"
     * for the domestic area and "2" otherwise.
     */
    private Map buildFilterMap(Context context, Bundle bundle) {
        Map<String, String> filterMap = new HashMap<>();
        filterMap.put("mode", "all");
        filterMap.put("channel", SystemUtils.getChannelName(context));
        filterMap.put("model", Build.MODEL);
        filterMap.put("area", SystemUtils.isDomesticArea(context) ? "1" : "2");
        filterMap.put("android_version", String.valueOf(Build.VERSION.SDK_INT));
        filterMap.put("app_version", String.valueOf(PackageUtils.getVersionCode(context)));
        filterMap.put("language", Locale.getDefault().getLanguage());
        filterMap.put("network_type", String.valueOf(getActiveNetworkType(context)));
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                filterMap.put(key, String.valueOf(bundle.get(key)));
            }
        }
        Logger3.debug(TAG, "filterMap: " + filterMap);
        return filterMap;
    }

    private String buildApiPath(String api) {
        return "PersonalAssistScreen2" + "/" + "1.0.0_abroad" + "/" + api;
    }

    /**
     * Example: apiList ["news", "", "weather"] gives two keys, buildApiPath("news") and
     * buildApiPath("weather"). Each maps to its own copy of the filter map plus "time":"0", so
     * filterMap itself is not changed. The empty entry is skipped, and duplicate names collapse to
     * one key.
     */
    private JSONObject buildComboBody(List<String> apiList, Map<String, String> filterMap) {
        JSONObject body = new JSONObject();
        for (String api : apiList) {
            if (!TextUtils.isEmpty(api)) {
                String apiPath = buildApiPath(api);
                try {
                    JSONObject paramW = new JSONObject(filterMap);
                    paramW.put("time", "0");
                    body.put(apiPath, paramW);
                } catch (JSONException e) {
                    Logger3.error(TAG, "api: " + apiPath + ", " + e.getMessage());
                }
            }
        }
        return body;
    }

    /**
     * Adapts the client's ResponseCallback2 to a Callback2<String>.
     */
    class ApiCallback implements ResponseCallback2 {

        private ApiCallback(Callback2<String> callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(JSONObject jsonObject) {
            if (jsonObject != null) {
                // subscribeOn(Schedulers.io()) runs the check and callback.onResult on a
                // background thread, not the thread that delivered the response.
                Observable.create(new ObservableOnSubscribe<Void>() {

                    @Override
                    public void subscribe(ObservableEmitter<Void> e) throws Exception {
                        try {
                            // getBoolean throws when "result" is missing or not a boolean, and the
                            // catch below then reports null. On success the whole reply object is
                            // passed as text, and ApiResultParser looks for "apis" or "list"
                            // inside it.
                            if (jsonObject.getBoolean("result")) {
                                Logger3.debug(TAG, "jsonObject: " + jsonObject);
                                callback.onResult(jsonObject.toString());
                            } else {
                                Logger3.debug(TAG, "result is false");
                                callback.onResult(null);
                            }
                        } catch (JSONException e1) {
                            Logger3.debug(TAG, "JSONException " + e1.getMessage());
                            callback.onResult(null);
                        }
                    }
                }).subscribeOn(Schedulers.io()).subscribe();
            } else {
                // A null reply is reported as null right away, on the delivering thread instead of
                // the io scheduler.
                Logger3.debug(TAG, "jsonObject is null");
                callback.onResult(null);
            }
        }

        private Callback2<String> callback;
    }

    private static final String TAG = "DirectCloudManager";
}
