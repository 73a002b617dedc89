/*
 * Gathers device, screen, network and app details into a string map that is sent as query
 * parameters with each content request. The constructor fills the map once, and collectDeviceInfo
 * can refresh it later. buildQueryParams copies the map and adds the host app, the app channel and
 * the locale per request, and a debug system property can override the locale.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class RequestParams2 {
    private Context context;

    /**
     * Holds the device fields as strings. collectDeviceInfo writes the same keys on every call, so
     * a refresh overwrites them in place.
     */
    private Map<String, String> params = new HashMap<>();

    RequestParams2(Context context) {
        this.context = context;
        collectDeviceInfo();
    }

    void collectDeviceInfo() {
        String device_id = UidKeeper2.getUid(context);
        String uuid = DeviceUtils4.getUuid(context);
        String openudid = DeviceUtils4.getAndroidId(context);
        String os_version = AppInfo2.getOsVersion();
        int sdk_int = AppInfo2.getSdkInt();
        String device = DeviceUtils4.getDevice();
        String ec = DeviceUtils4.getManufacturer();
        String product = DeviceUtils4.getProduct();
        String brand = DeviceUtils4.getBrand();
        String model = DeviceUtils4.getModel();
        String ch = DeviceUtils4.getVendorChannel();
        String access = com.dalrira.cardmanagerutil.NetworkUtils.getNetworkType(context).toLowerCase();
        String imei = DeviceUtils4.getImei(context, 0);
        // The identifier comes from IMEI slot 0, then slot 1, then the Android ID, whichever is
        // first non-empty.
        if (TextUtils.isEmpty(imei)) {
            imei = DeviceUtils4.getImei(context, 1);
        }
        if (TextUtils.isEmpty(imei)) {
            imei = DeviceUtils4.getAndroidId(context);
        }
        //如果IMEI和AndroidID时候都无法获取则强制返回一个常量""
        String m1;
        // m1 is the md5 of that identifier, or an empty string when none was found.
        if (imei != null && !TextUtils.isEmpty(imei)) {
            m1 = DeviceUtils4.md5(imei);
        } else {
            m1 = "";
        }
        String m2 = DeviceUtils4.getHashedDeviceId(context);

        // "2" marks a large screen and "1" any other, and the resolution is formatted as width "x"
        // height, for example "1080x2340".
        String type = DeviceUtils4.isLargeScreen(context) ? "2" : "1";
        String resolution = DeviceUtils4.getScreenWidth() + "x" + DeviceUtils4.getScreenHeight();

        String userAgent = DeviceUtils4.getUserAgent(context);

        // Because putParam uses String.valueOf, a null value is stored as the text "null" rather
        // than being left out.
        putParam(params, "userId", device_id);
        putParam(params, "uuid", uuid);
        putParam(params, "openudid", openudid);
        putParam(params, "os_version", os_version);
        putParam(params, "sdk_int", sdk_int);
        putParam(params, "brand", brand);
        putParam(params, "model", model);

        putParam(params, "device", device);
        putParam(params, "product", product);
        putParam(params, "ch", ch);
        putParam(params, "mf", ec);
        putParam(params, "ac", access);

        putParam(params, "imei", imei);
        putParam(params, "m1", m1);
        putParam(params, "m2", m2);

        putParam(params, "type", type);
        putParam(params, "resolution", resolution);
        putParam(params, "ua", userAgent);
    }

    Map<String, String> buildQueryParams() {
        // Works on a copy, so the per-request additions never change the shared device map.
        Map<String, String> fields = new HashMap<>(params);

        putParam(fields, "host_app", PrefsStore.getHostApp(context));
        putParam(fields, "app_ch", PrefsStore.getAppChannel(context));
        // This stores Locale.toString, for example "en_US". It is replaced below only when the
        // debug property is non-empty.
        putParam(fields, "locale", Locale.getDefault());

        String localeDebug = android.os.SystemProperties.get("debug.qiku.newssdk.locale", "");
        if (!TextUtils.isEmpty(localeDebug))
            putParam(fields, "locale", localeDebug);

        return fields;
    }

    private void putParam(Map<String, String> params, String key, Object value) {
        // Converts any value with String.valueOf and overwrites an earlier value under the same
        // key.
        params.put(key, String.valueOf(value));
    }
}
