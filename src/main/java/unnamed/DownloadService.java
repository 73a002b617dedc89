/*
 * Runs APK downloads as a started service. Each start intent becomes a DownloadTask2 on a
 * background HandlerThread and is checked against any file already on disk. It is then handed to
 * the subclass's tryDownload, with one retry on a URL from UrlResolver. Started tasks wait in
 * downloadTasks under their download id until the DOWNLOAD_COMPLETE broadcast, which reports
 * completion and may queue autoInstall on the worker thread. An idle handler stops the service
 * once a minute has passed since the last command and no task is waiting. Subclasses supply the
 * reporter, rejection rule, download start and install step.
 */
package unnamed;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Pair;

import com.dalrira.news.R;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DownloadService extends Service {

    private HandlerThread workerThread;

    private Handler workerHandler;

    private BroadcastReceiver downloadReceiver;

    protected DownloadReporter reporter;

    private MessageQueue.IdleHandler idleHandler;

    /**
     * Set in onCreate and onStartCommand and read by the idle handler, all of which run on the
     * main thread.
     */
    private long lastActivityTime;

    /**
     * Filled by the worker thread in registerTask and emptied by the receiver on the main thread,
     * hence the concurrent map; keys are the ids returned by tryDownload.
     */
    protected ConcurrentHashMap<Long, DownloadTask2> downloadTasks;

    protected DownloadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.workerThread = new HandlerThread("Download-Thread", 10);
        this.workerThread.start();
        // All handleIntent work and posted install steps run on this single thread, so they
        // execute one at a time in arrival order.
        this.workerHandler = new Handler(workerThread.getLooper());
        this.downloadTasks = new ConcurrentHashMap<Long, DownloadTask2>(3);
        this.downloadReceiver = new DownloadCompleteReceiver();

        IntentFilter downloadFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        // Registered without a handler, so onReceive runs on the main thread.
        registerReceiver(downloadReceiver, downloadFilter);

        lastActivityTime = System.currentTimeMillis();
        // Returning true keeps this handler installed for the next idle moment; returning false
        // after stopSelf removes it from the queue.
        idleHandler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // stay alive for a minute after the last command
                if (System.currentTimeMillis() - lastActivityTime < 60000)
                    return true;

                if (downloadTasks != null && !downloadTasks.isEmpty()) {
                    return true;
                }

                // no pending downloads left, stop self
                stopSelf();
                return false;
            }
        };
        // onCreate runs on the main thread, so this watches the main looper's queue.
        Looper.myQueue().addIdleHandler(idleHandler);

        reporter = createReporter();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        lastActivityTime = System.currentTimeMillis();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions, including the one handleIntent rethrows after reporting, end
                    // here and are logged, so the worker thread keeps serving later intents.
                    handleIntent(intent);
                } catch (Exception e) {
                    Logger3.error("AdDownload", "Download error!!!", e);
                }
            }
        });
        // The service is stopped by the idle handler, not by this return value.
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleIntent(Intent intent) {
        // clear expired downloaded files
        if (downloadTasks.isEmpty()) {
            // The download directory is swept only while no download is registered, so files of
            // downloads still in progress are not deleted.
            clearStaleDownloads();
        }

        DownloadTask2 task = DownloadTask2.fromIntent(this, intent);

        // subclass reject
        if (isRejected(task)) {
            Logger3.debug("AdDownload", "Download task has rejected.");
            return;
        }

        // user download operation will:
        // delete current file if exists
        if (task.forceDownload) {
            // Deleting first makes the existence check below fail, so a forced request always
            // downloads again.
            deleteLocalFile(task.filePath);
        }

        // file has exists
        if (DownloadFiles.fileExists(task.filePath) && hasExistingFile(task)) {

            String currPackageName = AppInfo2.getPackageName(this, task.filePath);
            // The file on disk is reused when either package name is unknown or both match; e.g.
            // task "a.b" with file "a.b" installs it, while file "c.d" is deleted and downloaded
            // again.
            if (TextUtils.isEmpty(task.packageName)
                    || TextUtils.isEmpty(currPackageName)
                    || TextUtils.equals(task.packageName, currPackageName)
                    ) {
                // same or unknown package: reuse the existing file
                task.packageName = currPackageName;
                autoInstall(task);
                return;
            }

            // already have a different file at target path
            // we will delete it.
            deleteLocalFile(task.filePath);
        }

        try {
            // make a new file download
            Pair<Boolean, Long> result = tryDownload(task);
            // result.first tells whether the download started; result.second is the id the
            // completion broadcast will carry.
            if (result.first) {
                registerTask(result.second, task);
                return;
            }

            // deal illegal url
            Logger3.warn("AdDownload", "can't download from url =%s , try fix it.", task.finalDownloadUrl);
            // The repair starts from the original downloadUrl, not from finalDownloadUrl.
            String fix = UrlResolver.resolveUrl(task.downloadUrl);
            if (TextUtils.isEmpty(fix)) {
                throw new IllegalArgumentException(String.format("can't fix current url =%s", task.downloadUrl));
            }

            task.finalDownloadUrl = fix;
            result = tryDownload(task);
            if (result.first) {
                registerTask(result.second, task);
            } else {
                throw new IllegalArgumentException(
                        String.format("can't download from urls = [ %s , %s ]", task.downloadUrl, task.finalDownloadUrl));
            }
        } catch (Exception e) {
            // Any failure is reported as a start event carrying the exception message, then
            // rethrown for the runnable in onStartCommand to log.
            reporter.reportWithMessage(this, "com.dalrira.news.feed.res.toutiaoad.DOWNLOAD_START", task, e.getMessage());
            throw e;
        }
    }

    private void registerTask(long taskId, DownloadTask2 task) {
        // onReceive ignores ids not in this map, so only tasks stored here get completion
        // handling.
        downloadTasks.put(taskId, task);

        Logger3.debug("AdDownload", "Task id = %s , waiting download result.", task);

        new ToastFactory2().makeToast(this,
                ResUtils.getString(this, R.string.tips_download_start)).show();

        reporter.report(this, "com.dalrira.news.feed.res.toutiaoad.DOWNLOAD_START", task);
    }

    protected abstract DownloadReporter createReporter();

    protected abstract boolean isRejected(DownloadTask2 intent);

    protected abstract Pair<Boolean, Long> tryDownload(DownloadTask2 task);

    protected abstract void autoInstall(DownloadTask2 task);

    public void deleteLocalFile(String filePath) {
        try {
            File file = new File(filePath);
            file.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected boolean hasExistingFile(DownloadTask2 task) {
        // The file counts as usable only when AppInfo2 returns archive info for it; otherwise
        // handleIntent downloads again.
        return AppInfo2.getArchiveInfo(this, task.filePath) != null;
    }

    private void clearStaleDownloads() {
        final long now = System.currentTimeMillis();
        final String prefsName = "newsad_update_time";
        SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        long expiredMillis = 24 * 60 * 60 * 1000;
        // Sweeps at most once per 24 hours: with the last clear at T, a call at T + 25 h sweeps
        // and one at T + 23 h does nothing; with no stored time the default 0 makes the first call
        // sweep.
        if (now - prefs.getLong("last_clear_time", 0) > expiredMillis) {
            try {
                int success = deleteDownloadFiles();
                Logger3.debug("AdDownload", "Has free = %s(n) file", success);
                // Written only after the sweep returns normally, so a failed sweep is tried again
                // on the next call.
                prefs.edit().putLong("last_clear_time", now).commit();
            } catch (Exception e) {
                Logger3.error("AdDownload", "Try free download dir", e);
            }
        }
    }

    private int deleteDownloadFiles() {
        String folderPath = DownloadFiles.getDownloadDir(this);
        String keyWord = "newsdown";
        // Keeps the sweep from emptying the downloads folder itself when getDownloadDir fell back
        // to it.
        if (!folderPath.contains(keyWord)) {
            return 0;
        }
        int success = 0;
        File folder = new File(folderPath);
        if (folder.isDirectory()) {
            File[] children = folder.listFiles();
            // Only direct children are deleted, and only successful deletions are counted;
            // File.delete fails on a non-empty subfolder.
            for (File child : children) {
                if (child.delete()) {
                    success++;
                }
            }
        }
        Logger3.debug("AdDownload", "Clear path = %s , delete success =%s", folderPath, success);
        return success;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // quitSafely needs API 18; it lets messages already queued on the worker finish before its
        // looper stops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && workerThread != null) {
            workerThread.quitSafely();
        }
        // unregister download receiver
        AppInfo2.unregisterReceiver(this, downloadReceiver);

        // unregister message queue idle listener
        if (idleHandler != null) {
            // onDestroy also runs on the main thread, so this removes the handler from the same
            // queue it was added to.
            Looper.myQueue().removeIdleHandler(idleHandler);
        }
    }

    /**
     * Custom on download complete action
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {

        private DownloadCompleteReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // get download id
            final Long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

            // Broadcasts for downloads this service did not register are ignored.
            if (!downloadTasks.containsKey(downloadId)) {
                return;
            }

            // The removal is what claims the task; its result is checked again in case the map
            // changed after containsKey.
            DownloadTask2 task = downloadTasks.remove(downloadId);
            if (task == null) {
                return;
            }

            new ToastFactory2().makeToast(context, ResUtils.getString(context, R.string.tips_download_finished)).show();

            // The package name read from the finished file replaces the one from the intent, so
            // the report and the install use the file's actual package.
            final String packageName = AppInfo2.getPackageName(context, task.filePath);
            task.packageName = packageName;

            boolean exists = DownloadFiles.fileExists(task.filePath);
            Logger3.debug("AdDownload", "File download complete =%s , package name = %s", exists, packageName);

            // report server
            reporter.report(context, "com.dalrira.news.feed.res.toutiaoad.DOWNLOAD_COMPLETE", task);

            if (!task.autoInstallAction) {
                return;
            }

            // The install is posted to the worker thread so this main-thread callback returns
            // without running it.
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    autoInstall(task);
                }
            });
        }
    }
}
