/*
 * Loads news from MobitechApi and turns each item into a FeedData for the typed NewsFeedHandler
 * pipeline. setup merges config and creates the client, and onInit recreates the client only when
 * the base URL changes. checkItem keeps items that have a click URL. createFeed maps text,
 * thumbnails, origin and tag, marks promoted items, and drops promoted items whose one-hour
 * lifetime has passed. When an item not yet marked shown is exposed, its visible URL is requested
 * through the provider.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import com.dalrira.cardmanagerutil.NetworkUtils;
import com.dalrira.news.feed.res.mobitech.MobitechApi;
import com.dalrira.news.feed.res.mobitech.MobitechNews;
import com.dalrira.news.model.FeedData;

import java.net.URI;
import java.util.List;
import java.util.Random;

import retrofit2.Call;

public class MobitechNewsFactory  extends NewsFeedHandler<MobitechNews, MobitechNews.News> {

    /**
     * Drives the random image-size and tag choices in createFeed.
     */
    private Random random = new Random();
    private MobitechApi api;

    @Override
    public String toString() {
        return "MobitechNewsFactory@" + hashCode();
    }

    @Override
    public void setup(String name, FactoryConfig options) {
        super.setup(name, options);
        loadConfig();
        setCacheStrategy(FileCacheStrategy.create(context, name));
        setOpenStrategy(WebviewOpenStrategy.create());

        api = getProviderData().create(MobitechApi.class, MobitechConfig.baseUrl);
    }

    @Override
    protected void onInit(String factoryName, FactoryConfig options) {
        super.onInit(factoryName, options);
        String oldBaseUrl = MobitechConfig.baseUrl;
        loadConfig();

        if (!TextUtils.equals(oldBaseUrl, MobitechConfig.baseUrl)) {
            api = getProviderData().create(MobitechApi.class, MobitechConfig.baseUrl);
        }
    }

    private void loadConfig() {
        MobitechConfig.loadConfig(new StringMerger() {
            @Override public String merge(String key, String defVal) {
                return getOption(key, defVal);
            }
        });
    }

    @Override
    protected void loadData(RequestParam<MobitechNews, MobitechNews.News> param) {
        final int count = param.size;
        final NetworkCallback<MobitechNews, MobitechNews.News> callback = param.listener;
        boolean isLowDevice = isLowMemory(context);
        // The image size sent is 60 percent of 280dp by 150dp in pixels, truncated to int. For
        // example, at 3 pixels per dp, 840 by 450 becomes 504 by 270.
        Call<MobitechNews> call = api.getNews(MobitechConfig.apiVersion,
                MobitechConfig.key, count, UidKeeper2.getUid(context), getDeviceId(context), isLowDevice,
                (int)(DeviceUtils4.dpToPx(280) * 0.6), (int)(DeviceUtils4.dpToPx(150) * 0.6));
        getProviderData().enqueue(call, new HttpClient.ResultCallback<MobitechNews>() {
            @Override public void onSuccess(MobitechNews response) {
                // A null response passes null documents on to the listener.
                List<MobitechNews.News> documents = response == null ? null : response.getDocuments();
                int itemCount = CollectionUtils.sizeOf(documents);
                callback.onResult(itemCount, true, response, documents);
            }

            @Override public void onError(int code, Throwable t) {
                callback.onFailure(code, t);
            }
        });
    }

    @Override
    protected boolean checkItem(boolean isFirstLoad, MobitechNews news, MobitechNews.News newsItem) {
        if (news == null || newsItem == null) {
            return false;
        }

        // Items without a click URL are dropped, since that URL becomes the feed URL.
        return !TextUtils.isEmpty(newsItem.getClickUrl());
    }

    @Override
    protected FeedData createFeed(boolean isFirstLoad, MobitechNews news,
            int index, MobitechNews.News newsItem) {
        FeedData data = FeedData.createNewsData()
                .setDescription(newsItem.getDescription())
                .setTitle(newsItem.getTitle())
                .setUrl(newsItem.getClickUrl())
                .setExtraObj(newsItem);// Save for report event
        if (CollectionUtils.isNotEmpty(newsItem.getThumbnails())) {
            for (MobitechNews.News.Thumbnail thumbnail : newsItem.getThumbnails()) {
                // A missing or unparsable height or width parses to 0. Such a thumbnail ends up
                // SMALL because 0 is below 320.
                FeedData.Image image = new FeedData.Image(thumbnail.getUrl())
                        .setHeight(NumberParser.parseIntOrDefault(thumbnail.getHeight(), 0))
                        .setWidth(NumberParser.parseIntOrDefault(thumbnail.getWidth(), 0))
                        .setSize(FeedData.Image.BIG);
                // Images under 320 wide are small. Wider ones are BIG only at index 0 to 2 with a
                // 3-in-10 chance, e.g. index 0 turns BIG when nextInt returns 7 to 9.
                if (image.getWidth() < 320) {
                    image.setSize(FeedData.Image.SMALL);
                } else {
                    image.setSize(random.nextInt(10) >= 7 && index <= 2 ? FeedData.Image.BIG : FeedData.Image.SMALL);
                }
                data.addImage(image);
            }
        }
        // The origin is the author unless it is empty or the literal text "null"; in that case the
        // original URL is used. An http or https link is then reduced to its host name.
        String originalUrl = newsItem.getAuthor();
        if (TextUtils.isEmpty(originalUrl) || TextUtils.equals("null", originalUrl)) {
            originalUrl = newsItem.getOriginalUrl();
        }
        if (originalUrl != null && URLUtil.isNetworkUrl(originalUrl)) {
            originalUrl = URI.create(originalUrl).getHost();
        }
        data.setOrigin(StringUtils4.nullToEmpty(originalUrl));
        String tag = newsItem.getPromotedText();
        // When there is no promoted text, each item has a 40-in-100 chance of getting the "Hot!"
        // tag.
        if (TextUtils.isEmpty(tag) && (random.nextInt(100) < 40)) {
            tag = "Hot!";
        }
        data.setTag(tag);
        if (newsItem.isPromoted()) {
            data.setPromoteTxt("sponsored");
            data.setSaveCache(false);// Promote news no store
            // The last path segment carries the creation timestamp after an underscore
            List<String> segments = Uri.parse(data.getUrl()).getPathSegments();
            if (!CollectionUtils.isEmpty(segments)) {
                String lastSegment = CollectionUtils.getLast(segments);
                if (!TextUtils.isEmpty(lastSegment)) {
                    String[] parts = lastSegment.split("_");
                    // Only a last segment with exactly one underscore gives a creation time. An
                    // unparsable time becomes 0, and the item gets a one-hour expiry of 3600000
                    // ms. An already expired item yields null instead of a feed.
                    if (parts.length == 2) {
                        data.setCreateTs(NumberParser.parseLongOrZero(parts[1]))
                                .setExpire(1 * 60 * 60 * 1000);
                        if (data.isExpired()) {
                            data = null;
                        }
                    }
                }
            }
        }
        return data;
    }

    @Override
    protected FeedData buildFeed(boolean isFirstLoad, MobitechNews news, MobitechNews.News newsItem) {
        return null;
    }

    @Override
    protected boolean checkFeedFilter(FeedData data) {
        return super.checkFeedFilter(data);
    }

    @Override
    protected boolean isFeedValid(FeedData data) {
        String url = data.getUrl();
        // Feeds whose URL is not http or https are rejected before the base checks run.
        if (!URLUtil.isNetworkUrl(url)) {
            return false;
        }
        return super.isFeedValid(data);
    }

    @Override
    protected void onFeedExposureWithBundle(Context context, FeedData data, View view,
            int groupId, Bundle payload) {
        super.onFeedExposureWithBundle(context, data, view, groupId, payload);

        // Only feeds that carry the original item and are not yet marked shown report their
        // visible URL.
        MobitechNews.News newsItem = (MobitechNews.News) data.getExtraObj();
        if (newsItem == null) {
            return;
        }
        if (data.isShowed()) {
            return;
        }
        String url = newsItem.getVisibleUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        getProviderData().get(url);
    }

    @Override
    protected void acceptFeed(FeedData data) {
        // Opened feeds are not passed to the base acceptFeed.
        if (data.isOpened()) {
            return;
        }
        super.acceptFeed(data);
    }

    @Override
    protected void isFeedDisplayable(FeedData data) {
        // Feeds already marked shown are not passed to the base method.
        if (data.isShowed()) {
            return;
        }
        super.isFeedDisplayable(data);
    }

    private String getDeviceId(Context context) {
        // deviceId stays null here, so the country code is returned.
        String deviceId = null;
        return TextUtils.isEmpty(deviceId) ? DeviceUtils4.getCountryCode(context) : deviceId;
    }

    private static boolean isLowMemory(Context context) {
        // True when total memory is below 2097152 or no network is connected. The single |
        // evaluates the network check in every case.
        boolean lowMemory = DeviceUtils4.totalMemory < 2097152L;
        return lowMemory | !NetworkUtils.isNetworkConnected(context);
    }

}
