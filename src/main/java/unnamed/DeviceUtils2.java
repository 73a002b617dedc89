package unnamed;

import android.content.Context;
import android.os.Build;

/**
 * What the search cards tell about the device and this app.
 */
public final class DeviceUtils2 {
    private DeviceUtils2() {
    }

    /** Added to the web preview's user agent: model and Android version. */
    public static String getDeviceInfo() {
        return Build.MODEL + "; Android " + Build.VERSION.RELEASE;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return AppLauncher.isAppInstalled(context, packageName);
    }

    /** The name this app gives itself as the source of what it hands to other apps. */
    public static String getSourceName(Context context) {
        return context.getPackageName();
    }
}
