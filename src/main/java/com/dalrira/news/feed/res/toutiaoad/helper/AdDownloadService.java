package com.dalrira.news.feed.res.toutiaoad.helper;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import java.io.File;
import java.util.HashMap;

import unnamed.Analytics;
import unnamed.DownloadReporter;
import unnamed.DownloadService;
import unnamed.DownloadTask2;
import unnamed.UpdateHelper;

/**
 * Downloads the APK of an ad or a suggested app through the system download manager, reports each
 * step as a usage event and to AdEventDispatcher (a broadcast inside the app), and installs the
 * file when the task asks for it.
 */
public class AdDownloadService extends DownloadService {

    @Override
    protected DownloadReporter createReporter() {
        return new DownloadReporter() {
            @Override
            public void report(Context context, String actionType, DownloadTask2 task) {
                reportWithMessage(context, actionType, task, null);
            }

            @Override
            public void reportWithMessage(Context context, String actionType, DownloadTask2 task, String message) {
                HashMap<String, String> map = new HashMap<>();
                map.put("pkg", task.packageName);
                map.put("url", task.downloadUrl);
                if (message != null) {
                    map.put("message", message);
                }
                Analytics.onEvent(context, actionType, map);
                context.sendBroadcast(new Intent(actionType).setPackage(context.getPackageName())
                        .putExtra(AdEventDispatcher.EXTRA_UNIQUE_KEY, task.uniqueKey)
                        .putExtra(AdEventDispatcher.EXTRA_PACKAGE_NAME, task.packageName)
                        .putExtra(AdEventDispatcher.EXTRA_MESSAGE, message));
            }
        };
    }

    @Override
    protected boolean isRejected(DownloadTask2 task) {
        return !task.isValid();
    }

    @Override
    protected Pair<Boolean, Long> tryDownload(DownloadTask2 task) {
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(task.finalDownloadUrl));
            request.setDestinationUri(Uri.fromFile(new File(task.filePath)));
            request.setTitle(task.fileName);
            return new Pair<>(true, manager.enqueue(request));
        } catch (IllegalArgumentException e) {
            return new Pair<>(false, -1L);
        }
    }

    @Override
    protected void autoInstall(DownloadTask2 task) {
        reporter.report(this, AdEventDispatcher.ACTION_INSTALL_START, task);
        UpdateHelper.installApk(this, new File(task.filePath), false);
    }
}
