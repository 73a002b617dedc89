/*
 * Downloads APK files with the system DownloadManager and opens the package installer when each
 * download succeeds. A process-wide singleton initializes itself on the first enqueue call: it
 * keeps the application context and the DownloadManager, and it registers itself for
 * download-complete broadcasts. Each enqueued id is recorded, and onReceive acts only on recorded
 * ids whose query reports success, passing the file to the installer through a FileProvider
 * content URI. release unregisters the receiver and clears the singleton, so the next getInstance
 * call builds a fresh, uninitialized instance.
 */
package com.dalrira.news.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;
import androidx.core.content.FileProvider;

import java.io.File;

public class ApkDownloader extends BroadcastReceiver {
    @SuppressLint("StaticFieldLeak")
    private static ApkDownloader instance;

    private Context context;
    private DownloadManager downloadManager;
    private LongSparseArray<Bundle> results;

    private ApkDownloader() {
    }

    /**
     * Creates the instance lazily, checking again inside the class lock after the first unlocked
     * check.
     */
    public static ApkDownloader getInstance() {
        if (instance == null) {
            synchronized (ApkDownloader.class) {
                if (instance == null) {
                    instance = new ApkDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * True from the first getInstance call until release.
     */
    public static boolean isActive() {
        return instance != null;
    }

    /**
     * Downloads the APK at url through the system DownloadManager; when it finishes, the installer
     * opens. Returns the download id.
     */
    public synchronized long enqueue(Context context, String url, Bundle extras) {
        // Runs only on the first enqueue call for this instance; later calls ignore their context
        // argument. The application context is kept rather than the caller's, so no activity is
        // held by the singleton.
        if (this.context == null) {
            this.context = context.getApplicationContext();
            downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
            results = new LongSparseArray<>();
            this.context.registerReceiver(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        Uri uri = Uri.parse(url);
        // The URL's last path segment serves as both the notification title and the file name in
        // the app's external Downloads folder, so a URL ending in "app-2.apk" is saved as
        // app-2.apk.
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setMimeType("application/vnd.android.package-archive")
                .setTitle(uri.getLastPathSegment())
                .setDestinationInExternalFilesDir(this.context, Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        long id = downloadManager.enqueue(request);
        // Only the key's presence is used later; onReceive never reads the stored extras.
        results.put(id, extras);
        return id;
    }

    public synchronized void release() {
        if (instance == null) {
            return;
        }

        // The static reference is cleared first, so a second release on the same object returns
        // early.
        instance = null;
        downloadManager = null;
        if (context != null) {
            // Unregistering happens only if enqueue registered the receiver, since the context is
            // set only there.
            context.unregisterReceiver(this);
        }
        context = null;

        results = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra yields 0, which matches no recorded download unless 0 was
        // enqueued.
        Long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);

        if (results.indexOfKey(id) < 0) {
            return;
        }

        // Empty when the download failed or has no row, and then no installer is started.
        String uri = queryLocalUri(id);
        if (!TextUtils.isEmpty(uri)) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Handed over through the app's FileProvider ("downloads" in update_file_paths.xml).
            Uri apk = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(Uri.parse(uri).getPath()));
            install.setDataAndType(apk, "application/vnd.android.package-archive");
            // The new-task flag is needed because the context here is not an activity, and the
            // read grant lets the installer open the content URI.
            context.startActivity(install);
        }
    }

    /**
     * Returns the local URI only for a row whose status is STATUS_SUCCESSFUL; any other status or
     * a missing row gives null.
     */
    private String queryLocalUri(long downloadId) {
        String uri = null;

        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor.moveToFirst()) {
            int status   = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int fileInex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                uri = cursor.getString(fileInex);
            }
        }
        // The cursor is closed whether or not a row was found.
        cursor.close();

        return uri;
    }
}
