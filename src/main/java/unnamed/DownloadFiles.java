/*
 * Helpers for the APK download area. They resolve the download directory under the app's external
 * downloads folder and derive file names from a URL through CryptoUtils.md5. They also build cache
 * keys of the form hash_suffix and launch an installed app by package name. generateFilePaths
 * picks a name not yet taken on disk by appending (1), (2) and so on, while buildFilePaths always
 * returns the plain name, so a repeated URL maps to the same file.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class DownloadFiles {
    // download dir
    public static String getDownloadDir(Context context) {

        // Tries a "newsdown" subfolder first; if it is missing and cannot be created, the
        // downloads folder itself is used.
        String path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                + File.separator + "newsdown"// create dir directly
                + File.separator;

        File dir = new File(path);
        // mkdir creates only the last path level; getExternalFilesDir has already created the
        // parent downloads folder.
        if (!dir.exists() && !dir.mkdir()) {
            path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    + File.separator;
        }

        Logger3.debug("DownloadHelper", "Create download dir = %s", path);
        return path;
    }

    /**
     * @return [name.apk , full path]
     */
    public static String[] generateFilePaths(Context context, String url) {
        // Locks the class monitor, the same one buildFilePaths holds as a static synchronized
        // method, so the existence checks and the chosen name are not interleaved with another
        // caller of either method.
        synchronized (DownloadFiles.class) {
            String[] result = new String[2];
            String dir = getDownloadDir(context);
            String _url = toFileBaseName(url);
            String file = new StringBuilder(dir).append(_url).append(".apk").toString();

            File apkFile = new File(file);

            boolean exists = apkFile.exists();
            StringBuilder sb = null;
            int index = 1;
            // Probes name(1).apk, name(2).apk and so on until one is free; e.g. if h.apk and
            // h(1).apk exist, the result is h(2).apk.
            while (exists) {
                sb = new StringBuilder(_url);
                sb.append("(").append(index).append(")");
                file = new StringBuilder(dir).append(sb.toString()).append(".apk").toString();
                apkFile = new File(file);
                exists = apkFile.exists();
                index++;
            }

            // sb is non-null only when a numbered name was chosen, so result[0] then carries the
            // same suffix as the path.
            if (sb != null) {
                _url = sb.toString();
            }

            Logger3.debug("DownloadHelper", "generateFilePath = %s", file);
            StringBuilder apk = new StringBuilder(_url);

            apk.append(".apk");

            result[0] = apk.toString();
            result[1] = file;
            return result;
        }
    }

    /**
     * Returns the same pair as generateFilePaths but skips the uniqueness probe, so a file already
     * at that path is left for the caller to reuse or replace.
     */
    public static synchronized String[] buildFilePaths(Context context, String url) {
        String[] result = new String[2];
        String dir = getDownloadDir(context);
        String _url = toFileBaseName(url);
        String file = new StringBuilder(dir).append(_url).append(".apk").toString();

        StringBuilder apk = new StringBuilder(_url);

        apk.append(".apk");

        result[0] = apk.toString();
        result[1] = file;
        return result;
    }

    public static String toFileBaseName(String url) {
        StringBuilder builder = new StringBuilder(CryptoUtils.md5(url));
        return builder.toString();
    }

    /**
     * Any exception from File, such as the NullPointerException from a null path, is swallowed and
     * reported as false.
     */
    public static boolean fileExists(String filePath) {
        try {
            File file = new File(filePath);
            return file.exists();
        } catch (Exception e) {
        }
        return false;
    }

    public static String buildKeyWithSuffix(String key, String suffix) {
        StringBuilder sb = new StringBuilder();
        // The key is hashed before joining, giving hash + "_" + suffix; a null or empty suffix
        // leaves a trailing underscore, which AdCacheManager2.updatePackageName later looks for.
        key = CryptoUtils.md5(key);
        key = TextUtils.isEmpty(key) ? "" : key;
        suffix = TextUtils.isEmpty(suffix) ? "" : suffix;
        sb.append(key);
        sb.append("_");
        sb.append(suffix);
        return sb.toString();
    }

    public static String buildKey(String mainKey, String subKey) {
        return DownloadFiles.buildKeyWithSuffix(mainKey, subKey);
    }

    /**
     * Does nothing for an empty package or one without a launch intent; FLAG_ACTIVITY_NEW_TASK is
     * needed because the context may be a service rather than an activity.
     */
    public static void launchApp(final Context context, final String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Intent launchIntent = null;

        try {
            launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
        }

        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(launchIntent);
            } catch (Exception e) {
                Logger3.error("DownloadHelper", "Start apk failed.", e);
            }
        }
    }
}
