/*
 * Loads news pages per category from a remote API and turns each returned item into FeedData.
 * Every load first gets a key from the key manager; requestNews then picks a page from the shared
 * PageNumManager, adds the category's start and new keys from SessionHelper and enqueues the list
 * request. The response updates those keys and the page state. A reset clears the category's page
 * state, session and queue and asks for page 1. Options are merged into ToutiaoConfig at setup and
 * at re-init, and API clients are rebuilt when their base URL changes.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalrira.news.feed.res.toutiao2.ToutiaoApi;
import com.dalrira.news.feed.res.toutiao2.ToutiaoNews;
import com.dalrira.news.feed.res.toutiao2.webad.ToutiaoWebAdApi;
import com.dalrira.news.model.FeedData;
import com.dalrira.news.reporter.ToutiaoDispatcher;
import com.dalrira.news.utils.EventReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class ToutiaoNewsFactory extends NewsFeedHandler<ToutiaoNews, ToutiaoNews.News> {

    /**
     * Static so that getCurrentPageNum can read it without an instance; it stays null until some
     * instance runs setup.
     */
    private static PageNumManager pageNumManager;

    private ToutiaoKeyManager keyManager;
    private SessionHelper sessionHelper = new SessionHelper();
    private ToutiaoApi api;
    private ToutiaoWebAdApi webAdApi;
    private ToutiaoParams paramsBuilder;
    private ToutiaoDispatcher.WebAdListener webAdListener;
    private String dispatcherIdentity;

    @Override
    public String toString() {
        return "ToutiaoNewsFactory2@" + hashCode();
    }

    @Override
    protected String getFallbackKey() {
        return ToutiaoConfig.defaultType;
    }

    @Override
    public void setup(String appId, FactoryConfig option) {
        // Overrides are merged before the API clients are created so that they use the merged
        // URLs, and the key manager is built after api because it wraps it.
        super.setup(appId, option);
        setOpenStrategy(WebviewOpenStrategy.create());
        applyConfigOverrides();
        setCacheStrategy(FileCacheStrategy.create(context, appId));
        paramsBuilder = new ToutiaoParams(context);
        api = getProviderData().create(ToutiaoApi.class, ToutiaoConfig.baseUrl, "scalars", "gson");
        webAdApi = getProviderData().create(ToutiaoWebAdApi.class, ToutiaoConfig.webAdUrl, "void", "gson");
        keyManager = new ToutiaoKeyManager(api, context, getProviderData());
        pageNumManager = PageNumManager.getInstance();
    }

    @Override
    protected void onInit(String appId, FactoryConfig option) {
        super.onInit(appId, option);
        // The URLs are captured before re-merging so that a client, and the key manager with it,
        // is rebuilt only when its own base URL changed.
        String oldBaseUrl = ToutiaoConfig.baseUrl;
        String oldWebAdUrl = ToutiaoConfig.webAdUrl;
        applyConfigOverrides();
        if (!TextUtils.equals(oldBaseUrl, ToutiaoConfig.baseUrl)) {
            api = getProviderData().create(ToutiaoApi.class, ToutiaoConfig.baseUrl, "scalars", "gson");
            keyManager = new ToutiaoKeyManager(api, context, getProviderData());
        }
        if (!TextUtils.equals(oldWebAdUrl, ToutiaoConfig.webAdUrl)) {
            webAdApi = getProviderData().create(ToutiaoWebAdApi.class, ToutiaoConfig.webAdUrl, "void", "gson");
        }
        paramsBuilder.addDeviceParams();
    }

    private void applyConfigOverrides() {
        ToutiaoConfig.loadRemoteConfig(new StringMerger() {
            @Override
            public String merge(String key, String value) {
                // "toutiao_qid" and "toutiao_typeid" are aliases of "QID" and "TYPE_ID"
                if (TextUtils.equals("QID", key)) {
                    // An explicit QID option wins; the alias is read only when it is null and
                    // otherwise falls back to the current value. For example, options holding only
                    // toutiao_qid=X set qid to X.
                    String val = getOption(key, null);
                    if (val == null) {
                        val = getOption("toutiao_qid", value);
                    }
                    return val;
                }
                if (TextUtils.equals("TYPE_ID", key)) {
                    String val = getOption(key, null);
                    if (val == null) {
                        val = getOption("toutiao_typeid", value);
                    }
                    return val;
                }
                return getOption(key, value);
            }
        });
    }

    @Override
    protected void loadData(RequestParam param) {
        fetchKeyThenLoad(param);
    }

    private void fetchKeyThenLoad(final RequestParam<ToutiaoNews, ToutiaoNews.News> param) {
        keyManager.fetchKey(new ToutiaoKeyManager.KeyCallback<String>() {

            @Override
            public void onSuccess(String key) {
                requestNews(key, param);
            }

            @Override
            public void onError(int code, String msg) {
                param.listener.onFailure(code, new IllegalStateException("Try get key failed"));
            }
        });
    }

    private void requestNews(final String key, final RequestParam<ToutiaoNews, ToutiaoNews.News> param) {
        // The count lives on param, so it grows across the fetchKeyThenLoad re-entries made for
        // empty pages.
        param.tryCount++;
        final String cat = TextUtils.isEmpty(param.type) ? getFallbackKey() : param.type;
        int operation = param.operation;
        final NetworkCallback callback = param.listener;
        int pageNum;
        boolean reset = param.reset;
        // if reset is true, clear page state and session startkey&newkey
        if (reset) {
            getQueue(cat);
            logError("reset !!!");
        }
        // A reset always asks for page 1 going forward and skips PageNumManager, so no pending
        // mark is consumed.
        if (reset) {
            // fetch first page
            reset = true;
            operation = 2;
            pageNum = 1;
        } else {
            // Otherwise the page comes from the shared state for this category; for example, after
            // a stat 1 response to operation 2, the next forward call returns nextPage plus one.
            pageNum = pageNumManager.getPageNum(cat, operation);
        }
        // The session holds keys stored from this category's previous response; they are null on
        // first use or after a reset.
        final SessionHelper.Session session = sessionHelper.getSession(cat);
        double[] location = LocationHelper.getLocation(context);
        // The request also carries pageNum * size, so page 3 with size 10 sends 30; elements 1 and
        // 2 of the location array are passed.
        final Call getNewsList = api.getNewsList(paramsBuilder.getParams(),
                key, cat, session.startKey, session.newKey,
                pageNum,
                pageNum * param.size,
                location[1], location[2],
                NewsSettings.getRequestExtra(), param.size);
        // Reporting is wrapped so that a reporter failure cannot stop the request from being sent.
        try {
            EventReporter.getInstance().reportToutiaoPre(getReportSource(), operation);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Captured after any reset override, so the callback reports and updates the operation
        // actually used.
        final int reportOperation =  operation;
        getProviderData().enqueue(getNewsList,
                new HttpClient.ResultCallback<ToutiaoNews>() {

            @Override
            public void onSuccess(ToutiaoNews response) {
                response.setCat(cat);
                int stat = response.getStat();
                List<ToutiaoNews.News> data = response.getData();
                int total = data == null ? 0 : data.size();
                // With stat 0 and an empty list, updateExpire forces a fresh key and the load
                // starts again until tryCount reaches 3; then it fails with code 200. Example:
                // attempts 1 and 2 come back empty and retry, and attempt 3 fails.
                if (stat == 0) {
                    if (total == 0) { // no more
                        if (param.tryCount >= 3) {
                            // retry max count, handle as failure
                            onError(200,
                                    new IllegalStateException("Load news failed with retry count 3"));
                        } else {
                            keyManager.updateExpire();
                            fetchKeyThenLoad(param);
                        }
                        return ;
                    }
                } else if (stat == 1) {
                    // Only stat 1 marks the direction as pending, so only then does the next
                    // getPageNum for that direction move its counter.
                    pageNumManager.updatePageNum(cat, reportOperation);
                }
                // update keys
                String endKey = response.getEndkey();
                String newKey = response.getNewkey();
                // The response's end key becomes the category's startKey for the next request,
                // along with the new key; both are stored even when null.
                sessionHelper.updateKeys(cat, endKey, newKey);
                callback.onResult(total, true, response, data);
                try {
                    EventReporter.getInstance().reportToutiaoRequest(getReportSource(), reportOperation, 1);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            @Override
            public void onError(int code, Throwable error) {
                callback.onFailure(code, error);
                try {
                    EventReporter.getInstance().reportToutiaoRequest(getReportSource(), reportOperation, 0);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * Resets the page state, clears the session keys and then clears the category's queue; any
     * exception is printed and swallowed, which skips the steps after it.
     */
    private void getQueue(String type) {
        try {
            PageNumManager.PageState pageState = pageNumManager.getState(type);
            pageState.reset();
            SessionHelper.Session session = sessionHelper.getSession(type);
            session.clear();
            clearQueue(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected FeedData buildFeed(boolean multiple, ToutiaoNews news, ToutiaoNews.News feed) {

        // With debug logging on, the origin also names the category, so items can be traced to
        // their request.
        String source = Logger3.isDebugEnabled() ? "toutiao2:" + news.getCat() + ":" + feed.getSource() : feed.getSource();

        FeedData feedData = FeedData.createNewsData()
                .setTitle(feed.getTopic())
                .setOrigin(source)
                .setUrl(feed.getUrl());

        // Items without a URL yield null; checkItem also rejects empty URLs.
        if (feedData.getUrl() == null) {
            return null;
        }

        // A big-picture item gets only the first large image; any other item gets every mini image
        // as a small one.
        boolean bigImage = feed.getBigpic() == 1;
        if (bigImage) {
            if (CollectionUtils.isNotEmpty(feed.getLbimg())) {
                // 大图
                ToutiaoNews.News.Image largeImg = feed.getLbimg().get(0);
                feedData.addImage(new FeedData.Image(largeImg.getSrc())
                        .setHeight(largeImg.getHeight())
                        .setWidth(largeImg.getWidth())
                        .setSize(FeedData.Image.BIG));
            }
        } else {
            if (CollectionUtils.isNotEmpty(feed.getMiniimg())) {
                // 小图
                List<ToutiaoNews.News.Image> images = feed.getMiniimg();
                for (ToutiaoNews.News.Image image : images) {
                    feedData.addImage(new FeedData.Image(image.getSrc())
                            .setHeight(image.getHeight())
                            .setWidth(image.getWidth())
                            .setSize(FeedData.Image.SMALL));
                }
            }
        }

        if (feed.getHotnews() == 1) {
            feedData.setTag("热点");
        }
        if (feed.getIsrecom() == 1) {
            feedData.setTag("推荐");
        }
        // The date is multiplied by 1000 as a long, so 1500 becomes 1500000 ms without int
        // overflow.
        feedData.setTime(feed.getDate() * 1000L);
        if (feed.getIsvideo() == 1) {
            feedData.setVideoNews(true);
        }

        return feedData;
    }

    @Override
    protected boolean checkItem(boolean multiple, ToutiaoNews site, ToutiaoNews.News feed) {
        if (site == null || feed == null)
            return false;
        if (TextUtils.isEmpty(feed.getUrl()))
            return false;
        return true;
    }

    @Override
    protected void onFeedClickWithBundle(Context context, FeedData feed, View clickedView,
                              Bundle extra) {
        // The first click registers one listener with the dispatcher under the instance lock;
        // later clicks reuse its identity, which is added to extra only when it is non-empty.
        synchronized (this) {
            if (webAdListener == null) {
                webAdListener = new WebAdReportListener();
                dispatcherIdentity = ToutiaoDispatcher.register(this.context, webAdListener);
            }
        }
        if (!TextUtils.isEmpty(dispatcherIdentity)) {
            extra.putString("identity", dispatcherIdentity);
        }
        super.onFeedClickWithBundle(context, feed, clickedView, extra);
    }

    @Override
    protected void acceptFeed(FeedData feed) {
        // Feeds already opened skip the superclass handling.
        if (feed.isOpened())
            return;
        super.acceptFeed(feed);
    }

    @Override
    protected void isFeedDisplayable(FeedData feed) {
        // Feeds already shown skip the superclass handling.
        if (feed.isShowed())
            return;
        super.isFeedDisplayable(feed);
    }

    private static void logError(String error, Object... args) {
        Logger3.error("ToutiaoNewsFactory2", error, args);
    }

    private static void logDebug(String error, Object... args) {
        Logger3.debug("ToutiaoNewsFactory2", error, args);
    }

    /**
     * Keeps per-category start and new keys; both lookups create and store an empty Session for a
     * category seen for the first time.
     */
    static class SessionHelper {

        static class Session {
            String startKey;
            String newKey;

            void set(String startKey, String newKey) {
                this.startKey = startKey;
                this.newKey = newKey;
            }

            void clear() {
                this.newKey = null;
                this.startKey = null;
            }

            @Override
            public String toString() {
                return "Session{" +
                        "startKey='" + startKey + '\'' +
                        ", newKey='" + newKey + '\'' +
                        '}';
            }
        }

        private Map<String, Session> sessions = new HashMap<>();

        private SessionHelper() {
        }

        void updateKeys(String key, String startKey2, String newKey2) {
            Session session = sessions.get(key);
            if (session == null) {
                session = new Session();
                sessions.put(key, session);
            }
            session.set(startKey2, newKey2);
            logDebug("SessionHelper updateKey(%s)=%s", key, session);
        }

        Session getSession(String key) {
            Session session = sessions.get(key);
            if (session == null) {
                session = new Session();
                sessions.put(key, session);
            }
            logDebug("SessionHelper getSession(%s)=%s", key, session);
            return session;
        }
    }

    /**
     * For each download status, it builds a reporter and reads site and qid at call time, then
     * sends the report, with the status as a string, on a background task.
     */
    class WebAdReportListener implements ToutiaoDispatcher.WebAdListener {

        private WebAdReportListener() {
        }

        @Override
        public void onDownloadStatus(final String downloadUrl, final int status) {
            final WebAdReporter reporter = new WebAdReporter(webAdApi);
            final String site = ToutiaoConfig.webAdSite;
            final String qid = ToutiaoConfig.qid;
            TaskExecutor.post(new TaskExecutor.BackgroundTask<Object>() {
                @Override
                public Object doInBackground() throws Exception {
                    logDebug("report web ad. site=%s, qid=%s, downloadUrl=%s, status=%d",
                            site, qid, downloadUrl, status);
                    reporter.report(site, qid, downloadUrl, String.valueOf(status));
                    return null;
                }
            });
        }
    }

    /** The mid that the request reports name: this factory's news mid. */
    private String getReportSource() {
        return getDefaultKey();
    }

    /**
     * Returns 1 before any setup; otherwise it returns the page of the category last passed to
     * updatePageNum.
     */
    public static int getCurrentPageNum() {
        if (pageNumManager == null) {
            return 1;
        }
        return pageNumManager.getLastPageNum();
    }
}
