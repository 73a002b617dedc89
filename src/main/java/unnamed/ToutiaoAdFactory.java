/*
 * Loads feed ads from a list endpoint and fills their "union" slots from a queue of cached ads.
 * The queue is fetched separately and refetched whenever it shrinks to a size the server sends.
 * Each ad bean becomes a FeedData item that carries the bean as its extra object. Every later
 * callback (exposure, show, click, visibility, download, install) casts that bean back and picks a
 * DSP or union reporter from its isdsp flag. Clicks on download ads pass network checks and
 * optional dialogs before an intent starts AdDownloadService. setup must run first, because it
 * creates the HTTP client, the API and the first cache load, and registers this object with
 * AdEventDispatcher for download and install events.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.dalrira.cardmanagerutil.NetworkUtils;
import com.dalrira.news.R;
import com.dalrira.news.feed.res.toutiaoad.ToutiaoAdApi;
import com.dalrira.news.feed.res.toutiaoad.bean.v2.BaseDataBean;
import com.dalrira.news.feed.res.toutiaoad.bean.v2.FillidxBean;
import com.dalrira.news.feed.res.toutiaoad.bean.v2.ToutiaoAd;
import com.dalrira.news.feed.res.toutiaoad.bean.v2.ToutiaoAdResp;
import com.dalrira.news.feed.res.toutiaoad.bean.v2.ToutiaoAdStatus;
import com.dalrira.news.feed.res.toutiaoad.bean.v2.ToutiaoCacheAdResp;
import com.dalrira.news.feed.res.toutiaoad.helper.AdDownloadService;
import com.dalrira.news.feed.res.toutiaoad.helper.AdEventDispatcher;
import com.dalrira.news.model.FeedData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import retrofit2.Call;

/**
 * Ad factory for Toutiao DSP and union ads.
 */
public class ToutiaoAdFactory
        extends AbstractAdFactory<Void, BaseDataBean>
        implements AdEventDispatcher.DownloadListener2<FeedData>,
        AdEventDispatcher.InstallListener{

    private static final String TAG = "ToutiaoAdFactory";

    /**
     * Comes from getProviderData in setup; it builds the api and enqueues both the list and the
     * cache calls, so onInit and loadData depend on setup having run.
     */
    private HttpClient requester;
    /**
     * Built in setup and rebuilt in onInit only when AdConstants.baseUrl has changed.
     */
    private ToutiaoAdApi api;

    /**
     * Holds union ads from the cache endpoint in arrival order; addUnionCacheAds polls from it and
     * loadCacheAds appends whole batches to it.
     */
    private final ConcurrentLinkedQueue<BaseDataBean> cacheQueue = new ConcurrentLinkedQueue<>();
    /**
     * One timestamp for the whole queue: every queued item's age is measured from the last
     * successful cache load, not from when that item arrived.
     */
    private long lastCacheTime;
    /**
     * Refresh threshold parsed from the server's cachesize string; it stays 0 until the first
     * successful parse, so until then a refresh starts only once the queue is empty.
     */
    private int cacheSize;
    /**
     * Set before a cache request is enqueued and cleared in both callbacks, so
     * refreshCacheIfNeeded never starts a second request while one is pending.
     */
    private boolean loadingCache = false;
    /**
     * When true, downloadAd asks through a dialog even on Wi-Fi instead of starting the download
     * directly.
     */
    private boolean mobileDownloadAllowed = false;


    @Override
    public String toString() {
        return TAG + "@" + hashCode();
    }

    /**
     * The order matters: setupParamProvider may change AdConstants.baseUrl (onInit relies on
     * that), so it runs before the api is built, and loadCacheAds runs last because it needs both
     * requester and api.
     */
    @Override
    public void setup(String appId, FactoryConfig settings) {
        super.setup(appId, settings);

        // only H5 ads are opened by the webview strategy
        setOpenStrategy(new H5InsertHandler());

        // Registers this object both as download listener and as install listener, which is how
        // onDownloadStarted through onInstalled receive their events.
        AdEventDispatcher.register(context, this, this);
        setupParamProvider();

        requester = getProviderData();
        api = requester.create(ToutiaoAdApi.class, AdConstants.baseUrl, new String[]{"void", "gson"});

        loadCacheAds();
    }

    @Override
    protected void onInit(String appId, FactoryConfig settings) {
        super.onInit(appId, settings);

        // Rebuild api if the base url has changed
        String baseUrl = AdConstants.baseUrl;
        setupParamProvider();
        if (!TextUtils.equals(baseUrl, AdConstants.baseUrl)) {
            api = requester.create(ToutiaoAdApi.class, AdConstants.baseUrl, new String[]{"void", "gson"});
        }
    }

    /**
     * Installs a merger that resolves request parameters from options. For "QID" and "TYPE_ID"
     * with no option of that exact name, it falls back to "toutiao_qid" or "toutiao_typeid", and
     * then to the given value. For example, "QID" with no "QID" option but "toutiao_qid" set to
     * "abc" yields "abc". Every other name yields its option or the given value.
     */
    private void setupParamProvider() {
        AdConstants.setStringMerger(new StringMerger() {
            @Override
            public String merge(String name, String value) {
                if (TextUtils.equals("QID", name) && getOption(name, null) == null) {
                    return getOption("toutiao_qid", value);
                }
                if (TextUtils.equals("TYPE_ID", name) && getOption(name, null) == null) {
                    return getOption("toutiao_typeid", value);
                }
                return getOption(name, value);
            }
        });
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void loadData(final RequestParam<Void, BaseDataBean> param) {
        loadDspAds(param);
    }

    /*
    加载api来源（非union来源）的广告,
    并用缓存中的union数据对广告进行补充
     */
    private void loadDspAds(final RequestParam<Void, BaseDataBean> param) {
        // The request is built with the news mid from settings; the response's fillidx later
        // decides how many cached union ads are added.
        Call<ToutiaoAdResp> adCall = new ToutiaoAdListRequest(context, api, settings.getNewsMid()).createCall();
        requester.enqueue(adCall, new HttpClient.ResultCallback<ToutiaoAdResp>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onSuccess(ToutiaoAdResp dspResp) {
                // Copies the response data into a new list so cached union ads can be appended
                // without touching the response.
                List<BaseDataBean> ads = new ArrayList<>();
                ads.addAll(dspResp.getData());
                LogUtils.info(TAG, "dsp ad count = %d", ads.size());
                // The lock keeps one response's emptiness check and its sequence of polls
                // together, so two responses arriving at once do not interleave their polls.
                synchronized (cacheQueue) {
                    if (!cacheQueue.isEmpty()) {
                        addUnionCacheAds(dspResp, ads);
                    }
                }
                // The count passed on covers list ads plus the union ads added. The refresh runs
                // afterwards, so it sees the queue after this response consumed from it.
                param.listener.onResult(ads.size(), true, null, ads);
                refreshCacheIfNeeded();
            }

            @Override
            public void onError(int code, Throwable t) {
                // Failures are passed through unchanged, and no cache refresh is attempted on this
                // path.
                param.listener.onFailure(code, t);
            }
        });
    }

    @SuppressLint("LongLogTag")
    /*加入补充数据*/
    private void addUnionCacheAds(ToutiaoAd response, List<BaseDataBean> ads) {
        //遍历fillidx,union位置用缓存数据补充
        for (FillidxBean fillidxItem : response.getFillidx()) {
            if (!TextUtils.equals(fillidxItem.getAdtype(), "union")) {
                continue;
            }
            BaseDataBean from = cacheQueue.poll();

            if (from == null || !(from instanceof ToutiaoCacheAdResp.CacheAdDataBean)) {
                continue;
            }

            ToutiaoCacheAdResp.CacheAdDataBean adData = (ToutiaoCacheAdResp.CacheAdDataBean) from;
            while (adData != null) {
                // Expiry uses the shared lastCacheTime, so once the batch is older than an item's
                // cachetime, that item is skipped.
                if (!isCacheExpired(lastCacheTime, adData.getCachetime())) {
                    ads.add(adData);
                    break;
                }

                insertCacheAd(adData);
                adData = (ToutiaoCacheAdResp.CacheAdDataBean) cacheQueue.poll();
            }
        }
    }

    /**
     * Example: with cacheSize 3, a queue of 3 items triggers a reload and a queue of 4 does not;
     * loadingCache stops duplicate requests.
     */
    private void refreshCacheIfNeeded() {
        if (cacheQueue.size() <= cacheSize && !loadingCache) {
            loadCacheAds();
        }
    }

    @SuppressLint("LongLogTag")
    private void insertCacheAd(BaseDataBean data) {
        final FeedData ad = FeedData.createAdData();
        ad.setExtraObj(data);
        final AdReporter reporter = new ToutiaoUnionReporter(context, api);
        TaskExecutor.execute(new TaskExecutor.Task<Void>(false) {
            @Override
            public Void doInBackground() throws Exception {
                reporter.reportOvertime(ad);
                return null;
            }
        });
    }

    /**
     * Elapsed time is cut to whole minutes by integer division before the comparison. Example: 150
     * s elapsed gives 2, so a cachetime of 2.5 is not expired but 2 is. A cachetime of 0 is always
     * expired.
     */
    private boolean isCacheExpired(long lastCacheTime, double cachetime) {
        return (System.currentTimeMillis() - lastCacheTime) / (60 * 1000) >= cachetime;
    }

    private void loadCacheAds() {
        // Set before enqueueing so that a refresh triggered while this request is in flight does
        // nothing.
        loadingCache = true;

        Call<ToutiaoCacheAdResp> cacheAdCall = new ToutiaoCacheAdRequest(context, api, settings.getNewsMid()).createCall();
        requester.enqueue(cacheAdCall, new HttpClient.ResultCallback<ToutiaoCacheAdResp>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onSuccess(ToutiaoCacheAdResp toutiaoCacheAdResp) {
                loadingCache = false;
                // Only status "1" fills the queue and updates lastCacheTime and cacheSize; every
                // other status only logs.
                switch (toutiaoCacheAdResp.getStatus()) {
                    case "-1":
                        LogUtils.error(TAG, "from union:version error");
                        break;
                    case "-2":
                        LogUtils.error(TAG, "from union:adidx version error");
                        break;
                    case "-3":
                        LogUtils.error(TAG, "from union:request param error");
                        break;
                    case "1":
                        cacheQueue.addAll(toutiaoCacheAdResp.getData());
                        // Resetting the timestamp here also restarts the age of items still queued
                        // from earlier batches.
                        lastCacheTime = System.currentTimeMillis();
                        try {
                            cacheSize = Integer.parseInt(toutiaoCacheAdResp.getCachesize());
                        } catch (NumberFormatException e) {
                            // A non-numeric cachesize is routed to onError, which logs it and
                            // clears loadingCache again. The new items stay queued and cacheSize
                            // keeps its previous value.
                            onError(0, e);
                        }

                        LogUtils.info(TAG, "from union:normal ");
                        break;
                    case "0":
                        LogUtils.debug(TAG, "from union:no ad data");
                        break;
                    case "500":
                        LogUtils.error(TAG, "from union:server error");
                        break;
                    case "404":
                        LogUtils.error(TAG, "from union:api close. ");
                        break;
                    default:
                        LogUtils.error(TAG,"from union:other error, msg =%s",toutiaoCacheAdResp == null ? "unknown error." : toutiaoCacheAdResp.getMsg());
                        break;
                }

                // Logs the returned item count for every status, including errors.
                LogUtils.info(TAG, "get cache ads size = %d", CollectionUtils.isEmpty(toutiaoCacheAdResp.getData()) ? 0 : toutiaoCacheAdResp.getData().size());
            }

            @Override
            public void onError(int code, Throwable t) {
                LogUtils.error(TAG, "get cache ads failed", t);
                // The queue is left as it was; the next attempt waits for a later successful list
                // response.
                loadingCache = false;
            }
        });
    }


    /**
     * Builds a feed item from an ad bean.
     */
    protected FeedData buildFeed(boolean append, Void cache, BaseDataBean src){
        // Any exception, for example a null bigpic, is caught and logged, so a partly filled feed
        // item is still returned.
        FeedData feedData = FeedData.createAdData();
        try {
            feedData.setTitle(src.getTopic());

            List<BaseDataBean.ImageBean> images = new ArrayList<>();
            String bigpic = src.getBigpic();
            // bigpic "1" takes the large images, "0" takes the thumbnails, and any other value
            // leaves the item without images.
            if (bigpic.equals("1")) {
                //长图
                images.addAll(src.getLbimg());
            } else if (bigpic.equals("0")) {
                //缩略图
                images.addAll(src.getMiniimg());
            }

            for (int i = 0; i < images.size(); i++) {
                BaseDataBean.ImageBean imgInfo = images.get(i);
                FeedData.Image image = new FeedData.Image(imgInfo.getSrc());
                image.setHeight(imgInfo.getImgheight());
                image.setWidth(imgInfo.getImgwidth());

                feedData.addImage(image);
            }

            LogUtils.info(TAG,
                    "ad style = %s , title = %s , image size = %s , download ad = %s , from = %s" ,
                    bigpic,src.getTopic(),images.size(),src.getIsdownload()!=0,src.getIsdsp()==1?"dsp":"union");
            // Origin text is set only while logging is enabled.
            feedData.setOrigin(LogUtils.enabled ? "toutiao ad:" : null);
            feedData.setUrl(src.getUrl());
            // Every later callback reads this bean back through getExtraObj and casts it to
            // BaseDataBean.
            feedData.setExtraObj(src);
            // isdownload 0 marks a web page ad; any other value marks a direct-download ad, which
            // onFeedClick routes to the download path.
            if (src.getIsdownload() == 0) {    //网页类型
                feedData.setAdType("H5");
            } else {    //直接下载类型
                feedData.setAdType("Down");
                feedData.getDownloadReceiver();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return feedData;
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onAdExposedWithBundle(final Context context, final FeedData ad, Bundle options) {
        super.onAdExposedWithBundle(context, ad, options);
        LogUtils.info(TAG, "onInsert ad =%s", ad);
        // The null check comes after the super call and the log, so both still run for a null ad.
        if (ad == null) {
            return;
        }

        // 只上报一次
        if (ad.isInserted()) {
            return;
        }

        // The reporter type depends on the bean's isdsp flag, see createAdReporter.
        final AdReporter reporter = createAdReporter((BaseDataBean) ad.getExtraObj());
        TaskExecutor.execute(new TaskExecutor.Task<Void>(false) {
            @Override
            public Void doInBackground() throws Exception {
                reporter.reportInsert(ad);
                return null;
            }
        });
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onFeedExposureWithBundle(Context context, final FeedData ad, View view, int position, Bundle options) {
        super.onFeedExposureWithBundle(context, ad, view, position, options);
        LogUtils.info(TAG, "onShow ad = %s", ad);
        if (ad == null) {
            return;
        }

        // 只上报一次
        BaseDataBean src = ((BaseDataBean) ad.getExtraObj());
        // The flag lives on the bean and is set before the report is scheduled, so repeated
        // exposures of the same bean report the show only once.
        if (src.isShowed()) {
            return;
        }
        src.setShowed(true);

        final AdReporter reporter = createAdReporter(src);
        TaskExecutor.execute(new TaskExecutor.Task<Void>(false) {
            @Override
            public Void doInBackground() throws Exception {
                reporter.reportShow(ad);
                return null;
            }
        });
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onFeedClickWithBundle(final Context context, final FeedData ad, View view, Bundle options) {
        super.onFeedClickWithBundle(context, ad, view, options);
        LogUtils.info(TAG, "onOpen ad = %s", ad);
        if (ad == null) {
            return;
        }

        BaseDataBean src = (BaseDataBean) ad.getExtraObj();

        String targetUrl = ad.getUrl();
        // Only URLs containing __DOWN_X__ get their touch macros filled. Coordinates are truncated
        // to int, for example a down at (12.7, 40.2) gives 12 and 40. Without a touch event, all
        // four become -999.
        if (targetUrl.contains("__DOWN_X__")) {
            int downX, downY, upX, upY;
            FeedData.TouchEvent event = ad.getEvent();
            if (event != null) {
                downX = (int) event.getDownX();
                downY = (int) event.getDownY();
                upX = (int) event.getUpX();
                upY = (int) event.getUpY();
            } else {
                downX = downY = upX = upY = -999;
            }
            targetUrl = targetUrl
                    .replace("__DOWN_X__", String.valueOf(downX))
                    .replace("__DOWN_Y__", String.valueOf(downY))
                    .replace("__UP_X__", String.valueOf(upX))
                    .replace("__UP_Y__", String.valueOf(upY));
            // The filled URL is stored back, so a later click finds no placeholder and keeps the
            // first click's coordinates.
            ad.setUrl(targetUrl);
        }

        // For download ads, a bean whose package is known and marked installed goes to
        // startDownload, which launches the app; anything else goes through downloadAd's network
        // checks.
        if (src.getIsdownload() != 0) {//直接下载
            try {
                if (!TextUtils.isEmpty(getPackageName(src))
                        && src.isInstanlled()) {
                    startDownload(context, ad);
                    LogUtils.info(TAG, "Apk installed,try open = %s", getPackageName(src));
                } else {
                    downloadAd(context, ad);
                }
            } catch (Exception e) {
                // A failure is reported as a cancel with reason "Exception", and the user sees the
                // download error toast.
                onDownloadCancel(context, ad, "Exception");

                LogUtils.error(TAG, "Error on prompt download: %s", e);
                new ToastFactory2().makeToast(context,
                        ResUtils.getString(context, R.string.tips_download_error)
                ).show();
            }
        }

        // Runs for web and download ads alike. Because the download branch above runs first,
        // openInstalledApp still sees isOpened false on the first click and reports OPEN_APP once.
        if (!src.isOpened()) {
            // 只上报一次
            src.setOpened(true);
            final AdReporter reporter = createAdReporter(src);
            TaskExecutor.execute(new TaskExecutor.Task<Void>(false) {
                @Override
                public Void doInBackground() throws Exception {
                    reporter.reportOpen(ad);
                    return null;
                }
            });
        }
    }

    @Override
    protected void onFeedVisibleWithBundle(Context context, FeedData ad, View view, Bundle options) {
        // Marks the item installed before the super call so that the base class sees the current
        // state.
        String packageName = getPackageName((BaseDataBean) ad.getExtraObj());
        if (!TextUtils.isEmpty(packageName) && AppInfo2.isAppInstalled(context, packageName)) {
            setDownloadState(ad, FeedData.DOWNLOAD_STATE_INSTALLED);
        }
        super.onFeedVisibleWithBundle(context, ad, view, options);
    }

    @SuppressLint("LongLogTag")
    private void downloadAd(final Context context, final FeedData ad) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showDownloadDialog(context, 1, null, null);
            onDownloadCancel(context, ad, "NoNet");
            return;
        }

        BaseDataBean src = (BaseDataBean) ad.getExtraObj();
        if (src.isDownloaded() && !src.isInstanlled()) {
            startDownload(context, ad);
            LogUtils.info(TAG, "Apk has downloaded,but not installed,try install = %s ", getPackageName(src));
            return;
        }

        if ((boolean) getOption("toutiaoad_ignore_net", false)) {
            LogUtils.info(TAG, "Ignore network limit, try download");
            startDownload(context, ad);
            return;
        }

        if (NetworkUtils.isWifiConnected(context) && !mobileDownloadAllowed) {
            startDownload(context, ad);
        } else {
            showDownloadDialog(context, 2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        startDownload(context, ad);
                    } catch (Exception e) {
                        onDownloadCancel(context, ad, "Exception");

                        LogUtils.error(TAG, "Error on prompt download. %s", e);
                        new ToastFactory2().makeToast(context,
                                ResUtils.getString(context, R.string.tips_download_error)
                        ).show();
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onDownloadCancel(context, ad, "User");
                }
            });
        }
    }

    /**
     * A null ad is only logged, so the download callbacks cannot fail here on a missing item.
     */
    private void setDownloadState(FeedData ad, int state) {
        LogUtils.info(TAG, "setDownloadState. feedData: %s, state: %d", ad, state);
        if (ad != null) {
            ad.getDownloadReceiver().setData(state);
        } else {
            LogUtils.info(TAG, "setDownloadState but feedData is null. state: %d", state);
        }
    }

    /*开始下载*/
    @SuppressLint("LongLogTag")
    private void startDownload(Context context, FeedData ad) {
        // If the package is already installed, launches the app instead of downloading. With
        // toutiaoad_cover_install off (the default here), any installed copy is launched; with it
        // on, the bean must also report installed. An empty download URL only logs, without a
        // cancel report.
        BaseDataBean src = (BaseDataBean) ad.getExtraObj();
        LogUtils.info(TAG, "ad from = %s , title = %s",src.getIsdsp()==1?"dsp":"union",ad.getTitle());
        String downloadUrl = getDownloadUrl(src);
        String packageName = getPackageName(src);
        Boolean coverCarry = getOption("toutiaoad_cover_install", false);

        if (!coverCarry && !TextUtils.isEmpty(packageName) && AppInfo2.isAppInstalled(context, packageName)) {
            DownloadFiles.launchApp(context, packageName);
            openInstalledApp(context, ad);
            return;
        }
        if (coverCarry && src.isInstanlled()
                && !TextUtils.isEmpty(packageName) && AppInfo2.isAppInstalled(context, packageName)) {
            DownloadFiles.launchApp(context, packageName);
            openInstalledApp(context, ad);
            return;
        }

        if (TextUtils.isEmpty(downloadUrl)) {
            LogUtils.warn(TAG, "Invalid download ad = %s , downloadurl = %s ,packagename = %s",ad,downloadUrl,packageName);
            return;
        }

        startDownloadService(context, ad);
    }

    /**
     * Sends the OPEN_APP report unless the bean is already marked opened; it does not set that
     * flag itself.
     */
    private void openInstalledApp(final Context context, final FeedData ad) {
        BaseDataBean src = (BaseDataBean) ad.getExtraObj();
        if (src.isOpened()) {
            return;
        }

        final AdReporter reporter = createAdReporter(src);
        TaskExecutor.execute(new TaskExecutor.Task<Void>(false) {
            @Override
            public Void doInBackground() throws Exception {
                reporter.reportDownload(ToutiaoAdStatus.OPEN_APP, ad);
                return null;
            }
        });
    }

    /**
     * Only the two known bean types carry a package name; any other type gives null, which callers
     * check with TextUtils.isEmpty.
     */
    private String getPackageName(BaseDataBean data) {
        if (data instanceof ToutiaoCacheAdResp.CacheAdDataBean) {
            return ((ToutiaoCacheAdResp.CacheAdDataBean) data).getPackagename();
        } else if (data instanceof ToutiaoAdResp.AdDataBean) {
            return ((ToutiaoAdResp.AdDataBean) data).getPackagename();
        }
        return null;
    }

    /**
     * Cache beans keep their download address in url, and list beans keep it in downloadurl.
     */
    private String getDownloadUrl(BaseDataBean data) {
        if (data instanceof ToutiaoCacheAdResp.CacheAdDataBean) {
            return ((ToutiaoCacheAdResp.CacheAdDataBean) data).getUrl();
        } else if (data instanceof ToutiaoAdResp.AdDataBean) {
            return ((ToutiaoAdResp.AdDataBean) data).getDownloadurl();
        }
        return null;
    }


    /*启动下载，添加到下载队列.具体入口见AdDownloadService.*/
    @SuppressLint("LongLogTag")
    private void startDownloadService(Context context, FeedData ad) {
        BaseDataBean src = (BaseDataBean) ad.getExtraObj();
        String packageName = getPackageName(src);
        String downloadUrl = getDownloadUrl(src);
        Boolean coverCarry = getOption("toutiaoad_cover_install", true);

        Intent intent = new Intent();
        intent.setClass(context, AdDownloadService.class);
        intent.putExtra("force_download", getOption("toutiaoad_force_download", false));
        intent.putExtra("cover_carry", coverCarry);
        intent.putExtra("auto_open", getOption("toutiaoad_auto_open", true));
        intent.putExtra("auto_delete", getOption("toutiaoad_auto_delete", false));
        intent.putExtra("traffic_optimized", getOption("toutiaoad_traffic_optimized", true));
        intent.putExtra("download_url", downloadUrl);
        intent.putExtra("download_packageName", packageName == null ? "" : packageName);
        intent.setAction((boolean) getOption("toutiaoad_auto_install", true)
                ? "com.dalrira.news.feed.res.toutiaoad.AUTO_INSTALL"
                : "com.dalrira.news.feed.res.toutiaoad.ONLY_DOWNLOAD");

/*下载包的唯一key*/
        String uniqueKey = DownloadFiles.buildKeyWithSuffix(downloadUrl, packageName);
        intent.putExtra("download_unique_key", uniqueKey);

        LogUtils.info(TAG, "Unique key for ad = %s", uniqueKey);
        /*下载加入缓存成功则启动服务，否则报错*/
       if (AdEventDispatcher.addPendingFeed(uniqueKey, ad)) {
            context.startService(intent);
       } else {
           new ToastFactory2().makeToast(context,
                   ResUtils.getString(context, R.string.tips_download_error)
           ).show();
           LogUtils.error(TAG, "New ad download task join failed.");
       }
    }

    @SuppressLint("LongLogTag")
    private void showDownloadDialog(Context context, int type, DialogInterface.OnClickListener positive,
                                    DialogInterface.OnClickListener negative) {
        // If the factory returns null, no dialog appears and neither button listener ever runs.
        Dialog dialog = new DownloadDialogFactory().createDialog(context, type, positive, negative);
        if (dialog != null) {
            dialog.show();
        }
    }


    @SuppressLint("LongLogTag")
    protected boolean checkItem(boolean isCache, Void param1, BaseDataBean item) {
        return item != null;
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void isFeedDisplayable(FeedData ad) {
        super.isFeedDisplayable(ad);
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void reportShow(FeedData ad) {
        super.reportShow(ad);
    }

    @Override
    protected String getFallbackKey() {
        return "default";
    }

    @SuppressLint("LongLogTag")
    public void onDownloadCancel(Context context, FeedData ad, String reason) {
        super.reportDownloadCancel(ad, reason);

        LogUtils.info(TAG, "onDownloadCancel ad = %s", ad);
    }

    @SuppressLint("LongLogTag")
    public void onDownloadStarted(Context context, Pair<Boolean, String> result, final FeedData ad) {
        // A false flag in the pair means the download did not start, and its text becomes the
        // cancel reason.
        if (!result.first) {
            onDownloadCancel(context, ad, result.second);
            return;
        }
        super.reportDownloadStart(ad);

        LogUtils.info(TAG, "onDownloadStart ad = %s", ad);
        final AdReporter reporter = createAdReporter((BaseDataBean) ad.getExtraObj());
        // Reporting and the state change run on one background task, and the state changes only
        // after the report call returns; the completion and install callbacks below follow the
        // same pattern.
        TaskExecutor.execute(new TaskExecutor.Task<Void>(false) {
            @Override
            public Void doInBackground() throws Exception {
                reporter.reportDownload(ToutiaoAdStatus.DOWNLOAD_START, ad);
                setDownloadState(ad, FeedData.DOWNLOAD_STATE_DOWNLOADING);
                return null;
            }
        });
    }

    @SuppressLint("LongLogTag")
    public void onDownloadCompleted(Context context, final FeedData ad) {
        super.reportDownloadFinished(ad);

        LogUtils.info(TAG, "onDownloadFinished ad = %s", ad);
        final AdReporter reporter = createAdReporter((BaseDataBean) ad.getExtraObj());
        TaskExecutor.execute(new TaskExecutor.Task<Void>(false) {
            @Override
            public Void doInBackground() throws Exception {
                reporter.reportDownload(ToutiaoAdStatus.DOWNLOAD_FINISHED, ad);
                setDownloadState(ad, FeedData.DOWNLOAD_STATE_DOWNLOAD_SUCCESS);
                return null;
            }
        });
    }

    @SuppressLint("LongLogTag")
    public void onInstallStart(Context context, final FeedData ad) {
        super.reportInstallStart(ad);
        LogUtils.info(TAG, "onInstallStart ad = %s", ad);
        final AdReporter reporter = createAdReporter((BaseDataBean) ad.getExtraObj());
        TaskExecutor.execute(new TaskExecutor.Task<Void>(false) {
            @Override
            public Void doInBackground() throws Exception {
                reporter.reportDownload(ToutiaoAdStatus.INSTALL_START, ad);
                setDownloadState(ad, FeedData.DOWNLOAD_STATE_INSTALLING);
                return null;
            }
        });
    }

    @SuppressLint("LongLogTag")
    public void onInstallFinished(Context context, final FeedData ad) {
        super.reportInstallFinished(ad);
        LogUtils.info(TAG, "onInstallFinished ad = %s", ad);
        final AdReporter reporter = createAdReporter((BaseDataBean) ad.getExtraObj());
        TaskExecutor.execute(new TaskExecutor.Task<Void>(false) {
            @Override
            public Void doInBackground() throws Exception {
                reporter.reportDownload(ToutiaoAdStatus.INSTALL_FINISHED, ad);
                setDownloadState(ad, FeedData.DOWNLOAD_STATE_INSTALLED);
                return null;
            }
        });
    }

    /**
     * isdsp equal to 1 selects the DSP reporter and any other value the union reporter; each call
     * creates a new reporter.
     */
    private AdReporter createAdReporter(BaseDataBean data) {
        boolean isDsp = data.getIsdsp() == 1;
        return isDsp ? new ToutiaoDspReporter(context, api) : new ToutiaoUnionReporter(context, api);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Logs how many downloads are still pending in the dispatcher when the factory stops.
        AdEventDispatcher.logPendingCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Opens the webview only for beans with isdownload 0; download ads get nothing from this
     * strategy and are handled in onFeedClickWithBundle.
     */
    static class H5InsertHandler extends WebviewOpenStrategy {
        @Override
        public void onOpen(Context context, FeedData feedData, Bundle options) {
            if (((BaseDataBean) feedData.getExtraObj()).getIsdownload() == 0) {
                super.onOpen(context, feedData, options);
            }
        }
    }


    @Override
    public void onInstalled(Context context, Object data){

        onInstallFinished(context,(FeedData)data);

    }


    @Override
    public void onInstalling(Context context, Object data){

        onInstallStart(context,(FeedData)data);
    }
}
