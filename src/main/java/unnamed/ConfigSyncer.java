package unnamed;

import android.content.Context;

import com.dalrira.lib.webdownloader.inter.ConfigUpdater;
import com.dalrira.news.utils.WebDownloadHelper;

/**
 * Brings the web downloader's config up to date when the user enters the news.
 */
public final class ConfigSyncer {
    private ConfigSyncer() {
    }

    public static void sync(Context context, ConfigUpdater updater) {
        WebDownloadHelper.tryRequestConfig(context);
    }
}
