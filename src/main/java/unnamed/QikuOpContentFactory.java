/*
 * Content factory that requests OP news items for a category over a Retrofit API, converts each
 * valid item into a FeedData, and reports each item's exposure and click to its tracking URLs. It
 * differs from the OP ad factory by marking itself a content source, deferring requests while
 * offline, keying requests by category instead of mid, and limiting images for display types other
 * than 0 and 1. setup loads AdConfig and creates the client and parameters; onInit reloads
 * AdConfig and rebuilds the client only on a base URL change.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalrira.cardmanagerutil.NetworkUtils;
import com.dalrira.news.feed.res.qiku.QikuOpApi;
import com.dalrira.news.feed.res.qiku.QikuOpInfo;
import com.dalrira.news.model.FeedData;
import com.dalrira.news.utils.EventReporter;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class QikuOpContentFactory extends AbstractAdFactory<QikuOpInfo, QikuOpInfo.Info> {
    private QikuOpApi api;
    /**
     * Created in setup; onInit rewrites its stored keys, and loadData signs a fresh copy for each
     * request.
     */
    private QikuOpRequestParams requestParams;

    protected String getVersion() {
        return "1";
    }

    @Override
    public String toString() {
        return "QikuOpContentFactory@" + hashCode();
    }

    @Override
    public void setup(String adChannel, FactoryConfig options) {
        super.setup(adChannel, options);
        setupConfigReader();
        setOpenStrategy(DeepLinkOpenStrategy.newInstance());
        api = getProviderData().create(QikuOpApi.class, AdConfig.baseUrl, "gson");
        // Must exist before onInit runs, since onInit refreshes it rather than creating it.
        requestParams = new QikuOpRequestParams(context, options);
    }


    @Override
    protected void onInit(String adChannel, FactoryConfig options) {
        super.onInit(adChannel, options);
        // Captured before the reload so that a base URL change can be detected and the client
        // rebuilt only then.
        String url = AdConfig.baseUrl;
        setupConfigReader();
        if (!TextUtils.equals(url, AdConfig.baseUrl)) {
            api = getProviderData().create(QikuOpApi.class, AdConfig.baseUrl, "gson");
        }
        // Requires setup to have run. Static params are overwritten in place.
        requestParams.fillDefaults(options);
    }

    private void setupConfigReader() {
        // Config lookups are answered by this factory's getOption with the given default.
        AdConfig.loadConfig(new StringMerger() {
            @Override
            public String merge(String cfg, String def) {
                return QikuOpContentFactory.this.getOption(cfg, def);
            }
        });
    }

    protected boolean isContentSource() {
        return true;
    }

    @Override
    protected boolean shouldDefer(ResourceFactory.RequestRecord r) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            r.code = 30;  // Network error
            r.msg = "Network unavailable";
            if (r.count == 0) {  // First request failed.
                EventReporter.getInstance().reportAdPreRequest(getDefaultKey(), getType(),
                        EventReporter.AdPreRequestStatus.FAIL_NO_NETWORK, r.requestSize);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void loadData(RequestParam<QikuOpInfo, QikuOpInfo.Info> request) {
        final int pageSize = request.size;
        // request.type is sent as the category; unlike the ad factory, there is no empty check
        // before sending.
        final String category = request.type;
        final NetworkCallback listener = request.listener;

        Map<String, String> params = requestParams.buildSignedParams();
        Call<QikuOpInfo> call = api.getOpContent(params, category, pageSize);
        getProviderData().enqueue(call, new HttpClient.ResultCallback<QikuOpInfo>() {
            @Override
            public void onSuccess(QikuOpInfo data) {
                // A response with a non-zero code is routed to onError with code 200, so the
                // listener sees a failure.
                if (data.getCode() == 0) {
                    List<QikuOpInfo.Info> infos = data.getData();
                    int validCount = CollectionUtils.sizeOf(infos);
                    listener.onResult(validCount, true, data, infos);
                } else {
                    onError(200, new IllegalStateException("Invalid response"));
                }
            }

            @Override
            public void onError(int code, Throwable t) {
                listener.onFailure(code, t);
            }
        });
    }

    @Override
    protected FeedData buildFeed(boolean isAd, QikuOpInfo adResData, QikuOpInfo.Info data) {
        FeedData result = FeedData.createNewsData()
                .setTitle(data.getTopic())
                .setUrl(data.getUrl())
                .setDpUrl(data.getDplink())
                .setDescription(data.getSubTopic())
                .setExtraObj(data)
                .setSubSource(data.getSource())
                .setTime(data.getDate() * 1000);
        // Video when mmtype equals AdConfig.configFlag; no tag is set, unlike the ad factory.
        if (data.getMmtype() == AdConfig.configFlag) {
            result.setVideoNews(true);
        }
        // Debug builds prefix the origin with qikuop: to tell these items apart.
        result.setOrigin(LogUtils.DEBUG ? "qikuop:" + data.getSource() : data.getSource());
        final int displayType = data.getDisplayType();
        // Type 0 adds the first limgs image as BIG. Type 1 adds every mimgs image as SMALL, and
        // any other type stops after the first, e.g. three mimgs give three images for type 1 but
        // one for type 2.
        final boolean isSingleImage = displayType == 0;
        if (isSingleImage) {
            if (CollectionUtils.isNotEmpty(data.getLimgs())) {
                QikuOpInfo.Info.Image image = data.getLimgs().get(0);
                    result.addImage(new FeedData.Image(image.getSrc())
                            .setHeight(image.getImgheight()).setWidth(image.getImgwidth())
                            .setSize(FeedData.Image.BIG));
            }
        } else {
            if (CollectionUtils.isNotEmpty(data.getMimgs())) {
                for (QikuOpInfo.Info.Image image : data.getMimgs()) {
                    result.addImage(new FeedData.Image(image.getSrc()).setHeight(image.getImgheight())
                            .setWidth(image.getImgwidth()).setSize(FeedData.Image.SMALL));
                    if (displayType != 1) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected boolean checkItem(boolean isAd, QikuOpInfo adResData, QikuOpInfo.Info data) {
        if (null == adResData || null == data) {
            return false;
        }
        if (adResData.getData() == null) {
            return false; // 没有广告就返回
        }
        return !TextUtils.isEmpty(data.getUrl());
    }

    @Override
    protected void onFeedExposureWithBundle(Context context, FeedData adInfo, View view, int adIndex, Bundle extraOptions) {
        super.onFeedExposureWithBundle(context, adInfo, view, adIndex, extraOptions);
        try {
            QikuOpInfo.Info extraObj = (QikuOpInfo.Info) adInfo.getExtraObj();
            if (extraObj != null && !extraObj.isShowed()) {
                reportShowUrl(extraObj, extraObj.getSrpUrl());
            }
        } catch (Exception e) {
            LogUtils.debug("QikuOpContentFactory", "onShow error %s", e);
        }
    }

    @Override
    protected void onFeedClickWithBundle(Context context, FeedData adInfo, View view, Bundle extraOptions) {
        super.onFeedClickWithBundle(context, adInfo, view, extraOptions);
        try {
            QikuOpInfo.Info extraObj = (QikuOpInfo.Info) adInfo.getExtraObj();
            if (extraObj != null && !extraObj.isOpened()) {
                reportClickUrl(extraObj, extraObj.getCrpUrl());
            }
        } catch (Exception e) {
            LogUtils.debug("QikuOpContentFactory", "onOpen error %s", e);
        }
    }


    /**
     * Marks the item shown only when the tracking request succeeds; errors are just logged.
     */
    private void reportShowUrl(final QikuOpInfo.Info info, String src) {
        getProviderData().get(src, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                info.setShowed(true);
                LogUtils.debug("QikuOpContentFactory", "reportShow on response:%s", result);
            }

            @Override
            public void onError(int code, Throwable t) {
                LogUtils.debug("QikuOpContentFactory", "Report on failure, err=%s", t);
            }
        });
    }

    /**
     * Marks the item opened only when the tracking request succeeds.
     */
    private void reportClickUrl(final QikuOpInfo.Info info, String src) {
        getProviderData().get(src, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                info.setOpened(true);
                LogUtils.debug("QikuOpContentFactory", "reportClick on response:%s", result);
            }

            @Override
            public void onError(int code, Throwable t) {
                LogUtils.debug("QikuOpContentFactory", "Report on failure, err=%s", t);
            }
        });
    }

    @Override
    protected void acceptFeed(FeedData adInfo) {
        super.acceptFeed(adInfo);
    }
}
