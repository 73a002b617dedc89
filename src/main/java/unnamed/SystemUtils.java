package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.HashMap;

/**
 * The app context and the facts about this device and build that the cards, the config requests and the
 * host read: channel, area (overseas, which is the default mode, or domestic), provisioning, system
 * properties.
 */
public class SystemUtils {

    private static final String TAG = "SystemUtils";
    private static volatile Context appContext;

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getSystemProperty(String key, String defaultValue) {
        try {
            return SystemProperties.get(key, defaultValue);
        } catch (Throwable e) {
            Logger3.warn(TAG, "read property %s failed: %s", key, e);
            return defaultValue;
        }
    }

    /** The sales channel this build was made for. */
    public static String getChannelName(Context context) {
        return getSystemProperty("ro.vendor.channel.number", "");
    }

    /** Overseas is the default mode: only an operator property of "0" makes the device domestic. */
    public static boolean isDefaultMode(Context context) {
        return !"0".equals(getSystemProperty("persist.qiku.operators.isabroad", "1"));
    }

    public static boolean isOverseas(Context context) {
        return isDefaultMode(context);
    }

    public static boolean isDefaultArea(Context context) {
        return isDefaultMode(context);
    }

    public static boolean isBuildFlagSet(Context context) {
        return isDefaultMode(context);
    }

    public static boolean isDomesticArea(Context context) {
        return !isDefaultMode(context);
    }

    /** Before the setup wizard has finished, the device is not provisioned. */
    public static boolean isProvisionRequired(Context context) {
        return context != null
                && Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) == 0;
    }

    /** News shows unless the user turned it off in the app's default preferences. */
    public static boolean isNewsEnabled(Context context) {
        return context != null && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("news_enabled", true);
    }

    /** Some activity can handle the intent. */
    public static boolean isActivityValid(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        try {
            return context.getPackageManager().resolveActivity(intent, 0) != null;
        } catch (Exception e) {
            Logger3.warn(TAG, "resolve %s failed: %s", intent, e);
            return false;
        }
    }

    public static boolean isPackageEnabled(PackageManager pm, String packageName) {
        try {
            return pm.getApplicationInfo(packageName, 0).enabled;
        } catch (Exception e) {
            return false;
        }
    }

    public static int getVersionCode(Context context) {
        return com.dalrira.cardmanagerutil.PackageUtils.getVersionCode(context);
    }

    /** Installed from Google Play. */
    public static boolean isGooglePlayChannel(Context context) {
        try {
            return "com.android.vending".equals(
                    context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (Exception e) {
            return false;
        }
    }

    /** Systems before Android 7 keep the old search entry in the header. */
    public static boolean isLegacy() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    public static boolean isHemModel() {
        return Build.MODEL != null && Build.MODEL.toUpperCase().startsWith("HEM");
    }

    /** On phones (not tablets) the navigation bar moves to the right side in landscape. */
    public static boolean isNavBarOnRightInLandscape() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp < 600;
    }

    /** Reports that the user acted on a prompt for the package {@code packageName}. */
    public static void sendStat(Context context, String packageName, String extra) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pkg", packageName);
        params.put("extra", extra);
        Analytics.onEvent(context, "stat", params);
    }
}
