package com.android.core.update.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.core.update.lib.UpdateError;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.CompositeUpdateListener;
import unnamed.DefaultUpdateDownloader;
import unnamed.DownloadNotification;
import unnamed.UpdateErrorStore;
import unnamed.UpdateHelper;
import unnamed.UpdateLogger;
import unnamed.UpdateStateHolder;

/**
 * Started service that downloads the APK named by the shared update response into the external
 * cache and reports start, progress and result as app-local broadcasts.
 */
public class UpdateDownloadService extends Service implements CompositeUpdateListener {

    private static final String TAG = "UpdateDownloadService";

    private DownloadNotification notifier;
    private DefaultUpdateDownloader downloader;
    private File tempFile, apkFile;

    public static Executor executor = Executors.newSingleThreadExecutor();

    public UpdateDownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UpdateLogger.log(TAG, "onCreate=====>");
        // The shared flag is cleared here and in onDestroy so each service instance starts with no
        // download marked as running.
        UpdateHelper.isDownloading = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UpdateHelper.isDownloading = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UpdateLogger.log(TAG, "onStartCommand: " + intent);
        // A null intent or action stops only this start request.
        if (intent == null || intent.getAction() == null) {
            stopSelf(startId);
            UpdateLogger.log(TAG, "stop self: " + startId);
            return super.onStartCommand(intent, flags, startId);
        }
        if ("com.android.core.update.lib.intent.UPDATE_DOWNLOAD_ACTION".equals(intent.getAction())) {
            try {
                doDownload();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void doDownload() {
        UpdateLogger.log(TAG, "doDownload=====>");
        // Both names come from the expected MD5: the download is written to "<md5>" and becomes
        // "<md5>.apk" only after it verifies.
        tempFile = new File(this.getExternalCacheDir(), UpdateStateHolder.Instance.getInstance().getResponse().md5);
        apkFile = new File(this.getExternalCacheDir(), UpdateStateHolder.Instance.getInstance().getResponse().md5 + ".apk");
        // An APK that is already complete is reported finished at 100 without downloading again.
        if (UpdateHelper.isApkComplete(apkFile, UpdateStateHolder.Instance.getInstance().getResponse().md5)) {
            broadcast("com.android.core.update.lib.intent.DOWNLOAD_FINISH_CAST", 100);
            UpdateLogger.log(TAG, "doDownload apk had finished");
        } else if (UpdateHelper.isDownloading) {
            UpdateLogger.log(TAG, "file isLoading, return");
        } else {
            UpdateHelper.isDownloading = true;
            notifier = new DownloadNotification(this);
            downloader = new DefaultUpdateDownloader(this);
            UpdateLogger.log(TAG, "new DefaultUpdateDownloader");
            downloader.download(this, UpdateStateHolder.Instance.getInstance().getResponse().url, tempFile);
        }
    }

    @Override
    public void onStart() {
        UpdateLogger.log(TAG, "start");
        UpdateHelper.isDownloading = true;
        if (!UpdateStateHolder.Instance.getInstance().getResponse().isSilent) {
            notifier.createNotification();
        }
        broadcast("com.android.core.update.lib.intent.DOWNLOAD_START_CAST", -1);
    }

    @Override
    public void onProgress(int progress) {
        UpdateLogger.log(TAG, "progress:" + progress);
        UpdateHelper.isDownloading = true;
        if (!UpdateStateHolder.Instance.getInstance().getResponse().isSilent) {
            notifier.updateProgress(progress);
        }
        broadcast("com.android.core.update.lib.intent.DOWNLOAD_PROGRESS_CAST", progress);
    }

    @Override
    public void onFinish() {
        UpdateLogger.log(TAG, "finish");
        //取消下载通知
        if (!UpdateStateHolder.Instance.getInstance().getResponse().isSilent) {
            notifier.cancelNotification();
        }
        // Only a file whose MD5 matches becomes the .apk, which lets doDownload skip the download
        // next time.
        if (UpdateHelper.isFileMd5Valid(tempFile, UpdateStateHolder.Instance.getInstance().getResponse().md5)) {
            tempFile.renameTo(apkFile);
            broadcast("com.android.core.update.lib.intent.DOWNLOAD_FINISH_CAST", 100);
        } else {
            broadcast("com.android.core.update.lib.intent.DOWNLOAD_ERROR_FINISH_CAST", -1);
        }
        UpdateHelper.isDownloading = false;
        stopSelf();
    }

    @Override
    public void onError(UpdateError error) {
        UpdateErrorStore.Instance.getInstance().setError(error);
    }

    private void broadcast(String action, int progress) {
        try {
            Intent intent = new Intent(action);
            // Only values above zero carry the extra, so -1 and a progress of 0 both arrive
            // without it.
            if (progress > 0) {
                intent.putExtra("com.android.core.update.lib_KEY_PROGRESS", progress);
            }
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
