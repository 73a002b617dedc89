/*
 * Decides whether the process runs in debug mode and keeps the answer in the static isDebug flag.
 * It combines two system properties, read through SystemPropertiesUtil, with a marker file at the
 * external storage root.
 */
package unnamed;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DebugDetector {

    public static boolean isDebug;

    public static void initDebug() {
        // Debug turns on if it is already set, if the fingerprint contains userdebug, if uac.debug
        // exists, or if the efuse property is not equal to yes. Nothing here clears the flag.
        try {
            // 系统环境判断
            String bootEfuse = (String) SystemPropertiesUtil.getSystemProperty("ro.boot.efuse");
            String fingerprint = (String) SystemPropertiesUtil.getSystemProperty("ro.build.fingerprint");
            // 判断系统属性和调试文件
            if (isDebug
                    || StringUtils4.contains(fingerprint, "userdebug")
                    || isDebugFileExist("uac.debug") || !StringUtils4.isEqual(bootEfuse, "yes")) {
                // 满足条件切换到debug模式
                isDebug = true;
            }
        } catch (Throwable thd) {
            // Any failure leaves isDebug unchanged.
            Log.e("Release", "initDebug Throwable : " + thd);
        }
    }

    private static boolean isDebugFileExist(String name) {
        try {
            // A missing file or any error, such as storage being unavailable, yields false.
            String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            File debugForce = new File(sdRoot + File.separator + name);
            if (debugForce.exists()) {
                return true;
            }
        } catch (Throwable thd) {
            Log.e("Release", "isDebugFileExist Throwable : " + thd);
        }
        return false;
    }
}
