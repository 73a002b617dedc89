package unnamed;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;

/**
 * Reports the device and app version as a usage event, at most once a day.
 */
public final class DeviceInfoReporter {
    private static final long DAY = 24L * 3600 * 1000;

    private DeviceInfoReporter() {
    }

    public static void report(Context context, boolean daily, int versionCode, String versionName, boolean provision) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        if (daily && now - prefs.getLong("last_report", 0L) < DAY) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("model", Build.MODEL);
        map.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        map.put("versionCode", String.valueOf(versionCode));
        map.put("versionName", versionName);
        map.put("provision", String.valueOf(provision));
        Analytics.onEvent(context, "device_info", map);
        prefs.edit().putLong("last_report", now).apply();
    }
}
