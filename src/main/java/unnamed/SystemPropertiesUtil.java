/*
 * Reads Android system properties through reflection and queries the package manager, turning each
 * failure into a fixed fallback of null, false or -1. The operator methods build on
 * getSystemProperty by parsing its string result as an integer, and isOperatorsAbroad builds on
 * getOperatorsIsabroad.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

public class SystemPropertiesUtil {

    public static Object getSystemProperty(Object... args) {

        try {
            // android.os.SystemProperties is a hidden platform class, so it is found by name and
            // its static get(String) is called with a null receiver.
            @SuppressLint("PrivateApi") Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // args is passed as the whole argument array, so exactly one String must be given;
            // another count or type makes invoke throw, and the catch returns null.
            return get.invoke(null, args);
        } catch (Throwable error) {
            UacLog.error("SystemPropertiesUtil", "get android.os.SystemProperties [parameter : " + args + "] (Throwable): " + error);
        }
        return null;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // An uninstalled package makes getPackageInfo throw, which leaves packageInfo null and
            // gives false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

        } catch (Throwable e) {
            UacLog.warn("SystemPropertiesUtil", " [packageName :" + packageName + "] isAPKInstalled error (Throwable)" + e);
        }
        if (packageInfo == null) {
            return false;
        }

        return true;
    }

    public static int getAppVersionCode(Context context, String packageName) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            // -1 stands for a missing package or any other exception.
            return info.versionCode;
        } catch (Exception e) {
            UacLog.warn("SystemPropertiesUtil", " [packageName :" + packageName + "] getVersion error (Throwable)" + e);
        }
        return -1;
    }

    /**
     * get Operators mode
     *
     * @return the qiku mode, else the yulong mode, or -1 if neither can be read
     */
    public static int getOperatorsMode() {

        // Both properties are read up front, even though the yulong value is used only when the
        // qiku value fails.
        String OperatorsModeYl = (String) getSystemProperty("persist.yulong.operators.mode");
        String OperatorsModeQk = (String) getSystemProperty("persist.qiku.operators.mode");
        try {
            // Integer.parseInt(null) throws NumberFormatException, so a missing property falls
            // through silently; for qiku "2" and yulong "5" the result is 2, for qiku "" and
            // yulong "5" it is 5.
            return Integer.parseInt(OperatorsModeQk);
        } catch (NumberFormatException ignore) {
            // ignore
        } catch (Exception e) {
            UacLog.warn("SystemPropertiesUtil", "getQKOperatorsModo (Exception)" + e);
        } catch (Throwable e) {
            UacLog.warn("SystemPropertiesUtil", "getQKOperatorsModo (Throwable)" + e);
        }
        try {
            return Integer.parseInt(OperatorsModeYl);
        } catch (NumberFormatException nonQKException) {
            // ignore
        } catch (Exception e) {
            UacLog.warn("SystemPropertiesUtil", "getYLOperatorsModo (Exception)" + e);
        } catch (Throwable e) {
            UacLog.warn("SystemPropertiesUtil", "getYLOperatorsModo (Throwable)" + e);
        }

        return -1;
    }

    /**
     * get Operators isabroad
     *
     * @return the isabroad value, or -1 if it cannot be read
     */
    public static int getOperatorsIsabroad() {
        String OperatorsIsabroad = (String) getSystemProperty("persist.qiku.operators.isabroad");
        try {
            // A missing or non-numeric property gives NumberFormatException and the method returns
            // -1.
            return Integer.parseInt(OperatorsIsabroad);
        } catch (NumberFormatException nonQKException) {
            // ignore
        } catch (Exception e) {
            UacLog.warn("SystemPropertiesUtil", "getOperatorsIsabroad (Exception)" + e);
        } catch (Throwable e) {
            UacLog.warn("SystemPropertiesUtil", "getOperatorsIsabroad (Throwable)" + e);
        }

        return -1;
    }

    /**
     * @return true if the isabroad value is 1
     */
    public static boolean isOperatorsAbroad() {
        // Any other value, including -1 for an unreadable property, means not abroad.
        return (getOperatorsIsabroad() == 1);
    }
}
