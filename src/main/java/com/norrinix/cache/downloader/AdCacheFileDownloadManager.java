/*
 * Singleton that fetches ad APK files. It picks a storage directory by write permission, names
 * each file from a hash of the slot's download URL or the given URL, and reuses a file already on
 * disk while it is fresh and verifies. Two maps keyed by file name tie it together: fileNames
 * records names this manager has started or reported, tasks holds the DownloadTask, and both are
 * cleared when a task errors, completes or is cancelled. Task events go to the DownloadCallback,
 * which must be set through setDownloadCallback before a download starts, while status text is
 * posted as messages to a main-thread Handler. shouldDownload applies the same checks as
 * requestDownload without starting anything, and downloadToCache separately pulls files into a
 * private cache folder through FileDownloader.
 */
package com.norrinix.cache.downloader;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.norrinix.cache.ApkFileCache;
import com.norrinix.common.utils.HashUtils;
import com.norrinix.common.log.Logger2;
import com.norrinix.common.utils.StatusNotifier;
import com.norrinix.config.ReaperConfig;
import com.norrinix.loader.R;
import com.norrinix.wrapper.DownloadCallback;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import unnamed.AdSlot;
import unnamed.DownloadEngine;
import unnamed.DownloadTask;
import unnamed.DownloadTaskListener;
import unnamed.FileNameGenerator;

public class AdCacheFileDownloadManager implements Handler.Callback {

    private static final String TAG = "AdCacheFileDownloadManager";
    /**
     * Message codes posted to handler and turned into status text in handleMessage;
     * MSG_STATUS_COMPLETE further down belongs to the same set.
     */
    private static final int MSG_STATUS_START = 0x10;
    private static final int MSG_STATUS_DOWNLOADING = 0x11;
    private static final int MSG_STATUS_PAUSE = 0x12;
    private static final int MSG_STATUS_FAILED = 0x13;

    /**
     * Fallback APK lifetime when the slot gives no expire time: 10 * 60 * 1000 = 600,000 ms, ten
     * minutes.
     */
    private static final Long DEFAULT_EXPIRE_MS = 10 * 60 * 1000L;

    private static final String EXTRA_TASK_ID = "reaper_task_id";
    private static final String EXTRA_PATH = "reaper_path";
    private static final String APK_SUBDIR = "reapers";
    private static final String CACHE_SUBDIR = "ac_file";
    /**
     * Size handed to ApkFileCache.open: 2 * 1024 * 1024 = 2,097,152 bytes.
     */
    private static final long FILE_CACHE_SIZE = 2 * 1024 * 1024;

    private static AdCacheFileDownloadManager instance;
    /**
     * File name to its DownloadTask, filled by startTask and read by cancelDownload,
     * requestDownload and shouldDownload.
     */
    private HashMap<String, DownloadTask> tasks;
    private FileDownloader fileDownloader;

    private Context context;
    private PackageManager packageManager;
    private ApkFileCache fileCache;

    private OkHttpClient httpClient;
    private String cacheDirPath;
    // 文件名与下载标识的映射
    private HashMap<String, String> fileNames;
    /**
     * Every listener in startTask calls this without a null check, so it has to be set before any
     * download runs.
     */
    private DownloadCallback callback;

    private StatusNotifier statusNotifier;
    private Handler handler;

    private static final int MSG_STATUS_COMPLETE = 0x14;

    /**
     * Creates the ac_file folder under the app cache directory; the mkdir result is only logged
     * and cacheDirPath is recorded either way. The Handler is bound to the main looper so status
     * messages are shown on the UI thread whichever thread posts them.
     */
    private AdCacheFileDownloadManager(Context context) {
        this.context = context;
        this.packageManager = this.context.getPackageManager();
        DownloadEngine.setup(this.context);
        File cacheDir = context.getCacheDir();
        File itemDir = new File(cacheDir, CACHE_SUBDIR);
        if (!itemDir.exists()) {
            Logger2.debug(TAG, "init cache file download directory " + itemDir.mkdir());
        }

        this.cacheDirPath = itemDir.getAbsolutePath();
        this.fileCache = ApkFileCache.open(context, FILE_CACHE_SIZE);
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(ReaperConfig.NET_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true).build();
        this.fileDownloader = new FileDownloader(context, httpClient);

        this.fileNames = new HashMap<>();
        this.tasks = new HashMap<>();
        this.handler = new Handler(Looper.getMainLooper(), this);
        this.statusNotifier = StatusNotifier.getInstance(this.context);
    }

    /**
     * Empty or null names are ignored; otherwise the name is forgotten in both maps, so a later
     * requestDownload for it takes the not-yet-known path again.
     */
    public void removeFromMaps(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            fileNames.remove(fileName);
            tasks.remove(fileName);
            Logger2.debug(TAG, "removeFromMap. fileName:" + fileName);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each known code maps to one status string; unknown codes do nothing but are still
        // reported as handled by returning true.
        switch (msg.what) {
            case MSG_STATUS_START:
                statusNotifier.showStatus(context.getString(R.string.download_status_start));
                break;
            case MSG_STATUS_DOWNLOADING:
                statusNotifier.showStatus(context.getString(R.string.download_status_downloading));
                break;
            case MSG_STATUS_PAUSE:
                statusNotifier.showStatus(context.getString(R.string.download_status_pause));
                break;
            case MSG_STATUS_FAILED:
                statusNotifier.showStatus(context.getString(R.string.download_status_failed));
                break;
            case MSG_STATUS_COMPLETE:
                statusNotifier.showStatus(context.getString(R.string.download_status_complete));
                break;
            default:
                break;
        }
        return true;
    }

    public void setDownloadCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Creates the instance on the first call with that call's context; later calls return it and
     * ignore their argument.
     */
    public static AdCacheFileDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdCacheFileDownloadManager(context);
        }
        return instance;
    }

    /**
     * The slot's own download URL takes priority over url, so different urls for one slot share a
     * file. Only the hash from index 25 onward is kept, plus .apk. With no slot URL and an empty
     * url, the name is derived from the slot's uuid instead.
     */
    private String resolveFileName(AdSlot slot, String url) {
        if (slot != null) {
            String dlUrl = slot.getDownloadUrl();
            if (!TextUtils.isEmpty(dlUrl)) {
                String fileName = HashUtils.hash(dlUrl).substring(25) + ".apk";
                return fileName;
            }
        }

        if (TextUtils.isEmpty(url)) {
            return fileNameFor(slot);
        }

        String fileName = HashUtils.hash(url).substring(25) + ".apk";
        return fileName;
    }

    /**
     * 下载广告开发者文件到缓存区
     *
     * @param url   下载地址
     * @return 下载后的文件
     */
    public File downloadToCache(String url) throws Exception {
        // Rebuilds the path to the ac_file folder if it was never set, without creating the
        // folder.
        if (TextUtils.isEmpty(cacheDirPath)) {
            cacheDirPath = context.getCacheDir() + File.separator + CACHE_SUBDIR;
        }

        Request request = new Request.Builder().url(url).build();
        // The target name comes from FileNameGenerator rather than from the url.
        return fileDownloader.download(request, cacheDirPath, FileNameGenerator.generate(), true);
    }

    /**
     * 停止正在进行的apk下载任务
     *
     * @param fileName 文件名
     */
    public boolean cancelDownload(String fileName) {
        // Only a running task is cancelled; its tag holds the file name set in startTask, and both
        // maps are cleared before cancelling. A finished or unknown name returns false.
        DownloadTask task = tasks.get(fileName);
        if (task != null && task.isRunning()) {
            removeFromMaps((String) task.getTag());
            return task.cancel();
        }
        return false;
    }

    /**
     * @param url  下载地址
     * @return     下载请求后的文件名
     */
    public String requestDownload(String url, AdSlot slot) {
        // An empty url yields the marker string empty_url instead of a file name, so callers must
        // check for it.
        if (TextUtils.isEmpty(url)) {
            Logger2.error(TAG, "[requestDownload] request download url is null");
            return "empty_url";
        }

        File downloadApkDir;
        // With write permission, files go to public Downloads/reapers. Otherwise the app's
        // external files dir is used from KitKat on, falling back to the cache dir when that is
        // null or on older versions, and APKs there older than an hour are purged first.
        if (hasStoragePermission()) {
            String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS;
            downloadApkDir = new File(downloadDir, APK_SUBDIR);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                downloadApkDir = context.getExternalFilesDir(APK_SUBDIR);
            } else {
                downloadApkDir = new File(context.getCacheDir(), APK_SUBDIR);
            }
            if (downloadApkDir == null) {
                downloadApkDir = new File(context.getCacheDir(), APK_SUBDIR);
            }
            if (downloadApkDir != null) {
                clearOldApks(downloadApkDir);
            }
        }

        if (!downloadApkDir.exists()) {
            Logger2.debug(TAG, "[requestDownload] init apk file download directory " + downloadApkDir.mkdirs() + ", downloadApkDir:" + downloadApkDir.getAbsolutePath());
        }
        String dir = downloadApkDir.getAbsolutePath();

        // 文件名由slot中的下载地址或url生成
        String fileName = resolveFileName(slot, url);
        File apkFile = new File(dir, fileName);
        Logger2.debug(TAG, "[requestDownload] uuid:" + slot.getUuid() + " fileName:" + fileName + " url:" + url);

        // A known name means a download was already started for it: a running task only triggers
        // the downloading status, a stopped one is restarted at its previous path, and with no
        // task nothing happens. The name is returned in every case.
        if (fileNames.containsKey(fileName)) {
            // 获取该任务
            DownloadTask task = tasks.get(fileName);
            if (task != null) {
                Logger2.debug(TAG, "[requestDownload] download task is not null");
                // 如果是运行状态或者等待状态，不再开启任务
                if (task.isRunning()) {
                    Logger2.debug(TAG, "[requestDownload] status has running or pending");
                    handler.sendEmptyMessage(MSG_STATUS_DOWNLOADING);
                } else {

                    Logger2.debug(TAG, "[requestDownload] restart download task");
                    // 重新开启任务
                    String key = task.getPath();
                    startTask(url, fileName, slot, key);
                }
            } else {
                Logger2.debug(TAG, "[requestDownload] download task is null.");
            }
        } else {
            Logger2.debug(TAG, "[requestDownload] download list not contains this ad. uuid:" + slot.getUuid() + " fileName:" + fileName);
            // 如果列表中不存在，并且不存在文件，自行下载
            if (!apkFile.exists()) {
                Logger2.debug(TAG, "[requestDownload] apk file not exists, need download. uuid:" + slot.getUuid() + " fileName:" + fileName);
                return putTaskIntoDownload(url, dir, fileName, slot);
            } else if (isApkStale(apkFile, slot)) {
                Logger2.debug(TAG, "[requestDownload] need re-download. uuid:" + slot.getUuid() + " fileName:" + fileName);
                return putTaskIntoDownload(url, dir, fileName, slot);
            } else {
                // 文件存在，直接安装
                Logger2.debug(TAG, "[requestDownload] apk file exists, install apk direct. uuid:" + slot.getUuid()
                        + " fileName:" + fileName);
                return fileName;
            }
        }

        return fileName;
    }

    private String sendDownloadComplete(File apk) {
        // The current time serves as task id; it goes into the broadcast with the file path and is
        // recorded in fileNames under the file's name.
        String taskId = String.valueOf(System.currentTimeMillis());
        Intent intent = new Intent("android.intent.action.DOWNLOAD_COMPLETE");
        intent.putExtra(EXTRA_PATH, apk.getAbsolutePath());
        intent.putExtra(EXTRA_TASK_ID, taskId);
        context.sendBroadcast(intent);
        this.fileNames.put(apk.getName(), taskId);

        return taskId;
    }

    private String fileNameFor(AdSlot slot) {
        // Same naming rule as resolveFileName, but hashing the slot uuid.
        String filename = HashUtils.hash(slot.getUuid());
        return filename.substring(25) + ".apk";
    }

    private void clearOldApks(File dir) {
        final long now = System.currentTimeMillis();
        if (dir.exists()) {
            // 删除修改时间超过一小时的apk文件
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File f, String filename) {
                    if (!TextUtils.isEmpty(filename) && filename.endsWith(".apk")) {
                        long modifiedTime = new File(f, filename).lastModified();
                        // Selects only .apk files whose last modification is more than 3600 * 1000
                        // = 3,600,000 ms before now; other files stay, and failed deletions are
                        // only logged.
                        if (now - modifiedTime > 3600 * 1000) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            });
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if(file.delete()) {
                        Logger2.debug(TAG, "clear old apk file success, file:" + file.getAbsolutePath());
                    } else {
                        Logger2.debug(TAG, "clear old apk file failed, file:" + file.getAbsolutePath());
                    }
                }
            } else {
                Logger2.debug(TAG, "no need delete files.");
            }
        }
    }

    private boolean hasStoragePermission() {
        int checkPermission = 0;
        // checkSelfPermission exists from Marshmallow on; earlier versions ask the PackageManager
        // for this package. Only an explicit denial yields false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            checkPermission = packageManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName());
        }
        if (checkPermission == PackageManager.PERMISSION_DENIED) {
            Logger2.error(TAG, "has no sdcard write permission");
            return false;
        }
        return true;
    }

    private boolean isApkStale(File apk, AdSlot slot) {
        String expireValue = slot.getExpireTime();
        // The slot's expire time is read as seconds: "300" gives 300,000 ms, so a file last
        // modified 360,000 ms ago is stale. A non-numeric value makes Long.valueOf throw
        // NumberFormatException, which leaves this method.
        Long expire = TextUtils.isEmpty(expireValue) ? DEFAULT_EXPIRE_MS : Long.valueOf(expireValue) * 1000;
        boolean stale = false;
        // A file is also stale when ApkFileVerifier rejects it for the slot's download URL. Stale
        // files are deleted here, so calling this changes the disk.
        if (System.currentTimeMillis() - apk.lastModified() > expire
                || !ApkFileVerifier.getInstance().verify(apk, slot.getDownloadUrl())) {
            boolean deleted = apk.delete();
            Logger2.debug(TAG, apk.getAbsolutePath() + " apk file expire delete " + deleted);
            stale = true;
        }

        return stale;
    }

    private String putTaskIntoDownload(String url, String dir, String fileName, AdSlot slot) {
        final String uuid = slot.getUuid();
        // Start status is posted before the task is created; the name is recorded in fileNames
        // only after startTask has put the task in tasks.
        android.os.Message msg = handler.obtainMessage(MSG_STATUS_START);
        handler.sendMessage(msg);
        // 开启下载，并记录到下载集合中
        String path = dir + File.separator + fileName;
        Logger2.debug(TAG, "putTaskIntoDownload. uuid:" + slot.getUuid() + " path:" + path + " url:" + url);
        startTask(url, fileName, slot, path);
        this.fileNames.put(fileName, uuid);

        return fileName;
    }

    private void startTask(String url, String fileName, AdSlot slot, String key) {
        // Up to three retries and twenty progress reports per task; the full path serves as the
        // task path and is passed to onCompleted.
        DownloadTask task = DownloadEngine.getInstance().create(url).setRetryTimes(3).setProgressCallbackTimes(20).setPath(key).setListener(new DownloadTaskListener() {

            @Override
            public void started(DownloadTask task) {
                callback.onStarted(slot);
                Logger2.debug(TAG, "download started. uuid:" + slot.getUuid());
            }

            @Override
            public void progress(DownloadTask task, int current, int total) {
                // current is widened to long before multiplying by 100 so large byte counts cannot
                // overflow int: 50,000,000 of 100,000,000 gives 50.
                int progress = (int) (current * 100L / total);
                callback.onProgress(slot, progress);
            }

            @Override
            public void error(DownloadTask task, Throwable e) {
                // On failure the status is posted, the caller notified, and both map entries
                // dropped so the next request starts a fresh task.
                android.os.Message msg = handler.obtainMessage(MSG_STATUS_FAILED);
                handler.sendMessage(msg);
                Logger2.debug(TAG, "download error. uuid:" + slot.getUuid() + " errorMsg: " + e);
                // 回调给上层，结束下载
                callback.onError(fileName, e);

                // 移除下载的缓存信息
                removeFromMaps(fileName);
            }

            @Override
            public void completed(DownloadTask task) {
                // The caller gets the file name and full path before the maps are cleared.
                android.os.Message msg = handler.obtainMessage(MSG_STATUS_COMPLETE);
                handler.sendMessage(msg);
                Logger2.debug(TAG, "download completed. uuid:" + slot.getUuid());
                callback.onCompleted(fileName, key);
                // 移除下载的缓存信息
                removeFromMaps(fileName);
            }

            @Override
            public void warn(DownloadTask task) {
                super.warn(task);
            }
        });
        // The tag lets cancelDownload find the file name to clear; the task is stored in tasks
        // only after start is called.
        task.setTag((Object) fileName);
        task.start();
        tasks.put(fileName, task);
    }

    /**
     * Returns false only when a task for the name is running, or the file exists and is still
     * fresh; any exception, including a bad expire time, yields true. isApkStale may delete a
     * stale file along the way.
     */
    public boolean shouldDownload(AdSlot slot, String url) {
        try {
            File downloadApkDir;
            if (hasStoragePermission()) {
                String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS;
                downloadApkDir = new File(downloadDir, APK_SUBDIR);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    downloadApkDir = context.getExternalFilesDir(APK_SUBDIR);
                } else {
                    downloadApkDir = new File(context.getCacheDir(), APK_SUBDIR);
                }
                if (downloadApkDir != null) {
                    clearOldApks(downloadApkDir);
                }
            }

            if (!downloadApkDir.exists()) {
                Logger2.debug(TAG, "[apkShouldDownload] init apk file download directory " + downloadApkDir.mkdirs() + ", downloadApkDir:" + downloadApkDir.getAbsolutePath());
            }
            String dir = downloadApkDir.getAbsolutePath();

            // 文件名由slot中的下载地址或url生成
            String fileName = resolveFileName(slot, url);
            File apkFile = new File(dir, fileName);
            Logger2.debug(TAG, "[apkShouldDownload] uuid:" + slot.getUuid() + " fileName:" + fileName + " url:" + url);

            if (fileNames.containsKey(fileName)) {
                // 获取该任务
                DownloadTask task = tasks.get(fileName);
                if (task != null) {
                    Logger2.debug(TAG, "[requestDownload] download task is not null");
                    // 如果是运行状态或者等待状态，不再开启任务
                    if (task.isRunning()) {
                        return false;
                    }
                }
            }

            if (apkFile.exists() && !isApkStale(apkFile, slot)) {
                Logger2.debug(TAG, "[apkShouldDownload] apk  exists, fileName:" + fileName);
                return false;
            }
        } catch (Exception e) {
            Logger2.error(TAG, "[apkShouldDownload] Exception:" + e);
        }

        return true;
    }
}
