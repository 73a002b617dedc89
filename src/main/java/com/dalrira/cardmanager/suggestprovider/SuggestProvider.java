/*
 * Builds a list of up to five suggested apps and pushes it to the card host as JSON. Each onUpdate
 * runs on a single-thread executor. It reloads the excluded-package set from the
 * "suggest_provider" preferences, starts a separate thread that builds the list and calls
 * updateCard, and, once the stored last_update is over two hours old, registers a config listener
 * that writes the fetched values back into the same preferences. Because the list is built before
 * that fetch completes, the fetched values only affect later updates. The list is filled in
 * priority order: apps installed in the last half hour (read from a content provider and
 * AES-decrypted), frequently launched apps, recently used apps, a fixed set of default apps, then
 * handlers of common intents. An ad entry may then be added at the fifth position.
 */
package com.dalrira.cardmanager.suggestprovider;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dalrira.cardmanagerutil.GsonUtil;
import com.dalrira.cardmanagerutil.PackageUtils;
import com.dalrira.cardprovidersdk.CardManager;
import com.dalrira.cardprovidersdk.CardProvider;
import com.dalrira.news.configcenter.RequestInfo;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import unnamed.ConfigChangeListener;
import unnamed.ConfigManager2;
import unnamed.Logger3;
import unnamed.SystemUtils;

/**
 * Only onUpdate and onNotify do anything; onEnabled and onDisabled are empty.
 */
public class SuggestProvider extends CardProvider {


    /**
     * Assigned lazily in onUpdate before the executor task is posted, so retrieveCloudAppConfig,
     * which is reached only from that task, finds it set.
     */
    private ConfigManager2 configManager;
    /**
     * A single worker thread serialises the bodies of successive onUpdate calls, so preference
     * reads and reassignments of excludedPackages from back-to-back updates do not interleave. The
     * list building still runs on a new Thread for each call.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Static, so initDefaultApps runs once per process. Apps installed afterwards are not
     * reflected in the default slots until the process restarts.
     */
    private static boolean defaultsInitialized = false;
    /**
     * Compared with now minus the stored last_update. For example, a last_update of 0 (never
     * fetched) gives a difference far above this, so the first update on a device always fetches.
     */
    public static final long UPDATE_INTERVAL_MS = TimeUnit.HOURS.toMillis(2); // 2hours

    @Keep
    static class AppData {
        @SerializedName("pkg")String mPkg;
        @SerializedName("title")String mTitle;
        @SerializedName("iconRes")String mIconRes;
        @SerializedName("component")String mComponent;
        @SerializedName("action")String mAction;
        @SerializedName("iconUri")String mIconUri;
        @SerializedName("apkUri")String mApkUri;
        // 新增广告模块所需key值
        @SerializedName("mids")String mMids;
        @SerializedName("appInfo")String mAppInfo;

        /**
         * Used only by describeApps to build log output.
         */
        @Override
        public String toString() {
            return "AppData{" +
                    "mPkg='" + mPkg + '\'' +
                    ", mTitle='" + mTitle + '\'' +
                    ", mIconRes='" + mIconRes + '\'' +
                    ", mComponent='" + mComponent + '\'' +
                    ", mAction='" + mAction + '\'' +
                    ", mIconUri='" + mIconUri + '\'' +
                    ", mApkUri='" + mApkUri + '\'' +
                    ", mMids='" + mMids + '\'' +
                    ", mAppInfo='" + mAppInfo + '\'' +
                    '}';
        }
    }

    /**
     * One record of the decrypted install list: when it was installed, its package and its label.
     * mInstallTime is compared with epoch milliseconds in handleInstall.
     */
    @Keep
    public static class InstallData {
        @SerializedName("int") Long mInstallTime;
        @SerializedName("pn") String mPackage;
        @SerializedName("an") String mTitle;
    }

    /**
     * The five slots have fixed roles by index: 0 dialer, 1 contacts, 2 camera, 3 browser or
     * settings, 4 gallery. initDefaultApps fills them, and a slot that stays with null package and
     * component is skipped by addDefaultSuggestApp.
     */
    private static AppData[] defaultApps = new AppData[5] ;

    static {
        // Every slot must be non-null, because initDefaultApps and addDefaultSuggestApp read and
        // write the slots' fields without null checks.
        for (int i = 0; i < 5; i++) defaultApps[i] = new AppData();
    }

    /**
     * Seeded with the same three packages as the default JSON in onUpdate, so exclusion works
     * before the first preference load. onUpdate replaces the whole set, and the install,
     * frequent-use and recent-use stages read it on the sender thread.
     */
    private static Set<String> excludedPackages = new HashSet<>();

    static {
        excludedPackages.add("com.yulong.android.launcher3");
        excludedPackages.add("com.dalrira.android.launcher3");
        excludedPackages.add("com.aurora.launcher");
    }

    @Override
    public void onEnabled(Context context) {
    }

    /**
     * Returns at once: all preference and network work is handed to the executor, because the card
     * host calls this on its own thread.
     */
    @Override
    public void onUpdate(final Context context, final CardManager cardManager, final int cardId) {
        Logger3.debug("SuggestProvider","onUpdate, cardId: " + cardId);

        if (configManager == null) {
            configManager = ConfigManager2.getInstance(context);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The same preference file is read by sendResponse and written by the config
                // listener. It is the only channel between the cloud config and the list builder.
                SharedPreferences sp = context.getSharedPreferences("suggest_provider", Context.MODE_PRIVATE);
                // This default JSON array applies until a cloud response stores an "excludes"
                // value. A stored value must be a JSON array of package-name strings.
                String exeStr = sp.getString("excludes", "[\"com.yulong.android.launcher3\", \"com.dalrira.android.launcher3\", \"com.aurora.launcher\"]");
                try {
                    // If the stored string is not valid JSON, the exception is only printed and
                    // the previous contents of excludedPackages stay in force.
                    List<String> temp = GsonUtil.get().gson().fromJson(exeStr, new TypeToken<List<String>>() {
                    }.getType());
                    excludedPackages = new HashSet<>(temp);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                // The ad identifier is passed as a fixed JSON string and ends up in the ad entry's
                // mMids. sendResponse starts its own thread and returns, so the config fetch below
                // runs alongside the list building.
                sendResponse("{\"1\":\"1485\"}", context, cardManager, cardId);

                if (shouldRetrieveCloudConfig(sp)) {
                    retrieveCloudAppConfig(context, cardManager, cardId);
                }
            }
        });
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onNotify(Context context, String data) {
        Logger3.debug("SuggestProvider","onNotify: data " + data);
    }

    /**
     * For example, with a last_update of 1,000,000 and a current time of 8,300,000, the elapsed
     * time is 7,300,000 ms. That exceeds 7,200,000 ms (two hours), so the method returns true.
     */
    private boolean shouldRetrieveCloudConfig(SharedPreferences sp) {
        long lastUpdateTime = sp.getLong("last_update", 0);
        Logger3.debug("SuggestProvider", String.format("shouldRetrieveCloudConfig, cur: %d, lastupdate: %d", System.currentTimeMillis(), lastUpdateTime));
        boolean result = (System.currentTimeMillis() - lastUpdateTime > UPDATE_INTERVAL_MS);

        Log.d("SuggestProvider", "shouldRetrieveCloudConfig: result: " + result);
        return result;
    }

    /**
     * Registers a request for the "getSuggest_v8" API, filtered by channel, device model, area
     * ("1" for the default area, otherwise "2") and app version code. The same API name is the key
     * used to read the response bundle in the listener.
     */
    private void retrieveCloudAppConfig(final Context context, final CardManager cardManager, final int cardId) {
        Logger3.debug("SuggestProvider", "retrieveCloudAppConfig");
        RequestInfo info = new RequestInfo();
        info.setAppName("PersonalAssistScreen2");
        info.setVersion("1.0.0_abroad");
        info.setSyncAllData(true);
        Bundle bundle = new Bundle();
        bundle.putString("channel", SystemUtils.getChannelName(context));
        bundle.putString("model", Build.MODEL);
        bundle.putString("area", SystemUtils.isDefaultArea(context) ? "1" : "2");
        bundle.putString("app_ver",""+PackageUtils.getVersionCode(context));
        info.setApiFilters("getSuggest_v8", bundle);

        // Every path through the callback unregisters this listener, so each registration handles
        // one callback.
        configManager.register(info, new ConfigChangeListener() {
            @Override
            public void onConfigChanged(Bundle args) {
                Logger3.debug("SuggestProvider","remote config got");
                if (args != null) {
                    // A result of true with error 0 means data is present. A result of false with
                    // error 1004 wipes the preferences. Any other combination changes nothing.
                    boolean result = args.getBoolean("result", false);
                    int error = args.getInt("error", 0);
                    SharedPreferences sp = context.getSharedPreferences("suggest_provider", Context.MODE_PRIVATE);
                    if (result) {
                        if (error == 0 && args != null) {
                            // The API bundle holds a "data" array of bundles, each pairing a
                            // "feature" name with a string "value". Features not tested below are
                            // ignored.
                            Bundle bundle = (Bundle) args.get("getSuggest_v8");
                            if (bundle != null) {
                                Bundle[] dataBundles = (Bundle[]) bundle.get("data");
                                for (Bundle dataBundle : dataBundles) {
                                    String feature = dataBundle.getString("feature", null);
                                    // An empty or missing excludes value is skipped, so the
                                    // previously stored list survives a response that omits it.
                                    if ("excludes".equals(feature)) {
                                        String excludesList = dataBundle.getString("value", null);
                                        if (TextUtils.isEmpty(excludesList)) {
                                            continue;
                                        }
                                        Logger3.debug("SuggestProvider", String.format("excludes: %s", excludesList));
                                        sp.edit().putString("excludes", excludesList).apply();
                                    }
                                    if (TextUtils.equals("app_info",feature)){
                                        // Unlike excludes, app_info is stored even when empty,
                                        // which overwrites the previous value. sendResponse passes
                                        // it to the ad entry as mAppInfo.
                                        String appinfo = dataBundle.getString("value","");
                                        sp.edit().putString("app_info",appinfo).apply();
                                    }
                                    if ("ad_state".equals(feature)) {
                                        // A non-numeric value falls back to 1, the only value for
                                        // which sendResponse adds the ad. For example, "0" is
                                        // stored as 0 and hides the ad on later updates.
                                        String adState = dataBundle.getString("value", "1");
                                        int state;
                                        Logger3.debug("SuggestProvider", String.format("ad_state: %s", adState));
                                        try {
                                            state = Integer.valueOf(adState);
                                        } catch (Exception e) {
                                            Logger3.error("SuggestProvider","",e);
                                            state = 1;
                                        }

                                        sp.edit().putInt("ad_state", state).apply();
                                    }
                                    if ("ad_source_type".equals(feature)) {
                                        // Stored as a raw string; nothing else in this class reads
                                        // it.
                                        String sourceType = dataBundle.getString("value", "1");
                                        Logger3.debug("SuggestProvider", String.format("ad_source_type: %s", sourceType));
                                        sp.edit().putString("ad_source_type", sourceType).apply();
                                    }
                                }
                                // Written only when the API bundle was present. A successful
                                // response without it leaves the timer unchanged, so the next
                                // onUpdate asks again.
                                sp.edit().putLong("last_update", System.currentTimeMillis()).apply();
                            }
                        }
                    } else {
                        // commit writes synchronously. Clearing removes excludes, ad_state,
                        // app_info and last_update, so later updates use the built-in defaults and
                        // fetch again on the next onUpdate.
                        if (error == 1004){
                            SharedPreferences.Editor edit = sp.edit();
                            edit.clear();
                            edit.commit();
                        }
                    }

                } else {
                    // When the callback carries no arguments, the listener unregisters through the
                    // singleton and returns, skipping the shared unregister call below.
                    ConfigManager2.getInstance(context).unregister(this);
                    return;
                }

                configManager.unregister(this);
            }
        });
    }

    /**
     * Builds the list on a fresh thread for each call and hands the JSON to the card manager. Runs
     * of two overlapping updates are not serialised by the executor.
     */
    private void sendResponse(final String mids, final Context context, final CardManager cardManager, final int cardId) {
        Logger3.debug("SuggestProvider", "sendResponse");
        new Thread() {
            @Override
            public void run() {
                List<AppData> apps = new ArrayList<>();

                // Five matches both the number of default slots and the index the ad is inserted
                // at.
                int suggestAppNum = 5;

                addLocalSuggestApp(context, apps, suggestAppNum);

                SharedPreferences sp = context.getSharedPreferences("suggest_provider", Context.MODE_PRIVATE);
                // Defaults to 1, so the ad is shown until a cloud response stores a different
                // state.
                int adState = sp.getInt("ad_state", 1);
                String appInfo = sp.getString("app_info","");
                Logger3.debug("SuggestProvider", "ad state: " + adState);


                // Both a non-empty ad identifier and an ad state of exactly 1 are required before
                // the ad entry is added.
                if (!TextUtils.isEmpty(mids) && 1 == adState) {
                    addAdApp(context, mids,appInfo, apps);
                }

                // The payload is a JSON array of AppData using the serialised names. For example,
                // it may hold five suggestion objects followed by, or mixed with, one ad object.
                String cardData = GsonUtil.get().toJson(apps);
                Logger3.debug("SuggestProvider", "response json: " + cardData);

                cardManager.updateCard(context, cardId, cardData);
            }
        }.start();
    }

    /**
     * With five or more suggestions, the ad is inserted at index 4, pushing the fifth suggestion
     * to index 5 and making six entries. With fewer, it is appended. For example, three
     * suggestions give the ad index 3 and four entries in total.
     */
    private void addAdApp(Context context, String mids, String appInfo,List<AppData> apps) {
        AppData ad = new AppData();
        ad.mMids = mids;
        ad.mAppInfo = appInfo;
        if (apps.size() >= 5) {
            apps.add(4, ad);
        } else
            apps.add(ad);
    }

    /**
     * Each stage runs only while the list is below targetsize, and each stage stops adding once it
     * reaches it. Earlier stages therefore take precedence and later ones only fill gaps.
     */
    private void addLocalSuggestApp(Context context, List<AppData> apps, int targetsize) {
        Logger3.debug("SuggestProvider","addLocalSuggestApp, targesize: " + targetsize);


        String installedApps = null;
        try {
            // Calls the provider's "getStatisticData" method with the caller's package and the
            // current time. Any failure along the way, such as a missing provider, a null bundle
            // or a failed decryption, is caught and leaves installedApps null, which skips the
            // install stage.
            Uri uri = Uri.parse("content://com.dalrira.logsystem.datacenter.db.DataCenterProvider");
            Bundle param = new Bundle();
            String defalutFormatStr = "appr#install#";
            param.putString("pkg_et", context.getPackageName());
            param.putLong("t", System.currentTimeMillis());
            param.putString("time_t", "partial");
            param.putString("call_t", defalutFormatStr);
            Bundle bundle = context.getContentResolver().call(uri, "getStatisticData", null, param);
            String result = bundle.getString("result");
            Logger3.debug("SuggestProvider", "raw result: " + result);
            // decrypt returns null when decryption fails, which also skips the install stage.
            installedApps = decrypt(result);
            Logger3.debug("SuggestProvider", "decrypt result: " + installedApps);
        } catch (Exception e) {
            Logger3.error("SuggestProvider","",e);
        }
        if (installedApps != null) {
            JsonParser parser = new JsonParser();
            // The decrypted text is expected to be a JSON object whose "install" member is a
            // string that itself holds a JSON array of InstallData records.
            JsonElement jsonElement = parser.parse(installedApps);
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (jsonObject.has("install")) {
                JsonPrimitive primitive = jsonObject.getAsJsonPrimitive("install");
                handleInstall(context, primitive.getAsString(), apps, targetsize);
            }
        }
       // UsageStatsManager exists only from API 21. Older devices go straight from the install
       // stage to the default and intent stages.
       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
           // The query window covers the 24 hours ending now. For example, a call at 10:00 asks
           // for stats from 10:00 the previous day up to 10:00 today.
           Calendar cal = Calendar.getInstance(); // 获得当前日期对象
           Date date = new Date(); //获取当前时间
           cal.setTime(date); //设置时间为当前时间
           long end = cal.getTimeInMillis();
           cal.add(Calendar.DAY_OF_MONTH, -1); // 日期减1
           long begin = cal.getTimeInMillis();

           UsageStatsManager m = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
           // The same stats list feeds both usage stages. Each copies it into its own LinkedList,
           // so one stage's filtering and sorting do not alter what the other sees.
           List<UsageStats> eventStats = m.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, begin, end);

          if(apps.size()<targetsize) {
                // 1.少时首选推荐应用（从分析系统）
                handleIntelligentSuggest(context, eventStats, apps, targetsize);
            }
           if(apps.size()<targetsize) {
               //2. 然后是最近使用（统计系统）
               handleRecentlyUsed(context, eventStats, apps, targetsize);
           }
        }
        // Default apps are appended only after both usage stages, so usage-based entries come
        // first in the card.
        if(apps.size()<targetsize){
            //3. 然后是默认推荐应用
            addDefaultSuggestApp(context,apps,targetsize);
        }
        //4. 最后是常用功能对应的应用
        if(apps.size()<targetsize){
            // Intent-based handlers are the last resort, used only while fewer than targetsize
            // entries exist after the defaults.
            addIntentSuggestApp(context,apps,targetsize);
        }
    }

    /**
     * Probes common intents in a fixed order (music, video, image pick, camera, call, messaging,
     * contact pick, web URL, accessibility settings), adding at most one app per intent. The size
     * check after each probe stops the probing as soon as the target is met. Any exception ends
     * the stage quietly.
     */
    private void addIntentSuggestApp(Context context, List<AppData> apps, int targetsize){
        if(apps.size() >= targetsize) return;
        try{
            // 音乐
            Intent supMusic = new Intent(Intent.ACTION_VIEW);
            supMusic.setType( "audio/mp3");
            addAppForIntent(context, supMusic,apps);
            if(apps.size() >= targetsize) return;

            // 视频
            Intent supVideo = new Intent(Intent.ACTION_VIEW);
            supVideo.setType( "video/*");
            addAppForIntent(context, supVideo, apps);
            if(apps.size() >= targetsize) return;

            // 相册
            Intent  supGallery = new Intent(Intent.ACTION_PICK);
            supGallery.setType( "image/jpeg");
            addAppForIntent(context, supGallery, apps);
            if(apps.size() >= targetsize) return;

            // 相机
            Intent  supCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            addAppForIntent(context, supCamera, apps);
            if(apps.size() >= targetsize) return;

            // 电话
            Intent  supDial = new Intent(Intent.ACTION_CALL);
            addAppForIntent(context, supDial, apps);
            if(apps.size() >= targetsize) return;

            // 短信
            Intent supMsg = new Intent(Intent.ACTION_VIEW);
            supMsg.setType("vnd.android-dir/mms-sms");
            addAppForIntent(context, supMsg, apps);
            if(apps.size() >= targetsize) return;

            // 联系人
            Intent supPickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            addAppForIntent(context, supPickContact, apps);
            if(apps.size() >= targetsize) return;

            // 浏览器
            Intent supBrowser = new Intent(Intent.ACTION_VIEW);
            // The URL is used only to find which app handles web links; nothing is loaded.
            supBrowser.setData(Uri.parse("http://www.google.com"));
            addAppForIntent(context, supBrowser, apps);
            if(apps.size() >= targetsize) return;

            // 无障碍模式
            Intent supAccessibility = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
            addAppForIntent(context, supAccessibility, apps);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the first resolved activity is considered, and it is skipped if its package is already
     * listed. The stored component is the package's launcher activity rather than the intent
     * handler, so the card opens the app normally. If the package has no launch intent, nothing is
     * added.
     */
    private void addAppForIntent(Context context, Intent intent, List<AppData> apps) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> supports = pm.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);

        if(supports == null || supports.size() <= 0) return;
       // Guards the dereferences below; a first match without a package name adds nothing.
       if(supports.get(0) == null || supports.get(0).activityInfo == null || TextUtils.isEmpty(supports.get(0).activityInfo.packageName)) return;
        boolean contain = false;

        ResolveInfo supResolve = supports.get(0);
        for (AppData app : apps) {
            if (app!= null && TextUtils.equals(app.mPkg, supResolve.activityInfo.packageName)) {
                contain = true;
                break;
            }
        }
        if (!contain){
            Intent launchIntent = pm.getLaunchIntentForPackage(supResolve.activityInfo.packageName);
            if(launchIntent == null || launchIntent.getComponent() == null) return;
            AppData appData = new AppData();
            appData.mPkg = supResolve.activityInfo.packageName;
            appData.mComponent = launchIntent.getComponent().getPackageName()+"/"+launchIntent.getComponent().getClassName();
            apps.add(appData);
        }
    }

    /**
     * Keeps apps launched at least five times in the window and orders them by launch count,
     * highest first. Each is then validated before being added. For example, counts of 12, 3 and 7
     * become the order 12, 7, with 3 dropped.
     */
    private void handleIntelligentSuggest(Context context, List<UsageStats> eventStats, List<AppData> apps, int targetsize) {
        Logger3.debug("SuggestProvider","handleIntelligentSuggest targesize: " + targetsize + " cur size: " + apps.size());

        LinkedList<UsageStats> statsList = new LinkedList<>(eventStats);
        Iterator<UsageStats> it = statsList.iterator();
        while (it.hasNext()) {
            if (it.next().mLaunchCount < 5)
                it.remove();
        }
        Collections.sort(statsList, new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats o1, UsageStats o2) {
                // Subtracting two int counts gives a descending order; counts are non-negative, so
                // the difference cannot overflow.
                return o2.mLaunchCount - o1.mLaunchCount;
            }
        });
        // poll removes the head, so skipped entries are consumed too, and the loop ends when the
        // list runs out even if the target is not met.
        while (apps.size() < targetsize && statsList.size() > 0) {
            UsageStats statsAppData = statsList.poll();
            // validate app
            if (!hasLaunchActivity(context, statsAppData)) continue;
            if (excludedPackages.contains(statsAppData.getPackageName())) {
                continue;
            }

            if (containsPackage(apps, statsAppData)) {
                continue;
            }


            AppData dst = new AppData();
            dst.mPkg = statsAppData.getPackageName();
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setPackage(dst.mPkg);
            PackageManager pm = context.getPackageManager();
            // Uses the first launcher activity found. If that activity is disabled the app is
            // skipped entirely, rather than the next activity being tried.
            List<ResolveInfo> resList = pm.queryIntentActivities(intent, 0);
            if (resList != null && resList.size() > 0) {
                ResolveInfo resolveInfo = resList.get(0);
                Log.d("SuggestProvider", dst.mPkg + " app resolved: " + resolveInfo.activityInfo.packageName
                        + "/" + resolveInfo.activityInfo.name);
                if (!resolveInfo.activityInfo.isEnabled()) continue;
                dst.mComponent = resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name;
            }

            apps.add(dst);
        }
        Logger3.debug("SuggestProvider","handleIntelligentSuggest result: " + describeApps(apps));
    }

    /**
     * True when the package in the usage stats has at least one activity matching MAIN and
     * LAUNCHER.
     */
    private boolean hasLaunchActivity(Context context, UsageStats stats) {
        Intent intentCheck = new Intent(Intent.ACTION_MAIN);
        intentCheck.addCategory(Intent.CATEGORY_LAUNCHER);
        intentCheck.setPackage(stats.getPackageName());
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intentCheck, 0);
        boolean result = resolveInfoList != null && resolveInfoList.size() > 0;
        Logger3.debug("SuggestProvider","hasLaunchActivity, pacakge: " + stats.getPackageName() + " result: " + result);
        return result;
    }

    /**
     * Same check as the overload above, but for a package named in an install record.
     */
    private boolean hasLaunchActivity(Context context, InstallData dst) {
        Intent intentCheck = new Intent(Intent.ACTION_MAIN);
        intentCheck.addCategory(Intent.CATEGORY_LAUNCHER);
        intentCheck.setPackage(dst.mPackage);
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intentCheck, 0);
        boolean result = resolveInfoList != null && resolveInfoList.size() > 0;
        Logger3.debug("SuggestProvider","hasLaunchActivity, pacakge: " + dst.mPackage + " result: " + result);
        return result;
    }

    /**
     * Matches by package name only. Because it calls equals on each entry's mPkg, every entry
     * already in the list must have a non-null package.
     */
    private boolean containsPackage(List<AppData> apps, UsageStats statsAppData) {
        for (AppData dstApp : apps) {
            if (dstApp.mPkg.equals(statsAppData.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares by component when dst has one, otherwise by package. For example, if the list holds
     * "com.x/.Main", a default entry "com.x/.Dial" does not match, so both entries appear.
     */
    private boolean containsApp(List<AppData> appDataList, AppData dst) {
        for (AppData appData : appDataList) {
            if (dst.mComponent != null && dst.mComponent.equals(appData.mComponent)) {
                return true;
            } else if (dst.mComponent == null && dst.mPkg != null && dst.mPkg.equals(appData.mPkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs first in addLocalSuggestApp on a freshly created list, so it does not check records
     * against entries already present.
     */
    private void handleInstall(Context context, String data, List<AppData> apps, int targetsize) {
        Logger3.debug("SuggestProvider","handleInstall");
        if (apps == null) {
            return;
        }

        if (apps.size() >= targetsize) {
            return;
        }

        List<InstallData> datalist;
        Type types = new TypeToken<List<InstallData>>() {
        }.getType();
        try {
            // A null data string makes Gson return null, and malformed JSON is caught. Both end
            // the stage through the null check below.
            datalist = GsonUtil.get().gson().fromJson(data, types);
        }catch (JsonSyntaxException e){
            Logger3.error("SuggestProvider","",e);
            datalist = null;
        }

        long curTime = System.currentTimeMillis();
        // 30 × 60 × 1000 = 1,800,000 ms. Only records with an install time later than 30 minutes
        // before now qualify.
        long before = curTime - 30 * 60 * 1000;
        if (datalist == null) {
            Logger3.debug("SuggestProvider","handleInstall result: " + describeApps(apps));
            return;
        }

        // Orders records newest first by comparing the sign of the long difference of install
        // times, so the most recent installs fill the slots first.
        Collections.sort(datalist, new Comparator<InstallData>() {
            @Override
            public int compare(InstallData o1, InstallData o2) {
                if (o2.mInstallTime - o1.mInstallTime > 0)
                    return 1;
                else if (o2.mInstallTime.equals(o1.mInstallTime))
                    return 0;
                return -1;
            }
        });

        for (InstallData datum : datalist) {
            // A record must be recent, have a launcher activity and not be excluded. Records that
            // fail any of these checks are passed over without stopping the loop.
            if (datum.mInstallTime > before && hasLaunchActivity(context, datum) && !excludedPackages.contains(datum.mPackage)) {
                AppData appData = new AppData();
                appData.mPkg = datum.mPackage;
                appData.mTitle = datum.mTitle;

                Intent intent = new Intent();
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setAction(Intent.ACTION_MAIN);
                intent.setPackage(appData.mPkg);
                PackageManager pm = context.getPackageManager();
                List<ResolveInfo> resList = pm.queryIntentActivities(intent, 0);
                if (resList != null && resList.size() > 0) {
                    ResolveInfo resolveInfo = resList.get(0);
                    Log.d("SuggestProvider", appData.mPkg + " app resolved: " + resolveInfo.activityInfo.packageName
                            + "/" + resolveInfo.activityInfo.name);
                    // A disabled first launcher activity drops the record, and the loop moves on
                    // to the next one.
                    if (!resolveInfo.activityInfo.isEnabled()) continue;
                    appData.mComponent = resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name;
                }

                apps.add(appData);
                if (apps.size() >= targetsize) {
                    break;
                }
            }
        }
        Logger3.debug("SuggestProvider","handleInstall result: " + describeApps(apps));
    }

    /**
     * Concatenates the entries' toString output, with no separator, for log messages only.
     */
    private String describeApps(List<AppData> apps) {
        StringBuilder builder = new StringBuilder();
        for (AppData app : apps) {
            builder.append(app.toString());
        }
        return builder.toString();
    }

    /**
     * Orders apps by last-used time, newest first, then applies the same checks as the
     * frequent-use stage plus an icon lookup. It fills the slots that remain after installs and
     * frequently launched apps.
     */
    private void handleRecentlyUsed(Context context, List<UsageStats> value, List<AppData> apps, int targetsize) {
        Logger3.debug("SuggestProvider","handleRecentlyUsed targesize: " + targetsize + " cur size: " + apps.size());
        LinkedList<UsageStats> statsList = new LinkedList<>(value);
        Collections.sort(statsList, new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats o1, UsageStats o2) {
                // Comparing the sign of the long difference, instead of casting it to int, keeps
                // large time gaps from wrapping around and inverting the order.
                if (o2.getLastTimeUsed() - o1.getLastTimeUsed() > 0)
                    return 1;
                else if (o2.getLastTimeUsed() == o1.getLastTimeUsed())
                    return 0;
                return -1;
            }
        });

        while (apps.size() < targetsize && statsList.size() > 0) {
            UsageStats statsAppData = statsList.poll();
            if (!hasLaunchActivity(context, statsAppData)) continue;
            if (excludedPackages.contains(statsAppData.getPackageName())) {
                continue;
            }

            if (containsPackage(apps, statsAppData)) {
                continue;
            }


            AppData dst = new AppData();
            dst.mPkg = statsAppData.getPackageName();
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setPackage(dst.mPkg);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resList = pm.queryIntentActivities(intent, 0);
            if (resList != null && resList.size() > 0) {
                ResolveInfo resolveInfo = resList.get(0);
                Log.d("SuggestProvider", dst.mPkg + " app resolved: " + resolveInfo.activityInfo.packageName
                        + "/" + resolveInfo.activityInfo.name);
                if (!resolveInfo.activityInfo.isEnabled()) continue;
                dst.mComponent = resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name;
            }
            try {
                PackageManager mPm = context.getPackageManager();
                Logger3.debug("SuggestProvider","dst.mPkg = " + dst.mPkg);
                // getApplicationIcon throws when the package is unknown. Either that exception or
                // a null icon skips the app, a check only this stage applies.
                Drawable dr = mPm.getApplicationIcon(dst.mPkg); // 用于测试某个app 图标是否存在 如果不存在 则会抛出异常
                if (dr == null) continue;
            } catch (Exception e){
                Logger3.error("SuggestProvider","---",e);
                e.printStackTrace();
                continue;
            }
            Logger3.debug("SuggestProvider","add pkg to res dst.mPkg = " + dst.mPkg);

            apps.add(dst);
        }
        Logger3.debug("SuggestProvider","handleRecentlyUsed result: " + describeApps(apps));
    }


    /**
     * Resolves the default slots once, then appends them in slot order. Empty slots and those
     * already present (per containsApp) are skipped. The static AppData objects themselves are put
     * in the list, not copies.
     */
    private void addDefaultSuggestApp(Context context, List<AppData> apps, int targetsize) {
        Logger3.debug("SuggestProvider","addDefaultSuggestApp targesize: " + targetsize + " cur size: " + apps.size());

        // The flag is set after initialisation, so later calls reuse the slots as they were filled
        // the first time.
        if (!defaultsInitialized) {
            initDefaultApps(context);
            defaultsInitialized = true;
        }

        for (int i = 0; apps.size() < targetsize && i < defaultApps.length; i++) {
            if (defaultApps[i].mComponent != null || defaultApps[i].mPkg != null) {
                if (!containsApp(apps, defaultApps[i])) {
                    apps.add(defaultApps[i]);
                } else {
                    continue;
                }
            }
        }
        Logger3.debug("SuggestProvider","addDefaultSuggestApp result: " + describeApps(apps));
    }

    /**
     * Fills the five default slots by probing explicit components and packages. For the dialer and
     * contacts slots, every package/activity pair is tried in order and the first that resolves
     * wins; otherwise a single flattened component is tried. A slot that resolves nothing is reset
     * to null fields, so addDefaultSuggestApp skips it.
     */
    private void initDefaultApps(Context context) {
        boolean dial = false;
        String [] pkg = {
                "com.dalrira.android.contacts",
                "com.android.mms"
        };
        String [] activity = {
                "com.yulong.android.contacts.dial.DialActivity",
                "com.dalrira.android.contacts.dial.DialActivity"
        };
        // The inner break leaves the activity loop on the first match, and the flag check after it
        // also leaves the package loop.
        for (String value : pkg) {
            for (String s : activity) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(value, s));
                List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
                if (resolveInfoList != null && resolveInfoList.size() > 0) {
                    Log.d("SuggestProvider", "dial app resolved: " + value+ "/" + s);
                    dial = true;
                    defaultApps[0].mComponent = value+ "/" + s;
                    defaultApps[0].mPkg = value;
                    break;
                }
            }
            if (dial) {
                break;
            }
        }

        if (!dial) {
            String [] defaultDial = {
                    "com.android.dialer/.app.DialtactsActivity",
            };

            for (String name : defaultDial) {
                Intent intent = new Intent();
                // A class name starting with "." is taken as relative to the package. For example,
                // ".app.DialtactsActivity" under "com.android.dialer" becomes
                // "com.android.dialer.app.DialtactsActivity", which flattenToString then writes in
                // full.
                ComponentName componentName = ComponentName.unflattenFromString(name);
                if (componentName != null) {
                    intent.setComponent(componentName);
                    List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
                    if (resolveInfoList != null && resolveInfoList.size() > 0) {
                        Log.d("SuggestProvider", "dial app resolved: " + componentName);
                        dial = true;
                        defaultApps[0].mComponent = componentName.flattenToString();
                        defaultApps[0].mPkg = componentName.getPackageName();
                        break;
                    }
                }
            }
        }
        // Clears the slot so it cannot hold a component from an earlier configuration.
        if (!dial) {
            defaultApps[0].mComponent = null;
            defaultApps[0].mPkg = null;
        }

        boolean contact = false;

        // Same package list as the dialer probe, paired here with contact-list activities; the
        // first pair that resolves fills slot 1.
        String [] activity2 = {
                "com.yulong.android.contacts.ui.main.ContactMainActivity",
                "com.dalrira.android.contacts.ui.main.ContactMainActivity"
        };
        for (String value : pkg) {
            for (String s : activity2) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(value, s));
                List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
                if (resolveInfoList != null && resolveInfoList.size() > 0) {
                    Log.d("SuggestProvider", "contact app resolved: " + value+ "/" + s);
                    contact = true;
                    defaultApps[1].mComponent = value+ "/" + s;
                    defaultApps[1].mPkg = value;
                    break;
                }
            }
            if (contact) {
                break;
            }
        }
        if (!contact) {
            String [] defaultDial = {
                    "com.android.dialer/.app.ContactsTabByAlias"
            };

            for (String name : defaultDial) {
                Intent intent = new Intent();
                ComponentName componentName = ComponentName.unflattenFromString(name);
                if (componentName != null) {
                    intent.setComponent(componentName);
                    List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
                    if (resolveInfoList != null && resolveInfoList.size() > 0) {
                        Log.d("SuggestProvider", "contact app resolved: " + componentName);
                        contact = true;
                        defaultApps[1].mComponent = componentName.flattenToString();
                        defaultApps[1].mPkg = componentName.getPackageName();
                        break;
                    }
                }
            }
        }
        if (!contact) {
            defaultApps[1].mComponent = null;
            defaultApps[1].mPkg = null;
        }

        boolean camera = false;

        String [] pkg2 = {
                "com.android.camera",
        };

        // The camera slot uses the first launcher activity of the listed package, so it is filled
        // only when that package has a launcher activity.
        for (String s : pkg2) {
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setPackage(s);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resList = pm.queryIntentActivities(intent, 0);
            if (resList != null && resList.size() > 0) {
                ResolveInfo resolveInfo = resList.get(0);
                Log.d("SuggestProvider", "camera app resolved: " + resolveInfo.activityInfo.packageName
                        + "/" + resolveInfo.activityInfo.name);
                camera = true;
                defaultApps[2].mComponent = resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name;
                defaultApps[2].mPkg = resolveInfo.activityInfo.packageName;
                break;
            }
        }
        if (!camera) {
            defaultApps[2].mComponent = null;
            defaultApps[2].mPkg = null;
        }

        // Slot 3 uses a specific browser package when it is installed, otherwise system settings.
        // mPkg is set before resolving, so the slot is still used by package alone when no
        // launcher activity resolves.
        if (validPackage(context,"com.qihoo.browser")) {
            defaultApps[3].mPkg = "com.qihoo.browser";
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setPackage("com.qihoo.browser");
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resList = pm.queryIntentActivities(intent, 0);
            if (resList != null && resList.size() > 0) {
                ResolveInfo resolveInfo = resList.get(0);
                Log.d("SuggestProvider", "com.qihoo.browser app resolved: " + resolveInfo.activityInfo.packageName
                        + "/" + resolveInfo.activityInfo.name);
                defaultApps[3].mComponent = resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name;
                defaultApps[3].mPkg = resolveInfo.activityInfo.packageName;
            }
        } else {
            defaultApps[3].mPkg = "com.android.settings";
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setPackage("com.android.settings");
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resList = pm.queryIntentActivities(intent, 0);
            if (resList != null && resList.size() > 0) {
                ResolveInfo resolveInfo = resList.get(0);
                Log.d("SuggestProvider", "com.android.settings app resolved: " + resolveInfo.activityInfo.packageName
                        + "/" + resolveInfo.activityInfo.name);
                defaultApps[3].mComponent = resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name;
                defaultApps[3].mPkg = resolveInfo.activityInfo.packageName;
            }
        }

        // Slot 4 holds the gallery, filled only when its package is installed; otherwise both
        // fields are cleared and the slot is skipped.
        if (validPackage(context,"com.android.gallery3d")) {
            defaultApps[4].mPkg = "com.android.gallery3d";
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setPackage("com.android.gallery3d");
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resList = pm.queryIntentActivities(intent, 0);
            if (resList != null && resList.size() > 0) {
                ResolveInfo resolveInfo = resList.get(0);
                Log.d("SuggestProvider", "com.android.gallery3d app resolved: " + resolveInfo.activityInfo.packageName
                        + "/" + resolveInfo.activityInfo.name);
                defaultApps[4].mComponent = resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name;
                defaultApps[4].mPkg = resolveInfo.activityInfo.packageName;
            }
        } else {
            defaultApps[4].mComponent = null;
            defaultApps[4].mPkg = null;
        }
    }

    /**
     * Its UTF-8 bytes, cut or zero-padded to 16, serve as both the AES key and the IV in decrypt.
     */
    private static String aesKey = "AES_KEY_PLACEHOLDER";

    /**
     * Returns true only when package info is found and the package's APK path exists on disk. Any
     * exception, including an unknown package, yields false.
     */
    public static boolean validPackage(Context context,String pkg){
        try {
            ApplicationInfo info = context.getPackageManager().getPackageInfo(pkg, 0).applicationInfo;
            return new File(info.publicSourceDir).exists();
        }catch (Exception e){
            Logger3.debug("SuggestProvider",pkg+" not install");
            return false;
        }
    }

    /**
     * Base64-decodes the input without line wrapping, then decrypts it with AES in CBC mode with
     * PKCS5 padding and reads the result as UTF-8.
     */
    public static String decrypt(String paramString)
    {
        try
        {
            Cipher localCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] arrayOfByte = new byte[16];
            byte[] key = aesKey.getBytes("UTF-8");
            // Copies at most 16 key bytes. For example, a 10-byte key leaves the last 6 bytes
            // zero, and a 20-byte key keeps only its first 16.
            System.arraycopy(key, 0, arrayOfByte, 0, key.length > arrayOfByte.length ? arrayOfByte.length : key.length);
            IvParameterSpec localobject = new IvParameterSpec(arrayOfByte);
            // Mode 2 is Cipher.DECRYPT_MODE, and the same 16 bytes serve as both key and IV.
            localCipher.init(2, new SecretKeySpec(arrayOfByte, "AES"), localobject);
            byte[] arrayOfByte2 = Base64.decode(paramString, Base64.NO_WRAP);
            return new String(localCipher.doFinal(arrayOfByte2), "UTF-8");
        }
        catch (Exception localException)
        {
            // Any failure, such as null input, bad Base64 or bad padding, is logged and makes the
            // method return null.
            Logger3.error("SuggestProvider", Log.getStackTraceString(localException));
        }
        return null;
    }
}
