/*
 * Ad factory that requests OP ad items for a mid over a Retrofit API, converts each valid item
 * into a FeedData, and reports each item's exposure and click to its tracking URLs. setup loads
 * AdConfig and creates the API client and the request parameters. onInit reloads AdConfig,
 * rebuilds the client only when the base URL has changed, and refreshes the parameters. Each
 * loadData call signs a fresh copy of those parameters.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalrira.news.feed.res.qiku.QikuOpApi;
import com.dalrira.news.feed.res.qiku.QikuOpInfo;
import com.dalrira.news.model.FeedData;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 新闻OP广告
 */
public class QikuOpAdsFactory extends AbstractAdFactory<QikuOpInfo, QikuOpInfo.Info> {
    /**
     * Built in setup from AdConfig.baseUrl and rebuilt in onInit only when that URL changes.
     */
    private QikuOpApi api;
    /**
     * Created in setup and refreshed in place by onInit; loadData takes a signed copy per request.
     */
    private QikuOpRequestParams requestParams;

    protected String getVersion() {
        return "1";
    }

    @Override
    public String toString() {
        return "QikuOpAdsFactory@" + hashCode();
    }

    @Override
    public void setup(String adChannel, FactoryConfig options) {
        // AdConfig must be loaded before the API client is created, since the client is bound to
        // AdConfig.baseUrl.
        super.setup(adChannel, options);
        setupConfigReader();
        setOpenStrategy(DeepLinkOpenStrategy.newInstance());
        api = getProviderData().create(QikuOpApi.class, AdConfig.baseUrl, "gson");
        requestParams = new QikuOpRequestParams(context, options);
    }


    @Override
    protected void onInit(String adChannel, FactoryConfig options) {
        super.onInit(adChannel, options);
        // The old base URL is captured before the reload so a change can be detected; with the URL
        // unchanged the existing client is kept.
        String url = AdConfig.baseUrl;
        setupConfigReader();
        if (!TextUtils.equals(url, AdConfig.baseUrl)) {
            api = getProviderData().create(QikuOpApi.class, AdConfig.baseUrl, "gson");
        }
        // Requires setup to have run. The same params object is reused and its keys are overwritten
        // in place.
        requestParams.fillDefaults(options);
    }

    private void setupConfigReader() {
        // Each config lookup is answered by this factory's getOption with the given default.
        AdConfig.loadConfig(new StringMerger() {
            @Override
            public String merge(String cfg, String def) {
                return QikuOpAdsFactory.this.getOption(cfg, def);
            }
        });
    }


    @Override
    protected void loadData(RequestParam<QikuOpInfo, QikuOpInfo.Info> request) {
        final int pageSize = request.size;
        final String mid = CollectionUtils.getOrNull(request.mids, 0);
        final NetworkCallback listener = request.listener;

        // If the first mid is empty, the request fails at once with code 0 and nothing is sent.
        if (TextUtils.isEmpty(mid)) {
            listener.onFailure(0, new IllegalArgumentException("Request with empty mid"));
            return;
        }

        // Signed per call so the timestamp and sign are current.
        Map<String, String> params = requestParams.buildSignedParams();
        Call<QikuOpInfo> call = api.getOpAds(params, mid, pageSize);
        getProviderData().enqueue(call, new HttpClient.ResultCallback<QikuOpInfo>() {
            @Override
            public void onSuccess(QikuOpInfo data) {
                // A response that arrives but carries a non-zero code is turned into a failure
                // with code 200.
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
        // The item's date is multiplied by 1000 before setTime, e.g. 1500 becomes 1500000.
        FeedData result = FeedData.createNewsData()
                .setTitle(data.getTopic())
                .setUrl(data.getUrl())
                .setDpUrl(data.getDplink())
                .setDescription(data.getSubTopic())
                .setExtraObj(data)
                .setSubSource(data.getSource())
                .setTime(data.getDate() * 1000);
        // Debug builds prefix the origin with qikuopads: so these items can be told apart from the
        // content factory's qikuop: items.
        result.setOrigin(LogUtils.DEBUG ? "qikuopads:" + data.getSource() : data.getSource());
        // The tag is added only when the item names a source.
        if (!TextUtils.isEmpty(data.getSource())) {
            result.setTag("推荐");
        }
        // An item counts as video when its mmtype equals AdConfig.configFlag.
        if (data.getMmtype() == AdConfig.configFlag) {
            result.setVideoNews(true);
        }
        final int MODE_SPECIAL = 0;
        // Display type 0 adds the first limgs image as BIG; any other type adds every mimgs image
        // as SMALL, e.g. three mimgs give three images.
        final boolean isSingleImage = data.getDisplayType() == MODE_SPECIAL;
        if (isSingleImage) { // Single image mode.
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
            LogUtils.debug("QikuOpAdsFactory", "onShow error %s", e);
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
            LogUtils.debug("QikuOpAdsFactory", "onOpen error %s", e);
        }
    }

    /**
     * Requests the tracking URL and marks the item shown only on success; errors are only logged.
     */
    private void reportShowUrl(final QikuOpInfo.Info info, String src) {
        getProviderData().get(src, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                info.setShowed(true);
                LogUtils.debug("QikuOpAdsFactory", "reportShow on response:%s", result);
            }

            @Override
            public void onError(int code, Throwable t) {
                LogUtils.debug("QikuOpAdsFactory", "Report on failure, err=%s", t);
            }
        });
    }

    /**
     * Marks the item opened only after the click report succeeds.
     */
    private void reportClickUrl(final QikuOpInfo.Info info, String src) {
        getProviderData().get(src, new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                info.setOpened(true);
                LogUtils.debug("QikuOpAdsFactory", "reportClick on response:%s", result);
            }

            @Override
            public void onError(int code, Throwable t) {
                LogUtils.debug("QikuOpAdsFactory", "Report on failure, err=%s", t);
            }
        });
    }

    @Override
    protected void acceptFeed(FeedData adInfo) {
        super.acceptFeed(adInfo);
    }
}
