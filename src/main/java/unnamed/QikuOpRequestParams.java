/*
 * Keeps the app and device fields sent with every OP request in one map and produces a signed copy
 * for each request. fillDefaults and setChannel write the stored map. buildSignedParams copies it,
 * adds time, network type, language and location, then signs appid, m1, lang and t. Every value is
 * stored as a string.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 请求参数。
 *
 */
class QikuOpRequestParams {

    private Context context;
    /**
     * Only fillDefaults and setChannel write this map; buildSignedParams reads it but never
     * changes it.
     */
    private Map<String, String> params = new HashMap<>();

    QikuOpRequestParams(Context context, FactoryConfig options) {
        this.context = context;
        fillDefaults(options);
    }

    /**
     * Called from the constructor and again from onInit. Each call rewrites every static key.
     */
    void fillDefaults(FactoryConfig options) {

        putParam("clientype", "android");
        putParam("ifver", AdConfig.sdkVersion);
        putParam("appid", AdConfig.appId);
        putParam("pkg", context.getPackageName());
        putParam("appver", AppInfo2.getAppVersion(context));
        // 尝试读取手机imei
        String m1 = DeviceUtils4.getImei(context, 0);
        if (TextUtils.isEmpty(m1)) {
            m1 = DeviceUtils4.getImei(context, 1);
        }
        if (TextUtils.isEmpty(m1)) {
            m1 = DeviceUtils4.getAndroidId(context);
        }
        m1 = TextUtils.isEmpty(m1) ? "" : CryptoUtils.md5(m1);
        putParam("m1", m1);
        // 尝试读取设备号
        String devId = DeviceUtils4.getDeviceId(context);
        // Falls back to the Android ID, then hashes the same way as m1.
        if (TextUtils.isEmpty(devId)) {
            devId = DeviceUtils4.getAndroidId(context);
        }
        devId = TextUtils.isEmpty(devId) ? "" : CryptoUtils.md5(devId);
        putParam("devid", devId);

        // CPU ID
        String cpu = DeviceUtils4.getCpuId();
        // Normalising to an empty string keeps putParam from turning null into the text null.
        cpu = TextUtils.isEmpty(cpu) ? "" : cpu;
        putParam("cpuid", cpu);

        // EMMC ID
        String emmc = DeviceUtils4.getSdCardCid();
        emmc = TextUtils.isEmpty(emmc) ? "" : emmc;
        putParam("emmcid", emmc);
        putParam("devmodel", Build.MODEL);
        putParam("resolution", DeviceUtils4.getScreenWidth() + "x" + DeviceUtils4.getScreenHeight());

        // With null options the channel is null, which putParam stores as the text null.
        setChannel(options == null ? null : options.getChannel());
    }

    public void setChannel(String channel) {
        putParam("ch", channel);
    }

    Map<String, String> buildSignedParams() {
        // Works on a copy so the per-request keys below never reach the stored map.
        Map<String, String> params = new HashMap<>();
        params.putAll(this.params);

        String ts = String.valueOf(System.currentTimeMillis());
        String lang = Locale.getDefault().getLanguage();
        putParamTo(params, "t", ts);
        putParamTo(params, "netype", getNetworkType(context));
        putParamTo(params, "lang", lang);

        double[] locations = LocationHelper.getLocation(context);
        putParamTo(params, "latitude", locations[1]);
        putParamTo(params, "longitude", locations[2]);

        // Create update-to-date sign.
        Map<String, String> copy = new HashMap<>();
        copy.put("appid", this.params.get("appid"));
        copy.put("m1", this.params.get("m1"));
        copy.put("lang", lang);
        copy.put("t", ts);

        putParamTo(params, "sign", SignUtil.signSafe(copy));

        return params;
    }

    private void putParamTo(Map<String, String> target, String key, Object value) {
        target.put(key, String.valueOf(value));
    }

    private void putParam(String key, Object value) {
        this.params.put(key, String.valueOf(value));
    }

    /**
     * Returns unknown when there is no context, no manager or no active network; otherwise it
     * joins type, optional subtype and extra info, e.g. MOBILE with subtype LTE and a null extra
     * gives MOBILE(LTE)/null.
     */
    private static String getNetworkType(Context context) {
        if (null == context) {
            return "unknown";
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == cm) {
            return "unknown";
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) { // 网络不可用
            return "unknown";
        }

        String netType = networkInfo.getTypeName();
        String subType = networkInfo.getSubtypeName();
        String extra = networkInfo.getExtraInfo();

        if (TextUtils.isEmpty(subType)) {
            return netType + "/" + extra;
        }

        return netType + "(" + subType + ")/" + extra;
    }
}
