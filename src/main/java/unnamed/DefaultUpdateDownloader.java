/*
 * Starts an asynchronous download: each call creates a DownloadTask3 for the listener, URL and
 * target file and runs it on UpdateDownloadService's shared executor. The task field keeps only
 * the newest task.
 */
package unnamed;

import android.content.Context;

import com.android.core.update.base.UpdateDownloadService;

import java.io.File;

public class DefaultUpdateDownloader {
    final Context context;

    public DefaultUpdateDownloader(Context context) {
        this.context = context;
    }

    DownloadTask3 task;

    public void download(CompositeUpdateListener downloadListenerRef, String downloadUrl, File downloadFile) {
        task = new DownloadTask3(downloadListenerRef, context, downloadUrl, downloadFile);
        UpdateLogger.debug("UpdateSDK", "new DefaultUpdateDownloader");
        task.executeOnExecutor(UpdateDownloadService.executor , new Void[0]);
    }
}
