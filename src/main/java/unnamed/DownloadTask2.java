/*
 * Describes one APK download request. fromIntent reads the URL, unique key, package and option
 * flags from a start intent and fills in the local file name and path from DownloadFiles.
 * DownloadService then updates finalDownloadUrl and packageName as the download proceeds. Equality
 * and hash depend only on downloadUrl.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class DownloadTask2 {
    public String uniqueKey;
    public String packageName;
    public String downloadUrl;
    public String finalDownloadUrl;
    public String fileName;
    public String filePath;

    /**
     * True only when the intent action is the AUTO_INSTALL one; DownloadService then installs
     * after the completion broadcast.
     */
    boolean autoInstallAction;

    public boolean forceCarry;
    boolean forceDownload;
    public boolean coverCarry;

    public boolean autoDelete;
    /**
     * Selects buildFilePaths, which gives one fixed path per URL, instead of generateFilePaths,
     * which picks an unused numbered name.
     */
    boolean trafficOptimized;

    public boolean autoOpen;

    private DownloadTask2() {
    }

    public DownloadTask2(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public static DownloadTask2 fromIntent(Context context, Intent intent) {
        // Returns null when the URL or unique-key extra is absent; the package name extra is
        // optional.
        if (intent == null || !intent.hasExtra("download_url")
                || !intent.hasExtra("download_unique_key")) {
            return null;
        }

        // intent params
        final String downloadUrl = intent.getStringExtra("download_url");
        final String packageName = intent.getStringExtra("download_packageName");
        final String uniqueKey = intent.getStringExtra("download_unique_key");
        final boolean autoInstall =
                TextUtils.equals("com.dalrira.news.feed.res.toutiaoad.AUTO_INSTALL", intent.getAction());
        DownloadTask2 task = new DownloadTask2(downloadUrl);
        // Starts equal to the requested URL; DownloadService may replace it with a repaired one on
        // retry.
        task.finalDownloadUrl = downloadUrl;
        task.packageName = packageName;
        task.uniqueKey = uniqueKey;
        task.autoOpen = intent.getBooleanExtra("auto_open", false);
        task.coverCarry = intent.getBooleanExtra("cover_carry", false);
        task.forceDownload = intent.getBooleanExtra("force_download", false);
        task.autoDelete = intent.getBooleanExtra("auto_delete", false);
        task.trafficOptimized = intent.getBooleanExtra("traffic_optimized", false);
        // Unlike the other flags, forceCarry defaults to true when its extra is absent.
        task.forceCarry = intent.getBooleanExtra("force_carry", true);
        task.autoInstallAction = autoInstall;

        String[] pathsConfig;
        if (task.trafficOptimized) {
            pathsConfig = DownloadFiles.buildFilePaths(context, task.downloadUrl);
        } else {
            pathsConfig = DownloadFiles.generateFilePaths(context, task.downloadUrl);
        }


        if (pathsConfig == null) {
            Logger3.warn("AdDownloadTask", "Generate file config failed");
            return null;
        }
        // Index 0 is the bare file name and index 1 the full path, the order both builders return.
        task.fileName = pathsConfig[0];
        task.filePath = pathsConfig[1];
        return task;
    }

    /**
     * packageName and finalDownloadUrl are not required for a task to count as valid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(downloadUrl) &&
                !TextUtils.isEmpty(filePath)
                && !TextUtils.isEmpty(uniqueKey);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DownloadTask2 task2 = (DownloadTask2) o;

        // Two tasks with the same downloadUrl are equal whatever their keys or paths; hashCode
        // follows the same field.
        return TextUtils.equals(this.downloadUrl, task2.downloadUrl);
    }

    @Override
    public int hashCode() {
        return downloadUrl.hashCode();
    }

    @Override
    public String toString() {
        return "{" +
                "uniqueKey='" + uniqueKey + '\'' +
                ", packageName='" + packageName + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", finalDownloadUrl='" + finalDownloadUrl + '\'' +
                ", fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", bAutoInstall=" + autoInstallAction +
                ", bForceCarry=" + forceCarry +
                ", bForceDownload=" + forceDownload +
                ", bCoverCarry=" + coverCarry +
                ", bAutoDelete=" + autoDelete +
                ", bTrafficOptimized=" + trafficOptimized +
                ", bAutoOpen=" + autoOpen +
                '}';
    }
}
