package unnamed;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.globalsearch.manager.news.qihoo.NewsApi;
import com.qihoo.globalsearch.spotlight.source.network.recommend.PartnerApi;
import com.qihoo.globalsearch.utils.encryed.RC4;
import com.qihoo.globalsearch.utils.http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The result page's cards that come from the network: hot news, the web preview and recommended
 * apps. Their hosts are not in the app; each comes from a setting (a system property), and with
 * none set the card is not shown:
 * - debug.cardmanager.hotnews_url: the hot news API (GET, answers HotNewsResponse);
 * - debug.cardmanager.preview_url: the preview page, given the word as the parameter q;
 * - debug.cardmanager.recommend_url: base URL of the partner API (PartnerApi), which is posted
 *   {"query":word} and answers RecommendData. Both bodies are RC4-encrypted with the SDK
 *   config's partnerKey; without a key they are plain JSON.
 * Answers are handed on on the main thread; failures only go to the log.
 */
public class NetworkCardSource {
    private static final String TAG = "NetworkCardSource";
    private static final String SEARCH_VERSION = "1";

    private final HttpClient client;

    public NetworkCardSource() {
        ClientConfig config = new ClientConfig();
        final Handler main = new Handler(Looper.getMainLooper());
        config.setCallbackExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                main.post(command);
            }
        });
        client = new HttpClient(config);
    }

    public void loadHotNews(final ResultCallback<NewsCard2> callback) {
        String url = SystemUtils.getSystemProperty("debug.cardmanager.hotnews_url", "");
        if (!UrlUtils.isValid(url)) {
            return;
        }
        NewsApi api = client.create(NewsApi.class, HttpUrl.get(url).resolve("/").toString(), HttpClient.ConverterType.GSON);
        api.getHotNews(url).enqueue(new Callback<HotNewsResponse>() {
            @Override
            public void onResponse(Call<HotNewsResponse> call, Response<HotNewsResponse> response) {
                HotNewsResponse body = response.body();
                if (body != null && body.data != null && !body.data.isEmpty()) {
                    callback.onResult(new NewsCard2(body.data));
                }
            }

            @Override
            public void onFailure(Call<HotNewsResponse> call, Throwable t) {
                LogUtil.w(TAG, "hot news failed: " + t);
            }
        });
    }

    public WebCardData preview(String keyword) {
        String url = SystemUtils.getSystemProperty("debug.cardmanager.preview_url", "");
        if (!UrlUtils.isValid(url)) {
            return null;
        }
        return new WebCardData(Uri.parse(url).buildUpon().appendQueryParameter("q", keyword).build().toString());
    }

    public void loadRecommend(final String keyword, final ResultCallback<RecommendData> callback) {
        String base = SystemUtils.getSystemProperty("debug.cardmanager.recommend_url", "");
        if (!UrlUtils.isValid(base)) {
            return;
        }
        SdkConfig config = GlobalSearchSdk.getInstance().config;
        final String key = config.partnerKey;
        String query;
        try {
            query = new JSONObject().put("query", keyword).toString();
        } catch (JSONException e) {
            return;
        }
        byte[] body = TextUtils.isEmpty(key) ? query.getBytes(StandardCharsets.UTF_8) : new RC4().encrypt(query, key);
        PartnerApi api = client.create(PartnerApi.class, base, HttpClient.ConverterType.BYTES);
        api.getRecommnedApp(config.productName, config.channel, SEARCH_VERSION,
                RequestBody.create(MediaType.parse("application/octet-stream"), body)).enqueue(new Callback<byte[]>() {
            @Override
            public void onResponse(Call<byte[]> call, Response<byte[]> response) {
                byte[] answer = response.body();
                if (answer == null) {
                    return;
                }
                try {
                    String json = TextUtils.isEmpty(key) ? new String(answer, StandardCharsets.UTF_8) : new RC4().decrypt(answer, key);
                    RecommendData data = new Gson().fromJson(json, RecommendData.class);
                    if (data != null && data.getApps() != null && !data.getApps().isEmpty()) {
                        for (AppItem2 app : data.getApps()) {
                            highlight(app, keyword);
                        }
                        callback.onResult(data);
                    }
                } catch (RuntimeException e) {
                    LogUtil.w(TAG, "bad recommend answer: " + e);
                }
            }

            @Override
            public void onFailure(Call<byte[]> call, Throwable t) {
                LogUtil.w(TAG, "recommend failed: " + t);
            }
        });
    }

    /** Marks the word in the app's name (inclusive range), when the name holds it. */
    private static void highlight(AppItem2 app, String keyword) {
        int start = app.name == null ? -1 : app.name.toLowerCase(Locale.ROOT).indexOf(keyword.toLowerCase(Locale.ROOT));
        if (start >= 0 && !keyword.isEmpty()) {
            app.highlightStart = start;
            app.highlightEnd = start + keyword.length() - 1;
        }
    }
}
