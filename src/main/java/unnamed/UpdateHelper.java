package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.dalrira.cardmanagerutil.Md5Validator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The update library's shared state and helpers: the running flags, the APK file checks, the
 * ignored version, the app's id and channel and the server addresses, the network state and the
 * installer.
 *
 * Server addresses: the library keeps them Codec-encoded and the tree doesn't hold them, so they
 * come from settings (system properties, empty = none): debug.cardmanager.update_check_url (the
 * base of "acu", the update check) and debug.cardmanager.update_report_url (the base of "gas",
 * the strategy, and "aurp", the reports). The app's id at the update server comes from
 * debug.cardmanager.update_app_id (0 when unset, and the check then ends with error 2010); the
 * channel is the build's channel (ro.vendor.channel.number).
 */
public final class UpdateHelper {
    /** True while UpdateDownloadService downloads. */
    public static volatile boolean isDownloading = false;
    /** True while a check is running; a second check then returns. */
    public static volatile boolean isLoading = false;
    /** Shows UpdateDialogActivity over the lock screen. */
    public static boolean showOverLockScreen = false;

    private static int dialogStyle;
    private static String customTag;

    /** True when the file exists and its MD5 is the given one. */
    public static boolean isApkComplete(File file, String md5) {
        return Md5Validator.validator(file, md5);
    }

    public static boolean isFileMd5Valid(File file, String md5) {
        return isApkComplete(file, md5);
    }

    public static boolean verifyApkMd5(File file, String md5) {
        return isApkComplete(file, md5);
    }

    /** The update's verified APK, where UpdateDownloadService leaves it: <external cache>/<md5>.apk. */
    public static boolean isApkReady(Context context, UpdateInfo2 info) {
        return info != null && isApkComplete(new File(context.getExternalCacheDir(), info.md5 + ".apk"), info.md5);
    }

    public static boolean isDownloaded(Context context, UpdateInfo2 info) {
        return isApkReady(context, info);
    }

    /** True when this version, or a newer one, is installed, or the user ignored this version. */
    public static boolean isAlreadyInstalled(Context context, UpdateInfo2 info) {
        return info.versionCode <= getLocalVersionCode(context)
                || info.versionCode == Preferences.getInt(context, "ignored_version_code", -1);
    }

    public static void saveIgnoredVersion(Context context, UpdateInfo2 info) {
        if (info != null) {
            Preferences.putInt(context, "ignored_version_code", info.versionCode);
        }
    }

    public static void saveDialogStyle(int style) {
        dialogStyle = style;
    }

    public static void saveCustomTag(String tag) {
        customTag = tag;
    }

    public static int getAppId() {
        try {
            return Integer.parseInt(SystemUtils.getSystemProperty("debug.cardmanager.update_app_id", "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getAppChannel() {
        return SystemUtils3.getChannelNumber();
    }

    public static String getChannel() {
        return getAppChannel();
    }

    /** The update check's base URL, Codec-encoded as the library keeps it. */
    public static String getServerUrl() {
        return Codec.encode(SystemUtils.getSystemProperty("debug.cardmanager.update_check_url", ""));
    }

    /** The base URL of the strategy and report calls, Codec-encoded. */
    public static String getUrlHead() {
        return Codec.encode(SystemUtils.getSystemProperty("debug.cardmanager.update_report_url", ""));
    }

    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static boolean isWifiConnected(Context context) {
        return SystemUtils3.isWifiAvailable(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable t) {
            return false;
        }
    }

    public static int getLocalVersionCode(Context context) {
        return SystemUtils3.getAppVersionCode(context);
    }

    /**
     * Opens the system installer on the APK (through this app's FileProvider from Android 7 on).
     * A forced update is installed the same way; only the dialog differs.
     */
    public static void installApk(Context context, File apk, boolean force) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        UpdateLogger.info("UpdateHelper", "installApk " + uri + " force:" + force);
        context.startActivity(intent);
    }
}
