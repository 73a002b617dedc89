/*
 * Fetches news pages from a REST content API and turns each item into FeedData for the shared feed
 * pipeline. setup builds the API client, the cache and open strategies, the request parameters and
 * a private preferences store; onInit reapplies option overrides and rebuilds the client only when
 * the base URL changed. loadData pages through results with an offset kept in preferences. The
 * offset advances by the number of items returned and goes back to zero when a page comes back
 * empty or the reset interval has passed. checkItem and createFeed then filter and map items,
 * choosing image sizes and an origin label partly at random.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import com.dalrira.news.allinone.AllInOneNews;
import com.dalrira.news.feed.res.celltick.CelltickApi;
import com.dalrira.news.model.FeedData;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

public class CelltickNewsFactory extends NewsFeedHandler<AllInOneNews, AllInOneNews.News>
{
    private CelltickApi celltickApi;
    /**
     * Used by createFeed both for the coin flip on big images and for picking an origin from
     * categories or tags.
     */
    private Random random = new Random();
    private RequestParamsBuilder requestParams;
    /**
     * Stores "offset" and "offsetTs", the paging cursor and the time it was last written, so
     * paging continues across process restarts.
     */
    private SharedPreferences prefs;

    @Override
    public String toString()
    {
        return "CelltickNewsFactory@" + hashCode();
    }

    @Override
    public void setup(String sdkName, FactoryConfig cfg)
    {
        super.setup(sdkName, cfg);

        // Overrides must be applied before the client is created below, because the base URL is
        // read from the config at that moment.
        applyConfig();

        //set cache strategy
        setCacheStrategy(FileCacheStrategy.create(context, sdkName));
        //set open strategy
        setOpenStrategy(WebviewOpenStrategy.create());

        celltickApi = getProviderData().create(CelltickApi.class, CelltickConfig.baseUrl);

        // The builder reads publisher ID and key from the config in its constructor, so it too has
        // to follow applyConfig.
        requestParams = new RequestParamsBuilder(context);
        prefs = context.getSharedPreferences(CelltickConfig.prefsName, Context.MODE_PRIVATE);
    }

    @Override
    protected void onInit(String sdkName, FactoryConfig cfg)
    {
        super.onInit(sdkName, cfg);

        // Remembers the URL from before the overrides so the client is recreated only if an option
        // actually changed it.
        String baseUrl = CelltickConfig.baseUrl;

        applyConfig();

        if( !TextUtils.equals(baseUrl, CelltickConfig.baseUrl) ) {
            celltickApi = getProviderData().create(CelltickApi.class, CelltickConfig.baseUrl);
        }

        // Re-puts publisher ID, key and user ID over the stored values so that overridden
        // credentials take effect.
        requestParams.fillDefaults();
    }

    /**
     * Looks up each config key through getOption, passing the config's current value as the
     * default.
     */
    private void applyConfig()
    {
        CelltickConfig.applyOverrides(new StringMerger()
        {
            @Override
            public String merge(String key, String default_value)
            {
                return getOption(key, default_value);
            }
        });
    }

    @Override
    protected void loadData(final RequestParam<AllInOneNews, AllInOneNews.News> request)
    {
        final int size = request.size;
        // The holder is shared with the callback below, which writes the next offset back once the
        // response arrives.
        final IntValueHolder cursor = new IntValueHolder().setValue(prefs.getInt("offset", 0));

        //重置
        long offsetTs = prefs.getLong("offsetTs", 0);
        // With the default 7200 seconds the limit is 7,200,000 ms; Math.abs makes an elapsed value
        // that comes out negative count by its size, so a stored time far in the future also
        // triggers the reset.
        if( Math.abs(TimeUtils.elapsedSince(offsetTs)) >= TimeUnit.SECONDS.toMillis(CelltickConfig.resetInterval) ) {
            saveOffset(cursor, 0, System.currentTimeMillis());
        }

        //result callback
        final NetworkCallback listener = request.listener;
        final HashMap<String, String> extParamsMap = new HashMap<>();
        // The requested image size is 60% of 280dp by 150dp in pixels, e.g. 504 by 270 at density
        // 3.0; the offset is the persisted cursor, which may just have been reset to 0.
        Call<AllInOneNews> call = celltickApi.getContentList(CelltickConfig.contentPath,
                requestParams.buildParams(), extParamsMap, size, cursor.getValue(),
                (int)(DeviceUtils4.dpToPx(280) * 0.6), (int)(DeviceUtils4.dpToPx(150) * 0.6), 100);
        getProviderData().enqueue(call, new HttpClient.ResultCallback<AllInOneNews>()
        {
            @Override
            public void onSuccess(AllInOneNews content)
            {
                // A null response leaves the list null, and its size is then taken from that null
                // list.
                List<AllInOneNews.News> newses = null == content ? null : content.getContent();
                int resSize = CollectionUtils.sizeOf(newses);

                // An empty page rewinds the cursor to 0 for the next call; otherwise the cursor
                // moves past the items received, e.g. offset 20 plus 10 items gives 30.
                if( resSize == 0 ) {
                    //reset
                    saveOffset(cursor, 0, System.currentTimeMillis());
                } else {
                    //next request data from...
                    saveOffset(cursor, cursor.getValue() + resSize, System.currentTimeMillis());
                }

                // The more flag is passed as true even when the page was empty.
                listener.onResult(resSize, true, content, newses);
            }

            @Override
            public void onError(int code, Throwable error)
            {
                // The stored offset is not touched on error, so the next load asks for the same
                // offset again.
                listener.onFailure(code, error);
            }
        });
    }

    /**
     * Updates the in-memory cursor and persists it with its timestamp; apply() changes the
     * preferences in memory at once and writes them to disk in the background.
     */
    private void saveOffset(IntValueHolder cursor, int offset, long ts) {
        cursor.setValue(offset);
        prefs.edit().putInt("offset", offset).putLong("offsetTs", ts).apply();
    }

    @Override
    protected boolean checkItem(boolean needCache, AllInOneNews news, AllInOneNews.News newsItem)
    {
        // Only items with a non-empty URL pass; createFeed relies on that because it parses the
        // URL.
        if (news == null || newsItem == null)
        {
            return false;
        }

        //check data valid
        if (TextUtils.isEmpty(newsItem.getUrl()))
        {
            return false;
        }
        return true;
    }

    @Override
    protected FeedData buildFeed(boolean needCache, AllInOneNews news, AllInOneNews.News newsItem) {
        return null;
    }

    @Override
    protected FeedData createFeed(boolean needCache, AllInOneNews news, int pos, AllInOneNews.News newsItem)
    {
        // If the URL cannot be parsed as a URI, the exception is printed and the raw URL is kept
        // without the theme parameter.
        String articleUrl = newsItem.getUrl();
        try {
            articleUrl = appendQuery(newsItem.getUrl(), "theme=template10");
        } catch(Exception e) {
            e.printStackTrace();
        }

        FeedData data = FeedData.createNewsData()
                .setDescription(newsItem.getSummary())
                .setTitle(newsItem.getTitle())
                .setUrl(articleUrl)
                .setExtraObj(newsItem);

        AllInOneNews.News.Image images = newsItem.getImages();
        if (images != null)
        {
            //main image
            AllInOneNews.News.Image.Thumbnail thumbnail = images.getMainImageThumbnail();
            if (thumbnail != null)
            {
                FeedData.Image image = new FeedData.Image(thumbnail.getUrl())
                        .setHeight(thumbnail.getHeight()).setWidth(thumbnail.getWidth()).setSize(FeedData.Image.SMALL);

                //default calc size
                if( pos <= 2 && image.getWidth() >= 500 && random.nextInt(10) >= 5 ) {
                    // Reached only for positions up to 2 and images at least 500 px wide, and then
                    // about half the time, since nextInt(10) >= 5 holds for 5 of its 10 values.
                    image.setSize(FeedData.Image.BIG);
                }

                data.addImage(image);

                //for origin
                data.setOrigin(thumbnail.getCredits());
            }

            //additional images
            if( CollectionUtils.isNotEmpty(images.getAdditionalImages()) ) {
                // Null entries are skipped; each additional image gets the same size rule as the
                // main one.
                for(AllInOneNews.News.Image.Additional additional : images.getAdditionalImages()) {
                    if( additional == null ) {
                        continue;
                    }

                    //add
                    FeedData.Image image = new FeedData.Image(additional.getUrl())
                            .setHeight(additional.getHeight()).setWidth(additional.getWidth()).setSize(FeedData.Image.SMALL);

                    //default calc size
                    if( pos <= 2 && image.getWidth() >= 500 && random.nextInt(10) >= 5 ) {
                        image.setSize(FeedData.Image.BIG);
                    }

                    data.addImage(image);
                }
            }
        }

        // When the main image gave no credit, a random category becomes the origin, then a random
        // tag if still empty; the origin stays empty when both lists are null or empty.
        if( TextUtils.isEmpty(data.getOrigin()) ) {
            List<String> cats = newsItem.getCats();
            if (cats != null && !cats.isEmpty())
            {
                data.setOrigin(cats.get(random.nextInt(cats.size())));
            }
        }

        if( TextUtils.isEmpty(data.getOrigin()) ) {
            List<String> tags = newsItem.getTags();
            if (tags != null && !tags.isEmpty())
            {
                data.setOrigin(tags.get(random.nextInt(tags.size())));
            }
        }

        return data;
    }

    /**
     * Returns an absolute URL string constructed from the given URI and new query.
     */
    private static String appendQuery(String url, String newQuery) throws URISyntaxException {
        // Joins with '&' when a query exists, so a?x=1 becomes a?x=1&theme=template10, and a URL
        // without a query just gets ?theme=template10; the multi-argument constructor quotes
        // characters that are illegal in each component.
        URI uri = new URI(url);

        String query = uri.getQuery();
        String appendQuery = query;
        if (appendQuery == null) {
            appendQuery = newQuery;
        } else {
            appendQuery = appendQuery + "&" + newQuery;
        }

        URI res = new URI(
                uri.getScheme(),
                uri.getAuthority(),
                uri.getPath(),
                appendQuery,
                uri.getFragment()
        );

        return res.toString();
    }

    @Override
    protected boolean checkFeedFilter(FeedData data)
    {
        return super.checkFeedFilter(data);
    }

    @Override
    protected boolean isFeedValid(FeedData data)
    {
        // URLUtil.isNetworkUrl accepts only http and https URLs, so any other scheme is rejected
        // before the base checks run.
        if (!URLUtil.isNetworkUrl(data.getUrl()))
        {
            return false;
        }

        return super.isFeedValid(data);
    }

    @Override
    protected void onFeedExposureWithBundle(Context context, FeedData data, View adView, int pos, Bundle extras)
    {
        super.onFeedExposureWithBundle(context, data, adView, pos, extras);
    }

    @Override
    protected void acceptFeed(FeedData data)
    {
        // Feeds already marked opened are not passed on to the base acceptance.
        if( data.isOpened() ) {
            return ;
        }
        super.acceptFeed(data);
    }

    @Override
    protected void isFeedDisplayable(FeedData data)
    {
        // Feeds already marked shown are not passed on to the base implementation.
        if( data.isShowed() ) {
            return ;
        }
        super.isFeedDisplayable(data);
    }
}
