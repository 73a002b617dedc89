/*
 * Builds query maps for a JSON web service and hands them to a SecureHttpClient, which performs
 * the request. The constructor reads a JSON settings string to choose the host and URL list. It
 * also stores a device id and a model-plus-build string in static fields, so every instance shares
 * the values from the latest construction. Each fetch variant and post adds these as _wd and _rom,
 * plus a fixed _v, to a sorted TreeMap before calling the client with resourceUrl.
 */
package unnamed;

import android.os.Build;
import android.os.SystemProperties;
import android.util.Base64;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient2 {
    private String resourceUrl;
    private static String deviceId;
    private static String romInfo;
    private SecureHttpClient httpClient;

    public ApiClient2(String settings) throws Exception {
        JSONObject obj;

        try {
            obj = new JSONObject(settings);
        } catch (JSONException e) {
            Log.i("AppConf", "Parse Conffile To Json Failed");
            throw e;
        }

        String baseUrl = obj.optString("baseUrl");
        resourceUrl = obj.optString("resourceUrl");
        String keystorePath = obj.optString("keyStorePath");

        // An empty or missing baseUrl selects the built-in URL list for the region, though a
        // hostName entry in the settings still overrides the default host name.
        if (baseUrl.equals("")) {
            String hostname = obj.optString("hostName", isOverseas() ? "api-en.os.vendor.example": "api.os.vendor.example");

            httpClient = new SecureHttpClient(keystorePath, hostname, isOverseas() ? ApiHosts.overseasUrls : ApiHosts.defaultUrls);
        } else {
            try {
                URL url = new URL(baseUrl);
                String hostname = obj.optString("hostName", url.getHost());
                httpClient = new SecureHttpClient(keystorePath, hostname, new String[]{baseUrl});
                Log.i("AppConf", url.getHost());
            }
            catch (MalformedURLException e) {
                // An unparseable baseUrl is still passed on, but with no host name.
                httpClient = new SecureHttpClient(keystorePath, null, new String[]{baseUrl});
            }
        }

        // get rom info
        romInfo = Build.MODEL + "_" + Build.VERSION.INCREMENTAL;

        // get deviceId
        deviceId = null;
        try {
            // SystemProperties.get(key, default) is called through reflection, and any failure in
            // this block leaves deviceId as "unknown".
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method methodGet = systemProperties.getMethod("get", String.class, String.class);

            deviceId = (String)methodGet.invoke(systemProperties, "gsm.serial", "unknown");
            if (deviceId.equals("unknown")) {
                deviceId = (String) methodGet.invoke(systemProperties, "ro.serialno", "");
                MessageDigest mdInst = MessageDigest.getInstance("sha1");
                mdInst.update(deviceId.getBytes("utf-8"));
                // With no gsm.serial, the id is the first 9 bytes of the SHA-1 of ro.serialno as
                // 12 URL-safe Base64 characters, followed by the serial's first four characters,
                // 16 in all. A serial shorter than four characters makes substring throw, so the
                // id becomes "unknown".
                deviceId = Base64.encodeToString(mdInst.digest(), 0, 9, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + deviceId.substring(0, 4);
            } else {
                // A gsm.serial value is kept but cut to its first 15 characters.
                if (deviceId.length() > 15) {
                    deviceId = deviceId.substring(0, 15);
                }
            }
        } catch (Exception e) {
            deviceId = "unknown";
        }
    }

    private static boolean isOverseas() {
        // Read on every call; only the value 1 means overseas, and 0 is used when the property is
        // unset.
        int isOverseas = SystemProperties.getInt("persist.qiku.operators.isabroad", 0);
        return isOverseas == 1;
    }

    public JSONObject fetch(String app, String version, String api, String time, Map<String, String> params) {
        // Fixed fields go in first and params last, so a params entry with the same key replaces
        // any of them.
        TreeMap<String, String> query = new TreeMap<String, String>();
        query.put("app", app);
        query.put("version", version);
        query.put("api", api);
        query.put("time", time);
        if (!query.containsKey("_wd")) {
            query.put("_wd", deviceId);
        }

        if (!query.containsKey("_v")) {
            query.put("_v", "2.0.5");
        }

        query.put("_rom", romInfo);

        if (params != null) {
            query.putAll(params);
        }

        return httpClient.request(resourceUrl, query, null);
    }

    public void fetchAsync(String app, String version, String api, String time, Map<String, String> params, final ResponseCallback2 callback) {
        TreeMap<String, String> query = new TreeMap<String, String>();
        query.put("app", app);
        query.put("version", version);
        query.put("api", api);
        query.put("time", time);
        if (!query.containsKey("_wd")) {
            query.put("_wd", deviceId);
        }
        if (!query.containsKey("_v")){
            query.put("_v", "2.0.5");
        }
        query.put("_rom", romInfo);

        if (params != null) {
            query.putAll(params);
        }

        httpClient.request(resourceUrl, query, callback);
    }

    public JSONObject fetchWithParams(Map<String, String> params) {
        TreeMap<String, String> urlParams = new TreeMap<String, String>();

        // _wd and _v are added only when the caller did not supply them, and putAll then copies
        // every entry of params, so a caller's _rom wins too.
        if (!params.containsKey("_wd")) {
            urlParams.put("_wd", deviceId);
        }

        if (!params.containsKey("_v")) {
            urlParams.put("_v", "2.0.5");
        }
        urlParams.put("_rom", romInfo);
        urlParams.putAll(params);

        return httpClient.request(resourceUrl, urlParams, null);
    }

    public JSONObject post(JSONObject body, final ResponseCallback2 callback) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // The three common fields travel as query parameters, while body is passed to
        // requestWithBody separately.
        params.put("_wd", deviceId);
        params.put("_v", "2.0.5");
        params.put("_rom", romInfo);

        return httpClient.requestWithBody(resourceUrl, params, body, callback);
    }

    public void setAppKey(String appKey) {
        httpClient.setAppKey(appKey);
    }

    public void setDebugMode(boolean debug) {
        httpClient.setDebugMode(debug);
    }
}
