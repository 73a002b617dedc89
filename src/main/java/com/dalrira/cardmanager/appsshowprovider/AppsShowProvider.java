/*
 * Supplies an app display card from two cloud functions, the app list and a global config, fetched
 * together through CloudManager. onUpdate runs at most once per second and only with network.
 * Until refreshInterval has passed since the last successful parse, it replays the cached raw
 * response instead of fetching. parseAndDispatch turns a raw response into CloudData on an io
 * thread: it splits the JSON by key, deserializes both parts and normalises the scroll config and
 * refresh interval. It then drops items that can neither open nor load and orders the rest by the
 * config's placeholder mode. onNotify refetches and refreshes the cache and timer without updating
 * the card.
 */
package com.dalrira.cardmanager.appsshowprovider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dalrira.cardmanagerutil.GsonUtil;
import com.dalrira.cardprovidersdk.CardManager;
import com.dalrira.cardprovidersdk.CardProvider;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import unnamed.ApiResultParser;
import unnamed.AppShow;
import unnamed.AppsShowReporter;
import unnamed.AutoScrollConfig;
import unnamed.CloudData;
import unnamed.CloudManager;
import com.dalrira.cardmanagerutil.NetworkUtils;
import unnamed.Logger3;
import unnamed.ResultCallback;
import unnamed.SystemUtils;

/**
 * 应用展示卡片数据提供者
 */
public class AppsShowProvider extends CardProvider {


    /**
     * Static debounce stamp shared by all instances; onUpdate calls within 1000 ms of the last
     * accepted one are dropped.
     */
    private static long lastUpdateTime;

    /**
     * Minimum time between fetches in ms. It starts at 7200000 ms (two hours) and is replaced by
     * the config span times 1000 after each parse.
     */
    private static long refreshInterval = 7200000L;
    /**
     * Set only once a response has parsed without error, so a failed parse lets the next onUpdate
     * fetch again.
     */
    private static long lastFetchTime;
    /**
     * Last non-empty raw response, replayed by onUpdate while the interval has not elapsed.
     */
    private static String cachedResponse;

    /**
     * Assigned only in onUpdate; removeIllegalItems uses it to check whether a deep link resolves
     * to an activity.
     */
    private Context con;

    /**
     * Requests both functions in one call; parseAndDispatch expects the response as one JSON
     * object keyed by these function names.
     */
    private void fetchShowAndConfig(Context context, ApiResultParser callback) {
        CloudManager manager = new CloudManager();
        List<String> functions = new ArrayList<String>();
        functions.add("AppsShowList");
        functions.add("GlobalConfig");
        Bundle bundle = new Bundle();
        bundle.putInt("level", 1);
        manager.fetchApiList(context, functions, bundle, callback);
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onUpdate(final Context context, final CardManager manager, final int cardId) {
        con = context;
        if(System.currentTimeMillis() - lastUpdateTime < 1000){
            return;
        }
        lastUpdateTime= System.currentTimeMillis();

        boolean isNetworkOn = NetworkUtils.isNetworkAvailable(context);
        AppsShowReporter.reportPreRequest(context, isNetworkOn);
        if (!isNetworkOn) {
            Logger3.debug("AppsShowProvider", "onUpdate>>>Network not connected !Need't request cloud data.");
            return;
        }
        Logger3.debug("AppsShowProvider", "onUpdate>>>cardId:" + cardId);
        // Inside the interval nothing is fetched: the cached response is parsed again and pushed,
        // or, with no cache, the card is left as it is.
        if (System.currentTimeMillis() - lastFetchTime < refreshInterval) {
            Logger3.debug("AppsShowProvider", "AppsShowProvider update date time not up!");
            if (!TextUtils.isEmpty(cachedResponse)) {
                parseAndDispatch(cachedResponse, new ResultCallback<CloudData>() {

                    @Override
                    public void onResult(CloudData result) {
                        pushCardUpdate(context, manager, cardId, result);
                    }
                });
            }
            return;
        }

        fetchShowAndConfig(context, new ApiResultParser() {
            @Override
            public void onResult(String response) {
                Logger3.debug("AppsShowProvider", "onUpdate>>>get AppsShow and GlobalConfig result:" + response);
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                // Cached before parsing; lastFetchTime moves only in the parse callback.
                cachedResponse = response;
                parseAndDispatch(response, new ResultCallback<CloudData>() {

                    @Override
                    public void onResult(CloudData result) {
                        lastFetchTime = System.currentTimeMillis();
                        pushCardUpdate(context, manager, cardId, result);
                    }
                });
            }
        });
    }

    /**
     * An empty or null list sends "[]" to clear the card; otherwise the CloudData is wrapped in a
     * one-element list and serialized, and an exception is printed with the card left unchanged.
     */
    private void pushCardUpdate(Context context, CardManager manager, int cardId, CloudData result) {
        if (result.getList() == null || result.getList().isEmpty()) {
            manager.updateCard(context, cardId, "[]");
            Logger3.info("AppsShowProvider", "notify UI update with null result.");
            return;
        }
        try {
            List<CloudData> resultList = new ArrayList<>();
            resultList.add(result);
            String json = GsonUtil.get().toJson(resultList);
            manager.updateCard(context, cardId, json);
            Logger3.info("AppsShowProvider", "notify UI result:" + json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotify(Context context, String newStrategy) {
        boolean isNetworkOn = NetworkUtils.isNetworkAvailable(context);
        AppsShowReporter.reportPreRequest(context, isNetworkOn);
        if (!isNetworkOn) {
            Logger3.debug("AppsShowProvider", "onNotify>>>Network not connected !Need't request cloud data.");
            return;
        }
        // Unlike onUpdate, there is no debounce or interval check here; every notify with network
        // triggers a fetch.
        fetchShowAndConfig(context, new ApiResultParser() {
            @Override
            public void onResult(String response) {
                Logger3.debug("AppsShowProvider", "onNotify>>>get AppsShow and GlobalConfig result:" + response);
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                cachedResponse = response;
                parseAndDispatch(response, new ResultCallback<CloudData>() {

                    @Override
                    public void onResult(CloudData result) {
                        // Only the timer restarts; the card is not updated until the next
                        // onUpdate, which then replays this cached response.
                        lastFetchTime = System.currentTimeMillis();
                    }
                });
            }
        });
    }

    @SuppressLint("CheckResult")
    private void parseAndDispatch(String source, final ResultCallback<CloudData> callback) {

        final Gson gson = new GsonBuilder().create();

        // observeOn(Schedulers.io()) moves every map step and the callback onto an io thread. An
        // exception in any step, such as malformed list JSON, skips the callback and is only
        // logged.
        Observable.just(source).observeOn(Schedulers.io()).map(new Function<String, String[]>() {

            //  [config] [list]
            @Override
            public String[] apply(String jsonStr) throws Exception {
                // Returns [GlobalConfig, AppsShowList] as raw strings; a missing key leaves its
                // slot null, and other keys are ignored.
                JSONObject jsonObject = new JSONObject(jsonStr);
                Iterator<String> keyIter = jsonObject.keys();
                if (keyIter == null) {
                    return new String[0];
                }
                String[] cloudData = new String[2];
                while (keyIter.hasNext()) {
                    String key = keyIter.next();
                    switch (key) {
                        case "GlobalConfig":
                            cloudData[0] = jsonObject.getString("GlobalConfig");
                            break;
                        case "AppsShowList":
                            cloudData[1] = jsonObject.getString("AppsShowList");
                            break;
                        default:
                            /* ignore */
                            break;
                    }
                }
                return cloudData;
            }
        }).map(new Function<String[], CloudData>() {
            @Override
            public CloudData apply(String[] dataArray) throws Exception {
                CloudData cardData = new CloudData();
                // Only the empty array from a null key iterator reaches this return, giving
                // CloudData with neither config nor list.
                if (dataArray.length != 2) {
                    return cardData;
                }

                String configStr = dataArray[0];
                String listStr = dataArray[1];

                AutoScrollConfig item = null;

                if (TextUtils.isEmpty(configStr)) {
                    item = new AutoScrollConfig();
                } else {
                    Logger3.info("AppsShowProvider", "configJson:" + configStr);
                    List<AutoScrollConfig> items = null;
                    Type listType = new TypeToken<List<AutoScrollConfig>>() {
                    }.getType();
                    try {
                        // The config arrives as a JSON array and its last element is used, so
                        // entries with span 60 and then 300 yield span 300. A syntax error or an
                        // empty array falls back to a default config.
                        items = gson.fromJson(configStr, listType);
                    } catch (JsonSyntaxException e) {
                        item = new AutoScrollConfig();
                        e.printStackTrace();
                    }

                    if (items != null && !items.isEmpty())
                        item = items.get(items.size() - 1);
                    else if (item == null) {
                        item = new AutoScrollConfig();
                    }
                }
                cardData.setConfig(item);

                if (TextUtils.isEmpty(listStr)) {
                    return cardData;
                }

                Type listType = new TypeToken<List<AppShow>>() {
                }.getType();
                // Unlike the config, list parse errors are not caught here; they end the whole
                // chain in the error consumer.
                List<AppShow> items = gson.fromJson(listStr, listType);
                cardData.setList(items);

                return cardData;
            }
        }).map(new Function<CloudData, CloudData>() {
            @Override
            public CloudData apply(CloudData cloudData) throws Exception {
                AutoScrollConfig config = cloudData.getConfig();
                if (config == null) {
                    config = new AutoScrollConfig();
                }
                // num below 0 and span below 1 are reset to 5, and refreshInterval becomes span
                // seconds in ms: span 600 gives 600000 ms, span 0 gives 5000 ms. refreshInterval
                // is static, so this also sets how long onUpdate replays the cache.
                if (config.getNum() < 0) {
                    config.setNum(5);
                }
                if (config.getSpan() < 1) {
                    config.setSpan(5);
                }
                long updateInterval = config.getSpan();

                if (updateInterval > 0) {
                    refreshInterval = updateInterval * 1000L;
                }
                // The interval is also written into the config, so it travels with the pushed card
                // data.
                config.setUpdateInterval(refreshInterval);
                return cloudData;
            }
        }).map(new Function<CloudData, CloudData>() {
            @Override
            public CloudData apply(CloudData cloudData) throws Exception {
                List<AppShow> list = cloudData.getList();
                if (list == null || list.isEmpty()){
                    return cloudData;
                }
                AppsShowProvider.this.removeIllegalItems(cloudData.getList());
                return cloudData;
            }
        })
                .map(new Function<CloudData, CloudData>() {
                    @Override
                    public CloudData apply(CloudData cloudData) throws Exception {
                        List<AppShow> list = cloudData.getList();
                        if (list == null || list.isEmpty()) {
                            return cloudData;
                        }
                        // Ascend and Descend only reorder by position, while the Monopoly modes
                        // also keep one item per position; any other mode keeps the server order.
                        String type = cloudData.getConfig().getPlaceHolderMod();
                        switch (type) {
                            case "Ascend":
                                AppsShowProvider.this.sortAscending(cloudData.getList());
                                break;
                            case "Descend":
                                AppsShowProvider.this.sortDescending(cloudData.getList());
                                break;
                            case "MonopolyAsc":
                                AppsShowProvider.this.sortAscending(cloudData.getList());
                                // After the ascending sort the last item at each position
                                // survives, so positions [2, 1, 2'] give [1, 2'].
                                List<AppShow> newList = AppsShowProvider.this.keepMonopolyCards(cloudData.getList());
                                cloudData.setList(newList);
                                break;
                            case "MonopolyDesc":
                                AppsShowProvider.this.sortDescending(cloudData.getList());
                                List<AppShow> newList1 = AppsShowProvider.this.keepMonopolyCards(cloudData.getList());
                                // keepMonopolyCards returns positions in ascending order, so the
                                // list is sorted descending again.
                                AppsShowProvider.this.sortDescending(newList1);
                                cloudData.setList(newList1);
                                break;
                        }

                        return cloudData;
                    }

                }).subscribe(new Consumer<CloudData>() {
            @Override
            public void accept(CloudData cardData) throws Exception {
                if (callback != null) {
                    callback.onResult(cardData);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger3.debug("AppsShowProvider", "parseAndDispatch failed:" + throwable);
                throwable.printStackTrace();
            }
        });
    }


    /**
     * Collections.sort is stable, so items with equal positions keep their server order.
     */
    private void sortAscending(List<AppShow> list) {
        Logger3.debug("AppsShowProvider", "AppsShowList ascSort");
        Collections.sort(list, new Comparator<AppShow>() {
            @Override
            public int compare(AppShow o1, AppShow o2) {
                Integer i1 = o1.getPosition();
                return i1.compareTo(o2.getPosition());
            }
        });
    }

    private void sortDescending(List<AppShow> list) {
        Logger3.debug("AppsShowProvider", "AppsShowList descSort");
        Collections.sort(list, new Comparator<AppShow>() {
            @Override
            public int compare(AppShow o1, AppShow o2) {
                Integer i1 = o2.getPosition();
                return i1.compareTo(o1.getPosition());
            }
        });
    }

    /**
     * SparseArray keeps the last item put for each position and iterates keys in ascending order,
     * so the result has one item per position in ascending order, whatever the input order.
     */
    private List<AppShow> keepMonopolyCards(List<AppShow> list) {
        Logger3.debug("AppsShowProvider", "AppsShowList monoHandler");
        SparseArray<AppShow> array = new SparseArray<>();
        for (AppShow item : list) {
            array.put(item.getPosition(), item);
        }

        List<AppShow> newList = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            newList.add(array.valueAt(i));
        }
        return newList;
    }


    private void removeIllegalItems(List<AppShow> list) {
        Logger3.debug("AppsShowProvider", "AppsShowList removeIllegalData");
        //必须保证list不为null
        if (list == null) {
            return;
        }
        // Edits the list in place and tags every item "ConfigCenter". An item whose deep link
        // resolves to an activity is kept; any other item stays only if it has a web URL or a
        // redirect link.
        Iterator<AppShow> iterator = list.iterator();
        while (iterator.hasNext()) {
            AppShow item = iterator.next();
            item.setDataSource("ConfigCenter");
            String deepLink = item.getDeepLink();
            if (!TextUtils.isEmpty(deepLink)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse(deepLink));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A resolvable deep link keeps the item whatever its web URL or redirect link.
                    if (SystemUtils.isActivityValid(con, intent)) {
                        continue;
                    }
                    //上述条件都不维系的时，判断是否加载html
                    boolean loadAble = !TextUtils.isEmpty(item.getWebUrl()) || !TextUtils.isEmpty(item.getRedirectLink());
                    if (!loadAble) {
                        iterator.remove();
                        Logger3.debug("AppsShowProvider", "AppsShowList removeIllegalData:" + item.getAppName());
                    }
                } catch (Exception e) {
                    // An exception while building or checking the intent leaves the item in the
                    // list.
                    e.printStackTrace();
                }
            }else {
                //上述条件都不维系的时，判断是否加载html
                boolean loadAble = !TextUtils.isEmpty(item.getWebUrl()) || !TextUtils.isEmpty(item.getRedirectLink());
                if (!loadAble) {
                    iterator.remove();
                }

            }
        }
    }
}
