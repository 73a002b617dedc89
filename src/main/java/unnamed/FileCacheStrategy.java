/*
 * Caches feed lists as JSON files, with one directory per type under the app cache dir and each
 * file named by its write time in milliseconds. Saves flagged fromCache are buffered in a per-type
 * memory list capped at maxMemoryItems. They reach disk only when flush schedules background
 * writes; other saves write a file at once. Reads walk a type's files newest first, deleting
 * expired or unreadable ones, until enough items are gathered. After each file write, the oldest
 * files beyond maxFiles are deleted.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.dalrira.news.model.FeedData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FileCacheStrategy implements CacheStrategy {

    private String cacheRoot;
    private String cacheName;
    /**
     * Number of files kept per type directory; older ones are deleted after each write.
     */
    private int maxFiles;
    /**
     * Cap on buffered items per type; when it is exceeded the oldest items are dropped first.
     */
    private int maxMemoryItems;
    private boolean delayedSave = true;
    /**
     * A file whose last-modified age in milliseconds reaches this value is treated as absent on
     * read and then deleted.
     */
    private long maxAge;

    private final Object memoryLock = new Object();
    /**
     * Per-type buffer of delayed saves, guarded by memoryLock and emptied by flushMemory.
     */
    private Map<String, List<FeedData>> memoryCache = new HashMap<>();

    public FileCacheStrategy(String cacheRoot, String cacheName,
                             int maxFiles, int maxMemoryItems, boolean delayedSave, long maxAge) {
        this.cacheRoot = cacheRoot;
        this.cacheName = cacheName;
        this.maxFiles = maxFiles;
        this.maxMemoryItems = maxMemoryItems;
        this.delayedSave = delayedSave;
        this.maxAge = maxAge;
    }

    /**
     * Defaults: keep 2 files per type, buffer up to 10 items, delay fromCache saves, expire files
     * after DEFAULT_MAX_AGE.
     */
    public static FileCacheStrategy create(Context context, String cacheName) {
        FileCacheStrategy cacheStrategy = new FileCacheStrategy(
                context.getCacheDir().getAbsolutePath(), cacheName,
                2, 10, true, DEFAULT_MAX_AGE);

        return cacheStrategy;
    }

    private boolean isConfigured() {
        return cacheRoot != null && cacheName != null;
    }

    @Override
    public List<FeedData> loadCache(String type, int count) {
        return readCache(type, count);
    }

    @Override
    public void saveCache(String type, List<FeedData> datas, boolean fromCache) {
        writeCache(type, datas, fromCache);
    }

    @Override
    public void flush() {
        flushMemory();
    }

    private List<FeedData> readCache(String type, int count) {
        Logger3.d(TAG, "loadCacheSync type=%s", type);

        if (!isConfigured()) {
            return null;
        }

        if (type == null || count <= 0) {
            return null;
        }

        // An empty type maps to the "def" directory; a null type was already rejected above.
        File cacheDir = getCacheDir(TextUtils.isEmpty(type) ? "def" : type);
        if (cacheDir == null) {
            return null;
        }

        File[] cacheFiles = cacheDir.listFiles();
        if (cacheFiles == null || cacheFiles.length == 0) {
            return null;
        }

        // Arrays.asList is backed by the array, so the sort below reorders it in place.
        List<File> fileList = Arrays.asList(cacheFiles);
        List<FeedData> datas = new ArrayList<>();

        // sort by latest
        Collections.sort(fileList, new Comparator<File>() {

            @Override
            public int compare(File o1, File o2) {
                return compareFiles(o1, o2);
            }

            public int compareFiles(File f1, File f2) {
                return Long.compare(f2.lastModified(), f1.lastModified());
            }

        });

        int num = 0;

        // Whole files are appended, so the result can exceed count: with count 5 and files of 4
        // and 3 items, 7 are returned. Empty, expired or unparsable files are deleted as they are
        // met.
        for (File file : fileList) {
            List<FeedData> cacheItems = readFile(file);
            if (cacheItems != null && !cacheItems.isEmpty()) {
                datas.addAll(cacheItems);
                num += cacheItems.size();
            } else {
                file.delete();
            }

            if (num >= count) {
                break;
            }
        }

        return datas;
    }

    private void writeCache(String type, List<FeedData> datas, boolean fromCache) {
        Logger3.d(TAG, "saveCacheSync type=%s, size=%d, delay=%s", type, datas == null ? 0 : datas.size(), fromCache);

        if (!isConfigured()) {
            return;
        }

        if (datas == null || datas.isEmpty()) {
            return;
        }

        // A file is written immediately unless delayed saving is on and the data is flagged
        // fromCache; only that combination is buffered.
        if (!delayedSave || !fromCache) {
            writeFileCache(type, datas);
            return;
        }

        List<FeedData> dataList;

        // The buffered list is copied under the lock, so trimming works on a private list that
        // then replaces the stored one.
        synchronized (memoryLock) {
            List<FeedData> orign = memoryCache.get(type);
            if (orign == null) {
                dataList = new ArrayList<>();
            } else {
                dataList = new ArrayList<>(orign);
            }
        }

        dataList.addAll(datas);

        Iterator<FeedData> iterator = dataList.iterator();

        // Removes from the front, the oldest items, until at most maxMemoryItems remain: with 8
        // buffered, 5 new and a cap of 10, the first 3 are removed.
        while (iterator.hasNext()) {
            if (dataList.size() <= maxMemoryItems) {
                break;
            }

            iterator.next();
            iterator.remove();
        }

        synchronized (memoryLock) {
            memoryCache.put(type, dataList);
        }
    }

    private void writeFileCache(final String type, List<FeedData> datas) {
        if (!isConfigured()) {
            return;
        }

        if (datas == null || datas.isEmpty()) {
            return;
        }

        File cacheDir = getCacheDir(TextUtils.isEmpty(type) ? "def" : type);
        if (cacheDir == null) {
            return;
        }

        List<FeedData> param = new ArrayList<>();
        param.addAll(datas);

        // The file name is the current time in milliseconds; reading and pruning order files by
        // lastModified, not by name.
        File cacheFile = new File(cacheDir, String.valueOf(System.currentTimeMillis()));
        Closer closer = new Closer();

        try {
            String sData = JsonHelper.INSTANCE.toJson(param);

            FileWriter writer = new FileWriter(cacheFile);
            BufferedWriter bw = closer.track(new BufferedWriter(writer));
            bw.write(sData);
        } catch (IOException e) {
            // On a write failure the partial file is removed and pruning is skipped.
            e.printStackTrace();
            cacheFile.delete();
            return;
        } finally {
            closer.close();
        }

        // Pruning sorts oldest first and deletes the leading (length minus maxFiles) files; with
        // maxFiles 2 and 5 files, the 3 oldest go.
        File[] mFiles = cacheDir.listFiles();

        if (mFiles == null || mFiles.length <= maxFiles) {
            return;
        }

        List<File> fileList = Arrays.asList(mFiles);
        Collections.sort(fileList, new Comparator<File>() {

            @Override
            public int compare(File f1, File f2) {
                return Long.compare(f1.lastModified(), f2.lastModified());
            }

        });

        for (int i = 0, size = fileList.size() - maxFiles; i < size; i++) {
            File toDelete = fileList.get(i);
            toDelete.delete();
        }

        param.clear();
    }

    private void flushMemory() {
        if (!isConfigured()) {
            return;
        }

        // Each type's buffered list is handed to a background task, and the map is cleared while
        // still holding the lock, so the tasks alone hold those lists afterwards.
        synchronized (memoryLock) {
            for (final Map.Entry<String, List<FeedData>> entry : memoryCache.entrySet()) {
                final String key = entry.getKey();
                final List<FeedData> datas = entry.getValue();

                TaskExecutor.execute(new TaskExecutor.Task() {

                    @Override
                    public Void doInBackground() throws Exception {
                        writeFileCache(key, datas);

                        return null;
                    }

                });
            }

            memoryCache.clear();
        }
    }

    /**
     * Layout is <cacheRoot>/com.dalrira.news.cache/<cacheName>/<type>. The path is returned even if
     * mkdirs fails; listing it then yields null and reads find nothing.
     */
    private File getCacheRoot() {
        File root = new File(cacheRoot, "com.dalrira.news.cache");
        File cache = new File(root.getAbsolutePath(), cacheName);

        if (cache.exists()) {
            return cache;
        }

        if (cache.mkdirs()) {
            return cache;
        }

        return cache;
    }

    private File getCacheDir(String type) {
        File root = getCacheRoot();
        if (root == null) {
            return null;
        }

        // Same create-if-missing pattern as getCacheRoot, one level deeper for the type.
        File cache = new File(root.getAbsolutePath(), type);

        if (cache.exists()) {
            return cache;
        }

        if (cache.mkdirs()) {
            return cache;
        }

        return cache;
    }

    private List<FeedData> readFile(File file) {
        // The expiry check runs before any parsing; a null return makes readCache delete the file.
        if (System.currentTimeMillis() - file.lastModified() >= maxAge) {
            return null;
        }

        List<FeedData> cacheItems = null;
        Closer closer = new Closer();

        try {
            FileReader reader = closer.track(new FileReader(file));
            // Any parse or I/O error leaves cacheItems null, which readCache treats as a file to
            // delete.
            cacheItems = JsonHelper.INSTANCE.fromJsonArray(reader, FeedData.class);
        } catch (Exception e) {
        } finally {
            closer.close();
        }

        return cacheItems;
    }

    private static final String TAG = "CacheStrategy";
    /**
     * Three days in milliseconds, used by create.
     */
    public static final long DEFAULT_MAX_AGE = TimeUnit.DAYS.toMillis(3);

}
