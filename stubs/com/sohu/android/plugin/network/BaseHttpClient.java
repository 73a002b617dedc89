/*
 * Stand-in for the news plugin SDK (com.sohu.android.plugin, not served on Maven Central): the SDK's plain HTTP client, used when OkHttp is absent. GET runs on its own thread and
 * hands the mapped result or the failure to the callbacks.
 */
package com.sohu.android.plugin.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class BaseHttpClient {

    protected Map<String, String> commonNameValuePairs() {
        return new HashMap<>();
    }

    protected <T> void GET(final String url, final Map<String, String> params,
            final HttpResponseMapper<T> mapper, final HttpSuccessCallBack<T> success,
            final HttpErrorCallBack error) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL target = null;
                try {
                    StringBuilder query = new StringBuilder();
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        if (e.getValue() != null) {
                            query.append(query.length() == 0 ? '?' : '&').append(e.getKey()).append('=')
                                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                        }
                    }
                    target = new URL(url + query);
                    HttpURLConnection connection = (HttpURLConnection) target.openConnection();
                    T result = mapper.mapEntity(connection);
                    if (success != null) {
                        success.onResponse(target, result);
                    }
                } catch (Exception e) {
                    if (error != null) {
                        error.onException(target, e);
                    }
                }
            }
        }).start();
    }

    protected JSONArray getJsonArray(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONArray(out.toString("UTF-8"));
        }
    }

    public interface HttpResponseMapper<T> {
        T mapEntity(HttpURLConnection connection) throws Exception;
    }

    public interface HttpSuccessCallBack<T> {
        void onResponse(URL url, T result);
    }

    public interface HttpErrorCallBack {
        void onException(URL url, Exception e);
    }
}
