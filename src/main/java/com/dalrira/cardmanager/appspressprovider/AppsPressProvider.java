/*
 * Supplies a five-position app promotion card by merging two remote sources. onUpdate first passes
 * a one-second debounce, a network check and the novice check. It then asks the offers service for
 * as many apps as there are positions without a configured replacement slot, registering and
 * storing a uid first when none is saved. fetchReplaceAd rebuilds the static slots map from the
 * cloud config; it is held to a six-hour window unless onNotify forces it. mixCardList fills each
 * position from its slot or from the next fetched app, and pushCardUpdate serializes the result to
 * the card manager, with slots read and rebuilt under the class lock.
 */
package com.dalrira.cardmanager.appspressprovider;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalrira.cardmanagerutil.GsonUtil;
import com.dalrira.cardprovidersdk.CardManager;
import com.dalrira.cardprovidersdk.CardProvider;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AppShow;
import unnamed.ApiResponse;
import unnamed.ApiResultParser;
import unnamed.AppspressReporter;
import unnamed.AppsPressRequest;
import unnamed.AutoScrollConfig;
import unnamed.CloudData;
import unnamed.CloudManager;
import unnamed.GoogleAppItem;
import com.dalrira.cardmanagerutil.NetworkUtils;
import unnamed.NoviceGuard;
import unnamed.Logger3;
import unnamed.OffersResponse;
import unnamed.OperateInfo;
import unnamed.ResultCallback;
import unnamed.TypedList;

/**
 * 应用推广卡片数据提供者
 */
public class AppsPressProvider extends CardProvider {


    /**
     * Time the replacement config was last applied. It is set only when a payload differing from
     * lastReplaceData arrives, so an unchanged payload does not restart the six-hour window.
     */
    private static long lastReplaceTime;
    /**
     * Raw JSON of the last applied replacement config, compared against each new response so
     * identical data is not parsed again.
     */
    private static volatile String lastReplaceData;

    /**
     * Shared by all instances: onUpdate calls within one second of the previous accepted call are
     * dropped.
     */
    private static long lastUpdateTime = 0;

    /**
     * Replacement entries keyed by 0-based card position (0 to 4); a position with a key here is
     * filled from config instead of from fetched apps.
     */
    private static volatile SparseArray<ReplaceSlot> slots = new SparseArray<>();

    @Override
    public void onDisabled(Context context) {

    }

    @Override
    public void onEnabled(Context context) {

    }


    @Override
    public void onUpdate(final Context context, final CardManager manager, int cardId) {
        Logger3.debug("AppsPressProvider","onUpdate>>>");
        // A second call within 1000 ms of the last accepted one returns without any request or
        // card update.
        if(System.currentTimeMillis() - lastUpdateTime < 1000){
            return;
        }
        lastUpdateTime= System.currentTimeMillis();

        //判断用户是否处于新手期
        boolean isNoviceRestricted = NoviceGuard.isNoviceRestricted(context);

        boolean isNetworkOn = NetworkUtils.isNetworkAvailable(context);
        //请求前埋点
        AppspressReporter.reportPreRequest(context, isNoviceRestricted, isNetworkOn);
        // Continues only when the network is available and isNoviceRestricted is true; otherwise
        // no card update is pushed at all.
        if (!isNetworkOn || !isNoviceRestricted) {
            Logger3.debug("AppsPressProvider", String.format("onUpdate>>>Network not connected !Need't request cloud data." +
                    "GrownUp:%1$s,Network:%2$s",isNoviceRestricted,isNetworkOn));
            return;
        }

        //组装卡片数据并通知UI
        final ResultCallback<List<AppShow>> cardDataCallBack = new ResultCallback<List<AppShow>>() {
            @Override
            public void onResult(List<AppShow> result) {
                AutoScrollConfig config = new AutoScrollConfig();
                config.setNum(5);
                CloudData cloudData = new CloudData();
                cloudData.setList(result);
                cloudData.setConfig(config);
                pushCardUpdate(context, manager, cardId, cloudData);
            }
        };
        // Only positions without a slot need fetched apps: with slots at two positions, size is 5
        // - 2 = 3 and the offers request asks for 3 items.
        int tempSlotsSize= slots == null ? 5 : (5 - slots.size());
        final int size = tempSlotsSize;
        // Every position is covered by a slot, so the card is built from config entries alone,
        // with no offers request and no replacement fetch.
        if (size < 1) {
            mixCardList(null, cardDataCallBack);
        } else {
            final SharedPreferences preferences = context.getSharedPreferences("AppsPress", Context.MODE_PRIVATE);
            String uid = preferences.getString("uid_v2", null);
            Logger3.debug("AppsPressProvider", " cache uid:" + uid);
            // With no stored uid, or an empty one, registration runs first and offers are fetched
            // only from its callback, which fires only on a successful response that carries data.
            if (TextUtils.isEmpty(uid)) {
                registerUid(context, new ResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        // An empty registered uid is stored as "" as well, which TextUtils.isEmpty
                        // treats as missing, so the next update registers again.
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putString("uid_v2", result);
                        edit.apply();
                        fetchGoogleApps(context, size, result, cardDataCallBack);
                    }
                });
            } else {
                fetchGoogleApps(context, size, uid, cardDataCallBack);
            }

            // Passing false keeps the six-hour window in force for this path.
            fetchReplaceAd(context, false);
        }

    }

    @Override
    public void onNotify(Context context, String newStrategy) {
        //判断用户是否处于新手期
        boolean isNoviceRestricted = NoviceGuard.isNoviceRestricted(context);
        boolean isNetworkOn = NetworkUtils.isNetworkAvailable(context);

        //请求前埋点
        AppspressReporter.reportPreRequest(context, isNoviceRestricted, isNetworkOn);
        if (!isNetworkOn || !isNoviceRestricted) {
            Logger3.debug("AppsPressProvider", String.format("onNotify>>>Network not connected !Need't request cloud data." +
                    "GrownUp:%1$s,Network:%2$s",isNoviceRestricted,isNetworkOn));
            return;
        }


        // Forces a replacement config fetch regardless of the six-hour window; no card update is
        // pushed here, so new slots appear on the next onUpdate.
        fetchReplaceAd(context, true);
    }


    /**
     * 注册设备，获取uid
     */
    private void registerUid(final Context context, final ResultCallback<String> callback) {
        AppsPressRequest.registerDevice(context, Schedulers.io(), new Observer<ApiResponse>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ApiResponse registResult) {
                onRegistered(registResult);
            }

            public void onRegistered(ApiResponse registResult) {
                // Failure is reported for a null response, an unsuccessful one, missing data or a
                // stream error; the callback receives a uid only when success and data are both
                // present.
                if (registResult == null) {
                    AppspressReporter.reportUidRequest(context, false);
                    return;
                }
                if (registResult.getSuccess()) {
                    ApiResponse.UserData data = registResult.getData();
                    if (data != null) {
                        String uid = data.getUid();
                        Logger3.debug("AppsPressProvider", " register:" + uid);
                        // A null uid is turned into "" so the callback never receives null.
                        if (TextUtils.isEmpty(uid)) {
                            uid = "";
                        }
                        if (callback != null) {
                            callback.onResult(uid);
                        }
                        AppspressReporter.reportUidRequest(context, true);
                    } else {
                        AppspressReporter.reportUidRequest(context, false);
                    }
                } else {
                    AppspressReporter.reportUidRequest(context, false);
                }
            }

            @Override
            public void onError(Throwable e) {
                AppspressReporter.reportUidRequest(context, false);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 获取谷歌热点数据
     *
     * @param uidToken
     */
    private void fetchGoogleApps(final Context context, final int size, String uidToken, final ResultCallback<List<AppShow>> callback) {
        // The request carries the default locale's language code, the uid, the wanted count and
        // the fixed filter "GoogleApp".
        String language = Locale.getDefault().getLanguage();
        String filter = "GoogleApp";
        AppsPressRequest.fetchGoogleApps(language, uidToken, size, filter, Schedulers.io(), new Observer<OffersResponse<GoogleAppItem>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(OffersResponse<GoogleAppItem> offersResponse) {
                onOffers(offersResponse);
            }

            public void onOffers(OffersResponse<GoogleAppItem> result) {
                if (result == null) {
                    AppspressReporter.reportAdRequest(context, false);
                    return;

                }
                List<TypedList<GoogleAppItem>> offers = result.getOffers();
                // A null response or no offer groups reports failure and pushes nothing, leaving
                // the card as it was.
                if (offers == null || offers.isEmpty()) {
                    AppspressReporter.reportAdRequest(context, false);
                    return;
                }
                List<GoogleAppItem> appsPressList = new ArrayList<GoogleAppItem>();
                // Flattens the data of every group typed "GoogleApp" into one list in response
                // order; groups of other types, or with empty data, are skipped.
                for (TypedList<GoogleAppItem> googleApp : offers) {
                    String type = googleApp.getType();
                    if (TextUtils.equals("GoogleApp", type)) {
                        List<GoogleAppItem> data = googleApp.getData();
                        if (data != null && !data.isEmpty()) {
                            appsPressList.addAll(data);
                        }
                    }

                }
                Logger3.debug("AppsPressProvider", "appsPressList:" +
                        GsonUtil.get().toJson(appsPressList));
                // The merged card is pushed before success is reported.
                mixCardList(appsPressList, callback);

                AppspressReporter.reportAdRequest(context, true);
            }

            @Override
            public void onError(Throwable e) {
                Logger3.debug("AppsPressProvider", " getGoogleAppsData:onError > " + e.getMessage());
                AppspressReporter.reportAdRequest(context, false);
            }

            @Override
            public void onComplete() {
            }
        });


    }


    private void fetchReplaceAd(final Context context, boolean isClearTime) {
        // 21600000 ms is six hours; with isClearTime true the window is ignored.
        if (!isClearTime && System.currentTimeMillis() - lastReplaceTime < 21600000L) {
            Logger3.debug("AppsPressProvider", "getAppsPressReplaceAd time not up!");
            return;
        }
        CloudManager manager = new CloudManager();
        manager.fetchApi(context, "getAppsPressReplaceAd", new ApiResultParser() {
            @Override
            public void onResult(String result) {
                Logger3.debug("AppsPressProvider", "getAppsPressReplaceAd:" + result);
                Logger3.error("AppsPressProvider", "getAppsPressReplaceAd:" + Thread.currentThread().getName());
                if (TextUtils.isEmpty(result)) {
                    Logger3.debug("AppsPressProvider", "getAppsPressReplaceAd result is null");
                    return;
                }
                Logger3.debug("AppsPressProvider", "getAppsPressReplaceAd:last data." +
                        lastReplaceData);
                // An identical payload returns here, before lastReplaceTime is refreshed and
                // before slots are touched.
                if (TextUtils.equals(lastReplaceData, result)) {
                    Logger3.debug("AppsPressProvider", "getAppsPressReplaceAd:data not changed.");
                    return;
                } else {
                    Logger3.debug("AppsPressProvider", "getAppsPressReplaceAd:data changed.");
                }
                lastReplaceData = result;
                lastReplaceTime = System.currentTimeMillis();
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                Type type = new TypeToken<List<OperateInfo>>() {
                }.getType();
                List<OperateInfo> list = gson.fromJson(result, type);
                // Same lock as mixCardList, so a merge never sees a half-rebuilt slots map.
                synchronized (AppsPressProvider.class) {
                // Cleared before the emptiness check, so an empty or null list removes every slot
                // and later updates request apps for all five positions.
                slots.clear();
                if (list == null || list.isEmpty()) {
                    Logger3.debug("AppsPressProvider", "getAppsPressReplaceAd list is null");
                    return;
                }
                for (OperateInfo p : list) {
                    if (p == null) {
                        continue;
                    }
                    // Config positions are 1-based: position 1 maps to key 0, and anything outside
                    // 1 to 5 is dropped.
                    int position = p.getPosition() - 1;
                    if (position < 0 || position >= 5) {
                        continue;
                    }

                    AppShow temp = new AppShow();
                    temp.setDataSource("ConfigCenter");

                    temp.setDeepLink(p.getDeepLink());

                    temp.setIconUrl(p.getIconUrl());

                    temp.setAppName(p.getAppName());

                    temp.setRedirectLink(p.getRedirectLink());

                    // Keeps the 1-based config position, while fetched apps get the 0-based loop
                    // index in mixCardList.
                    temp.setPosition(p.getPosition());

                    temp.setProvider(p.getProvider());

                    temp.setOperateId(String.valueOf(p.getOperateId()));


                    // Several entries for the same position collect in one slot's list and are
                    // shown in turn by mixCardList; rotation starts at 0 because slots were
                    // cleared above.
                    ReplaceSlot slot = slots.get(position);
                    if (slot == null) {
                        slot = new ReplaceSlot();
                    }
                    List<AppShow> items = slot.items;
                    if (items == null) {
                        items = new ArrayList<AppShow>();
                    }

                    items.add(temp);
                    slot.items = items;
                    slots.put(position, slot);


                }
                }

            }
        });
    }


    /**
     * Builds the card position by position, taking a slot entry where one exists and otherwise the
     * next fetched app. For example, slots at keys 0 and 2 with fetched apps [A, B, C] give [S0,
     * A, S2, B, C]. When fetched apps run out, the remaining positions are skipped, so the list
     * can be shorter than five or even empty.
     */
    private void mixCardList(List<GoogleAppItem> appsPressList, ResultCallback<List<AppShow>> cardDataCallBack) {
        synchronized (AppsPressProvider.class) {
            List<AppShow> list = new ArrayList<AppShow>();

            Logger3.debug("AppsPressProvider", " replaceDataList show:" + GsonUtil.get().toJson(slots));

            boolean isReplaceDataNull = slots == null || slots.size() < 1;

            boolean isAppsPressDataNull = appsPressList == null || appsPressList.isEmpty();
            int size = isAppsPressDataNull ? 0 : appsPressList.size();
            Logger3.error("AppsPressProvider", "appsPressSize:" + size);
            int index = 0;
            for (int i = 0; i < 5; i++) {
                if (!isReplaceDataNull) {
                    ReplaceSlot replaceSlot = slots.get(i);
                    if (replaceSlot != null) {
                        List<AppShow> items = replaceSlot.items;
                        if (items != null && !items.isEmpty()) {
                            int itemsSize = items.size();
                            // rotation is the index of the next item to show; it advances on each
                            // merge and wraps to 0 once past the end, so three items show as 0, 1,
                            // 2, 0.
                            int rotation = replaceSlot.rotation;
                            if (rotation < 0 || rotation >= itemsSize) {
                                rotation = 0;
                            }
                            AppShow replace = items.get(rotation);
                            replaceSlot.rotation = rotation + 1;

                            // A null slot entry falls through to the fetched apps for this
                            // position.
                            if (replace != null) {
                                list.add(replace);
                                continue;
                            }
                        }
                    }
                }

                // Fetched apps are used up: this position stays empty instead of failing.
                if (index >= size) {
                    Logger3.error("AppsPressProvider", "all null?IndexOutOfBounds");
                    continue;
                }
                GoogleAppItem appsPress = appsPressList.get(index);
                // index advances even for a null item, which then leaves the position empty.
                index++;
                if (appsPress != null) {
                    AppShow temp = new AppShow();
                    temp.setRedirectLink(appsPress.getRedirectLink());
                    temp.setAppName(appsPress.getAppName());
                    temp.setIconUrl(appsPress.getIconUrl());
                    temp.setDataSource("AppsPress");
                    temp.setPosition(i);
                    list.add(temp);
                }
            }
            // The callback, and so the card push, runs while the class lock is held.
            if (cardDataCallBack != null) {
                cardDataCallBack.onResult(list);
            }
        }
    }


    /**
     * Per-position holder for replacement entries and a cursor into them; only mixCardList reads
     * and advances rotation.
     */
    class ReplaceSlot {
        int rotation;
        List<AppShow> items;

        private ReplaceSlot() {
        }
    }


    /**
     * An empty or null list sends "[]" so the card is cleared; otherwise the single CloudData is
     * wrapped in a one-element list before serializing, and a serialization exception is printed
     * with the card left unchanged.
     */
    private void pushCardUpdate(Context context, CardManager manager, int cardId, CloudData list) {

        if (list.getList() == null || list.getList().isEmpty()) {
            manager.updateCard(context, cardId, "[]");
            Logger3.info("AppsPressProvider", "notify UI update with null result.");
            return;
        }
        try {
            List<CloudData> result = new ArrayList<>();
            result.add(list);
            String json = GsonUtil.get().toJson(result);
            manager.updateCard(context, cardId, json);
            Logger3.info("AppsPressProvider", "notify UI result:" + json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
