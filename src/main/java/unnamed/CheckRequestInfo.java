/*
 * Gathers device, ROM, network and app details into public string fields and turns them into a
 * flat JSON object that forms the body of an update check request. A caller creates an instance,
 * calls collect with a Context to fill the fields from SystemUtils3, ExtraInfo, UpdateHelper and
 * Build, then calls toString for the JSON text. DefaultUpdateChecker follows exactly that order.
 * If toString runs before collect, most fields are still null, and JSONObject.put drops a key
 * whose value is null.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

public final class CheckRequestInfo {
    /**
     * Every field holds text, numeric ones included, so the server receives all values as JSON
     * strings. Several JSON keys set in toString differ from the field names in case or spelling.
     */
    public String product;
    public String cpbVersion;
    public String apkVersion;
    public String loginTime;
    public String netType;
    public String runMode;
    public String sdkVersion;
    public String hardware;
    public String operator;
    public String versionCode;
    public String packageName;
    public String signMd5;
    /**
     * low2g is the only field with an initial value, so it is the one key present if toString runs
     * before collect. collect then overwrites it with whatever string isLowSpeedNetwork returns.
     */
    public String low2g = "false";
    public String systemSdkVersion;
    public String brand;
    public String mode;
    public String trigger;
    public String language;
    public String lowRam;
    public String otaBrand;
    public String otaModel;
    public String imei1;
    public String imei2;
    public String emmcId;
    public String cpuId;
    public String deviceId;
    public String abroad;
    public String comModel;
    public String releaseVersion;
    public String incrementalVersion;
    public String displayId;
    public String appId;
    public String uiVersion;
    public String platform;
    public String appChannel;
    public String channelNum;
    public String operatorsMode;
    public String operatorsAllMode;

    /**
     * Returns this so the call can be chained straight into toString. Numeric results are turned
     * into text by concatenating them with an empty string, e.g. a version code of 42 becomes
     * "42".
     */
    public final CheckRequestInfo collect(Context context) {
        product = SystemUtils3.getModel();
        cpbVersion = SystemUtils3.getRomVersion();
        apkVersion = SystemUtils3.getAppVersionName(context);
        // The login time is the epoch milliseconds at the moment collect runs, stored as text.
        loginTime = "" + System.currentTimeMillis();
        netType = SystemUtils3.getNetworkType(context) + "";
        runMode = SystemUtils3.getRunMode();
        sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
        hardware = Build.HARDWARE;
        operator = SystemUtils3.getOperatorsMode();
        versionCode = SystemUtils3.getAppVersionCode(context) + "";
        packageName = context.getPackageName();
        signMd5 = SystemUtils3.getApkSignMd5(context);
        low2g = SystemUtils3.isLowSpeedNetwork(context);
        systemSdkVersion = SystemUtils3.getSdkVersion() + "";
        brand = Build.BRAND;
        mode = SystemUtils3.getUpdateMode();
        // The trigger value is always sent as an empty string from here.
        trigger = "";
        language = SystemUtils3.getLanguage();
        channelNum = SystemUtils3.getChannelNumber();
        operatorsMode = SystemUtils3.getOperatorsMode();
        operatorsAllMode = SystemUtils3.getOperatorsAllMode();
        lowRam = SystemUtils3.getLowRam();
        otaBrand = SystemUtils3.getOtaBrand();
        otaModel = SystemUtils3.getOtaModel();
        // The identifiers in this block come from ExtraInfo and are sent both in this body and,
        // for deviceId and imei1, in the query built by DefaultUpdateChecker.buildUrl.
        imei1 = ExtraInfo.getImei1(context);
        imei2 = ExtraInfo.getImei2(context);
        emmcId = ExtraInfo.getEmmcId();
        cpuId = ExtraInfo.getCpuId();
        deviceId = ExtraInfo.getDeviceId(context);
        // Sent as "1" or "0", unlike low2g, which carries whatever string isLowSpeedNetwork
        // returns.
        abroad = SystemUtils3.isAbroadVersion() ? "1" : "0";
        comModel = ExtraInfo.getComModel();
        releaseVersion = SystemUtils3.getReleaseVersion();
        incrementalVersion = SystemUtils3.getIncrementalVersion();
        displayId = SystemUtils3.getDisplayId();
        appId = UpdateHelper.getAppId() + "";
        uiVersion = SystemUtils3.getUiVersion();
        platform = SystemUtils3.getPlatform();
        appChannel = UpdateHelper.getAppChannel();
        return this;
    }

    @Override
    public String toString() {
        // Keys are added one by one inside a single try. If a put throws, the error is logged and
        // the keys added before it are still serialized and returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product", product);
            jsonObject.put("cpbversion", cpbVersion);
            jsonObject.put("apkversion", apkVersion);
            jsonObject.put("logintime", loginTime);
            jsonObject.put("nettype", netType);
            jsonObject.put("runmode", runMode);
            jsonObject.put("sdkver", sdkVersion);
            jsonObject.put("hardware", hardware);
            jsonObject.put("operator", operator);
            jsonObject.put("vercode", versionCode);
            jsonObject.put("pkgname", packageName);
            jsonObject.put("signmd5", signMd5);
            jsonObject.put("low2g", low2g);
            jsonObject.put("systemsdkversion", systemSdkVersion);
            jsonObject.put("brand", brand);
            jsonObject.put("mode", mode);
            jsonObject.put("triggger", trigger);
            jsonObject.put("language", language);
            jsonObject.put("channelNum", channelNum);
            jsonObject.put("operatorsMode", operatorsMode);
            jsonObject.put("operatorsAllMode", operatorsAllMode);
            jsonObject.put("lowram", lowRam);
            jsonObject.put("otaBrand", otaBrand);
            jsonObject.put("otaModel", otaModel);
            jsonObject.put("imei1", imei1);
            jsonObject.put("imei2", imei2);
            jsonObject.put("emmcid", emmcId);
            jsonObject.put("cpuid", cpuId);
            jsonObject.put("deviceid", deviceId);
            jsonObject.put("abroad", abroad);
            jsonObject.put("comModel", comModel);
            jsonObject.put("releaseVersion", releaseVersion);
            jsonObject.put("incrementalVersion", incrementalVersion);
            jsonObject.put("displayId", displayId);
            jsonObject.put("appId", appId);
            jsonObject.put("uiversion", uiVersion);
            jsonObject.put("platform", platform);
            jsonObject.put("appChannel", appChannel);

        } catch (Exception e) {
            UpdateLogger.error("CheckRequestInfo", "JSONException", e);
        }
        return jsonObject.toString();
    }
}
