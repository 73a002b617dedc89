package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask extends AsyncTask {
    private Context context;
    private DownloadInfo task;

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((Integer[]) values);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return download((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        finishDownload((Integer) result);
    }

    public DownloadTask(Context context, DownloadInfo downloadInfo) {
        this.context = context;
        this.task = downloadInfo;
    }

    protected Integer download(String... params) {
        if (Logger3.isDebugEnabled()) {
            Logger3.debug("DownloadTask", "start download task. pkg: " + this.task.filePath);
        }
        OkHttpClient httpClient = new OkHttpClient();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        PowerManager.WakeLock wakeLock = null;
        try {
            wakeLock = ((PowerManager) this.context.getSystemService("power")).newWakeLock(1, "CardHost");
            wakeLock.acquire();
            Request.Builder builder = new Request.Builder();
            builder.url(this.task.url);
            Response response = httpClient.newCall(builder.build()).execute();
            if (!response.isSuccessful()) {
                this.task.setState(105);
                if (Logger3.isWarnEnabled()) {
                    Logger3.warn("DownloadTask", "STATUS_NETWORK_ERROR");
                }
                return 0;
            }
            long contentLength = response.body().contentLength();
            inputStream = response.body().byteStream();
            if (Logger3.isDebugEnabled()) {
                Logger3.debug("DownloadTask", "download file length: " + contentLength + ". uri: " + this.task.url);
            }
            File file = new File(DownloadPaths.DOWNLOAD_DIR);
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }
            outputStream = new FileOutputStream(this.task.md5);
            this.task.setState(102);
            byte[] buffer = new byte[4096];
            long total = 0;
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1 || this.task.getState() != 102) {
                    break;
                }
                if (isCancelled()) {
                    inputStream.close();
                    return null;
                }
                total += (long) read;
                if (contentLength > 0) {
                    publishProgress(new Integer[]{(int) ((total * 100) / contentLength)});
                }
                outputStream.write(buffer, 0, read);
            }
            this.task.setStateIf(104, 102);
            if (this.task.getState() == 104) {
                HostUtils.installApk(this.context, this.task.md5);
            }
            return 1;
        } catch (Exception e) {
            this.task.setState(105);
            if (Logger3.isErrorEnabled()) {
                Logger3.error("DownloadTask", "download file failed. pkg: " + this.task.filePath + ", uri: " + this.task.url + ", Exception: " + e.toString(), e);
            }
            return 1;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (wakeLock != null) {
                wakeLock.release();
            }
            httpClient.dispatcher().cancelAll();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.task.setState(101);
    }

    protected void finishDownload(Integer result) {
        super.onPostExecute(result);
        DownloadManager2.getInstance().onDownloadComplete(this.task);
        this.task.onScheduleUpdate(100);
    }

    protected void updateProgress(Integer... values) {
        super.onProgressUpdate(values);
        this.task.onScheduleUpdate(values[0].intValue());
    }
}
