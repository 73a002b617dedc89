/*
 * Supplies the key for news requests. It reuses a key cached in private shared preferences;
 * otherwise it fetches a code from the key endpoint, encrypts it with the configured salt and
 * stores it. An expire of 0 keeps the stored key usable, while updateExpire stamps the current
 * time so that the next fetchKey fetches again. Failed requests are retried by calling fetchKey
 * again, with a counter shared across calls.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalrira.news.feed.res.toutiao2.ToutiaoApi;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * key manager
 *
 */
public class ToutiaoKeyManager {

    private SharedPreferences prefs;
    private int retryCount = 0;
    private ToutiaoApi api;
    private KeyEncryptor encryptor = new KeyEncryptor();
    private HttpClient requestExecutor;

    public ToutiaoKeyManager(ToutiaoApi api, Context context,
                             HttpClient requestExecutor) {
        this.api = api;
        prefs = context.getSharedPreferences("com.dalrira.news.prefer.TOUTIAO_KEY", Context.MODE_PRIVATE);
        this.requestExecutor = requestExecutor;
    }

    /**
     * After this stamp, now + 600000 < expire is false in fetchKey, so the cached key is bypassed;
     * a key stored with expire 0 is otherwise used indefinitely.
     */
    public void updateExpire() {
        prefs.edit()
                .putLong("expire", System.currentTimeMillis())
                .apply();
    }

    public void fetchKey(final KeyCallback<String> callback) {
        String key = prefs.getString("key", null);
        long expire = prefs.getLong("expire", 0);
        // cached key is used unless it expires within 10 minutes
        if (!TextUtils.isEmpty(key) && (expire == 0 ||
                TimeUtils.currentMillis() + 600000L < expire)) {
            callback.onSuccess(key);
        } else {
            Call getKey = api.getKey(ToutiaoConfig.getCodeUrl);
            requestExecutor.enqueue(getKey, new HttpClient.ResultCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    // Reset on success so that a later run of failures gets its full set of
                    // retries.
                    retryCount = 0;
                    String key = null;
                    try {
                        JSONObject json = new JSONObject(response);
                        key = json.optString("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(key)) {
                        // The stored and returned key is the encrypted code, and expire 0 keeps it
                        // valid until updateExpire is called.
                        key = encryptor.encrypt(key, ToutiaoConfig.keySalt);
                        prefs.edit()
                                .putString("key", key)
                                .putLong("expire", 0)
                                .apply();
                        callback.onSuccess(key);
                    } else {
                        callback.onError(200, "response failed");
                    }
                }

                @Override
                public void onError(int code, Throwable error) {
                    // A retry re-enters fetchKey, which checks the cache first. With the counter
                    // starting at 0, up to three retries run before onError is called with code 0
                    // and the counter returns to 0.
                    if (retryCount < 3) {
                        fetchKey(callback);
                        retryCount++;
                    } else {
                        retryCount = 0;
                        callback.onError(0, error.getMessage());
                    }
                }
            });
        }
    }

    public interface KeyCallback<T> {
        void onError(int code, String msg);

        void onSuccess(T t);
    }
}
