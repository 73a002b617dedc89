/*
 * Fetches news cards from MSNApi and hands them to the NewsFeedHandler pipeline, which calls
 * checkItem and createFeed on each card. setup must run before loading: it merges config, picks
 * cache and open strategies, and creates the API client and a private SharedPreferences file.
 * loadData pages through the feed using an offset kept in those preferences. The offset is reset
 * to zero once the configured interval has passed or when a page comes back empty. Each accepted
 * card becomes a news FeedData with title, URL, provider name and images.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dalrira.news.feed.res.msn.FeedsSubCard;
import com.dalrira.news.feed.res.msn.MSNApi;
import com.dalrira.news.feed.res.msn.MSNResponse;
import com.dalrira.news.model.FeedData;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

public class MSNFeedFactory extends NewsFeedHandler {

    /**
     * Used together with card position and image width to choose whether an image is shown big.
     */
    private Random random = new Random();

    private MSNApi api;
    /**
     * Persists the paging offset under "offset" and the time it was written under "offsetTs"; it
     * is null until setup runs.
     */
    private SharedPreferences prefs;
    @Override
    protected FeedData buildFeed(boolean isFirstLoad, Object response, Object item) {
        return buildEmptyFeed(isFirstLoad, (MSNResponse)response, (FeedsSubCard) item);
    }

    @Override
    protected boolean checkItem(boolean isFirstLoad, Object response, Object item) {
        return isValidCard(isFirstLoad, (MSNResponse) response, (FeedsSubCard) item);
    }

    @Override
    protected FeedData createFeed(boolean isFirstLoad, Object response, int i, Object item) {
        return buildFeed(isFirstLoad, (MSNResponse)response, i, (FeedsSubCard) item);
    }

    @Override
    public void setup(String name, FactoryConfig factoryConfig) {
        super.setup(name,factoryConfig);
        // Config is merged before the client is created, so MSNConfig.baseUrl already holds the
        // configured value.
        loadConfig();
        setCacheStrategy(FileCacheStrategy.create(context, name));
        setOpenStrategy(WebviewOpenStrategy.create());
        api = getProviderData().create(MSNApi.class, MSNConfig.baseUrl,"scalars", "gson");
        prefs = context.getSharedPreferences(MSNConfig.prefsName, Context.MODE_PRIVATE);
    }

    @Override
    protected void onInit(String factoryName, FactoryConfig options) {
        super.onInit(factoryName,options);
        String oldBaseUrl = MSNConfig.baseUrl;
        loadConfig();

        // The client is rebuilt only when the base URL changed. Other options are read from
        // MSNConfig on each request, so they need no new client.
        if (!TextUtils.equals(oldBaseUrl,MSNConfig.baseUrl)){
            api = getProviderData().create(MSNApi.class, MSNConfig.baseUrl);
        }
    }

    @Override
    protected void loadData(final RequestParam resourceParam) {
        Log.d("MSNFeedsFactory","onLoadResource start");
        IntValueHolder offsetHolder = new IntValueHolder();
        offsetHolder.setValue(prefs.getInt("offset", 0));
        long lastLoadTime = prefs.getLong("offsetTs", 0L);
        final long timeSinceSaved = Math.abs(TimeUtils.elapsedSince(lastLoadTime));
        // The interval is converted to milliseconds before comparing, e.g. the 7200-second default
        // becomes 7200000 ms. The absolute value also counts a saved time that lies ahead of the
        // clock as elapsed.
        if (timeSinceSaved >= TimeUnit.SECONDS.toMillis(MSNConfig.resetIntervalSec)){
            saveOffset(offsetHolder, 0,System.currentTimeMillis());// 计算和上一次请求的时间间隔，如果大于则重置
        }
        final NetworkCallback<MSNResponse, FeedsSubCard> callback = resourceParam.listener;
        Locale locale = Locale.getDefault();
        // Builds a lowercase language-country tag, e.g. "en" and "US" give "en-us"; a locale
        // without a country gives "en-".
        String language = (locale.getLanguage() + "-" + locale.getCountry()).toLowerCase();

        Call<MSNResponse> call = api.getFeeds(MSNConfig.feedName,
                language,
                MSNConfig.msnOnly,
                resourceParam.size,
                offsetHolder.getValue(),
                MSNConfig.selectFields,
                MSNConfig.ocid,
                MSNConfig.apiKey
                );
        getProviderData().enqueue(call, new HttpClient.ResultCallback<MSNResponse>() {
            @Override
            public void onSuccess(MSNResponse response) {
                // Only the first entity's sub-cards are used. A null response, a null or empty
                // entity list, or a null first entity gives no documents.
                List<FeedsSubCard> documents = (response == null || response.getEntityList() == null || response.getEntityList().isEmpty() || response.getEntityList().get(0) == null)? null : response.getEntityList().get(0).getSubCards();
                int itemCount = CollectionUtils.sizeOf(documents);
                // An empty page restarts paging at 0. Otherwise the offset advances by the cards
                // received, e.g. 20 cards at offset 40 move it to 60.
                if (itemCount == 0) {
                    saveOffset(offsetHolder,0,System.currentTimeMillis());
                } else {
                    saveOffset(offsetHolder,offsetHolder.getValue() + itemCount,System.currentTimeMillis());
                }

                callback.onResult(itemCount, true,
                        response, documents);
            }

            @Override
            public void onError(int code, Throwable t) {
                callback.onFailure(code, t);
            }
        });
        Log.d("MSNFeedsFactory","onLoadResource end");
    }

    /**
     * Updates both the holder read by the current request and the stored copy. apply writes the
     * preferences asynchronously.
     */
    private void saveOffset(IntValueHolder offsetHolder,int offSet,long loadTime) {
        offsetHolder.setValue(offSet);
        prefs.edit().putInt("offset", offSet)
                .putLong("offsetTs", loadTime).apply();
    }

    /**
     * Maps one card to a news FeedData; i is the card's position within the page.
     */
    protected FeedData buildFeed(boolean isFirstLoad, MSNResponse response, int i, FeedsSubCard item) {
        FeedData data = FeedData.createNewsData()
                .setTitle(item.getTitle())
                .setUrl(item.getUrl());
        if (item.getProvider() != null){
            data.setOrigin(item.getProvider().getName());
        }

        List<FeedsSubCard.Image> images = item.getImages();

        if (CollectionUtils.isNotEmpty(images)) {
            for (FeedsSubCard.Image image : images) {
                // A null entry in the image list is skipped, and the rest of the card is kept.
                if (image == null) {
                    continue;
                }

                FeedData.Image feedImage = new FeedData.Image(image.getUrl())
                        .setHeight(image.getHeight())
                        .setWidth(image.getWidth()).setSize(FeedData.Image.SMALL);
                // Images start small. A card at position 0 to 2 whose image is at least 500 wide
                // has a 5-in-10 chance of a big image, e.g. index 1 with width 640 becomes BIG
                // when nextInt returns 5 to 9.
                if (i <= 2 && feedImage.getWidth() >= 500 && random.nextInt(10) >= 5) {
                    feedImage.setSize(FeedData.Image.BIG);
                }
                data.addImage(feedImage);
            }
        }
        return data;
    }

    /**
     * Rejects a card when the response or card is null, its URL is empty, or it is marked deleted.
     */
    protected boolean isValidCard(boolean isFirstLoad, MSNResponse response, FeedsSubCard item) {
        if (response == null || item == null){
            return false;
        }
        if (TextUtils.isEmpty(item.getUrl())){
            return false;
        }
        return !item.isDeleted();
    }

    private void loadConfig() {
        // Each key is looked up through getOption, with the field's current value as the default.
        MSNConfig.loadConfig(new StringMerger() {
            @Override
            public String merge(String s, String s1) {
                return (String) getOption(s, s1);
            }
        });
    }

    @Override
    protected void onFeedExposureWithBundle(Context context, FeedData data, View view, int groupId, Bundle payload) {
        super.onFeedExposureWithBundle(context, data, view, groupId, payload);
    }

    @Override
    protected void onFeedClickWithBundle(Context context, FeedData data, View view, Bundle payload) {
        super.onFeedClickWithBundle(context, data, view, payload);
    }

    protected FeedData buildEmptyFeed(boolean isFirstLoad, MSNResponse response, FeedsSubCard item) {
        return null;
    }

}
