/*
 * Fetches pages of news items for one category at a time from a content-list HTTP API and turns
 * each item into a FeedData for display. setup wires the cache, WebView opening, the API client
 * and the device query parameters, and onInit later reapplies config and refreshes the device
 * parameters. loadData reads a per-category offset, resets it when its timestamp is too old, and
 * sends the request. On success it stores the advanced offset, tags the items with the category,
 * reports the page and bumps the page index. createFeed maps each item, adding a theme parameter
 * to its URL and choosing image sizes and an origin label.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.webkit.URLUtil;

import com.dalrira.news.allinone.AllInOneApi;
import com.dalrira.news.allinone.AllInOneNews;
import com.dalrira.news.model.FeedData;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

public class AllInOneNewsFactory extends NewsFeedHandler<AllInOneNews, AllInOneNews.News> {

    /**
     * Drives two random choices in createFeed: whether a wide image is shown big, and which
     * category or tag becomes the origin.
     */
    private Random random = new Random();

    /**
     * Next request offset per category, stored under "offset" plus the category; offsetTimestamps
     * holds, under "offsetTs" plus the category, when that offset was written. saveOffset is the
     * only writer and updates both together.
     */
    private Map<String, Integer> offsets = new ArrayMap<>();
    private Map<String, Long> offsetTimestamps = new ArrayMap<>();
    /**
     * One page counter shared by all categories: it grows by one after each non-empty page and
     * returns to 0 whenever any category's offset expires.
     */
    private int pageIndex = 0;

    private AllInOneApi api;

    private static String appendQuery(String url, String query) throws URISyntaxException {
        URI oldURI = new URI(url);

        String newQuery = oldURI.getQuery();
        if (newQuery == null) {
            newQuery = query;
        } else {
            newQuery += "&" + query;
        }

        URI newURI = new URI(oldURI.getScheme(), oldURI.getAuthority(), oldURI.getPath(), newQuery, oldURI.getFragment());

        return newURI.toString();
    }

    private static void logDebug(String s, Object... args) {
        NewsLogger.debug("AllInOneNewsFactory", s, args);
    }

    @Override
    public String toString() {
        return "OSNewsFactory@" + hashCode();
    }

    @Override
    public void setup(String factoryId, FactoryConfig factoryConfig) {
        super.setup(factoryId, factoryConfig);

        // Config is applied first so InfoFlowConfig.baseUrl already holds the configured value
        // when the API client is created below.
        applyConfig();
        setCacheStrategy(FileCacheStrategy.create(context, factoryId));
        setOpenStrategy(WebviewOpenStrategy.create());
        api = getProviderData().create(AllInOneApi.class, InfoFlowConfig.baseUrl);
        // Created last; its constructor collects device info at once. onInit calls
        // collectDeviceInfo on this field, so it depends on setup having run first.
        requestParams = new RequestParams2(context);
    }

    private RequestParams2 requestParams;

    @Override
    protected void onInit(String factoryId, FactoryConfig factoryConfig) {
        super.onInit(factoryId, factoryConfig);

        // The base URL is captured before applyConfig so a change can be detected; the API client
        // is rebuilt only when the URL actually differs.
        String baseUrlOld = InfoFlowConfig.baseUrl;
        applyConfig();
        if (!TextUtils.equals(baseUrlOld, InfoFlowConfig.baseUrl)) {
            api = getProviderData().create(AllInOneApi.class, InfoFlowConfig.baseUrl);
        }

        // Re-reads every device field, such as the network type, into the shared parameter map
        // before later requests.
        requestParams.collectDeviceInfo();
    }

    /**
     * Fills the static InfoFlowConfig by resolving each key through this handler's getOption,
     * falling back to the supplied default.
     */
    private void applyConfig() {
        InfoFlowConfig.applyConfig(new StringMerger() {
            @Override
            public String merge(String key, String defaultValue) {
                return getOption(key, defaultValue);
            }
        });
    }

    @Override
    protected void loadData(final RequestParam<AllInOneNews, AllInOneNews.News> param) {
        final int pendingCount = param.size;

        // A category with no stored values starts at offset 0 and timestamp 0.
        Integer offset = offsets.get("offset" + param.type);
        Long offsetTimestamp = offsetTimestamps.get("offsetTs" + param.type);

        if (offset == null)
            offset = 0;
        if (offsetTimestamp == null)
            offsetTimestamp = 0L;

        logDebug("offsetInt = " + offset);
        logDebug("offsetTsLong = " + offsetTimestamp);

        // When the stored timestamp is at least resetIntervalSeconds old, this stores offset 0
        // with the current time and resets the shared page index. Math.abs makes a negative
        // elapsed value count as well.
        if (Math.abs(TimeUtils.elapsedSince(offsetTimestamp)) >= TimeUnit.SECONDS.toMillis(InfoFlowConfig.resetIntervalSeconds)) {
            saveOffset(param.type, 0, System.currentTimeMillis());
            resetPageIndex();
        }

        //保存参数
        final NetworkCallback listener = param.listener;

        // The category is sent as its own query map, separate from the device parameters.
        Map<String, String> newsCat = new HashMap<>();
        newsCat.put("category", param.type);

        final int finalOffset = offset;
        // Sends the device parameters, the category, the page size taken from param.size, the
        // offset, and an image width and height of 60% of 280dp and 150dp in pixels. At a density
        // of 3 that is 840 × 0.6 = 504 by 450 × 0.6 = 270.
        Call<AllInOneNews> call = api.getContentList(requestParams.buildQueryParams(),
                newsCat,
                pendingCount,
                finalOffset,
                (int) (DeviceUtils4.dpToPx(280) * 0.6),
                (int) (DeviceUtils4.dpToPx(150) * 0.6), 100);

        getProviderData().enqueue(call, new HttpClient.ResultCallback<AllInOneNews>() {
            @Override
            public void onSuccess(AllInOneNews entity) {
                //获取item内容
                List<AllInOneNews.News> itemList = entity == null ? null : entity.getContent();
                // The next offset is the old offset plus the items received, so 20 plus a page of
                // 10 stores 30. An empty page keeps the offset but refreshes its timestamp, which
                // delays the next reset.
                int itemCount = CollectionUtils.sizeOf(itemList);

                //写入分页offset
                saveOffset(param.type, finalOffset + itemCount, System.currentTimeMillis());

                if (CollectionUtils.isNotEmpty(itemList)) {
                    for (AllInOneNews.News news : itemList) {
                        // The category is written onto each item so createFeed can copy it into
                        // the FeedData.
                        news.setNewCategory(param.type);
                    }
                }

                // The listener gets the page index from before this page's increment.
                listener.onPageLoaded(itemCount, pageIndex, true, entity, itemList);

                performRequest(itemCount);
            }

            @Override
            public void onError(int code, Throwable error) {
                // On failure, the offsets, timestamps and page index stay unchanged, so the next
                // call asks for the same offset.
                listener.onNetworkError(code, pageIndex, error);
            }
        });
    }

    /**
     * The page index advances only when at least one item arrived.
     */
    private void performRequest(int count) {
        if (count > 0)
            pageIndex++;
    }

    private void resetPageIndex() {
        pageIndex = 0;
    }

    /**
     * Stores the value passed as itemCount as the category's offset, and now as its timestamp.
     */
    private void saveOffset(String type, int itemCount, long now) {
        offsets.put("offset" + type, itemCount);
        offsetTimestamps.put("offsetTs" + type, now);
    }

    @Override
    protected boolean checkItem(boolean hidden, AllInOneNews entity, AllInOneNews.News item) {
        // Rejects an item when the response or the item is null, or when the item has no URL.
        return entity != null && item != null && !TextUtils.isEmpty(item.getUrl());
    }

    @Override
    protected FeedData buildFeed(boolean hidden, AllInOneNews entity, AllInOneNews.News item) {
        return null;
    }

    @Override
    protected FeedData createFeed(boolean hidden, AllInOneNews entity, int position, AllInOneNews.News item) {

        String url = item.getUrl();

        // If the URL does not parse, the exception is printed and the unmodified item URL is kept.
        try {
            url = appendQuery(item.getUrl(), "theme=template10");
        } catch (Exception e) {
            e.printStackTrace();
        }

        FeedData data = FeedData.createNewsData()
                .setDescription(item.getSummary())
                .setTitle(item.getTitle())
                .setLocale(item.getLocale())
                .setNewSource(item.getNewSource())
                .setNewCategory(item.getNewCategory())
                .setUrl(url)
                .setExtraObj(item);

        // The main thumbnail is added first, then each additional image. Every image starts SMALL.
        if (item.getImages() != null) {

            AllInOneNews.News.Image.Thumbnail thumbnail = item.getImages().getMainImageThumbnail();

            if (thumbnail != null) {
                FeedData.Image img = new FeedData.Image(thumbnail.getUrl())
                        .setHeight(thumbnail.getHeight())
                        .setWidth(thumbnail.getWidth())
                        .setSize(FeedData.Image.SMALL);
                // Only at position 2 or lower, and only for images at least 500 wide, nextInt(10)
                // >= 5 hits 5 of its 10 outcomes, so such an image is made BIG half the time.
                if (position <= 2 && img.getWidth() >= 500) {
                    if (random.nextInt(10) >= 5) {
                        img.setSize(FeedData.Image.BIG);
                    }
                }
                data.addImage(img);

                // The thumbnail's credits become the origin. The fallbacks below run only if the
                // origin is still empty.
                data.setOrigin(thumbnail.getCredits());
            }

            if (CollectionUtils.isNotEmpty(item.getImages().getAdditionalImages())) {
                for (AllInOneNews.News.Image.Additional mainImage : item.getImages().getAdditionalImages()) {
                    // Null entries in the additional-image list are skipped.
                    if (mainImage == null)
                        continue;

                    FeedData.Image img = new FeedData.Image(mainImage.getUrl())
                            .setHeight(mainImage.getHeight())
                            .setWidth(mainImage.getWidth())
                            .setSize(FeedData.Image.SMALL);
                    // This uses the same position, width and coin-flip rule as the thumbnail,
                    // drawn independently for each image.
                    if (position <= 2 && img.getWidth() >= 500) {
                        if (random.nextInt(10) >= 5) {
                            img.setSize(FeedData.Image.BIG);
                        }
                    }

                    data.addImage(img);
                }
            }
        }
        //get origin source
        if (TextUtils.isEmpty(data.getOrigin())) {

            // With no credits set, the origin is a randomly chosen category. If it is still empty,
            // a random tag is used. An empty or null list leaves it unset.
            List<String> cats = item.getCats();

            if (cats != null && !cats.isEmpty()) {
                data.setOrigin(cats.get(random.nextInt(cats.size())));
            }
        }
        if (TextUtils.isEmpty(data.getOrigin())) {
            List<String> tags = item.getTags();
            if (tags != null && !tags.isEmpty()) {
                data.setOrigin(tags.get(random.nextInt(tags.size())));
            }
        }
        return data;
    }

    @Override
    protected boolean checkFeedFilter(FeedData feed) {
        return super.checkFeedFilter(feed);
    }

    @Override
    protected boolean isFeedValid(FeedData feed) {
        // Feeds whose URL is not http or https are refused before the base class check runs.
        if (!URLUtil.isNetworkUrl(feed.getUrl())) {
            return false;
        }

        return super.isFeedValid(feed);
    }

    @Override
    protected void onFeedExposureWithBundle(Context context, FeedData feed, View view, int index, Bundle data) {
        super.onFeedExposureWithBundle(context, feed, view, index, data);
    }

    @Override
    protected void acceptFeed(FeedData feed) {
        // Feeds already opened are skipped, and the base acceptance is not run for them.
        if (feed.isOpened()) {
            return;
        }
        super.acceptFeed(feed);
    }

    @Override
    protected void isFeedDisplayable(FeedData feed) {
        // Feeds already shown are skipped, and the base handling is not run for them.
        if (feed.isShowed()) {
            return;
        }
        super.isFeedDisplayable(feed);
    }
}
