/*
 * Feeds news items from a remote content API into the NewsFeedHandler pipeline. setup merges
 * option overrides into ApiConfig2, installs file caching and webview opening, and creates the API
 * client. onInit merges again and rebuilds the client only when the base URL changed. loadData
 * requests a page with the configured credentials, the category and the user id, then passes the
 * item list or a failure to the request listener. Each item is accepted only with a share link and
 * becomes a FeedData with title, summary, origin, time and images.
 */
package unnamed;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.dalrira.news.feed.res.wuli.WuLiApi;
import com.dalrira.news.feed.res.wuli.WuLiNews;
import com.dalrira.news.model.FeedData;

import java.util.List;

import retrofit2.Call;

public class WuLiNewsFactory extends NewsFeedHandler {
    private WuLiApi api;

    @Override
    protected boolean checkItem(boolean alive, Object resp, Object news) {
        // The casts expect the response and item types that loadData hands to the listener.
        return isValidNews(alive, (WuLiNews) resp, (WuLiNews.News) news);
    }

    @Override
    protected FeedData buildFeed(boolean alive, Object resp, Object news) {
        return buildFeed(alive, (WuLiNews) resp, (WuLiNews.News) news);
    }

    @Override
    public String toString() {
        return "WuLiTouTiaoFactory@" + hashCode();
    }

    @Override
    public void setup(String appId, FactoryConfig options) {
        super.setup(appId, options);

        // Options are merged before the client is built so a BASE_URL override is used.
        applyApiConfig();
        setCacheStrategy(FileCacheStrategy.create(context, appId));
        setOpenStrategy(WebviewOpenStrategy.create());

        api = getProviderData().create(WuLiApi.class, ApiConfig2.baseUrl);
    }

    @Override
    protected void onInit(String appId, FactoryConfig options) {
        super.onInit(appId, options);

        // Saved before merging so a changed base URL can be detected; otherwise the existing
        // client is kept.
        String baseUrl = ApiConfig2.baseUrl;

        applyApiConfig();

        if (!TextUtils.equals(baseUrl, ApiConfig2.baseUrl)) {
            api = getProviderData().create(WuLiApi.class, ApiConfig2.baseUrl);
        }
    }

    private void applyApiConfig() {
        ApiConfig2.applyConfig(new StringMerger() {
            @Override
            public String merge(String key, String def) {
                // Each key is looked up in this handler's options, with the current static value
                // as the fallback.
                return (String) getOption(key, def);
            }
        });
    }

    @Override
    protected void loadData(ResourceFactory.RequestParam request) {
        int size = request.size;
        String catId = request.type;
        // Created and stored on first use, so every request from this install carries the same id.
        String uid = UidKeeper2.getUid(context);

        Call<WuLiNews> call = api.getContentList(ApiConfig2.appId, ApiConfig2.appSecret, size, catId, uid);
        final NetworkCallback callback = request.listener;

        getProviderData().enqueue(call, new HttpClient.ResultCallback<WuLiNews>() {
            @Override
            public void onSuccess(WuLiNews data) {
                if (data == null) {
                    Exception ex = new IllegalStateException("non response.");
                    callback.onFailure(0, ex);
                    return;
                }

                // Only the code "10000" counts as success; any other code, even with data, is
                // reported as a failure with error code 0.
                if ("10000".equals(data.getCode())) {
                    List<WuLiNews.News> news = data.getData();
                    // A success with a null list reports a size of 0 and still passes the null
                    // list on.
                    int sizes = news != null ? news.size() : 0;
                    callback.onResult(sizes, true, data, news);
                } else {
                    callback.onFailure(0, new IllegalStateException("request failed. code: " + data.getCode()));
                }
            }

            @Override
            public void onError(int errorCode, Throwable t) {
                callback.onFailure(errorCode, t);
            }
        });
    }

    protected FeedData buildFeed(boolean withExt, WuLiNews resp, WuLiNews.News news) {
        FeedData feed = FeedData.createNewsData();
        // With debug logging on, the origin also shows a source tag and the message type.
        feed.setTitle(news.getTitle())
                .setDescription(news.getSummary())
                .setOrigin(Logger3.isDebugEnabled() ? "wuli: " + news.getMessageType() + ":" + news.getOrigin() : news.getOrigin())
                .setTime(news.getCreateTime())
                .setUrl(news.getShareLink());

        List<WuLiNews.Image> images = news.getImageDTOList();
        if (CollectionUtils.isNotEmpty(images)) {
            for (WuLiNews.Image image : images) {
                String url = image.getUrl();
                // Only non-empty network URLs, as judged by URLUtil.isNetworkUrl, become small
                // images; others are skipped.
                if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
                    feed.addImage(new FeedData.Image(url).setSize(FeedData.Image.SMALL));
                }
            }
        }

        return feed;
    }

    protected boolean isValidNews(boolean alive, WuLiNews resp, WuLiNews.News news) {
        if (resp == null) return false;
        if (news == null) return false;

        // Items without a share link are rejected because that link becomes the feed's URL.
        return !TextUtils.isEmpty(news.getShareLink());
    }
}
