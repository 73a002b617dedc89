/*
 * Routes feed requests to per-source factory objects and manages their lifecycle. A static table
 * maps source names to factory classes. initialize creates one instance per configured source by
 * reflection and gives each the shared, lazily built HttpClient provider; a later init reloads the
 * set in place, stopping removed sources, re-initializing kept ones and creating new ones.
 * requestFeeds looks up the factory for the request's source and forwards the request with a
 * callback that hands feeds or an error to the caller's listener. The flags and the factories map
 * are read and swapped under this object's lock, lifecycle calls run on a copy taken under that
 * lock, and results arriving after onDestroy are dropped.
 */
package unnamed;

import android.text.TextUtils;

import com.dalrira.news.model.FeedData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeedFactory {
    private boolean initialized = false;
    private boolean destroyed = false;
    /**
     * Filled by the static block. Keys are the source names used in configs and requests, and
     * registering a name again replaces its class.
     */
    private static Map<String, Class<? extends ResourceFactory>> SOURCE_CLASSES = new HashMap<>();

    /**
     * initialize replaces this map as a whole and reload edits it in place; it is null until the
     * first initialize.
     */
    private ConcurrentHashMap<String, ResourceFactory> factories;
    /**
     * Created on first use by managerProvider and then reused by every factory that was given the
     * provider.
     */
    private HttpClient manager;

    /**
     * All factories share one lazily created HttpClient; the lock is on this provider object, not
     * on FeedFactory.
     */
    private ValueProvider<HttpClient> managerProvider = new ValueProvider<HttpClient>() {
        @Override
        public HttpClient get() {
            return getOrCreateManager();
        }

        public synchronized HttpClient getOrCreateManager() {
            if (manager == null) {
                manager = new HttpClient();
            }
            return manager;
        }
    };

   static {
        // 注册支持的所有的SDK:内容侧
        registerSource("360", QihooNewsFactory.class);
        registerSource("msn", MSNFeedFactory.class);
        registerSource("os", AllInOneNewsFactory.class);
        // registerSource("Qihoo2", QihooNewsFactory2.class);
        registerSource("pangolin", PangolinNewsFactory.class);
        registerSource("mobitech", MobitechNewsFactory.class);
        registerSource("dftoutiao2", ToutiaoNewsFactory.class);
        registerSource("haokan", HaoKanNewsFactory.class);
        registerSource("wuli", WuLiNewsFactory.class);
        registerSource("celltick", CelltickNewsFactory.class);

        // 注册支持的所有的SDK:广告侧
        registerSource("reaper", ReaperAdFactory.class);
        registerSource("dftoutiao_ad", ToutiaoAdFactory.class);

        // QIKU运营内容
        registerSource("qiku_op", QikuOpContentFactory.class);
        // QiKu广告组件
        registerSource("qiku_op_ads", QikuOpAdsFactory.class);

        // registerSource("hola", HolaAdFactory.class);
    }

    /**
     * Maps a source name to a category number: 4 for the registered content sources, 7 for the
     * registered ad sources, 5 and 8 for the two op sources, 2, 3 and 6 for the generic names, and
     * 1 for anything else, such as "abc". Some cases are names with no registered class, so a
     * category does not mean a factory exists. source must not be null, because a switch on a null
     * String throws NullPointerException.
     */
    public static int sourceType(String source) {

        switch (source) {
            case "common":
                return 2;
            case "content":
                return 3;
            case "mobitech":
            case "celltick":
            case "dftoutiao2":
            case "360":
            case "Qihoo2":
            case "pangolin":
            case "haokan":
            case "wuli":
            case "msn":
            case "os":
                return 4;
            case "ad":
                return 6;
            // QiKu运营内容
            case "qiku_op":
                return 5;
            case "hola":
            case "reaper":
            case "dftoutiao_ad":
                return 7;
            // QiKu运营广告内容
            case "qiku_op_ads":
                return 8;

            default:
                return 1;
        }
    }

    public static void registerSource(String source, Class<? extends ResourceFactory> cls) {
        SOURCE_CLASSES.put(source, cls);
    }

    /**
     * Null, empty or unregistered names give false. Each of the thirteen registered names has a
     * case that asks its class's static isEnabled, so the default of true only applies to names
     * added later through registerSource.
     */
    public static boolean isSourceEnabled(String source) {
        if (TextUtils.isEmpty(source)) return false;

        Class clazz = SOURCE_CLASSES.get(source);
        if (clazz == null) {
            return false;
        }
        boolean enabled = true;
        // check enabled.
        switch (source) {
            case "os":
                enabled = AllInOneNewsFactory.isEnabled();
                break;

            case "360":
                enabled = QihooNewsFactory.isEnabled();
                break;

            // case "Qihoo2":
                // enabled = QihooNewsFactory2.isEnabled();
                // break;

            case "mobitech":
                enabled = MobitechNewsFactory.isEnabled();
                break;

            case "dftoutiao2":
                enabled = ToutiaoNewsFactory.isEnabled();
                break;

            case "msn":
                enabled = MSNFeedFactory.isEnabled();
                break;

            case "reaper":
                enabled = ReaperAdFactory.isEnabled();
                break;
            case "pangolin":
                enabled = PangolinNewsFactory.isEnabled();
                break;

            case "dftoutiao_ad":
                enabled = ToutiaoAdFactory.isEnabled();
                break;

            case "haokan":
                enabled = HaoKanNewsFactory.isEnabled();
                break;

            case "wuli":
                enabled = WuLiNewsFactory.isEnabled();
                break;

            case "celltick":
                enabled = CelltickNewsFactory.isEnabled();
                break;

            // case "hola":
                // enabled = HolaAdFactory.isEnabled();
                // break;

            case "qiku_op":
                enabled = QikuOpContentFactory.isEnabled();
                break;

            case "qiku_op_ads":
                enabled = QikuOpAdsFactory.isEnabled();
                break;

            default:
                // default return true.
                break;
        }

        return enabled;
    }

    public boolean hasFactory(String source) {
        // Reads the field once so the null check and the lookup use the same map, even if
        // initialize swaps it in between.
        ConcurrentHashMap<String, ResourceFactory> currentMap = factories;
        return currentMap != null && currentMap.get(source) != null;
    }

    public void init(FactoryConfigList configs) {
        // The first call, or any call after onDestroy, builds a fresh set of factories; otherwise
        // the current set is reconciled with the new configs.
        if (initialized && !destroyed) {
            reload(configs);
        } else {
            initialize(configs);
        }
    }

    public void initialize(FactoryConfigList configs) {
        Logger3.debug("FeedFactory", "Init with config :%s", configs);
        ObjectUtils.requireNonNull(configs);
        Map<String, FactoryConfig> factoryConfigs = configs.getConfigs();
        ObjectUtils.requireNonNull(factoryConfigs);


        // Factories are built into a new map outside the lock and published in one assignment, so
        // readers see either the old map or the complete new one. A source whose creation returns
        // null or throws is logged or skipped, and the rest still load.
        ConcurrentHashMap<String, ResourceFactory> map = new ConcurrentHashMap<>();
        for (Map.Entry<String, FactoryConfig> entry: factoryConfigs.entrySet()) {
            String source = entry.getKey();
            FactoryConfig c = entry.getValue();

            ResourceFactory factory = null;
            try {
                factory = createFactory(source, c);
            } catch (Exception exp) {
                Logger3.warn("FeedFactory", "Create factory with source:%s failed:%s", source, exp);
            }

            if (factory != null) {
                // Keys come from a map's entry set and are unique, so putIfAbsent never finds an
                // existing entry here.
                map.putIfAbsent(source, factory);
            }
        }

        synchronized (this) {
            factories = map;
            initialized = true;
            destroyed = false;
        }
    }

    /**
     * Example: with sources a and b running and new configs for b and c, a is removed, stopped and
     * destroyed, b is re-initialized with its new config, and c is created in the second loop.
     * factories is never null here, because init only calls this after initialize has run.
     */
    private void reload(FactoryConfigList configs) {
        ObjectUtils.requireNonNull(configs);
        Map<String, FactoryConfig> newConfigs = configs.getConfigs();
        ObjectUtils.requireNonNull(newConfigs);
        HashMap<String, FactoryConfig> cache = new HashMap<>(newConfigs);

        // A ConcurrentHashMap iterator supports remove and does not throw on concurrent changes,
        // so entries can be dropped during the loop.
        Iterator<Map.Entry<String, ResourceFactory>> iter = factories.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ResourceFactory> origin = iter.next();
            String source = origin.getKey();
            ResourceFactory factory = origin.getValue();
            if (!cache.containsKey(source)) {
                try {
                    // The entry is removed before onStop and onDestroy run, so the source is gone
                    // from the map even if either of them throws.
                    iter.remove();
                    factory.onStop();
                    factory.onDestroy();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            } else {
                FactoryConfig c = cache.get(source);
                try {
                    // Removed from cache first, so if init throws the existing factory is kept and
                    // no second one is created.
                    cache.remove(source);
                    factory.init(source, c);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }

        // 剩余的就是新增的
        for (Map.Entry<String, FactoryConfig> update: cache.entrySet()) {
            String source = update.getKey();
            FactoryConfig c = update.getValue();
            ResourceFactory factory = null;
            try {
                factory = createFactory(source, c);
            } catch (Exception exp) {
                Logger3.warn("FeedFactory", "Create factory with source:%s failed:%s", source, exp);
            }

            // putIfAbsent keeps any factory already registered for the source, so creating one
            // here never replaces a running instance.
            if (factory != null) {
                synchronized (this) {
                    factories.putIfAbsent(source, factory);
                }
            }
        }
    }


    /**
     * Returns null for an empty source, a null config, a config without a context, a name with no
     * registered class, or a class that newInstance cannot build, which needs an accessible
     * no-argument constructor. Other exceptions, such as those from setup, reach the callers,
     * which log them.
     */
    private ResourceFactory createFactory(String source, FactoryConfig config) {
        if (TextUtils.isEmpty(source)) {
            Logger3.info("FeedFactory", "Try create factory failed with empty source");
            return null;
        }
        if (config == null) {
            Logger3.info("FeedFactory", "Try create factory failed with null config");
            return null;
        }

        if (config.getContext() == null) {
            Logger3.info("FeedFactory", "Try create factory failed with null context in config");
            return null;
        }

        Class clazz = SOURCE_CLASSES.get(source);
        ResourceFactory factory = null;
        if (clazz != null) {
            try {
                factory = (ResourceFactory) clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        if (factory != null) {
            // The provider is set before setup, so it is already in place while setup runs.
            factory.setProvider(managerProvider);
            factory.setup(source, config);
        }

        return factory;
    }

    public void requestFeeds(FeedRequest request, ResponseCallback<FeedRequest> listener) {
        Logger3.debug("FeedFactory", "requestFeeds request=%s", request);

        ObjectUtils.requireNonNull(request, "Invalid request: Null request event");
        ObjectUtils.requireNonNull(listener, "Invalid request: Null request listener");

        // Pairs the request with its listener so the asynchronous callback in dispatchRequest
        // delivers to the right caller.
        final PendingRequest pending = new PendingRequest();
        pending.listener = listener;
        pending.request = request;

        // The map is captured under the lock only when the factory is usable, so a null value
        // afterwards means it is not initialized or already destroyed.
        ConcurrentHashMap<String, ResourceFactory> currentMap = null;
        synchronized (this) {
            if (initialized && !destroyed) {
                currentMap = factories;
            }
        }
        // Reported outside the lock, as deliverFailure does, because deliverFailure itself would
        // drop it in this state.
        if (currentMap == null) {
            try {
                pending.listener.onFailure(1, "Invalid request: Not initial or destroyed");
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            return;
        }

        String source = request.getSource();
        if (TextUtils.isEmpty(source)) {
            // Failures found here use code 1, the same code as the not-initialized case.
            deliverFailure(pending, 1, "Invalid request:Empty source");
            return;
        }
        ResourceFactory factory = currentMap.get(source);
        if (factory == null) {
            deliverFailure(pending, 1, "Invalid request: No ResourceFactory found with source " + source);
            return;
        }

        dispatchRequest(factory, pending);
    }

    private void dispatchRequest(ResourceFactory factory, final PendingRequest pending) {
        // Both callback paths go through deliverFeeds or deliverFailure, which drop the result if
        // this object was destroyed while the request was running.
        ResultCallback3<List<FeedData>> callback = new ResultCallback3<List<FeedData>>() {
            @Override
            public void onData(int code, List<FeedData> response) {
                Logger3.debug("FeedFactory", "onResponse code=%d,response size=%d", code, response == null ? null : response.size());
                deliverFeeds(pending, response);
            }

            @Override
            public void onError(int code, String message, Throwable e) {
                Logger3.debug("FeedFactory", "onFailure code=%d, msg=%s", code, message);
                deliverFailure(pending, code, message);
            }

        };

        factory.submitRequest(pending.request, callback);
    }

    /**
     * The state is checked under the lock, but the listener is called after the lock is released.
     * The feeds are attached to the request itself, which is then returned as the response, and
     * any exception from the listener is only printed.
     */
    private void deliverFeeds(PendingRequest pending, List<FeedData> feeds) {
        synchronized (this) {
            if (!initialized || destroyed) {
                return;
            }
        }
        try {
            pending.request.setFeeds(feeds);
            pending.listener.onResponse(pending.request);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private void deliverFailure(PendingRequest pending, int code, String msg) {
        synchronized (this) {
            if (!initialized || destroyed) {
                return;
            }
        }
        try {
            pending.listener.onFailure(code, msg);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Does nothing when not initialized or already destroyed, and that check comes before the null
     * check on request. A source with no factory is ignored; otherwise the request's feeds go back
     * to that factory under its source key.
     */
    public void returnFeeds(FeedRequest request) {
        Logger3.debug("FeedFactory", "returnFeeds request=%s", request);
        ConcurrentHashMap<String, ResourceFactory> currentMap;
        synchronized (this) {
            if (!initialized || destroyed) {
                return;
            }

            // Copied under the lock so the lookup works on a fixed snapshot while reload or
            // onDestroy may change the live map.
            currentMap = new ConcurrentHashMap<>(factories);
        }

        ObjectUtils.requireNonNull(request, "Invalid args: Null request event");
        ResourceFactory factory = currentMap.get(request.getSource());
        if (factory != null) {
            factory.returnFeeds(request.getSourceKey(), request.getFeeds());
        }
    }

    public void onStart() {
        Logger3.debug("FeedFactory", "onStart");
        ConcurrentHashMap<String, ResourceFactory> currentMap;
        synchronized (this) {
            if (!initialized || destroyed) {
                return;
            }

            currentMap = new ConcurrentHashMap<>(factories);
        }

        // A factory that throws is logged and the loop continues, so one failing source does not
        // stop the others from starting.
        for (Map.Entry<String, ResourceFactory> origin: currentMap.entrySet()) {
            ResourceFactory factory = origin.getValue();
            try {
                factory.onStart();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    public void onStop() {
        Logger3.debug("FeedFactory", "onStop");
        ConcurrentHashMap<String, ResourceFactory> currentMap;
        synchronized (this) {
            if (!initialized || destroyed) {
                return;
            }
            currentMap = new ConcurrentHashMap<>(factories);
        }
        // Uses the same per-factory isolation as onStart, so one failing onStop does not skip the
        // rest.
        for (Map.Entry<String, ResourceFactory> origin: currentMap.entrySet()) {
            ResourceFactory factory = origin.getValue();
            try {
                factory.onStop();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    public void onDestroyed() {
        onDestroy();
    }

    public void onDestroy() {
        Logger3.debug("FeedFactory", "onDestroy");
        ConcurrentHashMap<String, ResourceFactory> currentMap;
        synchronized (this) {
            // Only the initialized flag is checked, so a second call after destruction runs each
            // factory's onDestroy again.
            if (!initialized) {
                return;
            }

            // Setting destroyed first makes deliverFeeds, deliverFailure and the other entry
            // points ignore this object from here on, even while factories are still being torn
            // down.
            destroyed = true;
            currentMap = new ConcurrentHashMap<>(factories);
        }
        Iterator<Map.Entry<String, ResourceFactory>> iter = currentMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ResourceFactory> origin = iter.next();
            ResourceFactory factory = origin.getValue();
            try {
                factory.onDestroy();
                // Entries are removed only from the local copy; the factories field keeps its map
                // until a later init calls initialize and replaces it.
                iter.remove();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    /**
     * Holds the request and its listener for one call; FeedFactory, as the enclosing class, can
     * still use the private constructor.
     */
    static class PendingRequest {
        private FeedRequest request;
        private ResponseCallback<FeedRequest> listener;

        private PendingRequest() {}
    }
}
