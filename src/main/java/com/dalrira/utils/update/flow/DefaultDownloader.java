/*
 * Downloads the update APK through the platform DownloadManager and reports the local file path
 * through notifyResult. onStart first rejects empty or non-network URLs, then reuses an APK
 * already in the app's external Downloads folder whose version code matches, then reuses a
 * finished or running download recorded in SharedPreferences, and only otherwise enqueues a new
 * request. The preferences keys "ver", "tid" and "url" link runs together, and
 * DownloadCompleteReceiver matches the completion broadcast against "tid" before reporting.
 * onCleanUp deletes the downloaded APK files.
 */
package com.dalrira.utils.update.flow;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.dalrira.utils.update.compon.UpdateBundle;
import com.dalrira.utils.update.tools.AndroidUtils;
import com.dalrira.utils.update.tools.DeviceUtils;
import com.dalrira.utils.update.tools.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DefaultDownloader extends ApkDownloader {

    /**
     * Holds the last target version ("ver"), the current DownloadManager id ("tid", -1 when none)
     * and that task's URL ("url").
     */
    private SharedPreferences mPreferences;
    private DownloadManager mDownloadManager;

    public DefaultDownloader(Context context) {
        super(context);
        mPreferences = context.getSharedPreferences("com.dalrira.utils.update.prefer.DOWNLOAD_TASK", Context.MODE_PRIVATE);
        mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Each early exit reports through notifyResult and returns; when a download is running or
     * newly started, the result comes later from DownloadCompleteReceiver.
     */
    @Override
    protected void onStart(UpdateBundle params) {
        UpdateBundle newData = new UpdateBundle(params);
        String url = params.getUrl();
        int target_version = params.getVer();
        params.getType();
        int netType = params.getNetType();

        // A missing URL fails at once, since neither the file lookup nor DownloadManager can
        // proceed without it.
        if (TextUtils.isEmpty(url)) {
            LOGD("download url isEmpty");
            newData.setSuccess(false).setMsg("download url isEmpty");
            notifyResult(newData);
            return;
        }

        // Only http or https URLs are accepted, so file or content URLs fail here.
        if (!URLUtil.isNetworkUrl(url)) {
            LOGD("download url is not network url");
            newData.setSuccess(false).setMsg("download url not network url");
            notifyResult(newData);
            return;
        }

        // A file already on disk with the same version code wins over any recorded task and is
        // returned as the result URL.
        String checkUrl = checkIfApkExists(target_version);
        if (!TextUtils.isEmpty(checkUrl)) {
            LOGD("found apk with ver:%d where:%s", target_version, checkUrl);
            newData.setUrl(checkUrl).setSuccess(true).setMsg("success");
            notifyResult(newData);
            return;
        }


        // A newer target version drops the old task: "tid" is cleared and the task removed; a
        // removal failure is ignored.
        int localVer = mPreferences.getInt("ver", -1);
        if (target_version > localVer) {
            long localtask = mPreferences.getLong("tid", -1);
            if (localtask > 0) {
                try {
                    mPreferences.edit()
                            .putLong("tid", -1)
                            .apply();
                    mDownloadManager.remove(localtask);
                }catch (Exception e) {
                }
            }
        }

        // Stored after the check above so the next run compares against this version.
        mPreferences.edit()
                .putInt("ver", target_version)
                .apply();

        String fileName;
        // A finished task for the same URL whose file still exists is reported without downloading
        // again.
        Status status = getDownloadStatus(url);
        if (status.status == DownloadManager.STATUS_SUCCESSFUL) {
            LOGD("download already complete");
            newData.setSuccess(true).setUrl(status.url).setMsg("success");
            notifyResult(newData);
            return;
        }

        // One receiver with the shared result copy is used whether it waits for an existing task
        // or a new one.
        final DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(newData);

        // A running, paused or pending task for the same URL is not restarted; the receiver waits
        // for its completion broadcast.
        if (status.status == DownloadManager.STATUS_RUNNING) {
            LOGD("download running");
            registerCompleteReceiver(receiver);
        } else {
            // The file name comes from the URL and is also used as the notification title.
            fileName = android.webkit.URLUtil.guessFileName(url, null, null);

            int index = fileName.lastIndexOf('.');
            fileName = fileName.substring(0, index) + fileName.substring(index);
            try {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                // Wi-Fi only, except on an emulator; any netType other than the two checked here
                // leaves DownloadManager's default network rules.
                if (netType == UpdateBundle.NET_TYPE_WIFI && !DeviceUtils.isEmulator()) {
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                }

                if (netType == UpdateBundle.NET_TYPE_MOBILE) {
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                            | DownloadManager.Request.NETWORK_MOBILE);
                }

                // In debug builds or when requested, the download shows a titled notification;
                // otherwise the notification is hidden.
                if (Logger.isDebug() || params.needShowNotification()) {
                    request.setMimeType("application/vnd.android.package-archive");
                    request.setTitle(fileName);
                } else {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                }

                // Saved under the app's external Downloads folder, the same folder
                // checkIfApkExists and onCleanUp scan.
                request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, fileName);
                long enqueue = mDownloadManager.enqueue(request);

                registerCompleteReceiver(receiver);

                // "tid" must hold the new id, since DownloadCompleteReceiver ignores any broadcast
                // whose id differs; "url" lets getDownloadStatus match later runs.
                mPreferences.edit()
                        .putLong("tid", enqueue)
                        .putString("url", url)
                        .apply();

                LOGD("download start...");
            } catch (Exception e) {
                LOGE("download failed :error= %s", e.getLocalizedMessage());
                newData.setSuccess(false).setMsg("failed");
                notifyResult(newData);
            }
        }
    }

    /**
     * DOWNLOAD_COMPLETE comes from the download provider, another app, so the receiver is exported.
     */
    private void registerCompleteReceiver(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    /**
     * Returns the path of the newest APK in the Downloads folder whose archive version code equals
     * versionCode, or null when the folder or a match is missing.
     */
    private String checkIfApkExists(int versionCode) {
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String name) {
                    return name.endsWith(".apk");
                }
            });

            if (files == null || files.length == 0) return null;

            List<File> checkList = Arrays.asList(files);
            // Sorts newest first by modification time, so the most recent matching file is
            // returned.
            Collections.sort(checkList, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    if (f1.lastModified() > f2.lastModified()) {
                        return -1;
                    } else if (f1.lastModified() < f2.lastModified()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            PackageManager manager = mContext.getPackageManager();
            for (File file : checkList) {
                try {
                    // getPackageArchiveInfo returns null for a file it cannot parse; the
                    // dereference then throws, the exception is caught and that file is skipped.
                    PackageInfo info = manager.getPackageArchiveInfo(file.getPath(), PackageManager.GET_META_DATA);
                    if (info.versionCode == versionCode) {
                        return file.getPath();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public void notifyResult(UpdateBundle params) {
        LOGD("notify result=%s", params);
        super.notifyResult(params);
    }

    @Override
    protected void onFinish(UpdateBundle params) {
        LOGD("onFinish");
    }

    /**
     * Reports the recorded task's state for this URL, folding paused and pending into running and
     * giving the local path when finished.
     */
    private Status getDownloadStatus(String url) {
        Status status = new Status();
        // 1000 is returned when the URL differs from the stored one; onStart treats it like any
        // other non-success, non-running status and starts a new download.
        status.status = 1000;
        String localUrl = mPreferences.getString("url", null);
        if (!TextUtils.equals(localUrl, url)) {
            return status;
        }

        long localtask = mPreferences.getLong("tid", -1);
        // A matching URL with no task id (cleared to -1 above) counts as failed, so a new download
        // starts.
        if (localtask < 0) {
            status.status = DownloadManager.STATUS_FAILED;
            return status;
        }


        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(localtask);
        Cursor cursor = mDownloadManager.query(query);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status1 = cursor.getInt(columnIndex);
                columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

                switch (status1) {
                    case DownloadManager.STATUS_PAUSED:
                        status.status = DownloadManager.STATUS_RUNNING;
                        break;
                    case DownloadManager.STATUS_PENDING:
                        status.status = DownloadManager.STATUS_RUNNING;
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        status.status = DownloadManager.STATUS_RUNNING;
                        break;
                    // A finished task whose file is gone is removed and reported as failed, so the
                    // download is started again.
                    case DownloadManager.STATUS_SUCCESSFUL:
                        String path = Uri.parse(cursor.getString(columnIndex)).getPath();
                        if (path != null && new File(path).exists()) {
                            status.url = path;
                            status.status = DownloadManager.STATUS_SUCCESSFUL;
                        } else {
                            status.status = DownloadManager.STATUS_FAILED;
                            mDownloadManager.remove(localtask);
                        }
                        break;
                    // A failed task keeps the initial status of 1000, which also leads to a new
                    // download.
                    case DownloadManager.STATUS_FAILED:
                        break;
                }
            }
            cursor.close();
        }

        return status;
    }

    @Override
    public void onCleanUp() {
        LOGD("onCleanUp");
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null || !dir.exists()) return;

        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                return name.endsWith(".apk");
            }
        });

        if (files.length > 0) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Result of getDownloadStatus: a DownloadManager status (or 1000) and, for a finished task,
     * the local file path.
     */
    static class Status {
        String url;
        int status;
    }

    /**
     * Waits for DOWNLOAD_COMPLETE, reports the recorded task's result once, then unregisters
     * itself.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {

        /**
         * The copy made in onStart; its URL is replaced with the local path on success.
         */
        UpdateBundle resultData;

        public DownloadCompleteReceiver(UpdateBundle data) {
            resultData = data;
        }

        /**
         * Returns the local path only when the task succeeded and the file exists; otherwise null.
         */
        private String getDownloadResult(long id) {
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
            Cursor cursor = mDownloadManager.query(query);

            String localUri = null;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(columnIndex);
                    columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        localUri = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }

            if (localUri == null) return null;
            String path = Uri.parse(localUri).getPath();
            if (path != null && new File(path).exists()) {
                return path;
            }
            return null;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (mPreferences == null) return;

            // The broadcast reaches every registered receiver, so a missing id (read as 0) or
            // another download's id is ignored.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            long localtask = mPreferences.getLong("tid", -1);

            if (id != localtask) {
                return;
            }

            String file = getDownloadResult(localtask);

            LOGD("download complete file= %s", file);

            if (file != null) {
                resultData.setUrl(file).setSuccess(true).setMsg("success");
            } else {
                resultData.setSuccess(false).setMsg("download complete but file not exits");
            }
            // The result is sent before unregistering, so a failed or missing file is still
            // reported once.
            notifyResult(resultData);
            AndroidUtils.tryUnregisterReceiver(mContext, this);
        }
    }

    @Override
    public String toString() {
        return "DefaultDownloader";
    }

    private static void LOGE(String format, Object... args) {
        Logger.e("DefaultDownloader", format, args);
    }

    private static void LOGD(String format, Object... args) {
        Logger.d("DefaultDownloader", format, args);
    }

}
