package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The device identifiers that the update requests carry. What the device refuses to give (IMEIs
 * without the privileged permission, ids of a kernel that has no such file) is "".
 */
public final class ExtraInfo {

    public static String getImei1(Context context) {
        return getImei(context, 0);
    }

    public static String getImei2(Context context) {
        return getImei(context, 1);
    }

    private static String getImei(Context context, int slot) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei(slot);
            return imei == null ? "" : imei;
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getEmmcId() {
        return readFirstLine("/sys/block/mmcblk0/device/cid", null);
    }

    public static String getCpuId() {
        return readFirstLine("/proc/cpuinfo", "Serial");
    }

    /** The first line of the file, or with a key the value of its first "key : value" line. */
    private static String readFirstLine(String path, String key) {
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (key == null) return line.trim();
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equals(key)) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (Throwable t) {
            // no such file here
        }
        return "";
    }

    public static String getDeviceId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getComModel() {
        return Build.MODEL;
    }

    /** The "d1" query value: the device id. */
    public static String getD1Value(Context context) {
        return getDeviceId(context);
    }

    /** The "m1" query value: the first IMEI. */
    public static String getM1Value(Context context) {
        return getImei1(context);
    }

    /** The identifiers as one JSON text, for a report's extra data. */
    public static String buildExtraInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("imei1", getImei1(context));
            json.put("imei2", getImei2(context));
            json.put("emmcid", getEmmcId());
            json.put("cpuid", getCpuId());
            json.put("deviceid", getDeviceId(context));
        } catch (Exception e) {
            UpdateLogger.error("ExtraInfo", "JSONException", e);
        }
        return json.toString();
    }
}
