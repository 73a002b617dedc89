/*
 * Builds local file paths for head images from their URLs and writes image bytes to such a path.
 * getCachedHeadPath maps a URL to a .jpg name under NetworkTypes.getBaseDir(). saveHeadFile starts
 * the write on TaskExecutor2 and returns the target path at once, so the file may not be complete,
 * or may not exist yet, when a caller first uses that path.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.SparseArray;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class PhotoUtil {

    private static SparseArray<WeakReference<Bitmap>> photoCache = new SparseArray<WeakReference<Bitmap>>();

    public static String getFileName(String url) {
        String fnameStr = "";
        if (!StringUtils4.isNullOrEmpty(url)) {
            int start = url.lastIndexOf("/");
            if (start < 0)
                start = -1;
            int end = url.indexOf("?");
            if (end < 0)
                end = url.length();
            fnameStr = url.substring(start + 1, end);
        }
        return fnameStr;
    }

    public static String saveHeadFile(final File headFile,
                                      final byte[] data) {
        // headFile must not be null, because its path is read here on the caller's thread before
        // the background task checks it.
        final String photoInfo = "[photoFile:" + headFile.getAbsolutePath() + "]";
        TaskExecutor2.execute(new TaskExecutor2.NamedTask("saveHeadFile") {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                if (headFile != null && data != null) {
                    FileOutputStream fileOutputStream = null;
                    try {
                        // FileOutputStream truncates an existing file, so an earlier image at the
                        // same path is fully replaced.
                        fileOutputStream = new FileOutputStream(headFile);
                        fileOutputStream.write(data);
                        fileOutputStream.flush();
                        long millis = System.currentTimeMillis() - start;
                        UacLog.info("PhotoUtil", photoInfo + "[millis:" + millis + "] save Photo ok");
                    } catch (FileNotFoundException e) {
                        UacLog.error("PhotoUtil", "saveHeadFile error:" + e);
                    } catch (IOException e) {
                        UacLog.error("PhotoUtil", "saveHeadFile error:" + e);
                    } catch (Exception e) {
                        UacLog.error("PhotoUtil", "saveHeadFile error:" + e);
                    } finally {
                        try {
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                        } catch (IOException e) {
                            UacLog.error("PhotoUtil", "saveHeadFile error:" + e);
                        }
                    }
                }
            }
        });

        // This returns as soon as the task is queued, not after the bytes are written.
        return headFile.getAbsolutePath();
    }

    public static String getCachedHeadPath(String url) {
        String baseDir = NetworkTypes.getBaseDir();

        StringBuffer buf = new StringBuffer();

        // URLs ending in "faceImage.jpg" get a timestamp prefix instead of their file name
        String fname;
        if (!StringUtils4.endsWith(url, "faceImage.jpg")) {
            fname = getFileName(url);
        } else {
            // Prefixing the current millis gives each call a new name, and the whole URL,
            // including its slashes, is left to getSafeFileName.
            fname = System.currentTimeMillis() + url;
        }
        if (!StringUtils4.isNullOrEmpty(fname)) {
            buf.append(FileNameUtils.getSafeFileName(fname) + ".jpg");
        }

        // If no name could be derived, buf is empty and the result is the base directory itself.
        File cachedHeadPath = new File(baseDir, buf.toString());

        return cachedHeadPath.getAbsolutePath();
    }
}
