package com.dalrira.news.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.dalrira.lib.webdownloader.inter.ConfigUpdater;
import com.dalrira.lib.webdownloader.inter.EventCallback;

import unnamed.Logger3;

/**
 * Downloads that a news page starts. An APK link, or a file from a news item's page (one that
 * has an identity), goes to the system DownloadManager; anything else is left to the caller.
 */
public class WebDownloadHelper {
    private static final String TAG = "WebDownloadHelper";

    private static ConfigUpdater configUpdater;
    private static EventCallback eventCallback;

    /** Keeps the config hook the web-downloader library would call, made once per process. */
    public static synchronized void tryRequestConfig(Context context) {
        if (configUpdater == null && context != null) {
            final Context appContext = context.getApplicationContext();
            configUpdater = new ConfigUpdater() {
                final Context context = appContext;
            };
            eventCallback = new EventCallback() {
            };
        }
    }

    /** An APK link: downloaded by ApkDownloader (the installer opens when it is done), and true; any other link: false. */
    public static boolean tryDownload(Context context, String url, String identity) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path == null || !path.toLowerCase().endsWith(".apk")) {
            return false;
        }
        try {
            Bundle extras = new Bundle();
            extras.putString("identity", identity);
            long id = ApkDownloader.getInstance().enqueue(context, url, extras);
            Logger3.debug(TAG, "apk download %d: %s", id, uri);
            return true;
        } catch (Exception e) {
            Logger3.error(TAG, "apk download failed: %s", e);
            return false;
        }
    }

    /** A file from a news item's page (it has an identity): downloaded, and true. */
    public static boolean tryQihooDownload(Context context, String url, String identity) {
        if (TextUtils.isEmpty(identity)) {
            return false;
        }
        return enqueue(context, Uri.parse(url), identity);
    }

    private static boolean enqueue(Context context, Uri uri, String identity) {
        try {
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            String name = uri.getLastPathSegment() == null ? "download" : uri.getLastPathSegment();
            DownloadManager.Request request = new DownloadManager.Request(uri)
                    .setTitle(name)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
            if (identity != null) {
                request.setDescription(identity);
            }
            long id = manager.enqueue(request);
            Logger3.debug(TAG, "download %d: %s", id, uri);
            return true;
        } catch (Exception e) {
            Logger3.error(TAG, "download failed: %s", e);
            return false;
        }
    }
}
