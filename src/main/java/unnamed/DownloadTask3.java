package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.android.core.update.lib.UpdateError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Downloads the update's URL into a file (HTTP GET) for DefaultUpdateDownloader, and tells the
 * listener: onStart, onProgress (0 to 100, on each whole percent), onError with a 3xxx UpdateError
 * when the download fails, and onFinish at the end either way (the listener then checks the file).
 */
public class DownloadTask3 extends AsyncTask<Void, Integer, UpdateError> {
    private static final String TAG = "DownloadTask";
    private static final int TIMEOUT = 45 * 1000;

    private final CompositeUpdateListener listener;
    private final Context context;
    private final String url;
    private final File file;

    public DownloadTask3(CompositeUpdateListener listener, Context context, String url, File file) {
        this.listener = listener;
        this.context = context;
        this.url = url;
        this.file = file;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected UpdateError doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return new UpdateError(UpdateError.DOWNLOAD_HTTP_STATUS, String.valueOf(status));
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            int percent = -1;
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                return new UpdateError(UpdateError.DOWNLOAD_DISK_IO, "mkdirs " + dir);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (isCancelled()) {
                        return new UpdateError(UpdateError.DOWNLOAD_CANCELLED);
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0 && (int) (done * 100 / total) != percent) {
                        percent = (int) (done * 100 / total);
                        publishProgress(percent);
                    }
                }
            }
            if (total > 0 && done != total) {
                return new UpdateError(UpdateError.DOWNLOAD_INCOMPLETE, done + "/" + total);
            }
            return null;
        } catch (SocketTimeoutException e) {
            return new UpdateError(UpdateError.DOWNLOAD_NETWORK_TIMEOUT, e.getMessage());
        } catch (IOException e) {
            UpdateLogger.warn(TAG, "download " + url + " failed: " + e);
            return new UpdateError(UpdateError.DOWNLOAD_NETWORK_IO, e.getMessage());
        } catch (Exception e) {
            return new UpdateError(UpdateError.DOWNLOAD_UNKNOWN, e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(UpdateError error) {
        if (error != null) {
            UpdateLogger.warn(TAG, "download error " + error.code + " " + error.getMessage());
            listener.onError(error);
        }
        listener.onFinish();
    }
}
