/*
 * Reads one string value from Settings.System after guarding against a null context and an empty
 * name.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

public class SettingsUtils {

    static private boolean isNullOrEmpty(String str) {
        return str == null || str.length() <= 0;
    }

    /**
     * 获取系统设置值
     */
    public static String getSystemSetting(Context context, String name, String defaultValue) {
        // Invalid arguments give "" rather than defaultValue.
        String resultValue = "";

        if (context != null && !isNullOrEmpty(name)) {
            try {
                // A name that has no setting gives null here, not defaultValue. defaultValue is
                // returned only when the read throws.
                resultValue = Settings.System.getString(context.getContentResolver(), name);
                return resultValue;
            } catch (Throwable t) {
                UacLog.warn("SettingsUtils", "[name:" + name + "][defaultValue:" + defaultValue + "]"
                        + " put string failed(Throwable): " + t.getMessage());
                return defaultValue;
            }
        } else {
            UacLog.warn("SettingsUtils",
                    "[name:" + name + "][defaultValue:" + defaultValue + "] get string failed(illegal paramter)");
            return resultValue;
        }
    }
}
