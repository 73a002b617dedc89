package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadManager2 {
    private static volatile DownloadManager2 instance;
    private Context context;
    private List<DownloadInfo> downloadList;
    private int downloadingCount;
    private boolean initialized;
    private List<DownloadCacheEntry> cacheEntries;

    static class DownloadCacheEntry {
        private String path;
        private long timestamp;

        private DownloadCacheEntry(String path) {
            this.timestamp = 0;
            this.path = path;
            this.timestamp = SystemClock.elapsedRealtime();
        }
    }

    private DownloadManager2() {
        this.initialized = false;
        this.context = null;
        this.downloadList = null;
        this.downloadingCount = 0;
        this.cacheEntries = new ArrayList();
    }

    public static DownloadManager2 getInstance() {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2();
                }
            }
        }
        return instance;
    }

    private void setAppContext(Context applicationContext) {
        if (this.context != null && Logger3.isWarnEnabled()) {
            Logger3.warn("Download", "setApplicationContext called twice! old=" + this.context + " new=" + applicationContext);
        }
        this.context = applicationContext.getApplicationContext();
    }

    public void init(Context context) {
        setAppContext(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadManager2.this.deleteDownloadCache();
                DownloadManager2.this.initialized = true;
                DownloadManager2.this.enqueueTask((DownloadInfo) null);
            }
        }).start();
    }

    public void cleanExpiredCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (DownloadManager2.this.cacheEntries) {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    ArrayList expired = new ArrayList();
                    for (DownloadCacheEntry downloadCacheEntry : DownloadManager2.this.cacheEntries) {
                        // entries older than three hours are no longer protected
                        if (elapsedRealtime - downloadCacheEntry.timestamp > 10800000) {
                            expired.add(downloadCacheEntry);
                        }
                    }
                    DownloadManager2.this.cacheEntries.removeAll(expired);
                    try {
                        File file = new File(DownloadPaths.DOWNLOAD_DIR);
                        if (file.isDirectory()) {
                            for (File child : file.listFiles()) {
                                Iterator iterator = DownloadManager2.this.cacheEntries.iterator();
                                boolean inUse = false;
                                while (true) {
                                    if (!iterator.hasNext()) {
                                        break;
                                    } else if (child.getAbsolutePath().equals(((DownloadCacheEntry) iterator.next()).path)) {
                                        inUse = true;
                                        break;
                                    }
                                }
                                if (!inUse) {
                                    FileUtils.deleteRecursive(child);
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (Logger3.isErrorEnabled()) {
                            Logger3.error("Download", "deleteDownloadCache() failed. " + e.toString());
                        }
                    }
                }
            }
        }).start();
    }

    private void deleteDownloadCache() {
        try {
            FileUtils.deleteRecursive(new File(DownloadPaths.DOWNLOAD_DIR));
        } catch (Exception e) {
            if (Logger3.isErrorEnabled()) {
                Logger3.error("Download", "deleteDownloadCache() failed. " + e.toString());
            }
        }
    }

    public void enqueueTask(DownloadInfo downloadInfo) {
        synchronized (this) {
            if (downloadInfo != null) {
                if (this.downloadList == null) {
                    this.downloadList = new ArrayList();
                }
                Iterator<DownloadInfo> iterator = this.downloadList.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        downloadInfo.reset();
                        this.downloadList.add(downloadInfo);
                        break;
                    }
                    DownloadInfo existing = iterator.next();
                    if ((existing.url != null && existing.url.equals(downloadInfo.url)) || (existing.filePath != null && existing.filePath.equals(downloadInfo.filePath))) {
                        if (Logger3.isDebugEnabled()) {
                            Logger3.debug("Download", "same download task exist.");
                        }
                        return;
                    }
                }
            }
            if (this.initialized && this.downloadingCount < 5 && this.downloadList != null) {
                for (DownloadInfo info : this.downloadList) {
                    if (Logger3.isVerbose()) {
                        Logger3.verbose("Download", "exist download info. pkg: " + info.filePath);
                    }
                    if (info.getState() == 1 && this.downloadingCount < 5) {
                        if (Logger3.isDebugEnabled()) {
                            Logger3.debug("Download", "try to start download task. pkg: " + info.filePath);
                        }
                        new DownloadTask(this.context, info).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        this.downloadingCount++;
                    }
                }
            }
        }
    }

    public synchronized void onDownloadComplete(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            if (Logger3.isWarnEnabled()) {
                Logger3.warn("Download", "downloadComplete() with null info.");
            }
        } else if (this.downloadList == null) {
            if (Logger3.isErrorEnabled()) {
                Logger3.error("Download", "downloadComplete() with null task list.");
            }
        } else if (this.downloadList.contains(downloadInfo)) {
            String path = downloadInfo.md5;
            if (!TextUtils.isEmpty(path)) {
                DownloadCacheEntry downloadCacheEntry = new DownloadCacheEntry(path);
                synchronized (this.cacheEntries) {
                    this.cacheEntries.add(downloadCacheEntry);
                }
            }
            this.downloadList.remove(downloadInfo);
            this.downloadingCount--;
        }
    }
}
