/*
 * Loads mixed news and ad items from PangolinApi for the MixedFeedHandler pipeline. Every load
 * needs an access token. A non-empty cached token from PangolinRequester is used directly;
 * otherwise a token request runs, and its token is saved with an expiry before the list request is
 * sent. The list request carries a time range from TimeRangeHolder, which widens as buildFeed
 * records each item's hot time. Feeds not typed as news report their show and click tracking URLs
 * on a background task.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.dalrira.news.feed.res.pangolin.PangolinApi;
import com.dalrira.news.feed.res.pangolin.PangolinNews;
import com.dalrira.news.feed.res.pangolin.PangolinToken;
import com.dalrira.news.feed.res.pangolin.Result;
import com.dalrira.news.model.FeedData;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class PangolinNewsFactory extends MixedFeedHandler {
    /**
     * Tracks the smallest and largest item times seen; a bound of zero counts as unset.
     */
    static class TimeRangeHolder {
        private long minTime;
        private long maxTime;
        /**
         * Marked volatile so a reader on another thread sees the flag once it is set. minTime and
         * maxTime are plain fields.
         */
        private volatile boolean newsLoaded;

        private TimeRangeHolder() {}

        /**
         * Widens the range to include time and returns the new range, e.g. updates of 50, 30 and
         * 80 leave min 30 and max 80.
         */
        public Pair<Long, Long> updateRange(long time) {
            this.newsLoaded = true;
            if (minTime == 0 || minTime > time) {
                minTime = time;
            }
            if (maxTime == 0 || maxTime < time) {
                maxTime = time;
            }
            return new Pair<>(minTime, maxTime);
        }

        public Pair<Long, Long> getRange() {
            if (newsLoaded) {
                return new Pair<>(minTime, maxTime);
            }
            // Until an item has been seen, the range runs from -10 to the current time in seconds.
            return new Pair<>(-10L, TimeUtils.currentSeconds());
        }
    }
    private PangolinRequester requester;
    private PangolinApi api;
    private TimeRangeHolder timeRangeHolder;

    @Override
    protected FeedData buildFeed(boolean isFirstLoad, Object response, Object item) {
        return buildFeed(isFirstLoad, (PangolinNews) response, (PangolinNews.News) item);
    }

    @Override
    protected boolean checkItem(boolean isFirstLoad, Object response, Object item) {
        return isValid(isFirstLoad, (PangolinNews) response, (PangolinNews.News) item);
    }

    @Override
    public String toString() {
        return "PangolinNewsFactory@" + hashCode();
    }

    @Override
    public void setup(String name, FactoryConfig factoryConfig) {
        super.setup(name,factoryConfig);
        loadConfig();
        setCacheStrategy(FileCacheStrategy.create(context, name));
        setOpenStrategy(WebviewOpenStrategy.create());
        // These objects are created once here and shared by every later load and report.
        requester = new PangolinRequester(context);
        api = getProviderData().create(PangolinApi.class, PangolinConfig.baseUrl,"scalars", "gson");
        timeRangeHolder = new TimeRangeHolder();
    }

    @Override
    protected void onInit(String factoryName, FactoryConfig options) {
        super.onInit(factoryName,options);
        String oldBaseUrl = PangolinConfig.baseUrl;
        loadConfig();

        // Rebuilt only when the base URL changed, with the same converters as in setup.
        if (!TextUtils.equals(oldBaseUrl,PangolinConfig.baseUrl)){
            api = getProviderData().create(PangolinApi.class, PangolinConfig.baseUrl,"scalars", "gson");
        }
        requester.populate();
    }

    private void loadConfig() {
        PangolinConfig.loadConfig(new StringMerger() {
            @Override
            public String merge(String key, String defValue) {
                return (String) getOption(key, defValue);
            }
        });
    }

    @Override
    protected void loadData(final RequestParam param) {
        fetchWithToken(param);
    }

    private void fetchWithToken(final RequestParam<PangolinNews, PangolinNews.News> param) {
        String token = requester.getCachedToken();
        // A non-empty cached token skips the token request.
        if (!TextUtils.isEmpty(token)) {
            fetchNewsPage(token, param);
            return;
        }
        Map<String, String> tokenParams = requester.buildTokenParams();
        Call<PangolinToken> call = api.getToken(tokenParams);
        getProviderData().enqueue(call, new HttpClient.ResultCallback<PangolinToken>() {
            @Override
            public void onSuccess(PangolinToken response) {
                if (response.getRet() == 0) {
                    PangolinToken.Token token = response.getData();
                    // The expiry saved is the current time in seconds plus expiresIn, e.g. 1000
                    // plus 7200 gives 8200.
                    requester.saveToken(token.getAccessToken(), TimeUtils.currentSeconds() + token.getExpiresIn());
                    fetchNewsPage(token.getAccessToken(), param);
                } else {
                    // A non-zero ret goes to onError with code 200, which fails the listener.
                    onError(200, new IllegalStateException("Invalid token " + response.getMsg()));
                }
            }

            @Override
            public void onError(int i, Throwable t) {
                param.listener.onFailure(i, t);
            }
        });
    }

    private void fetchNewsPage(String token, final RequestParam<PangolinNews, PangolinNews.News> param) {
        final int count = param.size;
        // An empty request type falls back to "__all__" from getFallbackKey.
        String category = TextUtils.isEmpty(param.type) ? getFallbackKey() : param.type;
        int operation = param.operation;
        final NetworkCallback<PangolinNews, PangolinNews.News> callback = param.listener;
        Map<String, String> listParams = requester.buildListParams(token, category, operation, timeRangeHolder.getRange());
        Call<String> call = api.getNewsList(listParams);
        getProviderData().enqueue(call, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Pair<Boolean, PangolinNews> pair = getQueue(response);
                boolean result = pair.first;
                // Every false result from getQueue reaches the listener as a failure with code
                // 200.
                if (result) {
                    PangolinNews news = pair.second;
                    List<PangolinNews.News> data = news.getData();
                    int total = CollectionUtils.isEmpty(data) ? 0 : data.size();
                    logInfo("onResponse news size= %d", total );
                    callback.onResult(total, true, news, data);
                } else {
                    onError(200, new IllegalStateException("Invalid response"));
                }
            }

            @Override
            public void onError(int i, Throwable t) {
                callback.onFailure(i, t);
            }
        });
    }

    /**
     * Returns true with the parsed body only when ret is 0 and the data list is non-empty. An
     * empty body, a parse failure and other codes give false. ret 1 also clears the saved token
     * with expiry 0, so the next load requests a new one.
     */
    private Pair<Boolean, PangolinNews> getQueue(String response) {
        if (TextUtils.isEmpty(response)) {
            return new Pair<>(false, null);
        }
        PangolinNews news = null;
        try {
            // A parse exception is logged, and the body is then treated like a null result.
            news = JsonHelper.INSTANCE.fromJson(response, PangolinNews.class);
        } catch (Exception e) {
            logError("convert resp to PangolinNews error :%s", e);
        }

        if (news == null) {
            return new Pair<>(false, null);
        }

        if (news.getRet() == 0) {
            return new Pair<>(!CollectionUtils.isEmpty(news.getData()), news);
        } else if (news.getRet() == 1) {
            requester.saveToken("", 0);
        } else {
            //其他错误
            logError("request error,req_id = %s, code = %s , msg = %s", news.getReqId(), news.getRet(), news.getMsg());
        }
        return new Pair<>(false, null);
    }

    /**
     * Builds an ad or news FeedData depending on item.isAd. When debug logging is enabled, the
     * origin becomes "pangolin:" plus the tag and source. Building also widens the time range used
     * by the next list request.
     */
    protected FeedData buildFeed(boolean isFirstLoad, PangolinNews response, PangolinNews.News item) {
        FeedData data;
        if (item.isAd()) {
            data = FeedData.createAdData()
                    .setTitle(item.getTitle())
                    .setOrigin(Logger3.isDebugEnabled() ? "pangolin:" + item.getTag() + ":" + item.getSource() : item.getSource())
                    .setUrl(item.getArticleUrl()).setExtraObj(item);
        } else {
            data = FeedData.createNewsData()
                    .setTitle(item.getTitle())
                    .setOrigin(Logger3.isDebugEnabled() ? "pangolin:" + item.getTag() + ":" + item.getSource() : item.getSource())
                    .setUrl(item.getArticleUrl()).setExtraObj(item);
        }
        // Only items that reach buildFeed widen the range; items rejected earlier do not.
        timeRangeHolder.updateRange(item.getBehotTime());
        // Cover mode 1 makes every cover BIG, and it is required for the feed to be marked as
        // video.
        boolean sticky = item.getCover_mode() == 1;
        for (PangolinNews.News.CoverImageListBean cover : item.getCoverImageList()) {
            data.addImage(new FeedData.Image(cover.getUrl())
                    .setHeight(cover.getHeight())
                    .setWidth(cover.getWidth())
                    .setSize(sticky ? FeedData.Image.BIG : FeedData.Image.SMALL));
        }
        data.setVideoNews(sticky && item.hasVideo());

        final long tip = item.getTip();
        // Tip values 1, 10 and 11 map to fixed tag labels; any other value leaves the tag unset.
        if (tip == 1) {
            data.setTag("热门");
        } else if (tip == 10) {
            data.setTag("推荐");
        } else if (tip == 11) {
            data.setTag("热推");
        }
        data.setTime(item.getPublishTime());
        return data;
    }

    @Override
    protected boolean checkFeedFilter(FeedData data) {
        // The "pangolin_ad_filter" option defaults to false. When it is true, ad feeds are
        // dropped, and all others go through the base filter.
        boolean disableAd = (Boolean) getOption("pangolin_ad_filter", false);
        if (data.isTypeAd() && disableAd) {
            return false;
        }
        return super.checkFeedFilter(data);
    }

    @Override
    protected void onFeedExposureWithBundle(Context context, FeedData data, View view, int groupId, Bundle payload) {
        super.onFeedExposureWithBundle(context, data, view, groupId, payload);
        logInfo("onShow %s = %s",(data.isTypeAd() ? "ad" : "news") , data);
        if (data == null){
            return;
        }
        // Feeds typed as news report nothing. Others report their show URLs, if any, on a
        // TaskExecutor background task.
        if (data.isTypeNews()){
            return;
        }
        PangolinNews.News extraObj = (PangolinNews.News) data.getExtraObj();
        final List<String> showUrl = extraObj.getShowUrl();
        if (CollectionUtils.isEmpty(showUrl)){
            return;
        }
        TaskExecutor.execute(new TaskExecutor.Task<Void>() {
            @Override
            public Void doInBackground() {
                reportEvents("onShow",showUrl);
                return null;
            }
        });
    }

    @Override
    protected void onFeedClickWithBundle(Context context, FeedData data, View view, Bundle payload) {
        super.onFeedClickWithBundle(context, data, view, payload);
        logInfo("onOpen %s = %s",(data.isTypeAd() ? "ad" : "news") , data);
        if (data == null){
            return;
        }
        // Same rule as exposure, but using the click URLs.
        if (data.isTypeNews()){
            return;
        }
        PangolinNews.News extraObj = (PangolinNews.News) data.getExtraObj();
        final List<String> clickUrl = extraObj.getClickUrl();
        if (CollectionUtils.isEmpty(clickUrl)){
            return;
        }
        TaskExecutor.execute(new TaskExecutor.Task<Void>() {
            @Override
            public Void doInBackground() {
                reportEvents("onOpen",clickUrl);
                return null;
            }
        });
    }

    /**
     * Sends one reportEvent request per URL. A non-success result is routed to onError, which only
     * logs; nothing is retried.
     */
    private void reportEvents(final String reportEvent, List<String> urls) {
        for (String url : urls) {
            Call<Result> call = api.reportEvent(url);
            getProviderData().enqueue(call, new HttpClient.ResultCallback<Result>() {
                @Override
                public void onSuccess(Result response) {
                    if (response.isSuccess()){
                        logInfo("%s request success." , reportEvent);
                    }else {
                        onError(200,new IllegalStateException(String.format("request failed ,code =%s , msg = %s"
                                ,response.getCode(),response.getData())));
                    }
                }

                @Override
                public void onError(int i, Throwable t) {
                    logError("%s report failed." , reportEvent , t);
                }
            });
        }
    }

    /**
     * Both helpers log under the fixed tag "PangolinNewsFactory".
     */
    private static void logInfo(String message, Object... args) {
        Logger3.info("PangolinNewsFactory",message,args);
    }

    private static void logError(String message,Object... args){
        Logger3.error("PangolinNewsFactory",message,args);
    }

    /**
     * Any non-null item in a non-null response passes; none of the item's fields are checked.
     */
    protected boolean isValid(boolean isFirstLoad, PangolinNews response, PangolinNews.News item) {
        if (response == null) {
            return false;
        }
        return item != null;
    }

    @Override
    protected String getFallbackKey() {
        return "__all__";
    }
}
