/*
 * Supplies a news feed from a remote API: it gets an access token, fetches lists, converts items
 * into FeedData and reports clicks. setup loads QihooConfig from the handler's options, then
 * creates a QihooRequestParams and the retrofit service. onInit reloads the config and rebuilds
 * the service only if the base URL changed. loadData calls requestToken, which uses a cached token
 * or fetches and stores a new one, and then requestNews, whose response body getQueue checks
 * before the listener gets it. The token and session id live in QihooRequestParams' preferences,
 * and getQueue clears the token on certain error codes so the next load fetches a fresh one.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.webkit.URLUtil;

import com.dalrira.news.feed.res.qihoo.QihooApi;
import com.dalrira.news.feed.res.qihoo.QihooNews;
import com.dalrira.news.feed.res.qihoo.QihooToken;
import com.dalrira.news.model.FeedData;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Each instance owns one params builder and one API service, both first created in setup. onInit
 * dereferences paramBuilder, so setup must run before it.
 */
public class QihooNewsFactory extends NewsFeedHandler<QihooNews, QihooNews.News> {
    private QihooApi api;
    private QihooRequestParams paramBuilder;
    private Random random = new Random();

    /**
     * Category used when a request carries no type.
     */
    @Override
    protected String getFallbackKey() {
        return "youlike";
    }

    @Override
    protected void onInit(String keyName, FactoryConfig factoryConfig) {
        super.onInit(keyName, factoryConfig);

        // Captured before reloading so that a changed base URL can be detected. The service is
        // rebuilt only in that case, since it is bound to its URL.
        String baseUrl = QihooConfig.baseUrl;
        initConfig();
        if (!TextUtils.equals(baseUrl, QihooConfig.baseUrl)) {
            api = getProviderData().create(QihooApi.class, QihooConfig.baseUrl, "scalars", "gson");
        }

        // Re-reads QihooConfig into the params; this also starts a new session id.
        paramBuilder.initParams();
    }

    @Override
    public String toString() {
        return "QihooNewsFactory@" + hashCode();
    }

    @Override
    public void setup(String keyName, FactoryConfig factoryConfig) {
        super.setup(keyName, factoryConfig);

        // Config must be applied before the QihooRequestParams below is built, because its
        // constructor copies QihooConfig values.
        initConfig();

        setCacheStrategy(FileCacheStrategy.create(context, keyName));
        setOpenStrategy(WebviewOpenStrategy.create());

        paramBuilder = new QihooRequestParams(this.context);
        api = getProviderData().create(QihooApi.class, QihooConfig.baseUrl, "scalars", "gson");
    }

    /**
     * Each QihooConfig key is resolved through getOption, with the current static value as the
     * default.
     */
    private void initConfig() {
        QihooConfig.applyConfig(new StringMerger() {
            @Override
            public String merge(String name, String defaultValue) {
                return getOption(name, defaultValue);
            }
        });
    }

    /**
     * An item is usable only when the response and the item are non-null and the item has a URL.
     * checkLive is not consulted.
     */
    @Override
    protected boolean checkItem(boolean checkLive, QihooNews queueData, QihooNews.News feedData) {
        if (queueData == null)
            return false;

        if (feedData == null)
            return false;

        return !TextUtils.isEmpty(feedData.getU());
    }

    @Override
    protected FeedData buildFeed(boolean checkLive, QihooNews news, QihooNews.News newsItem) {
        // Copies the session id and category from the response onto the item, because reportClick
        // later reads them from the item alone.
        newsItem.setSid(news.getSid());
        newsItem.setCat(news.getCat());

        String originText;
        // In debug builds the origin is prefixed with the category so the source is visible in the
        // feed.
        if (Logger3.isDebugEnabled()) {
            originText = "360:" + news.getCat() + ":" + newsItem.getF();
        } else {
            originText = newsItem.getF();
        }

       FeedData feedData = FeedData.createNewsData()
                .setTitle(newsItem.getT())
                .setOrigin(originText)
                .setUrl(newsItem.getU())
                .setExtraObj(newsItem)
        ;

        String[] images = null;
        String[] bigimages = null;
        int imagesLength = 0;
        int bigimagesLength = 0;
        // i and bigi are pipe-separated URL lists, e.g. "u1|u2" gives two entries. Blank entries
        // and entries that are not network URLs are dropped. Small images are added first, then
        // big ones.
        if (newsItem.getI() != null) {
            images = newsItem.getI().split("\\|");
            imagesLength = images.length;
        }

        if (newsItem.getBigi() != null) {
            bigimages = newsItem.getBigi().split("\\|");
            bigimagesLength = bigimages.length;
        }

        if (imagesLength > 0) {
            for (String image : images) {
                if (!TextUtils.isEmpty(image.trim()) && URLUtil.isNetworkUrl(image)) {
                    feedData.addImage(new FeedData.Image(image).setSize(FeedData.Image.SMALL));
                }
            }
        }

        if (bigimagesLength > 0) {
            for (String image : bigimages) {
                if (!TextUtils.isEmpty(image.trim()) && URLUtil.isNetworkUrl(image)) {
                    feedData.addImage(new FeedData.Image(image).setSize(FeedData.Image.BIG));
                }
            }
        }

        FeedData.ImageSet imageSet = feedData.getImageSet();
        // A style that parses to 0 (with 0 also passed as the default) becomes "5". Otherwise the
        // image count picks the style: 0 → "4", 1 → "1", 2 → "2", 3 → "6", and more than 3 leaves
        // the style string unchanged.
        if (NumberParser.parseIntOrDefault(newsItem.getStyle(), 0) == 0) {
            newsItem.setStyleStr("5");
        } else {
            switch (imageSet.getLength()) {
                case 0:
                    newsItem.setStyleStr("4");
                    break;
                case 1:
                    newsItem.setStyleStr("1");
                    break;
                case 2:
                    newsItem.setStyleStr("2");
                    break;
                case 3:
                    newsItem.setStyleStr("6");
                    break;
            }
        }

        // Only the codes a, l and g set a tag here; any other value leaves the tag empty.
        if (CategoryUtils.isKnownCategory(newsItem.getA())) {
            switch (newsItem.getA()) {
                case "a":
                    feedData.setTag("推广");
                    break;

                case "l":
                    feedData.setTag("推荐");
                    break;

                case "g":
                    feedData.setTag("热门");
                    break;
            }
        }

        // When no tag is set, r in 0–19 gives the first tag and r in 20–39 the second. That is
        // about 20% each, and the other 60% stay untagged.
        if (TextUtils.isEmpty(feedData.getTag())) {
            int r = random.nextInt(100);
            if (r < 20) {
                feedData.setTag("热门");
            }
            if (r >= 20 && r < 40) {
                feedData.setTag("推荐");
            }
        }

        // p is in seconds and is multiplied to milliseconds, e.g. "120" → 120000; an unparsable
        // value gives 0.
        feedData.setTime(1000L * NumberParser.parseLongOrZero(newsItem.getP()));

        return feedData;
    }

    @Override
    protected void loadData(RequestParam<QihooNews, QihooNews.News> requestParam) {
        requestToken(requestParam);
    }

    /**
     * Skips the token call while QihooRequestParams still holds a token for the current uid.
     */
    private void requestToken(final RequestParam<QihooNews, QihooNews.News> requestParam) {
        final String cachedToken = paramBuilder.getCachedToken();
        if (!TextUtils.isEmpty(cachedToken)) {
            requestNews(cachedToken, requestParam);
            return;
        }

        Map<String, String> params = paramBuilder.buildTokenParams();
        Call<QihooToken> call = api.getToken(params);
        getProviderData().execute(call, new HttpClient.ResultCallback<QihooToken>() {
            @Override
            public void onSuccess(QihooToken resp) {
                // errno 0 means a token was issued. Its expiry is stored as now plus the returned
                // lifetime in seconds, e.g. now 1000 + 3600 → 4600.
                if (resp.getErrno() == 0) {
                    QihooToken.Token data = resp.getData();

                    paramBuilder.saveToken(data.getAccessToken(),
                            TimeUtils.currentSeconds() + data.getExpires());
                    requestNews(data.getAccessToken(), requestParam);
                } else {
                    // Routes a non-zero errno through this callback's own onError, so the listener
                    // sees code 200 together with the exception.
                    onError(200, new IllegalStateException("Invalid token"));
                }
            }

            @Override
            public void onError(int code, final Throwable e) {
                requestParam.listener.onFailure(code, e);
            }
        });
    }

    private void requestNews(String token, final RequestParam<QihooNews, QihooNews.News> requestParam) {
        int num = requestParam.size;
        // An empty type falls back to "youlike". The chosen category is stored on the response so
        // buildFeed and reportClick can use it.
        String cat = TextUtils.isEmpty(requestParam.type) ? getFallbackKey() : requestParam.type;
        final String category = cat;
        String performAction = performRequest(requestParam.operation);
        final NetworkCallback listener = requestParam.listener;

        Map<String, String> newsParams = paramBuilder.buildNewsParams(num, token, performAction, cat);
        Call<String> call = api.getNewsList(newsParams);

        getProviderData().execute(call, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String body) {
                Pair<Boolean, QihooNews> p = getQueue(body);
                // true with a null object is the errno 1218 case: the listener gets size 0,
                // success, and null data.
                if (p.first) {
                    QihooNews obj = p.second;
                    if (obj != null) {
                        obj.setCat(category);
                    }

                    List<QihooNews.News> ndata = ((obj == null) ? null : obj.getData()) == null
                            ? null
                            : obj.getData().getList();

                    int size = ndata == null ? 0 : ndata.size();
                    logInfo("onResponse news size= %d", size);

                    listener.onResult(size, true, obj, ndata);
                } else {
                    onError(200, new IllegalStateException("Invalid response"));
                }
            }

            @Override
            public void onError(int code, final Throwable e) {
                listener.onFailure(code, e);
            }
        });

    }

    /**
     * Returns (true, data) for a usable list, (true, null) for errno 1218, and (false, null) for
     * everything else.
     */
    private Pair<Boolean, QihooNews> getQueue(String body) {
        if (TextUtils.isEmpty(body))
            return new Pair<>(false, null);

        QihooNews news;
        JSONObject object = null;
        try {
            object = new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A body that is not JSON gives errno -1 and still goes on to the full parse below.
        int errno = object == null ? -1 : object.optInt("errno");
        if (errno == 1218)
            return new Pair<>(true, null);

        try {
            news = JsonHelper.INSTANCE.fromJson(body, QihooNews.class);
        } catch (Exception e) {
            logError("convert resp to QihooNews error :%s", e);
            news = null;
        }

        if (news == null)
            return new Pair<>(false, null);

        // errno 0 counts as success only when data and its list are both present. A fixed set of
        // other errnos erases the stored token with saveToken("", 0), so the next requestToken
        // finds no token and fetches a new one.
        if (news.getErrno() == 0) {
            boolean valid = news.getData() != null && news.getData().getList() != null;
            return new Pair<>(valid, news);

        } else if (news.getErrno() == 50012
                || news.getErrno() == 50020
                || news.getErrno() == 50021
                || news.getErrno() == 50910
                || news.getErrno() == 50911) {
            // 清空无效token
            paramBuilder.saveToken("", 0);
        }

        return new Pair<>(false, null);
    }

    /**
     * Feeds already marked opened are not passed to the base handler again.
     */
    @Override
    protected void acceptFeed(FeedData feedData) {
        if (feedData.isOpened())
            return;

        super.acceptFeed(feedData);
    }

    /**
     * Feeds already marked shown are not passed to the base handler again.
     */
    @Override
    protected void isFeedDisplayable(FeedData feedData) {
        if (feedData.isShowed())
            return;

        super.isFeedDisplayable(feedData);
    }

    private static void logInfo(String message, Object... args) {
        Logger3.info("QihooNewsFactory", message, args);
    }

    private static void logError(String message, Object... args) {
        Logger3.error("QihooNewsFactory", message, args);
    }

    /**
     * Maps the request operation to the action parameter: 2 → "2", and 1 or any other value → "1".
     */
    private String performRequest(int action) {
        switch (action) {
            case 2:
                return "2";
            case 1:
                return "1";
        }

        return "1";
    }

    @Override
    protected void onFeedClickWithBundle(Context context, FeedData feedData, View view, Bundle bundle) {
        super.onFeedClickWithBundle(context, feedData, view, bundle);

        try {
            // The base handler has already run. A failed cast or a failed report is only logged.
            QihooNews.News currentFeed = (QihooNews.News) feedData.getExtraObj();
            if (currentFeed != null) {
                reportClick(currentFeed);
            }
        } catch (Exception e) {
            logError("onOpen error %s", e);
        }
    }

    /**
     * Runs on a TaskExecutor task instead of the caller's thread; the outcome of the report call
     * is only logged.
     */
    private void reportClick(final QihooNews.News news) {
        TaskExecutor.execute(new TaskExecutor.Task(false) {
            @Override
            public Object doInBackground() throws Exception {
                return doReport();
            }

            public Void doReport() throws Exception {
                // The item's category is sent under the key channel.
                Map<String, String> params = paramBuilder.buildReportParams(news.getCat(), settings.getChannel(), news);
                Call<String> call = api.reportClick(QihooConfig.reportUrl, params);
                getProviderData().execute(call, new HttpClient.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String body) {
                        logInfo("reportClick success :%s", body);
                    }

                    @Override
                    public void onError(int code, final Throwable e) {
                        logError("reportClick error :%s", e);
                    }
                });

                return null;
            }
        });
    }

}
