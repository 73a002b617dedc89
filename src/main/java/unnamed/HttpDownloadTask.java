package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo360.accounts.api.http.HttpRequestException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches a second-API request's answer as bytes in the background, with the answer headers that
 * headerKeys name. onDownloaded or onFailed (with the network error code) is called on the
 * background thread.
 */
public abstract class HttpDownloadTask extends AsyncTask<Void, Void, Void> {
    private final RequestParams request;
    private final HttpTransporter.ProgressListener progress;
    private final Map<String, String> headers = new HashMap<String, String>();

    public HttpDownloadTask(Context context, HttpTransporter.ProgressListener progress, RequestParams request, List<String> headerKeys) {
        this.request = request;
        this.progress = progress;
        for (String key : headerKeys) {
            headers.put(key, null);
        }
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    protected abstract void onDownloaded(byte[] content);

    public abstract void onFailed(int errorCode);

    @Override
    protected Void doInBackground(Void... voids) {
        byte[] content;
        try {
            content = ApiCaller.read(ApiCaller.open(request), progress, headers);
        } catch (HttpRequestException e) {
            onFailed(e.getErrorCode());
            return null;
        }
        onDownloaded(content);
        return null;
    }
}
