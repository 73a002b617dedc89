/*
 * Reads device and app facts: Android system properties, the package's version and signing data,
 * network state, the default locale and a test-mode marker file. Most property reads go through
 * getProperty, which returns the supplied default when the SystemProperties call fails, so most
 * getters fall back to an empty string instead of throwing. The class keeps no state, so its
 * methods can be called in any order. A Context is needed only where the package manager or a
 * system service is used.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

public final class SystemUtils3 {
    /**
     * Catches any Throwable, not only exceptions, so a linkage error from the call also yields
     * defaultVal.
     */
    private static String getProperty(String property, String defaultVal) {
        try {
            return SystemProperties.get(property, defaultVal);
        } catch (Throwable e) {
            Logger6.warn("SystemUtils",
                    "invoke get(" + property + ") failed(" + e.getClass().getSimpleName() + "): "
                            + e.getMessage());
            return defaultVal;
        }
    }

    public static String getModel() {
        // Spaces are removed, so a model such as "Pixel 4 XL" becomes "Pixel4XL".
        return Build.MODEL.replaceAll(" ", "");
    }

    /**
     * Tries four properties in order and returns the first non-empty one: two vendor release
     * properties, then the incremental build version, then the display id. The display id may
     * itself be empty.
     */
    public static String getRomVersion() {
        try {
            String qikuVersion = getProperty("ro.qiku.version.release", "");
            if (!TextUtils.isEmpty(qikuVersion)) {
                return qikuVersion;
            }

            String yulongVersion = getProperty("ro.yulong.version.release", "");
            if (!TextUtils.isEmpty(yulongVersion)) {
                return yulongVersion;
            }

            String incremental = getProperty("ro.build.version.incremental", "");
            if (!TextUtils.isEmpty(incremental)) {
                return incremental;
            }

            return getProperty("ro.build.display.id", "");
        } catch (Throwable e) {
            Logger6.debug("SystemUtils", "Throwable " + e.getMessage(), e);
            return "unkown";
        }
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // Only the part before the first underscore is kept, so "2.1.0_beta" yields "2.1.0".
            // If versionName is null, the split throws after the field has already been assigned,
            // so null is returned rather than "".
            versionName = versionName.split("_")[0];
        } catch (Exception e) {
            // Nothing
        }

        return versionName;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            // Nothing
        }

        return versionCode;
    }

    public static int getSdkVersion() {
        int sdkInt = 0;
        try {
            // Parses the string form of the SDK level. A value that is not a number leaves the
            // result at 0.
            sdkInt = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (Exception e) {
            Logger6.error("SystemUtils", "Exception: " + e.getMessage());
        }
        return sdkInt;
    }

    /**
     * Answers with the string "true" or "false" rather than a boolean. It gives "true" only for an
     * active mobile connection whose subtype is GPRS, EDGE or CDMA.
     */
    public static String isLowSpeedNetwork(Context context) {
        try {
            if (isMobile2G(context)) {
                return "true";
            }
        } catch (Throwable localThrowable) {
            // Nothing
        }
        return "false";
    }

    /**
     * This getter and the property getters after it return the raw property value, or "" when the
     * property is unset or cannot be read.
     */
    public static String getChannelNumber() {
        try {
            return getProperty("ro.vendor.channel.number", "");
        } catch (Exception e) {
            Logger6.debug("SystemUtils", "getChanelNum exception, " + e.getMessage(), e);
            return "";
        }
    }

    public static String getOperatorsMode() {
        try {
            return getProperty("persist.qiku.operators.mode", "");
        } catch (Exception e) {
            Logger6.debug("SystemUtils", "getOperatorsMode exception, " + e.getMessage(), e);
            return "";
        }
    }

    public static String getOperatorsAllMode() {
        try {
            return getProperty("persist.qiku.allmode.operator", "");
        } catch (Exception e) {
            Logger6.debug("SystemUtils", "getOperatorsAllMode exception, " + e.getMessage(), e);
            return "";
        }
    }

    public static String getLowRam() {
        try {
            return getProperty("ro.config.low_ram", "");
        } catch (Exception e) {
            Logger6.debug("SystemUtils", "getLowram exception, " + e.getMessage(), e);
            return "";
        }
    }

    public static String getOtaBrand() {
        try {
            return getProperty("ro.product.brand", "");
        } catch (Exception e) {
            Logger6.debug("SystemUtils", "getOtaBrand exception, " + e.getMessage(), e);
            return "";
        }
    }

    public static String getOtaModel() {
        try {
            return getProperty("ro.product.model", "");
        } catch (Exception e) {
            Logger6.debug("SystemUtils", "getOtaModel exception, " + e.getMessage(), e);
            return "";
        }
    }

    public static boolean isAbroadVersion() {
        try {
            // The default is "1", so an unset or unreadable property counts as true. Only "0" or
            // an empty value gives false.
            String result = getProperty("persist.qiku.operators.isabroad", "1");

            if (result == null)
                return false;
            else
                return (!"0".equals(result)) && (!"".equals(result));
        } catch (Exception e) {
            Logger6.error("SystemUtils", "isHaiWaiVersion exception, " + e.getMessage());
            return false;
        }
    }

    private static boolean isMobile2G(Context context) {
        boolean isMobile2G = false;
        try {
            // Looks up the service through the application context. With no connectivity manager
            // or no active network, the answer stays false.
            ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo info = connMgr.getActiveNetworkInfo();
                if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    isMobile2G = (info.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS)
                            || (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE)
                            || (info.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA);
                }
            }
        } catch (Exception e) {
            Logger6.error("SystemUtils", "Exception: " + e.getMessage());
        }
        return isMobile2G;
    }

    public static boolean isWifiAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivityManager.getActiveNetworkInfo();
            Logger6.debug("SystemUtils", "isWIFIAvailable info:" + network);
            if (network == null) {
                return false;
            }
            boolean aoAvailable = network.isAvailable();
            int type = network.getType();
            Logger6.debug("SystemUtils", "isWIFIAvailable:" + aoAvailable + "," + type);
            // True only when an active network exists, reports itself available and is of Wi-Fi
            // type. Unlike getNetworkType, this also checks isAvailable.
            return (aoAvailable && (type == ConnectivityManager.TYPE_WIFI));
        } catch (Throwable e) {
            Logger6.error("SystemUtils",
                    "check WIFI available failed(Throwable): " + e.getMessage());
        }

        return false;
    }

    /**
     * Get network type
     * 
     * @param context Context
     * @return 0:none,1:wifi,2:mobile
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                Logger6.error("SystemUtils", "getNetwrokType manager == null");
                return 0;
            }
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info == null) {
                Logger6.error("SystemUtils", "getNetwrokType manager == null");
                return 0;
            }
            // Any other active type, such as Ethernet, falls through to 0, the same as having no
            // network.
            int t = info.getType();
            if (t == ConnectivityManager.TYPE_WIFI) {
                Logger6.info("SystemUtils", "getNetwrokType TYPE_WIFI");
                return 1;
            } else if (t == ConnectivityManager.TYPE_MOBILE) {
                Logger6.info("SystemUtils", "getNetwrokType TYPE_MOBILE");
                return 2;
            }
        } catch (Throwable e) {
            Logger6.debug("SystemUtils", "getNetwrokType exception:" + e.getMessage(), e);
            return 0;
        }
        Logger6.error("SystemUtils", "getNetwrokType none");
        return 0;
    }

    // 获取运行模式
    public static String getRunMode() {
        // The property key comes from Codec.decode. An empty value, like a failed read, is turned
        // into "0".
        String sRunMode = SystemUtils3.getProperty(
                Codec.decode(""),
                "0");

        try {
            if (TextUtils.isEmpty(sRunMode)) {
                sRunMode = "0";
            }
            return sRunMode;
        } catch (Throwable localThrowable) {
            Logger6.debug("SystemUtils", "getRunMode Throwable " + localThrowable.getMessage(),
                    localThrowable);
        }

        return "0";
    }

    public static String getApkSignMd5(Context context) {
        String result = null;
        try {
            // Hashes the character form of the first signing certificate, giving a 32-character
            // hex string. The result stays null when the signature cannot be read.
            result = getApkSign(context, context.getPackageName());
            if (!TextUtils.isEmpty(result)) {
                result = Md5Util2.md5(result);
            }
        } catch (Exception e) {
            Logger6.debug("SystemUtils", "getApkSignWithMD5 Throwable " + e.getMessage(), e);
        }
        return result;
    }

    private static String getApkSign(Context context, String pkgName) {
        String tags = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pkgInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            if (pkgInfo != null) {
                Signature[] certs = pkgInfo.signatures;
                // Only the first certificate is used. toCharsString returns the hex encoding of
                // its bytes.
                tags = certs[0].toCharsString();
            }
        } catch (Exception e) {
            Logger6.debug("SystemUtils", "getApkSign Throwable " + e.getMessage(), e);
        }
        return tags;
    }

    // 判断当前是否来测试外部升级环境
    public static String getUpdateMode() {
        try {
            // Test mode is signalled by an empty file with this name at the root of external
            // storage. A non-empty file, a missing file or an error all give "normal".
            File file = new File(Environment.getExternalStorageDirectory().getPath()
                    + "/testUpdate20181123");
            if (file.exists() && file.length() == 0) {
                return "update_verify";
            } else {
                return "normal";
            }
        } catch (Throwable localThrowable) {
            Logger6.debug("SystemUtils", "Throwable " + localThrowable.getMessage(), localThrowable);
        }
        return "normal";
    }

    // 是否是外部升级环境验证
    public static boolean isUpdateVerifyMode() {
        return TextUtils.equals(getUpdateMode(), "update_verify") ? true : false;
    }

    public static String getLanguage() {
        try {
            Locale locale = Locale.getDefault();

            if (locale != null) {
                // Joins language and country, for example "en-US". A locale without a country
                // gives a trailing dash, as in "en-".
                return locale.getLanguage() + "-" + locale.getCountry();
            }

            return "";
        } catch (Throwable localThrowable) {
            Logger6.debug("SystemUtils", "getLanguage exception, " + localThrowable.getMessage(),
                    localThrowable);
        }
        return "";
    }

    /**
     * Makes the same first two lookups as getRomVersion but has no build-number fallback, so it
     * returns "" when neither vendor property is set.
     */
    public static String getReleaseVersion() {
        try {
            String release = getProperty("ro.qiku.version.release", "");
            if (!TextUtils.isEmpty(release)) {
                return release;
            }

            String yulongVersion = getProperty("ro.yulong.version.release", "");
            if (!TextUtils.isEmpty(yulongVersion)) {
                return yulongVersion;
            }

            return yulongVersion;
        } catch (Throwable e) {
            Logger6.debug("SystemUtils", "getReleaseVersion Throwable " + e.getMessage(), e);
            return "unkown";
        }
    }

    public static String getIncrementalVersion() {
        try {
            return getProperty("ro.build.version.incremental", "");
        } catch (Throwable e) {
            Logger6.debug("SystemUtils", "getIncrementalVersion Throwable " + e.getMessage(), e);
            return "unkown";
        }
    }

    public static String getDisplayId() {
        try {
            return getProperty("ro.build.display.id", "");
        } catch (Throwable e) {
            Logger6.debug("SystemUtils", "getDisplayId Throwable " + e.getMessage(), e);
            return "unkown";
        }
    }

    public static String getPlatform() {
        try {
            // Calls SystemProperties directly instead of through getProperty, so only Exceptions
            // are caught here. getUiVersion below does the same.
            return SystemProperties.get("ro.board.platform");
        } catch (Exception e) {
            Logger6.error("SystemUtils", "getPlatform exception, " + e.getMessage());
            return "";
        }
    }

    public static String getUiVersion() {
        try {
            return SystemProperties.get("ro.build.uiversion");
        } catch (Exception e) {
            Logger6.debug("SystemUtils", "getUiVersion exception, " + e.getMessage(), e);
            return "";
        }
    }

    public static boolean isUpdateLogEnabled() {
        // Only the exact value "true" turns this on; any other value, such as "1", leaves it off.
        // isManualUpdateEnabled follows the same rule.
        String text = getProperty("debug.update.log.enabled", "false");
        return TextUtils.equals(text, "true");
    }

    public static boolean isManualUpdateEnabled() {
        String text = getProperty("debug.update.ismanual.enabled", "false");
        return TextUtils.equals(text, "true");
    }
}
