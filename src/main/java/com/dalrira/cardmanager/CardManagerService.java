/*
 * Runs a bound Android service that keeps a registry of card providers and relays their data to
 * remote hosts that listen through callbacks. Each provider is a broadcast receiver in some
 * package. At startup, work on a background handler thread loads the provider list from a bundled
 * JSON asset or a built-in default list. It keeps only providers whose receiver declares card
 * metadata, restores each provider's last data from SQLite, and takes enable flags and positions
 * from the config manager. Most work, including binder requests and config callbacks, is posted to
 * that thread and guarded by one lock. Host callbacks are registered and invoked on the main
 * thread, and most entry points first wait on a one-shot latch that initialization releases.
 */
package com.dalrira.cardmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dalrira.cardmanager.aidl.Card;
import com.dalrira.cardmanager.aidl.ICardManagerCallback;
import com.dalrira.cardmanager.aidl.ICardManagerService;
import com.dalrira.cardmanager.datainteceptor.HotwordDataInterceptor;
import com.dalrira.cardmanager.datainteceptor.SimpleDataInterceptor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.CardType;
import unnamed.CompositeStringProvider;
import unnamed.ConfigCenterManager;
import unnamed.ConfigManager2;
import unnamed.Logger3;
import unnamed.ProviderStateDbHelper;
import unnamed.StringProvider2;
import unnamed.ValueParser;

public class CardManagerService extends Service implements ConfigCenterManager.ConfigCallback {
    private static final String TAG = "CardManagerService";
    /**
     * Handler on the background thread. Tasks run one after another in post order, so the
     * initialize task posted in onCreate runs before any task posted later.
     */
    private Handler mHandler;
    private ProviderStateDbHelper mDbHelper;
    private SQLiteDatabase mDatabase;
    private AlarmManager mAlarmManager;
    /**
     * Two indexes over the same Provider objects, one by card id and one by component.
     * loadProviders fills both and pruneProviders removes from both, so they must be changed
     * together.
     */
    private SparseArray<Provider> mProviders = new SparseArray<>();
    private Map<ComponentName, Provider> mProvidersByComponent = new HashMap<>();
    private Gson mGson;
    /**
     * Maps a host id to its single current callback. Registering again with the same host id
     * replaces the callback.
     */
    private HashMap<Integer, HostInfo> mHosts = new HashMap<>();
    private Looper mLooper;
    private ConfigCenterManager mStateManager;
    /**
     * Counted down exactly once, in the finally block of initialize. Waiters are released even
     * when initialization throws.
     */
    private CountDownLatch mInitLatch = new CountDownLatch(1);
    /**
     * Only touched from the main thread, through the Rx helpers at the end of this class.
     */
    final RemoteCallbackList<ICardManagerCallback> mCallbacks = new RemoteCallbackList<>();
    /**
     * Guards the provider maps, hosts and interceptors. Binder threads read them directly while
     * the handler thread changes them.
     */
    private final Object mLock = new Object();
    /**
     * Per card id transformer applied to raw card data before it reaches hosts. initInterceptors
     * rebuilds it.
     */
    private Map<Integer, StringProvider2> mInterceptors = new HashMap<>();

    /**
     * Cancels the repeating alarm in AlarmManager and also cancels the PendingIntent itself.
     * Nulling the field lets a later registerForBroadcastsLocked schedule a fresh alarm. Hosts are
     * then told through callbacks, and the provider's own receiver gets an explicit disable
     * broadcast.
     */
    private void onCardDisabled(int providerId, Provider provider) {
        Logger3.debug(TAG, "onCardStateChangeToDisable, providerId: " + providerId);
        if (provider.mBroadcast != null) {
            mAlarmManager.cancel(provider.mBroadcast);
            provider.mBroadcast.cancel();
            provider.mBroadcast = null;
        }
        broadcastCardDisabled(providerId);
        Intent intent = new Intent("com.dalrira.cardmanager.CARD_DISABLE");
        intent.setComponent(provider.mComponentName);
        sendBroadcast(intent);
    }

    /**
     * Order of steps: tell hosts, send the explicit enable broadcast, ask the provider for an
     * immediate update, then schedule its periodic update alarm.
     */
    private void onCardEnabled(int providerId, Provider provider) {
        Logger3.debug(TAG, "onCardStateChangeToEnable, providerId: " + providerId);
        broadcastCardEnabled(providerId);
        Intent intent = new Intent("com.dalrira.cardmanager.CARD_ENABLE");
        intent.setComponent(provider.mComponentName);
        sendBroadcast(intent);
        sendUpdateIntent(provider);
        registerForBroadcastsLocked(provider);
    }

    /**
     * Loops so that an interrupt does not end the wait early; the interrupt is only printed.
     * Returns at once once initialization has finished.
     */
    private void waitForInit() {
        Logger3.debug(TAG, "waitForInitCompleted");
        while (mInitLatch.getCount() > 0) {
            try {
                mInitLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the data as a UTF-8 blob into the row whose id matches. A null value leaves the row
     * untouched. Failures are only logged, so memory and the database can then differ. The update
     * relies on loadCardData having inserted a row for each provider.
     */
    private void updateProviderInfoInDb(int providerId, String data) {
        Logger3.debug(TAG, String.format(Locale.getDefault(), "updateProviderInfoInDB cardId: %d, data: %s", providerId, data));
        if (data == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("data", data.getBytes("UTF-8"));
            String[] args = new String[] {
                    Integer.toString(providerId)
            };
            mDatabase.update("providers", values,
                    "id = ?",
                    args);
        } catch (Exception e) {
            Log.d(TAG, "", e);
        }
    }

    @Override
    public void onCreate() {
        Logger3.debug(TAG, String.format("service onCreate"));
        super.onCreate();
        // Runs at background priority and lives until onDestroy quits its looper.
        HandlerThread thread = new HandlerThread("HandlerThread[" + TAG + "]", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mLooper = thread.getLooper();
        mHandler = new Handler(mLooper);
        // Initialization is posted rather than run inline, so onCreate returns quickly. Every
        // later post, including onStartCommand tasks, queues behind it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initialize();
            }
        });
    }

    /**
     * Order matters here. Gson must exist before loadProviders parses the asset. The state manager
     * is seeded from the JSON values before pruning. scanUpdateReceivers needs the component map
     * filled. loadCardData runs after metadata parsing, so non-empty stored data overrides a
     * provider's initialData. Enable flags and positions from the state manager then overwrite the
     * JSON values.
     */
    private void initialize() {
        try {
            mGson = new Gson();
            mDbHelper = new ProviderStateDbHelper(getApplicationContext());
            // Opens the database only if there is no open handle yet.
            if (mDatabase == null || !mDatabase.isOpen()) {
                mDatabase = mDbHelper.getWritableDatabase();
            }
            mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            long startTime = System.currentTimeMillis();
            loadProviders(getApplicationContext(), mProviders, mProvidersByComponent);
            initStateManager();
            scanUpdateReceivers(getApplicationContext(), mProvidersByComponent, mProviders);
            loadCardData();
            for (int i = 0; i < mProviders.size(); i++) {
                Provider provider = mProviders.valueAt(i);
                // Only the value 1 counts as enabled; any other value disables.
                boolean state = mStateManager.getEnable(provider.mId) == 1 ? true : false;
                provider.mEnable = state;
                int position = mStateManager.getPosition(provider.mId);
                provider.mPosition = position;
            }

            initInterceptors();
            Logger3.debug(TAG, String.format("init completed dur: %d, ", System.currentTimeMillis() - startTime), mProvidersByComponent);

        } finally {
            mInitLatch.countDown();
        }
    }

    /**
     * Creates one interceptor for every card type in CardType.CARDS, whether or not a provider
     * with that id was loaded. All interceptors share one CompositeStringProvider.
     */
    private void initInterceptors() {
        CompositeStringProvider provider = new CompositeStringProvider(getApplicationContext());
        for (CardType cardType : CardType.CARDS) {
            int providerId = cardType.getCardId();
            // the hot words card gets its own interceptor
            SimpleDataInterceptor interceptor =
                    providerId == 2 ?
                            new HotwordDataInterceptor(providerId, provider) :
                            new SimpleDataInterceptor(providerId, provider);
            // put replaces any earlier entry for the same id, so the last card type with a given
            // id wins.
            mInterceptors.put(cardType.getCardId(), interceptor);
        }
    }

    /**
     * Seeds the config manager with the current positions and enable flags, using 1 for enabled
     * and 0 for disabled. With the default list the positions are {1:1, 2:5, 3:2, 5:6}. A new
     * ConfigCenterManager is built on every call, including each reset.
     */
    private void initStateManager() {
        Map<Integer, Integer> init = new HashMap<>();
        for (int i = 0; i < mProviders.size(); i++) {
            Provider provider = mProviders.valueAt(i);
            init.put(provider.mId, provider.mPosition);
        }

        Map<Integer, Integer> enableInit = new HashMap<>();
        for (int i = 0; i < mProviders.size(); i++) {
            Provider provider = mProviders.valueAt(i);
            enableInit.put(provider.mId, provider.mEnable ? 1 : 0);
        }

        mStateManager = new ConfigCenterManager(this, this, init, enableInit);
    }

    /**
     * For each loaded id, selects its row. Non-empty stored data replaces mData, while an empty
     * blob keeps the metadata's initialData. A missing row gets an empty row inserted, so later
     * updates by id find it. Any exception ends the loop for the remaining providers and is only
     * logged.
     */
    private void loadCardData() {
        Cursor cursor = null;
        try {
            if (!mDatabase.isOpen()) {
                return;
            }
            for (int i = 0; i < mProviders.size(); i++) {
                int providerId = mProviders.keyAt(i);
                String[] projection = {
                        "id",
                        "data"
                };
                String[] args = new String[] {
                        Integer.toString(providerId)
                };
                // The previous iteration's cursor is closed before reusing the variable; the
                // finally block closes the last one.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                cursor = mDatabase.query("providers",
                        projection,
                        "id = ?",
                        args,
                        null,
                        null,
                        null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    byte[] bytes = cursor.getBlob(cursor.getColumnIndexOrThrow("data"));
                    String data = new String(bytes, "UTF-8");
                    if (!TextUtils.isEmpty(data)) {
                        mProviders.get(providerId).mData = data;
                    }
                } else {
                    ContentValues values = new ContentValues();
                    values.put("id", providerId);
                    values.put("data", "".getBytes("UTF-8"));
                    mDatabase.insert("providers", null, values);
                }
            }
        } catch (Exception ex) {
            Logger3.debug(TAG, "", ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Fills both indexes from the providers.json asset. A parse error falls back to the built-in
     * default list. An IOException while opening or reading leaves both maps as they were and only
     * logs.
     */
    private void loadProviders(Context context, SparseArray<Provider> target, Map<ComponentName, Provider> keys) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("providers.json"), "UTF-8"));
            // A TypeToken is needed because Gson cannot read the element type of a generic List at
            // runtime.
            Type type = new TypeToken<List<Provider>>(){}.getType();
            List<Provider> providersTemp = null;
            try {
                providersTemp = mGson.fromJson(reader, type);
            } catch (Exception ex) {
                Logger3.error(TAG, Log.getStackTraceString(ex));
                providersTemp = createDefaultProviders();
            }
            // Gson yields null for an empty or JSON-null document; nothing is loaded then.
            if (providersTemp == null) {
                return;
            }
            for (Provider provider : providersTemp) {
                Logger3.debug(TAG, "json provider: " + provider);
                // The component is derived from the package and class fields, which the JSON must
                // supply.
                provider.mComponentName = new ComponentName(provider.mPackageName, provider.mClass);
                target.put(provider.mId, provider);
                keys.put(provider.mComponentName, provider);
            }
        } catch (IOException ex) {
            Logger3.error(TAG, Log.getStackTraceString(ex));
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Fallback list of four providers in this app's own package, with ids 1, 2, 3 and 5. Their
     * positions are 1, 5, 2 and 6, and all are enabled.
     */
    private List<Provider> createDefaultProviders() {
        List<Provider> providers = new ArrayList<>();
        Provider searchProvider = new Provider();
        searchProvider.mId = 1;
        searchProvider.mPackageName = getPackageName();
        searchProvider.mClass = "com.dalrira.cardmanager.searchprovider.SearchCardProvider";
        searchProvider.mPosition = 1;
        searchProvider.mEnable = true;
        providers.add(searchProvider);

        Provider hotProvider = new Provider();
        hotProvider.mId = 2;
        hotProvider.mPackageName = getPackageName();
        hotProvider.mClass = "com.dalrira.cardmanager.realhotprovider.HotWordsProvider";
        hotProvider.mPosition = 5;
        hotProvider.mEnable = true;
        providers.add(hotProvider);

        Provider suggestProvider = new Provider();
        suggestProvider.mId = 3;
        suggestProvider.mPackageName = getPackageName();
        suggestProvider.mClass = "com.dalrira.cardmanager.suggestprovider.SuggestProvider";
        suggestProvider.mPosition = 2;
        suggestProvider.mEnable = true;
        providers.add(suggestProvider);

        Provider newsProvider = new Provider();
        newsProvider.mId = 5;
        newsProvider.mPackageName = getPackageName();
        newsProvider.mClass = "com.dalrira.cardmanager.newsprovider.NewsProvider";
        newsProvider.mPosition = 6;
        newsProvider.mEnable = true;
        providers.add(newsProvider);

        return providers;
    }

    /**
     * Asks the package manager for every receiver of the update action, with its meta-data. Only
     * receivers whose component is already in the loaded list have their metadata parsed. Pruning
     * then drops every listed provider that did not get parsed info, for example one whose
     * receiver is not installed or lacks the metadata.
     */
    private void scanUpdateReceivers(Context context, Map<ComponentName, Provider> srcComponents, SparseArray<Provider> target) {
        Intent intent = new Intent("com.dalrira.cardmanager.CARD_UPDATE");
        PackageManager packageManager = context.getPackageManager();

        int flags = PackageManager.GET_META_DATA;
        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent,
                flags);
        if (receivers != null && !receivers.isEmpty()) {
            for (ResolveInfo resolveInfo : receivers) {
                ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                // Receivers found on the device but absent from the loaded list are ignored.
                if (srcComponents.keySet().contains(componentName)) {
                    parseProviderMeta(context, srcComponents.get(componentName), resolveInfo.activityInfo, componentName);
                }
            }
        }
        pruneProviders(srcComponents, target);
    }

    /**
     * Removing through the iterator avoids a ConcurrentModificationException. The same provider is
     * also removed from the id array, so the indexes stay in step.
     */
    private void pruneProviders(Map<ComponentName, Provider> srcComponents, SparseArray<Provider> target) {
        Iterator<Map.Entry<ComponentName, Provider>> iterator = srcComponents.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ComponentName, Provider> entry = iterator.next();
            // A null mProviderInfo is the single test for keeping a provider.
            if (entry.getValue().mProviderInfo == null) {
                Logger3.debug(TAG, "prune provider: " + entry.getValue());
                iterator.remove();
                target.remove(entry.getValue().mId);
            }
        }
    }

    /**
     * Reads the XML resource that the receiver exposes under the meta-data name card.provider. The
     * first start tag must be card-provider, or nothing is recorded. Each card-provider tag yields
     * a ProviderInfo from its initialData and updateInterval attributes; other attributes are
     * ignored. Setting mProviderInfo is what keeps the provider through pruning, and initialData
     * also seeds mData.
     */
    private void parseProviderMeta(Context context, Provider provider, ActivityInfo activityInfo, ComponentName componentName) {
        if (context == null || provider == null || activityInfo == null) {
            return;
        }
        final PackageManager packageManager = context.getPackageManager();
        XmlResourceParser parser = null;
        try {
            parser = activityInfo.loadXmlMetaData(packageManager, "card.provider");
            if (parser == null) {
                Logger3.debug(TAG, "No card.provider"
                        + " meta-data for Card provider '" + provider.mId + "'");
                return;
            }

            int type;
            // Skips the document start and any other events up to the first start tag.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT &&
                    type != XmlPullParser.START_TAG) { }

            String nodeName = parser.getName();
            if (!"card-provider".equals(nodeName)) {
                Logger3.debug(TAG, "Meta-data does not start with "
                        + "card-provider"
                        + " tag for Card provider " + activityInfo.name);
                return;
            }

            // Starts from the current event rather than calling next, so the root card-provider
            // tag itself is handled. A later nested card-provider tag would replace the info.
            for (type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        Logger3.debug(TAG, "start tag: '" + parser.getName() + "'");
                        if ("card-provider".equals(parser.getName())) {
                            Logger3.debug(TAG, "starting an card provider");

                            ProviderInfo info = new ProviderInfo();
                            int attributeCount = parser.getAttributeCount();

                            for (int counter = 0; counter < attributeCount; counter++) {
                                final String key = parser.getAttributeName(counter);
                                final String value = parser.getAttributeValue(counter);
                                Logger3.debug(TAG, "attr '" + key + "=" + value + "'");
                                switch (key) {
                                    // The value may be a literal or a @string reference into the
                                    // provider's package.
                                    case "initialData": {
                                        info.initialData = resolveRemoteString(context,
                                                activityInfo.applicationInfo, value);
                                        break;
                                    }
                                    case "updateInterval": {
                                        // 0L is passed as the fallback. An interval of 0 or less
                                        // means no periodic alarm is scheduled.
                                        info.updateInterval = ValueParser.parseLong(value, 0L);
                                    }
                                }
                            }
                            info.activityInfo = activityInfo;
                            info.componentName = componentName;
                            Logger3.debug(TAG, String.format("create provider info: %s", info));
                            provider.mProviderInfo = info;
                            provider.mData = info.initialData;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        Logger3.debug(TAG, "end tag: '" + parser.getName() + "'");
                        break;
                }
            }
            Logger3.debug(TAG, "end of document, it is over");
        } catch (XmlPullParserException | IOException e) {
            Logger3.debug(TAG, "XML parsing failed Card provider " + activityInfo.name, e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    private String resolveRemoteString(Context context, ApplicationInfo applicationInfo, String value) {
        try {
            final String patternStr = "@string/(.*)";
            Pattern pattern = Pattern.compile(patternStr);
            Matcher matcher = pattern.matcher(value);
            if (matcher.matches()) {
                String temp = matcher.group(1);
                PackageManager packageManager = context.getPackageManager();
                Resources resources = packageManager.getResourcesForApplication(applicationInfo);
                int resId = resources.getIdentifier(temp, "string", applicationInfo.packageName);
                Logger3.debug(TAG, String.format("getRemoteString value: %s, name: %s, resId: %d", value, temp, resId));
                return resources.getString(resId);
            }
            return value;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Decides on the state manager's current flag, not the cached mEnable. Each enabled provider
     * gets a notify broadcast with the extra "push".
     */
    private void sendPushToEnabledProviders() {
        synchronized (mLock) {
            for (int i = 0; i < mProviders.size(); i++) {
                Provider provider = mProviders.valueAt(i);
                if (mStateManager.getEnable(provider.mId) == 1) {
                    sendNotifyIntent(provider, "push");
                }
            }
        }
    }

    @Override
    public int onStartCommand(final Intent startIntent, int flags, int startId) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                waitForInit();
                if (startIntent == null) {
                    return;
                }

                final String action = startIntent.getAction();
                Logger3.debug(TAG, "service onStartCommand: " + action);
                if (action == null) {
                    return;
                }

                switch (action) {
                    case "com.dalrira.cardmanager.config.FETCHCONFIG":
                        mStateManager.refreshConfig(getApplicationContext());
                        break;
                    case "com.dalrira.cardmanager.UPDATECARD":
                        // A missing "cardid" extra gives -1 and is ignored by the check below. A
                        // missing "carddata" gives null, which is kept in memory but not written
                        // to the database.
                        final int providerId = startIntent.getIntExtra("cardid", -1);
                        final String data = startIntent.getStringExtra("carddata");
                        if (providerId > 0) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateCard(providerId, data, true);
                                }
                            });
                        }
                        break;
                    case "com.dalrira.cardmanager.WALLPAPER_CHANGE" :
                        final int brightness = startIntent.getIntExtra("brightness", -1);
                        // -1 means the brightness extra was absent.
                        if (brightness == -1) {
                            break;
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                sendWallpaperChangeEvent(brightness);
                            }
                        });
                        break;
                    case "com.dalrira.cardmanager.LOCALECHANGE":
                        onLocaleChange();
                        break;
                    case "com.dalrira.cardmanager.RESET_PROVIDERS":
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                resetProviders();
                            }
                        });
                        break;
                    // Refreshes config first, so the push goes to providers enabled under the
                    // refreshed config.
                    case "com.dalrira.cardmanager.receive_push":
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mStateManager.refreshConfig(getApplicationContext());
                                sendPushToEnabledProviders();
                            }
                        });
                        break;
                }
            }
        };
        mHandler.post(task);
        return Service.START_NOT_STICKY;
    }

    /**
     * Cancels every alarm first, because the Provider objects holding the PendingIntents are about
     * to be discarded. It then repeats the initialize sequence under the lock. Finally it fires
     * enable or disable for every provider, not only changed ones, so hosts and provider receivers
     * resynchronize.
     */
    private void resetProviders() {
        Logger3.debug(TAG, "resetProviders");

        synchronized (mLock) {
            for (int i = 0; i < mProviders.size(); i++) {
                Provider old = mProviders.valueAt(i);
                if (old.mBroadcast != null) {
                    mAlarmManager.cancel(old.mBroadcast);
                    old.mBroadcast.cancel();
                    old.mBroadcast = null;
                }
            }
            mProviders.clear();
            mProvidersByComponent.clear();
            mInterceptors.clear();
            loadProviders(getApplicationContext(), mProviders, mProvidersByComponent);
            initStateManager();
            scanUpdateReceivers(getApplicationContext(), mProvidersByComponent, mProviders);
            loadCardData();
            // The size is captured once; the maps do not change inside the loops.
            int size = mProviders.size();
            for (int i = 0; i < size; i++) {
                Provider provider = mProviders.valueAt(i);
                boolean state = mStateManager.getEnable(provider.mId) == 1 ? true : false;
                provider.mEnable = state;
                Logger3.debug(TAG, "provider.mId = " + provider.mId);
                int position = mStateManager.getPosition(provider.mId);
                provider.mPosition = position;
            }

            initInterceptors();
            for (int i = 0; i < size; i++) {
                Provider provider = mProviders.valueAt(i);
                Logger3.debug(TAG, "provider.mEnable = " + provider.mEnable + ", provider.mId = "
                        + provider.mId + ", mIdToProviderMap.keyAt(i) = " + mProviders.keyAt(i));
                if (provider.mEnable) {
                    onCardEnabled(mProviders.keyAt(i), provider);

                } else {
                    onCardDisabled(mProviders.keyAt(i), provider);
                }
            }
        }
        Logger3.debug(TAG, "resetProviders finish");
    }

    /**
     * Sends the command to hosts as Gson JSON using the serialized names. For example, brightness
     * 128 becomes {"type":1,"data":"128"}.
     */
    private void sendWallpaperChangeEvent(int brightness) {
        Logger3.debug(TAG, String.format("sendWallpaperChangeEvent: brightness: %d", brightness));
        waitForInit();
        Command command = new Command(Command.WALLPAPER_CHANGE, Integer.toString(brightness));
        broadcastCommand(mGson.toJson(command));
    }

    /**
     * The interval string is passed through as the payload, giving JSON such as
     * {"type":2,"data":"<interval>"}.
     */
    private void sendRefreshIntervalEvent(String refreshInterval) {
        Logger3.debug(TAG, String.format("sendRefreshIntervalEvent: value: %s",refreshInterval));
        waitForInit();
        Command command = new Command(Command.CONFIG_REFRESH, refreshInterval);
        broadcastCommand(mGson.toJson(command));
    }

    /**
     * Stores the raw data in memory and in the database even when the card is disabled, so
     * getCardDatas can return it later. Only enabled cards are pushed to hosts. The interceptor is
     * applied only when needIntercept is true and one exists for the id; syncHost passes false.
     */
    public void updateCard(int providerId, String rawData, boolean needIntercept) {
        Logger3.debug(TAG, String.format("updateCard: id: %d, data: %s", providerId, rawData));
        waitForInit();
        Provider provider = mProviders.get(providerId);
        if (provider == null) {
            return;
        }
        // The lock is re-entrant, which matters because syncHost already holds it when calling
        // here.
        synchronized (mLock) {
            provider.mData = rawData;
            updateProviderInfoInDb(providerId, rawData);
            if (!provider.mEnable) {
                return;
            }
            broadcastCardData(providerId, needIntercept && mInterceptors.containsKey(providerId) ? mInterceptors.get(providerId).getValue(rawData) : rawData);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger3.debug(TAG, String.format("service onBind"));
        return mBinder;
    }

    /**
     * Methods that return a value run on the calling binder thread after waiting for
     * initialization. The void methods post their work to the handler thread and return at once.
     */
    IBinder mBinder = new ICardManagerService.Stub() {

        @Override
        public int[] getCardIds() throws RemoteException {
            waitForInit();
            synchronized (mLock) {
                List<Integer> temp = new ArrayList<>();
                int size = mProviders.size();
                for (int i = 0; i < size; i ++) {
                    if (mProviders.valueAt(i).mEnable) {
                        temp.add(mProviders.keyAt(i));
                    }
                }
                Collections.sort(temp);
                // The sorted Integer list is unboxed into a plain int array through an Integer
                // array.
                int[] copy = new int[temp.size()];
                Integer[] objValue = new Integer[temp.size()];
                temp.toArray(objValue);
                for (int i = 0; i < objValue.length; i++) {
                    copy[i] = objValue[i];
                }
                Logger3.debug(TAG, "getCardIds: " + Arrays.toString(copy));
                // 获取有效的cardId后发出相应广播通知card启用相对应的provider
                for(int providerId: copy) {
                    sendUpdateIntent(mProviders.get(providerId));
                    registerForBroadcastsLocked(mProviders.get(providerId));
                }
                return copy;
            }
        }

        @Override
        public int[] getEnabledCardIds() throws RemoteException {
            waitForInit();
            synchronized (mLock) {
                List<Integer> temp = new ArrayList<>();
                int size = mProviders.size();
                for (int i = 0; i < size; i ++) {
                    if (mProviders.valueAt(i).mEnable) {
                        temp.add(mProviders.keyAt(i));
                    }
                }
                Collections.sort(temp);
                int[] copy = new int[temp.size()];
                Integer[] objValue = new Integer[temp.size()];
                temp.toArray(objValue);
                for (int i = 0; i < objValue.length; i++) {
                    copy[i] = objValue[i];
                }
                Logger3.debug(TAG, "getEnabledCardIds: " + Arrays.toString(copy));
                return copy;
            }
        }

        @Override
        public int[] getAllCardIds() throws RemoteException {
            waitForInit();
            synchronized (mLock) {
                List<Integer> temp = new ArrayList<>();
                int size = mProviders.size();
                for (int i = 0; i < size; i ++) {
                    temp.add(mProviders.keyAt(i));
                }
                Collections.sort(temp);
                int[] copy = new int[temp.size()];
                Integer[] objValue = new Integer[temp.size()];
                temp.toArray(objValue);
                for (int i = 0; i < objValue.length; i++) {
                    copy[i] = objValue[i];
                }
                Logger3.debug(TAG, "getAllCardIds: " + Arrays.toString(copy));
                return copy;
            }
        }

        @Override
        public Map<Integer, Integer> getCardPosition() throws RemoteException {
            Logger3.debug(TAG, "getCardPosition");
            waitForInit();
            Map<Integer, Integer> map = null;
            synchronized (mLock) {
                map = new HashMap<Integer, Integer>();
                int size = mProviders.size();
                for (int i = 0; i < size; i ++) {
                    if (mProviders.valueAt(i).mEnable) {
                        int cardId = mProviders.keyAt(i);
                        int position = mProviders.valueAt(i).mPosition;
                        map.put(cardId, position);
                    }
                }
            }
            Logger3.debug(TAG, "getCardPosition: ", map);
            return map;
        }

        @Override
        public String[] getCardDatas(int[] ids) throws RemoteException {
            Logger3.debug(TAG, "getCardDatas: " + Arrays.toString(ids));
            waitForInit();
            String[] result = new String[ids.length];
            synchronized (mLock) {
                for(int i=0; i<ids.length; i++) {
                        Provider p = mProviders.get(ids[i]);
                        if (p != null) {
                            if (mInterceptors.containsKey(ids[i])) {
                                StringProvider2 provider = mInterceptors.get(ids[i]);
                                result[i] = provider.getValue(mProviders.get(ids[i]).mData);
                            } else {
                                result[i] = p.mData;
                            }
                        }

                }
                return result;
            }
        }

        @Override
        public void requestUpdate(final int providerId) throws RemoteException {
            Logger3.debug(TAG, "requestUpdate: " + providerId);
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    waitForInit();
                    synchronized (mLock) {
                        if (mProviders.get(providerId) == null) {
                            return;
                        }
                        sendUpdateIntent(mProviders.get(providerId));
                    }
                }
            };
            mHandler.post(task);
        }

        @Override
        public void syncHost(final int providerId, final String rawData) throws RemoteException {
            Logger3.debug(TAG, String.format("syncHost, id: %d, data: %s", providerId, rawData));
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    waitForInit();
                    synchronized (mLock) {
                        updateCard(providerId, rawData, false);
                    }
                }
            };
            mHandler.post(task);
        }

        @Override
        public void notifyProvider(final int providerId, final String extraInfo) throws RemoteException {
            Logger3.debug(TAG, String.format("notifyProvider, id: %d, data: %s", providerId, extraInfo));
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    waitForInit();
                    synchronized (mLock) {
                        if (mProviders.get(providerId) == null || !mProviders.get(providerId).mEnable) {
                            return;
                        }

                        sendNotifyIntent(mProviders.get(providerId), extraInfo);
                    }
                }
            };
            mHandler.post(task);
        }

        @Override
        public void enableProvider(final int providerId) throws RemoteException {
            Logger3.debug(TAG, "enableProvider: " + providerId);
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    waitForInit();
                    synchronized (mLock) {
                        Provider provider = mProviders.get(providerId);
                        if (provider == null) {
                            return;
                        }
                        Map<Integer, Integer> stateMap = new HashMap<>();
                        stateMap.put(providerId, 1);
                        mStateManager.setUserEnable(stateMap);
                        boolean newState = mStateManager.getEnable(providerId) == 1 ? true : false;
                        if (provider.mEnable == newState) {
                            return;
                        }
                        provider.mEnable = newState;
                        if (provider.mEnable) {
                            onCardEnabled(providerId, provider);
                        } else {
                            onCardDisabled(providerId, provider);
                        }
                    }
                }
            };
            mHandler.post(task);
        }

        @Override
        public void disableProvider(final int providerId) throws RemoteException {
            Logger3.debug(TAG, "disableProvider: " + providerId);
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    waitForInit();
                    synchronized (mLock) {
                        Provider provider = mProviders.get(providerId);
                        if (provider == null) {
                            return;
                        }
                        Map<Integer, Integer> stateMap = new HashMap<>();
                        stateMap.put(providerId, 0);
                        mStateManager.setUserEnable(stateMap);
                        boolean newState = mStateManager.getEnable(providerId) == 1 ? true : false;
                        if (provider.mEnable == newState) {
                            return;
                        }
                        provider.mEnable = newState;
                        if (provider.mEnable) {
                            onCardEnabled(providerId, provider);
                        } else {
                            onCardDisabled(providerId, provider);
                        }
                    }
                }
            };
            mHandler.post(task);
        }

        @Override
        public void notifyCardPostionChanged(final Map positions) throws RemoteException {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    waitForInit();
                    Logger3.debug(TAG, "notifyCardPositionChanged: ", positions);
                    synchronized (mLock) {
                        // without a position map the current positions are pushed again
                        boolean positionUpdated = true;
                        Map<Integer, Integer> newPositions = new HashMap<>();
                        if (positions != null) {
                            positionUpdated = false;
                            for (Iterator iterator = positions.entrySet().iterator(); iterator.hasNext();) {
                                // Keys and values are expected to be Integers.
                                Map.Entry<Integer, Integer> entry = (Map.Entry) iterator.next();
                                final Provider provider = mProviders.get(entry.getKey());
                                if (provider != null) {
                                    int oldPos = provider.mPosition;
                                    int newPos = entry.getValue();
                                    if (newPos != oldPos) {
                                        positionUpdated = true;
                                    }

                                    provider.mPosition = newPos;
                                    newPositions.put(provider.mId, newPos);
                                }
                            }
                        }

                        if (positionUpdated) {
                            mStateManager.setUserPosition(newPositions);
                            Map<Integer, Integer> changed = new HashMap<>();
                            for (int index = 0; index < mProviders.size(); index++) {
                                Provider provider = mProviders.valueAt(index);
                                if (provider.mEnable) {
                                    changed.put(provider.mId, provider.mPosition);
                                }
                            }

                            broadcastPositionChanged(changed);
                        }
                    }
                }
            };
            mHandler.post(task);
        }

        @Override
        public void startListening(final ICardManagerCallback callback, final int hostId) {
            Logger3.debug(TAG, "startListening: " + hostId);
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    waitForInit();
                    synchronized (mLock) {
                        if (mHosts.keySet().contains(hostId)) {
                            unregisterCallback(mHosts.get(hostId).callback);
                            mHosts.get(hostId).callback = callback;
                        } else {
                            HostInfo hostInfo = new HostInfo();
                            hostInfo.hostId = hostId;
                            hostInfo.callback = callback;
                            mHosts.put(hostId, hostInfo);
                        }
                        registerCallback(callback);
                        Logger3.debug(TAG, "startListening size: " + mProviders.size());
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // -1 means no brightness has been stored under "wall_paper", and then
                            // nothing is sent.
                            SharedPreferences sp = getSharedPreferences("pa_state", Context.MODE_PRIVATE);
                            int brightness = sp.getInt("wall_paper", -1);
                            if (brightness != -1) {
                                sendWallpaperChangeEvent(brightness);
                            }
                        }
                    });
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendRefreshCommand();
                        }
                    });
                }
            };
            mHandler.post(task);
        }

        @Override
        public void stopListening(final int hostId) throws RemoteException {
            Logger3.debug(TAG, "stopListening: " + hostId);
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    synchronized (mLock) {
                        if (mHosts.keySet().contains(hostId)) {
                            unregisterCallback(mHosts.get(hostId).callback);
                            mHosts.remove(hostId);
                        }
                    }
                }
            };
            mHandler.post(task);
        }

        @Override
        public List<Card> getCardInfos() {
            waitForInit();
            Resources resources = getResources();
            int[] arr = CardType.DISPLAY_ORDER;
            List<Card> cardInfos = new ArrayList<>();
            synchronized (mLock) {
                for(int i : arr) {
                    Provider provider = mProviders.get(i);
                    if (provider != null) {
                        Card card = new Card();
                        card.setCardId(provider.mId);
                        card.setCardStatus(provider.mEnable);
                        card.setCardPosition(provider.mPosition);
                        card.setSwitchType(provider.mJoystick);
                        card.setCardName(resources.getString(CardType.getDefTitleResId(provider.mId)));
                        card.setCardIcon(CardType.getDefIconResId(provider.mId));
                        card.setCardClass(provider.mClass);
                        card.setCardPackage(provider.mPackageName);
                        cardInfos.add(card);
                    }
                }
                return  cardInfos;
            }
        }
    };

    /**
     * Links a host id to the callback it registered through startListening.
     */
    static class HostInfo {
        int hostId;
        ICardManagerCallback callback;

        @Override
        public String toString() {
            return "Host{" +
                    "mHostId=" + hostId +
                    ", mCallback=" + callback +
                    '}';
        }
    }

    /**
     * Data parsed from a provider's card metadata. A non-null instance on a Provider is what keeps
     * that provider after pruning.
     */
    static class ProviderInfo {
        String initialData;
        long updateInterval;
        ComponentName componentName;
        ActivityInfo activityInfo;

        @Override
        public String toString() {
            return "ProviderInfo{" +
                    "mInitialData='" + initialData + '\'' +
                    ", mUpdateInterval=" + updateInterval +
                    ", mProviderComponent=" + componentName +
                    ", mProviderActivityInfo=" + activityInfo +
                    '}';
        }
    }

    /**
     * Entry of providers.json, read by Gson through the serialized names. mComponentName is built
     * after parsing. mData is filled from metadata, the database and updates. The transient fields
     * are never read from or written to JSON.
     */
    @Keep
    static class Provider {
        @SerializedName("id") int mId;
        @SerializedName("package") String mPackageName;
        @SerializedName("class") String mClass;
        ComponentName mComponentName;
        transient ProviderInfo mProviderInfo;
        String mData;
        @SerializedName("enable") boolean mEnable;
        @SerializedName("joystick") int mJoystick = 0;
        @SerializedName("position") int mPosition;
        /**
         * Non-null while a periodic update alarm is scheduled for this provider.
         */
        public transient PendingIntent mBroadcast;

        @Override
        public String toString() {
            return "Provider{" +
                    "mId=" + mId +
                    ", mPackageName='" + mPackageName + '\'' +
                    ", mClass='" + mClass + '\'' +
                    ", mComponentName=" + mComponentName +
                    ", mProviderInfo=" + mProviderInfo +
                    ", mData='" + mData + '\'' +
                    ", mEnable=" + mEnable +
                    ", mJoystick=" + mJoystick +
                    ", mPosition=" + mPosition +
                    '}';
        }
    }

    /**
     * Message sent to hosts through onCommand as JSON with keys "type" and "data".
     */
    @Keep
    public static class Command {
        public static final int WALLPAPER_CHANGE = 1;
        public static final int CONFIG_REFRESH = 2;
        public static final int CONFIG_NEWS_TYPE = 3;

        @SerializedName("type") int mType;
        @SerializedName("data") String mPayload;

        public Command(int type, String command) {
            mType = type;
            mPayload = command;
        }
    }

    @Override
    public void onDestroy() {
        Logger3.debug(TAG, String.format("service onDestroy"));
        waitForInit();
        mLooper.quit();
        if (mDatabase != null) {
            mDatabase.close();
        }
        mDbHelper.close();

        Field mInstance = null;
        try {
            mInstance = ConfigManager2.class.getDeclaredField("instance");
            mInstance.setAccessible(true);
            mInstance.set(null, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onCardStateUpdated() {
        Logger3.debug(TAG, "onStateConfigChanged");
        Runnable task = new Runnable() {
            @Override
            public void run() {
                waitForInit();
                Map<Integer, Boolean> stateChanged = new HashMap<>();
                synchronized (mLock) {
                    boolean positionUpdated = false;
                    for (int index = 0; index < mProviders.size(); index++) {
                        Provider provider = mProviders.valueAt(index);
                        boolean oldState = provider.mEnable;
                        boolean state = mStateManager.getEnable(provider.mId) == 1 ? true : false;
                        Logger3.debug(TAG, String.format("onConfigChanged, id: %d, oldstate: %b, newstate: %b", provider.mId,  oldState, state));
                        if (oldState != state) {
                            stateChanged.put(provider.mId, state);
                        }
                        provider.mEnable = state;
                        int oldPos = provider.mPosition;
                        int newPos = mStateManager.getPosition(provider.mId);
                        Logger3.debug(TAG, String.format("onConfigChanged, id: %d, oldpos: %d, newpos: %d", provider.mId, oldPos, newPos));
                        if (newPos != oldPos) {
                            positionUpdated = true;
                        }
                        provider.mPosition = newPos;
                    }
                    for (Map.Entry<Integer, Boolean> entry : stateChanged.entrySet()) {
                        if (entry.getValue()) {
                            onCardEnabled(entry.getKey(), mProviders.get(entry.getKey()));
                        } else {
                            onCardDisabled(entry.getKey(), mProviders.get(entry.getKey()));
                        }
                    }

                    if (positionUpdated) {
                        Map<Integer, Integer> changed = new HashMap<>();
                        for (int index = 0; index < mProviders.size(); index++) {
                            Provider provider = mProviders.valueAt(index);
                            if (provider.mEnable) {
                                changed.put(provider.mId, provider.mPosition);
                            }
                        }
                        if (changed.size() > 0) {
                            broadcastPositionChanged(changed);
                        }
                    }
                }
            }
        };
        mHandler.post(task);
    }

    @Override
    public void onResourceUpdated() {
        Logger3.debug(TAG, "onResourceConfigChanged");
        Runnable task = new Runnable() {
            @Override
            public void run() {
                waitForInit();
                synchronized (mLock) {
                    for (int index = 0; index < mProviders.size(); index++) {
                        Provider provider = mProviders.valueAt(index);
                        if (!provider.mEnable) {
                            continue;
                        }
                        if (!mInterceptors.containsKey(provider.mId)) {
                            continue;
                        }
                        String data = mInterceptors.get(provider.mId).getValue();
                        Logger3.debug(TAG, String.format("onResourceConfigChanged: %d, data: %s", provider.mId, data));
                        broadcastCardData(provider.mId, data);
                    }
                }
            }
        };
        mHandler.post(task);
    }

    @Override
    public void onConfigValueChanged(final String key, final String value) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                switch (key) {
                    case "refresh_interval":
                        sendRefreshIntervalEvent(value);
                        break;
                    default: return;
                }
            }
        };
        mHandler.post(task);
    }

    /**
     * Resends every enabled card's stored data through its interceptor, so hosts receive freshly
     * transformed text.
     */
    private void onLocaleChange() {
        Logger3.debug(TAG, String.format("onLocaleChange"));
        waitForInit();
        synchronized (mLock) {
            for (int i = 0; i < mProviders.size(); i++) {
                Provider provider = mProviders.valueAt(i);
                int id = mProviders.keyAt(i);
                if (provider.mEnable) {
                    String data = provider.mData;
                    if (mInterceptors.containsKey(id)) {
                        data = mInterceptors.get(id).getValue(data);
                    }
                    broadcastCardData(id, data);
                }
            }
        }
    }

    /**
     * An empty string from the state manager means no interval is set, and nothing is sent.
     */
    private void sendRefreshCommand() {
        waitForInit();
        Logger3.debug(TAG, String.format("sendCommand"));
        String refreshInterval = mStateManager.getRefreshInterval("refresh_interval");
        if(!"".equals(refreshInterval)) {
            sendRefreshIntervalEvent(refreshInterval);
        }
    }

    /**
     * The intent is explicit, aimed at the provider's own component, so only that receiver gets
     * it.
     */
    private void sendUpdateIntent(Provider provider) {
        Logger3.debug(TAG, "sendUpdateIntent: " + provider);
        Intent intent = new Intent("com.dalrira.cardmanager.CARD_UPDATE");
        intent.putExtra("cardid", provider.mId);
        intent.setComponent(provider.mComponentName);
        sendBroadcast(intent);
    }

    private void sendNotifyIntent(Provider provider, String extra) {
        Logger3.debug(TAG, "sendNotifyIntent: " + provider + " data: " + extra);
        Intent intent = new Intent("com.dalrira.cardmanager.CARD_NOTIFY");
        intent.putExtra("cardid", provider.mId);
        intent.putExtra("data", extra);
        intent.setComponent(provider.mComponentName);
        sendBroadcast(intent);
    }

    /**
     * Requires mProviderInfo to be non-null, which pruning ensures for every loaded provider. Each
     * call rebuilds the PendingIntent with FLAG_UPDATE_CURRENT, but only schedules a new alarm
     * when none existed. Request code 1 is shared; the intents differ by component, so each
     * provider gets its own PendingIntent.
     */
    private void registerForBroadcastsLocked(Provider provider) {
        Logger3.debug(TAG, "registerForBroadcastsLocked: " + provider);
        boolean update = provider.mProviderInfo.updateInterval > 0;
        if (update) {
            boolean hasBroadcast = provider.mBroadcast != null;
            Intent intent = new Intent("com.dalrira.cardmanager.CARD_UPDATE");
            intent.putExtra("cardid", provider.mId);
            intent.setComponent(provider.mComponentName);
            provider.mBroadcast = PendingIntent.getBroadcast(this,
                    1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (!hasBroadcast) {
                long interval = provider.mProviderInfo.updateInterval;
                // update at most every 30 minutes
                if (interval < 1800000L) {
                    interval = 1800000L;
                }
                final long period = interval;
                final long firstTime = System.currentTimeMillis() + period;
                mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstTime, period, provider.mBroadcast);
            }
        }
    }

    /**
     * Registration runs on the main thread, like every broadcast helper below. This way no
     * register or unregister overlaps a beginBroadcast, and no two broadcasts nest, which
     * RemoteCallbackList does not allow.
     */
    private void registerCallback(final ICardManagerCallback callback) {
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                mCallbacks.register(callback);
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Runs on the main thread for the same reason as registerCallback.
     */
    private void unregisterCallback(final ICardManagerCallback callback) {
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                mCallbacks.unregister(callback);
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Calls each registered host's updateCardData on the main thread. A RemoteException from one
     * host is logged and the loop continues. finishBroadcast must always follow beginBroadcast, or
     * the next broadcast fails.
     */
    private void broadcastCardData(final int id, final String data) {
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                Logger3.debug(TAG, ">>>" + "updateCardDataCallback" + ">>>");
                int count = mCallbacks.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    try {
                        mCallbacks.getBroadcastItem(i).updateCardData(id, data);
                    } catch (RemoteException ex) {
                        Log.d(TAG, "", ex);
                    }
                }
                mCallbacks.finishBroadcast();
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Same pattern as broadcastCardData, calling disableCard on every host.
     */
    private void broadcastCardDisabled(final int providerId) {
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                Logger3.debug(TAG, ">>>" + "disableCardCallback" + ">>>");
                int count = mCallbacks.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    try {
                        mCallbacks.getBroadcastItem(i).disableCard(providerId);
                    } catch (RemoteException ex) {
                        Log.d(TAG, "", ex);
                    }
                }
                mCallbacks.finishBroadcast();
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Same pattern, calling enableCard on every host.
     */
    private void broadcastCardEnabled(final int providerId) {
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                Logger3.debug(TAG, ">>>" + "enableCardCallback" + ">>>");
                int count = mCallbacks.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    try {
                        mCallbacks.getBroadcastItem(i).enableCard(providerId);
                    } catch (RemoteException ex) {
                        Log.d(TAG, "", ex);
                    }
                }
                mCallbacks.finishBroadcast();
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Same pattern, passing the JSON command string to every host's onCommand.
     */
    private void broadcastCommand(final String command) {
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                Logger3.debug(TAG, ">>>" + "onCommandCallback" + ">>>");
                int count = mCallbacks.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    try {
                        mCallbacks.getBroadcastItem(i).onCommand(command);
                    } catch (RemoteException ex) {
                        Log.d(TAG, "", ex);
                    }
                }
                mCallbacks.finishBroadcast();
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Same pattern. Each host receives the same map instance, built by the caller, of enabled card
     * ids to positions.
     */
    private void broadcastPositionChanged(final Map<Integer, Integer> positions) {
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                Logger3.debug(TAG, ">>>" + "onCardPositionChanged" + ">>>");
                int count = mCallbacks.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    try {
                        mCallbacks.getBroadcastItem(i).onCardPositionChanged(positions);
                    } catch (RemoteException ex) {
                        Log.d(TAG, "", ex);
                    }
                }
                mCallbacks.finishBroadcast();
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

}
