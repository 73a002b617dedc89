/*
 * Requests news pages from a JSON POST API that needs a signed header, then maps each item to
 * FeedData. setup creates Gson, applies option overrides, installs the cache and open strategies,
 * and builds the API client, requester and page manager. onInit reapplies overrides, rebuilds the
 * client only when the base URL changed, and refreshes the requester. loadData picks a page number
 * (1 on reset) and builds a message ID from a timestamp and a ten-digit counter. It signs an MD5
 * over message ID, timestamp, secret and body JSON, then posts the request. A response is accepted
 * only with result code 0 and the same message ID echoed back.
 */
package unnamed;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalrira.news.feed.res.haokan.HaoKanApi;
import com.dalrira.news.feed.res.haokan.HaoKanNews;
import com.dalrira.news.feed.res.haokan.HaoKanRequester;
import com.dalrira.news.model.FeedData;

import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class HaoKanNewsFactory extends NewsFeedHandler
{
    private HaoKanApi haoKanApi;
    private Gson gson;
    /**
     * Static, so every instance shares it; each setup assigns it again from getInstance.
     */
    private static PageNumManager pageManager;
    private HaoKanRequester requester;

    @Override
    public String toString()
    {
        return "HaoKanNewsFactory@" + hashCode();
    }

    @Override
    public void setup(String sdkName, FactoryConfig cfg)
    {
        super.setup(sdkName, cfg);

        // Created before any request; loadData uses it for both the signed body string and the
        // full request JSON.
        gson = new GsonBuilder().create();

        // Must come before the client is built below, since that reads the possibly overridden
        // base URL.
        applyConfig();

        //set cache strategy
        setCacheStrategy(FileCacheStrategy.create(context, sdkName));
        //set open strategy
        setOpenStrategy(WebviewOpenStrategy.create());

        haoKanApi = getProviderData().create(HaoKanApi.class, HaoKanConfig.baseUrl);

        requester = new HaoKanRequester(context);
        pageManager = PageNumManager.getInstance();
    }

    @Override
    protected void onInit(String sdkName, FactoryConfig cfg)
    {
        super.onInit(sdkName, cfg);

        // Remembers the URL from before the overrides so the client is rebuilt only when it
        // changed.
        String baseUrl = HaoKanConfig.baseUrl;

        applyConfig();

        if( !TextUtils.equals(baseUrl, HaoKanConfig.baseUrl) ) {
            haoKanApi = getProviderData().create(HaoKanApi.class, HaoKanConfig.baseUrl);
        }

        requester.initData();
    }

    private void applyConfig()
    {
        HaoKanConfig.applyOverrides(new StringMerger()
        {
            @Override
            public String merge(String key, String default_value)
            {
                return (String) getOption(key, default_value);
            }
        });
    }

    @Override
    protected boolean checkItem(boolean needCache,Object news,Object newsItem)
    {
        // The base class passes raw objects, so they are cast to the response and item types
        // before validation.
        return this.isValidNews(needCache,(HaoKanNews)news,(HaoKanNews.News)newsItem);
    }

    @Override
    protected void loadData(final RequestParam request)
    {
        String cat = request.type;
        int size = request.size;
        int pageNum = 0;
        boolean bReset = request.reset;

        // On reset the category's page state is cleared and page 1 is requested.
        if(bReset)
        {
            getQueue(cat);

            logWarn("reset !!!");
        }

        if(bReset)
        {
            pageNum = 1;
        }
        else
        {
            // Without a reset the manager supplies the page for operation 2; updatePageNum with
            // the same operation is called only after a successful response.
            pageNum = HaoKanNewsFactory.pageManager.getPageNum(cat, 2);
        }

        HaoKanRequester.HaoKanRequestData data = requester.getRequestData();

        String messageId;
        String time = TimeUtils.currentDateString();
        // Fallback index used if formatting fails; either way the index is ten digits long.
        String index = "0000000001";
        try
        {
            long number = HaoKanConfig.nextRequestId();
            // %010d pads to ten digits, e.g. counter 42 becomes 0000000042; the counter never
            // exceeds ten digits, so the width stays fixed.
            index = String.format("%010d", number); //10位数,整形，定义在app中自增（范围1-9999999999）
        }
        catch(Exception e)
        {
        }

        // The message ID is the timestamp followed directly by the ten-digit index, and the
        // response must echo it back exactly.
        messageId = time + index;
        HaoKanRequester.Body body = new HaoKanRequester.Body();
        body.setTypeId(cat);
        body.setPageIndex(String.valueOf(pageNum));
        body.setPageSize(String.valueOf(size));
        body.setNoGroupId(null);

        // The signature covers messageId, time, secretKey and the body JSON in that order; the
        // body is serialized with the same Gson as the full request below.
        String s = time + HaoKanConfig.secretKey;
        String bodyString = gson.toJson(body);
        s = messageId + s + bodyString;
        s = CryptoUtils.md5(s);
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        String dataJson;
        // The request data object is mutated in place, so the lock on this instance keeps two
        // loadData calls from interleaving their header writes and serialization.
        synchronized (this)
        {
            try
            {
                HaoKanRequester.Header header = data.getHeader();
                header.setMessageID(messageId);
                header.setTimeStamp(time);
                header.setSign(s);
                header.setLanguageCode(language);
                header.setCountryCode(country);

                data.setBody(body);

                dataJson = gson.toJson(data);

                logInfo("try request news with data: %s", dataJson);
            }
            catch (Exception e)
            {
                logError("try request news. exception: %s", e.toString());
                // If building the JSON fails, an empty object is still posted, and its response
                // goes through the same callback checks.
                dataJson = "{}";
            }
        }

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(mediaType, dataJson);

        Call call = haoKanApi.getContentList(requestBody);
        //result callback
        final NetworkCallback listener = request.listener;
        final String typeKey = request.type;
        getProviderData().enqueue(call, new HttpClient.ResultCallback<HaoKanNews>()
        {
            @Override
            public void onSuccess(HaoKanNews content)
            {
                HaoKanNews.Header header = content.getHeader();
                HaoKanNews.Body body = content.getBody();
                // Checks run in order: missing header or body, non-zero result code, then a
                // message ID that differs from this request's; each reports failure with code 0.
                if (header == null || body == null)
                {
                    listener.onFailure(0, new IllegalStateException("wrong response!!!"));
                    return;
                }

                if (header.getResCode() != 0)
                {
                    listener.onFailure(0, new IllegalStateException("resCode err. resCode: " + header.getResCode() + " resMsg: " + header.getResMsg()));
                    return;
                }

                if (!TextUtils.equals(messageId, header.getMessageID()))
                {
                    listener.onFailure(0, new IllegalStateException("different messageId err."));
                    return;
                }

                List<HaoKanNews.News> newses = body.getList();
                int resSize = newses != null ? newses.size() : 0;
                listener.onResult(resSize,true,content,newses);
                // None of the failure paths reach this call, so only a delivered result moves the
                // page state on.
                HaoKanNewsFactory.pageManager.updatePageNum(typeKey, 2);
            }

            @Override
            public void onError(int code, Throwable error)
            {
                listener.onFailure(code, error);
            }
        });
    }

    /**
     * Resets the page state of one category; any exception is printed and swallowed so loading
     * continues.
     */
    private void getQueue(String cat)
    {
        try
        {
            PageNumManager.PageState state = HaoKanNewsFactory.pageManager.getState(cat);
            state.reset();
            logInfo(cat);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected FeedData buildFeed(boolean needCache,Object news,Object newsItem)
    {
        return this.toFeedData(needCache,(HaoKanNews)news,(HaoKanNews.News)newsItem);
    }

    protected FeedData toFeedData(boolean needCache,HaoKanNews content, HaoKanNews.News newsItem)
    {
        // The click URL becomes the feed URL; isValidNews has already required it to be non-empty.
        String postUrl = newsItem.getClickUrl();

        // In debug logging mode the origin also shows the group ID, for example "haokan:
        // <groupId>:<cp>".
        FeedData data = FeedData.createNewsData()
                .setTitle(newsItem.getTitle())
                .setDescription(newsItem.getContent())
                .setOrigin(Logger3.isDebugEnabled() ? "haokan: " + newsItem.getGroupId() + ":" + newsItem.getCp() : newsItem.getCp())
                .setUrl(postUrl);

        //images
        List<String> imageUrls = newsItem.getUrl();
        if (CollectionUtils.isNotEmpty(imageUrls))
        {
            for (String imageUrl : imageUrls)
            {
                // Empty image URLs and those that are not http or https are skipped; every kept
                // image is marked small.
                if( TextUtils.isEmpty(imageUrl) ) {
                    continue;
                }

                //check image url
                if( !URLUtil.isNetworkUrl(imageUrl) ) {
                    continue;
                }

                //add
                data.addImage(new FeedData.Image(imageUrl)
                        .setSize(FeedData.Image.SMALL));
            }
        }


        return data;
    }

    /**
     * Accepts only when both response and item exist and the item has a click URL; needCache is
     * not consulted.
     */
    protected boolean isValidNews(boolean needCache,HaoKanNews content, HaoKanNews.News newsItem) {
        if (content == null)
        {

            return false;
        }

        if (newsItem == null)
        {
            return false;
        }

        //check data valid
        if (TextUtils.isEmpty(newsItem.getClickUrl()))
        {
            return false;
        }

        return true;
    }

    /**
     * These helpers tag every log line with the class name.
     */
    private static void logInfo(String msg,Object...args){
        Logger3.debug("HaoKanNewsFactory",msg,args);
    }

    private static void logWarn(String msg,Object...args){
        Logger3.warn("HaoKanNewsFactory",msg,args);
    }

    private static void logError(String msg,Object...args){
        Logger3.error("HaoKanNewsFactory",msg,args);
    }
}
