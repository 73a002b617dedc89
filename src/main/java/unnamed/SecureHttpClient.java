package unnamed;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Sends the config center requests that ApiClient2 builds: a GET with the sorted query
 * parameters, or a POST of a JSON body. Base URLs are tried in order until one answers with JSON.
 * The setting debug.cardmanager.config_url (a system property) replaces every base URL, so a
 * debug build or a test can point the client at another server.
 */
public class SecureHttpClient {
    static final String BASE_URL_PROPERTY = "debug.cardmanager.config_url";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private final String[] baseUrls;
    private String appKey = "SecureHttpClient";
    private boolean debugMode;

    /**
     * keyStorePath and hostName are kept for the TLS setup; the platform's default trust and host
     * name checks apply.
     */
    public SecureHttpClient(String keyStorePath, String hostName, String[] baseUrls) {
        this.baseUrls = baseUrls;
    }

    /** The caller's name; debug logging is tagged with it. */
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Without a callback the request runs on the calling thread and the reply is returned. With
     * one, it runs on a background thread, the callback gets the reply (null on failure) and null
     * is returned.
     */
    public JSONObject request(String resourceUrl, Map<String, String> params, ResponseCallback2 callback) {
        return execute(resourceUrl, params, null, callback);
    }

    public JSONObject requestWithBody(String resourceUrl, Map<String, String> params, JSONObject body,
                                      ResponseCallback2 callback) {
        return execute(resourceUrl, params, body, callback);
    }

    private JSONObject execute(final String resourceUrl, final Map<String, String> params, final JSONObject body,
                               final ResponseCallback2 callback) {
        if (callback == null) {
            return send(resourceUrl, params, body);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(send(resourceUrl, params, body));
            }
        }, "SecureHttpClient").start();
        return null;
    }

    private JSONObject send(String resourceUrl, Map<String, String> params, JSONObject body) {
        String override = SystemUtils.getSystemProperty(BASE_URL_PROPERTY, "");
        String[] urls = TextUtils.isEmpty(override) ? baseUrls : new String[]{override};
        for (String baseUrl : urls) {
            HttpUrl base = HttpUrl.parse(baseUrl);
            if (base == null) {
                Logger3.error(appKey, "bad base url: %s", baseUrl);
                continue;
            }
            HttpUrl.Builder url = base.newBuilder().addPathSegments(resourceUrl);
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    url.addQueryParameter(param.getKey(), param.getValue());
                }
            }
            Request.Builder request = new Request.Builder().url(url.build());
            if (body != null) {
                request.post(RequestBody.create(JSON_TYPE, body.toString()));
            }
            try (Response response = client.newCall(request.build()).execute()) {
                String text = response.body() == null ? null : response.body().string();
                if (debugMode) {
                    Logger3.debug(appKey, "%s -> %d %s", url.build(), response.code(), text);
                }
                if (response.isSuccessful() && !TextUtils.isEmpty(text)) {
                    return new JSONObject(text);
                }
            } catch (Exception e) {
                Logger3.warn(appKey, "request %s failed: %s", resourceUrl, e.toString());
            }
        }
        return null;
    }
}
