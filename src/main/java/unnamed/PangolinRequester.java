/*
 * Builds the query maps for a news API's token and list requests, and keeps the access token in
 * private shared preferences. The constructor runs populate, which reads device, network and
 * config values into fields and into the shared params map. buildTokenParams and buildListParams
 * each start from a fresh baseParams map with a new timestamp, nonce and signature, then add those
 * values. getCachedToken and saveToken let callers reuse a token across requests until shortly
 * after it expires.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.dalrira.cardmanagerutil.NetworkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PangolinRequester {
    private Context context;
    private SharedPreferences prefs;
    /**
     * Device values collected by populate. buildListParams copies all of them into each list
     * request and updates the ip entry on every call.
     */
    private Map<String, String> params = new HashMap<>();

    public PangolinRequester(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("com.dalrira.news.prefer.PANGOLIN_NEWS", Context.MODE_PRIVATE);
        populate();
    }

    private String partner;
    private String udid;
    private String uuid;
    private String os;               //系统
    private String osVersion;        //系统版本
    private long osApi;              //安卓sdk版本
    private String deviceModel;      //品牌
    private String deviceType;       //型号
    private String mcCode;           //mac地址
    private String networkType;      //网络, 统一小写
    private String clientIp;         //客户端ip
    private String imei;             //手机imei
    private int clientType;          //设备类型, 1 | 2
    private String userAgent;        //userAgent
    private String resolution;       //分辨率, e.g. 1080x1920
    private String openudid;
    private String language;

    /**
     * Public so it can be rerun to refresh values; entries are then overwritten by key. udid,
     * osApi and mcCode go only into fields, which buildTokenParams reads later.
     */
    public void populate() {
        Map<String, String> map = params;
        partner = PangolinConfig.appKey;
        putParam(map, "partner", partner);

        udid = DeviceUtils4.getDeviceId(context);
        uuid = DeviceUtils4.getUuid(context);
        putParam(map, "uuid", uuid);

        openudid = DeviceUtils4.getAndroidId(context);
        putParam(map, "openudid", openudid);

        os = "Android";
        putParam(map, "os", os);

        osVersion = AppInfo2.getOsVersion();
        putParam(map, "os_version", osVersion);

        osApi = AppInfo2.getSdkInt();

        deviceModel = DeviceUtils4.getBrand();
        putParam(map, "device_model", deviceModel);

        deviceType = DeviceUtils4.getModel();
        putParam(map, "dt", deviceType);

        language = "simplified"; // 暂只取简体
        putParam(map, "language", language);

        networkType = NetworkUtils.getNetworkType(context).toLowerCase();
        putParam(map, "ac", networkType);

        clientIp = NetworkUtils.getClientIp(context);
        putParam(map, "ip", clientIp);

        // Falls back from the first SIM slot's IMEI to the second, then to the Android id, so imei
        // is empty only if all three are.
        imei = DeviceUtils4.getImei(context, 0);
        if (TextUtils.isEmpty(imei)) {
            imei = DeviceUtils4.getImei(context, 1);
        }
        if (TextUtils.isEmpty(imei)) {
            imei = DeviceUtils4.getAndroidId(context);
        }
        putParam(map, "imei", imei);

        // 2 for large-screen devices and 1 otherwise; putParam turns the int into "2" or "1".
        clientType = DeviceUtils4.isLargeScreen(context) ? 2 : 1;
        putParam(map, "type", clientType);

        userAgent = System.getProperty("http.agent");
        putParam(map, "ua", userAgent);

        resolution = DeviceUtils4.getScreenWidth() + "x" + DeviceUtils4.getScreenHeight();
        putParam(map, "resolution", resolution);

        mcCode = DeviceUtils4.getMacAddress();
    }

    /**
     * The signature covers appSecret, timestamp and nonce, so the three are sent together. Each
     * call draws a new millisecond timestamp and nonce, so two calls give two different
     * signatures.
     */
    private Map<String, String> baseParams() {
        Map<String, String> model = new HashMap<>();

        String timestamp = timestamp();
        putParam(model, "timestamp",timestamp);

        String nonce = nonce();
        putParam(model, "nonce", nonce);

        String signature = Sha1Signer.sign(PangolinConfig.appSecret, timestamp, nonce);
        putParam(model, "signature", signature);

        putParam(model, "partner", partner);

        return model;
    }

    /**
     * Base fields plus the device identifiers kept by populate. osApi is a long and becomes its
     * decimal string, e.g. 30 → "30".
     */
    public Map<String, String> buildTokenParams() {
        Map<String, String> model = baseParams();

        putParam(model, "udid", udid);
        putParam(model, "openudid", openudid);
        putParam(model, "os", os);
        putParam(model, "os_version", osVersion);
        putParam(model, "os_api", osApi);
        putParam(model, "device_model", deviceType);
        putParam(model, "mc", mcCode);

        Logger3.info("PangolinRequester", "build token map = %s", model.toString());
        return model;
    }

    /**
     * Order is the base map, then all of params (its partner replaces the same value), then token
     * and category. dir 1 adds min_behot_time from times.second, dir 2 adds max_behot_time from
     * times.first, and any other dir adds neither; times is read only for dir 1 or 2.
     */
    public Map<String, String> buildListParams(String token, String cat, int dir, Pair<Long, Long> times) {
        Map<String, String> model = baseParams();

        // The ip is re-read on each call and written into the shared params, so later list maps
        // also carry it.
        String clientIp = NetworkUtils.getClientIp(context);
        putParam(params, "ip", clientIp);
        model.putAll(params);

        putParam(model, "access_token", token);
        putParam(model, "category", cat);

        if (dir == 1) {
            putParam(model, "min_behot_time", times.second);
        } else if (dir == 2) {
            putParam(model, "max_behot_time", times.first);
        }

        Logger3.info("PangolinRequester", "build list map = %s", model.toString());
        return model;
    }

    /**
     * A token is returned until 60 seconds after its stored expiry: with expires 1000 it is
     * returned at now 1060 and gives null at 1061. With nothing saved, expires reads as 0.
     */
    public String getCachedToken() {
        long expires = prefs.getLong("expires", 0);
        String token = prefs.getString("token", null);
        if (expires < (TimeUtils.currentSeconds() - 60)) {
             // 超过1分钟, 认为failed
            return null;
        }
        return token;
    }

    /**
     * expires must be an absolute time in the same seconds as TimeUtils.currentSeconds, because
     * getCachedToken compares the two directly.
     */
    public void saveToken(String token, long expires) {
        prefs.edit().putLong("expires", expires).putString("token", token).apply();
    }

    private Random random = new Random();

    private String nonce() {
        // May be negative; it is sent as its decimal string.
        return String.valueOf(random.nextLong());
    }

    private String timestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    private static void putParam(Map<String, String> model, String key, Object value) {
        putParam(model, key, value, true);
    }

    /**
     * A null value, or one whose string form is empty, becomes "" when shouldPutOnEmpty is true
     * and is left out otherwise. The three-argument form always passes true, so every key it is
     * given ends up present.
     */
    private static void putParam(Map<String, String> model, String key, Object value, boolean shouldPutOnEmpty) {
        if (value == null || TextUtils.isEmpty(String.valueOf(value))) {
            if (shouldPutOnEmpty) {
                model.put(key, "");
            }
            return;
        }
        model.put(key, String.valueOf(value));
    }
}
