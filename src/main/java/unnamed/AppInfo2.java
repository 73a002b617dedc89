package unnamed;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Facts about the app and the device that the news code reads.
 */
public class AppInfo2 {

    /** True when the lock screen can be passed without a PIN, pattern or password. */
    public static boolean isKeyguardDismissable(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard == null || !keyguard.isKeyguardSecure();
    }

    /** The package info of an APK file, or null when the file is no APK. */
    public static PackageInfo getArchiveInfo(Context context, String apkPath) {
        return context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
    }

    /** The package name of an APK file, or null. */
    public static String getPackageName(Context context, String apkPath) {
        PackageInfo info = getArchiveInfo(context, apkPath);
        return info == null ? null : info.packageName;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static int getSdkInt() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /** The app's version name, or "" when the package manager doesn't know it. */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** The app's version code as text, or "" when the package manager doesn't know it. */
    public static String getAppVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsName() {
        return "Android";
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Unregisters a receiver that may already be gone. */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Logger3.warn("AppInfo", "receiver not registered");
        }
    }

    /** A news provider is destroyed; AppInfo2 caches nothing, so nothing is held for it. */
    public static void release(Context context) {
    }
}
