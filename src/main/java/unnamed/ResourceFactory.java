/*
 * Serves feed requests from per-key in-memory queues, refills them through the subclass's
 * loadData, and answers each request once through its callback. submitRequest registers a
 * RequestRecord under the lock and runs performRequest on a background task. Each pass drains the
 * queue into the record's result, decides whether to load more and whether to answer, and may call
 * performLoadResource. Network results go through onLoadResponse into appendFeeds, which converts,
 * filters, queues and caches items before performRequest runs again; failures go through
 * onLoadFailure back to performRequest. The lock guards the request table, and stop and destroy
 * flush the cache strategy.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.dalrira.news.model.FeedData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ResourceFactory<RawType, Model> {

    /**
     * Stores type and config and reads the default key, context and cache flag; unlike init it
     * does not call onInit.
     */
    public void setup(String type, FactoryConfig config) {
        this.type = type;
        this.settings = config;

        defaultKey = settings.getNewsMid();
        context = settings.getContext();
        cacheEnabled = config.isNovice();
    }

    /**
     * Like setup, but leaves defaultKey unset and ends with the onInit hook, so subclasses see the
     * fields already assigned.
     */
    public void init(String type, FactoryConfig config) {
        this.type = type;
        this.settings = config;

        context = settings.getContext();
        cacheEnabled = config.isNovice();

        onInit(type, config);
    }

    public void onStart() {
        Logger3.d(TAG, "onStart in %s", this);
        state.setState(LoadState.LOAD_STATE_START);
    }

    public void onStop() {
        Logger3.d(TAG, "onStop in %s", this);
        // Buffered delayed cache saves are written out when the factory stops.
        cacheStrategy.flush();
        state.setState(LoadState.LOAD_STATE_STOP);
    }

    public void onDestroy() {
        Logger3.d(TAG, "onDestroy in %s", this);

        // Pending records and queues are dropped under the lock. A later network response for a
        // dropped id is still queued and cached by onLoadResponse, while a later failure is
        // ignored.
        synchronized(lock) {
            cacheStrategy.flush();
            state.setState(LoadState.LOAD_STATE_DESTROY);
            requests.clear();
            queues.clear();
        }
    }

    @SuppressWarnings("unchecked")
    protected <T> T getOption(String name, T defVal) {
        T option = defVal;

        try {
            option = (T) settings.getExtra(name, defVal);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return option;
    }

    public int submitRequest(FeedRequest request, ResultCallback3<List<FeedData>> callback) {
        RequestRecord record = RequestRecord.obtain();

        record.listener = callback;
        record.request = request;

        synchronized (lock) {
            requests.put(record.id, record);

            String sourceKey = request.getSourceKey();
            // Requests without a source key share the fallback key's counter, queue and cache.
            if (TextUtils.isEmpty(sourceKey)) {
                sourceKey = getFallbackKey();
            }

            Integer count = requestCounts.get(sourceKey);
            if (count == null) {
                count = 0;
            }

            count++;
            // order numbers submissions per key from 1. Only order 1 may fall back to cached feeds
            // in performCallback, and its fetched feeds are written to file at once instead of
            // being buffered.
            record.order = count;
            requestCounts.put(sourceKey, count);
        }

        Logger3.d(TAG, "request id = " + record.id + ", param = " + request);
        // The id is returned right away; the answer arrives later through the callback.
        performRequest(record.id);

        return record.id;
    }

    /**
     * One pass of the request state machine, run on a background task; record.count numbers the
     * passes from 0.
     */
    private void performRequest(final int id) {
        final RequestRecord record;

        synchronized (lock) {
            record = requests.get(id);
            if (record == null) {
                return;
            }
        }

        Logger3.d(TAG, "performRequest id=%d", id);
        TaskExecutor.execute(new TaskExecutor.Task(false) {

            @Override
            public Void doInBackground() throws Exception {
                final FeedRequest request = record.request;
                final List<FeedData> result = record.result;

                Queue<FeedData> queue = getQueue(request.getSourceKey());

                // Once a record has been answered, it takes nothing more from the queue.
                if (!record.responded) {
                    while (!queue.isEmpty()) {
                        FeedData item = queue.poll();
                        if (acceptFeed(item)) {
                            result.add(item);
                        }

                        // Filling the request from the queue alone counts as a success, so
                        // performCallback reports data.
                        if (result.size() >= request.getRequestCount()) {
                            record.successCount++;
                            break;
                        }
                    }
                }

                // hunger means another load is needed. Example: requestCount 10, prepareCount 5
                // and a queue of 12 give a result of 10 and leave 2 queued; 2 is below 5, so a
                // refill load starts while the answer is sent.
                boolean hunger = false;
                if (result.size() < request.getRequestCount()) {
                    hunger = true;
                }

                if (queue.size() < request.getPrepareCount()) {
                    hunger = true;
                }

                // Items gathered on the first pass came straight from the queue and are flagged as
                // initial.
                if (record.count == 0) {
                    if (CollectionUtils.isNotEmpty(result)) {
                        record.addFeedFrom(FEED_FROM_INITIAL);
                    }
                }

                // A first pass that needs no load still runs the subclass's prepareLoad hook.
                if (!hunger && record.count == 0) {
                    prepareLoad(record);
                }

                boolean responded = false;

                // From the third pass on, the request is answered with whatever it has and no
                // further load starts.
                if (record.count >= 2) {
                    responded = true;
                    hunger = false;
                }

                if (result.size() >= request.getRequestCount()) {
                    responded = true;
                }

                // Any recorded failure stops loading and forces an answer.
                if (record.failCount >= 1) {
                    responded = true;
                    hunger = false;
                }

                // Source "reaper" may load only on its first pass; later passes never ask for
                // more.
                if (request.getSource().equals("reaper") && record.count > 0) {
                    hunger = false;
                }

                Logger3.d(TAG, "performRequest doInBackground id = " + id + ", response = " + responded + ", nextTry = " + hunger);

                if (hunger) {
                    performLoadResource(id);
                }

                if (responded) {
                    // subSource comes from the first result item and stays null when the list is
                    // empty or the item is null.
                    String subSource = null;

                    try {
                        if (CollectionUtils.isNotEmpty(result)) {
                            FeedData feed = result.get(0);
                            if (feed != null) {
                                subSource = feed.getSubSource();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    record.setSubSource(subSource);
                    // The record leaves the table only when no load is pending; otherwise it stays
                    // so the load's response can find it and run another pass.
                    performCallback(record, !hunger);
                }

                // The increment comes after the decisions, so the first pass sees 0.
                record.count++;

                return null;
            }

        });
    }

    /**
     * Lookup is lock-free first; on a miss, putIfAbsent under the lock gives every caller for a
     * key the same queue.
     */
    private Queue<FeedData> getQueue(String key) {
        if (TextUtils.isEmpty(key)) {
            key = getFallbackKey();
        }

        Queue<FeedData> queue = queues.get(key);

        if (queue == null) {
            synchronized (lock) {
                queue = new LinkedBlockingQueue<>();
                Queue<FeedData> exist = queues.putIfAbsent(key, queue);
                if (exist != null) {
                    queue = exist;
                }
            }
        }

        return queue;
    }

    protected void clearQueue(String key) {
        Queue<FeedData> queue = getQueue(key);

        if (queue != null) {
            queue.clear();
        }
    }

    private void performLoadResource(final int id) {
        Logger3.d(TAG, "performLoadResource id=%s", id);

        final RequestRecord record;

        synchronized (lock) {
            record = requests.get(id);
            if (record == null) {
                return;
            }
        }

        final String requestType = record.request.getSourceKey();
        final Queue<FeedData> queue = getQueue(requestType);

        // page stays -1 for result and failure callbacks; page-loaded and network-error callbacks
        // pass their own next page.
        final int page = -1;
        // Asks for enough to fill the request and restore the reserve: prepareCount 5 plus
        // requestCount 10 minus 2 queued asks for 13.
        int size = record.request.getPrepareCount() + record.request.getRequestCount() - queue.size();
        final int operate = record.request.getPageSize();

        record.requestSize = size;

        // Nothing is loaded when the queue already covers both counts.
        if (record.requestSize <= 0) {
            return;
        }

        // A deferred load counts as a failure, so the follow-up pass answers without loading.
        if (shouldDelay(record)) {
            record.failCount++;
            performRequest(id);
            return;
        }

        final RequestParam<RawType, Model> param = new RequestParam<>();
        param.type = requestType;
        param.size = size;
        // A page size of 2 selects refresh; any other page size uses the default operation.
        param.operation = (operate == PAGE_SIZE_2 ? OPERATE_REFRESH : OPERATE_DEFAULT);
        param.reset = record.request.isSilent();
        param.mids = new ArrayList<>();

        if (record.request.getMids() != null) {
            param.mids.addAll(record.request.getMids());
        }

        // The request's weight is passed on as the ad timeout in seconds.
        param.adTimeoutInSecond = record.request.getWeight();

        final String type = param.type;
        param.listener = new NetworkCallback<RawType, Model>() {

            @Override
            public void onResult(int code, boolean multi, RawType raw, List<Model> items) {
                onLoadResponse(id, code, page, multi, raw, items, type);
            }

            @Override
            public void onPageLoaded(int code, int nextPage, boolean multi, RawType raw, List<Model> items) {
                onLoadResponse(id, code, nextPage, multi, raw, items, type);
            }

            @Override
            public void onFailure(int code, Throwable err) {
                onLoadFailure(id, code, page, err);
            }

            @Override
            public void onNetworkError(int code, int nextPage, Throwable err) {
                onLoadFailure(id, code, nextPage, err);
            }

        };

        try {
            // A throw from prepareLoad or loadData is recorded as a failure, and the request ends
            // through another pass.
            prepareLoad(record);

            Logger3.d(TAG, "onLoadResource by:%s param=%s", this, param);

            loadData(param);

            Log.d(TAG, "on loadResource run on ui thread = " + (Looper.myLooper() == Looper.getMainLooper()));
        } catch (Exception e) {
            e.printStackTrace();
            record.failCount++;
            record.err = e;
            record.msg = "Error when perform load resource";
            performRequest(id);
        }
    }

    private boolean shouldDelay(RequestRecord request) {
        return shouldDefer(request);
    }

    /**
     * Converts results to feeds and keeps those that are both valid and pass the filter. It queues
     * them under the key and passes them to the cache strategy; writeCache becomes the strategy's
     * fromCache flag.
     */
    private void appendFeeds(final String requestType, final boolean multi, final RawType raw, final List<Model> items, final boolean writeCache) {
        List<FeedData> datas = null;

        if (multi) {
            if (items != null && !items.isEmpty()) {
                datas = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    FeedData data = convertItem(true, raw, i, items.get(i));
                    if (acceptFeed(data) && isFeedDisplayable(data)) {
                        datas.add(data);
                    }
                }
            }
        } else {
            // A single result is built from the raw value alone, with index 0 and a null model.
            FeedData data = convertItem(false, raw, 0, null);

            if (acceptFeed(data) && isFeedDisplayable(data)) {
                datas = new ArrayList<>();
                datas.add(data);
            }
        }

        if (datas != null && !datas.isEmpty()) {
            Queue<FeedData> queue = getQueue(requestType);

            for (FeedData data : datas) {
                queue.offer(data);
            }

            cacheStrategy.saveCache(TextUtils.isEmpty(requestType) ? getFallbackKey() : requestType, datas, writeCache);
        }
    }

    /**
     * size carries the code from the network callback; it is stored as record.code, and any
     * non-negative value counts as a success.
     */
    private void onLoadResponse(final int id, final int size, final int page, final boolean multi, final RawType raw, final List<Model> items, final String type) {
        final RequestRecord record;

        synchronized (lock) {
            record = requests.get(id);
            // If the request is gone, because it was answered or destroyed, its items are still
            // queued and cached through the buffered path.
            if (record == null) {
                TaskExecutor.execute(new TaskExecutor.Task(false) {

                    @Override
                    public Void doInBackground() throws Exception {
                        appendFeeds(type, multi, raw, items, true);
                        return null;
                    }

                });
                return;
            }
        }

        Logger3.d(TAG, "onLoadResponse by:%s size=%d", this, size);
        if (size >= 0) {
            record.successCount++;
        }

        record.code = size;
        record.page = page;

        TaskExecutor.execute(new TaskExecutor.Task(false) {

            @Override
            public Void doInBackground() throws Exception {
                try {
                    // Only a positive code marks the result as fetched over HTTP.
                    if (size > 0) {
                        record.addFeedFrom(FEED_FROM_HTTP);
                    }
                    // The first request for a key writes its feeds to file at once; later requests
                    // go through the buffered path.
                    appendFeeds(record.request.getSourceKey(), multi, raw, items, record.order == 1 ? false : true);
                } catch (Exception e) {
                    e.printStackTrace();
                    record.failCount++;
                    record.err = e;
                    record.code = CODE_RUNTIME_ERROR;
                    record.msg = "Error when perform on load response";
                } finally {
                    // finally runs the next pass even when conversion throws, so a throw cannot
                    // leave the request without a follow-up pass.
                    performRequest(id);
                }

                return null;
            }

        });
    }

    /**
     * Any exception from the subclass check or builder yields null, which acceptFeed rejects.
     */
    private FeedData convertItem(boolean multi, RawType raw, int index, Model data) {
        try {
            boolean valid = checkItem(multi, raw, data);
            if (!valid) {
                return null;
            }

            return createFeed(multi, raw, index, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Overridable hook; the default ignores index.
     */
    protected FeedData createFeed(boolean multi, RawType raw, int index, Model data) {
        return buildFeed(multi, raw, data);
    }

    /**
     * A null item, or a validity check that throws, rejects the item.
     */
    private boolean acceptFeed(FeedData data) {
        if (null == data) {
            return false;
        }

        try {
            return isFeedValid(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A filter that throws hides the item.
     */
    private boolean isFeedDisplayable(FeedData data) {
        try {
            return checkFeedFilter(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void onLoadFailure(int id, int code, int page, Throwable err) {
        final RequestRecord record;

        synchronized (lock) {
            record = requests.get(id);
            if (record == null) {
                return;
            }
        }

        Logger3.d(TAG, "onLoadFailure by:%s code=%d err=%s", this, code, err == null ? "null" : err.getMessage());
        record.failCount++;
        record.page = page;

        int nwCode = code;
        String nwMsg = null;

        // If the stored code is 1 to 99, the failure code is kept with a null message. Otherwise a
        // stored code of 100 or more becomes CODE_INVALID_RESP, and an IOException becomes
        // CODE_IO_ERROR. A failure code of 60 or more is kept with the error's message, and
        // anything else becomes CODE_RUNTIME_ERROR.
        if (record.code <= 0 || record.code >= 100) {
            if (record.code >= 100) {
                nwMsg = err == null ? "Invalid response" : err.getMessage();
                nwCode = CODE_INVALID_RESP;
            } else if (err instanceof IOException) {
                nwMsg = err.getMessage();
                nwCode = CODE_IO_ERROR;
            } else if (code >= 60) {
                nwMsg = err == null ? "" : err.getMessage();
            } else {
                nwCode = CODE_RUNTIME_ERROR;
                nwMsg = err == null ? "Runtime error" : err.getMessage();
            }

        }

        record.err = err;
        record.code = nwCode;
        record.msg = nwMsg;

        // The next pass sees a failCount of at least 1 and answers.
        TaskExecutor.execute(new TaskExecutor.Task(false) {

            @Override
            public Void doInBackground() throws Exception {
                performRequest(record.id);

                return null;
            }

        });
    }

    private void performCallback(RequestRecord request, boolean doRemove) {
        Logger3.d(TAG, "performCallback request=%s", request);

        if (request == null) {
            return;
        }

        if (doRemove) {
            synchronized (lock) {
                requests.remove(request.id);
            }
        }

        // responded makes the listener fire at most once per record, even when several passes
        // reach here.
        if (request.responded) {
            return;
        }

        request.responded = true;

        // Any recorded success reports the result, which may be empty when a response carried no
        // usable items.
        if (request.successCount > 0) {
            final int count = request.result == null ? 0 : request.result.size();
            request.listener.onData(count, request.result);
            onResult(request, true, count);
            return;
        }

        // Only the first request for a key falls back to cached feeds. They are loaded up to
        // requestCount, filtered like fresh ones and flagged as from cache.
        if (request.order == 1) {
            String requestType = request.request.getSourceKey();
            if (TextUtils.isEmpty(requestType)) {
                requestType = getFallbackKey();
            }

            List<FeedData> datas = cacheStrategy.loadCache(requestType, request.request.getRequestCount());

            if (datas != null && !datas.isEmpty()) {
                for (FeedData data : datas) {
                    if (acceptFeed(data) && isFeedDisplayable(data)) {
                        data.setFromCache(true);
                        request.result.add(data);
                    }
                }

                if (!request.result.isEmpty()) {
                    request.addFeedFrom(FEED_FROM_CACHE);
                    request.listener.onData(request.result.size(), request.result);
                    onResult(request, true, request.result.size());
                    return;
                }
            }
        }

        // Otherwise the last failure's code, message and error are reported; with no failure
        // recorded these are 0, null and null.
        request.listener.onError(request.code, request.msg, request.err);
        onResult(request, false, request.code);
    }

    /**
     * Pushes feeds back onto a key's queue and stops as soon as the factory is destroyed, even
     * midway through the list.
     */
    void returnFeeds(String requestType, List<FeedData> datas) {
        Logger3.d(TAG, "Return feeds begin: type=%s size=%d", true, CollectionUtils.sizeOf(datas));

        if (datas == null) {
            return;
        }

        if (state.getState() == LoadState.LOAD_STATE_DESTROY) {
            return;
        }

        Queue<FeedData> queue = getQueue(requestType);

        for (FeedData data : datas) {
            if (state.getState() == LoadState.LOAD_STATE_DESTROY) {
                return;
            }

            queue.offer(data);
        }

        Logger3.d(TAG, "Return feeds over: type=%s queue size=%d", true, CollectionUtils.sizeOf(queue));
    }

    void setProvider(ValueProvider<HttpClient> provider) {
        this.provider = provider;
    }

    public void setCacheStrategy(CacheStrategy cacheStrategy) {
        this.cacheStrategy = cacheStrategy;
    }

    public void setOpenStrategy(OpenStrategy openStrategy) {
        this.openStrategy = openStrategy;
    }

    /**
     * Starts the fetch; the subclass reports through param.listener, which routes back to
     * onLoadResponse or onLoadFailure.
     */
    protected abstract void loadData(RequestParam<RawType, Model> param);

    /**
     * Called once per answered request after the listener, with the item count on success or the
     * error code on failure.
     */
    protected abstract void onResult(RequestRecord record, boolean success, int code);

    /**
     * Returning true skips the load, and the skip counts as a failure.
     */
    protected abstract boolean shouldDefer(RequestRecord record);

    protected abstract boolean checkFeedFilter(FeedData data);

    protected abstract boolean checkItem(boolean multi, RawType raw, Model model);

    protected abstract FeedData buildFeed(boolean multi, RawType raw, Model model);

    /**
     * Called before each load, and on a first pass that needs no load.
     */
    protected abstract void prepareLoad(RequestRecord record);

    protected void onInit(String type, FactoryConfig settings) {
    }

    protected abstract boolean isFeedValid(FeedData data);

    /**
     * Key used for queues, counters and cache when a request has no source key.
     */
    protected String getFallbackKey() {
        return "default";
    }

    /**
     * setProvider must have been called first.
     */
    public HttpClient getProviderData() {
        return provider.get();
    }

    public String getType() {
        return type;
    }

    public String getDefaultKey() {
        return defaultKey;
    }

    protected static boolean isEnabled() {
        return true;
    }

    protected String type;
    protected Context context;
    protected FactoryConfig settings;
    private ValueProvider<HttpClient> provider;
    /**
     * No-op defaults let lifecycle and save calls run before the setters are used.
     */
    protected CacheStrategy cacheStrategy = new NoOpCacheStrategy();
    protected OpenStrategy openStrategy = new NoOpOpenStrategy();
    protected boolean cacheEnabled = false;

    /**
     * Per-key reserves of ready feeds, shared by all requests for that key.
     */
    private final ConcurrentHashMap<String, Queue<FeedData>> queues = new ConcurrentHashMap<>();
    /**
     * Requests submitted per key, giving RequestRecord.order.
     */
    private final ConcurrentHashMap<String, Integer> requestCounts = new ConcurrentHashMap<>();
    /**
     * Pending records by id; every read and write here happens under lock.
     */
    private SparseArray<RequestRecord> requests = new SparseArray<>();

    protected String defaultKey;

    protected final LoadState state = new LoadState();
    private final Object lock = new Object();

    public static final int OPERATE_REFRESH = 2;
    public static final int OPERATE_DEFAULT = 1;
    public static final int PAGE_SIZE_2 = 2;

    /**
     * Error codes assigned in onLoadResponse and onLoadFailure.
     */
    public static final int CODE_INVALID_RESP = 10;
    public static final int CODE_RUNTIME_ERROR = 20;
    public static final int CODE_IO_ERROR = 31;

    public static final String TAG = "ResourceFactory";
    /**
     * Bit flags OR-ed into RequestRecord.feedFrom to record where results came from.
     */
    public static final int FEED_FROM_CACHE = 0x0004;
    public static final int FEED_FROM_HTTP = 0x0002;
    public static final int FEED_FROM_INITIAL = 0x0001;

    /**
     * Lifecycle stage; returnFeeds checks it to stop queueing after destroy.
     */
    public static class LoadState {
        private int state;

        public static final int LOAD_STATE_INITIAL = 0;
        public static final int LOAD_STATE_START = 1;
        public static final int LOAD_STATE_STOP = 2;
        public static final int LOAD_STATE_DESTROY = 3;

        protected LoadState() {
            state = LOAD_STATE_INITIAL;
        }

        protected synchronized void setState(int stat) {
            state = stat;
        }

        protected int getState() {
            return state;
        }

    }

    public static class RequestParam<RawType, Model> {
        public String type;
        public int size;                // 请求的条数
        public int operation;           // 请求的类别：1 或 2
        public int tryCount;            // 请求次数
        public int page;                // 当前的页码
        /**
         * Set from the request's silent flag.
         */
        public boolean reset;
        public List<String> mids;
        public float adTimeoutInSecond;
        public NetworkCallback<RawType, Model> listener;

        protected RequestParam() {
        }

        @Override
        public String toString() {
            return "RequestParam{" +
                    "size=" + size +
                    ", operation=" + operation +
                    ", page=" + page +
                    ", type='" + type + '\'' +
                    ", reset=" + reset +
                    ", mids=" + mids +
                    ", adTimeoutInSecond=" + adTimeoutInSecond +
                    ", listener=" + listener +
                    ", tryCount=" + tryCount +
                    '}';
        }
    }

    /**
     * Per-request state carried across performRequest passes: count numbers the passes, order is
     * the per-key submission number, and failCount and successCount decide how it is answered.
     */
    public static class RequestRecord {

        public int id;
        public int order;
        public int count;
        public int page;
        public int failCount;
        public int successCount;
        public int code;
        public String msg;
        public Throwable err;
        public List<FeedData> result;
        public ResultCallback3<List<FeedData>> listener;
        public FeedRequest request;
        public int requestSize;
        public boolean responded;
        private int feedFrom = 0;
        private String subSource = null;

        static AtomicInteger idGenerator = new AtomicInteger(0);

        RequestRecord(int id) {
            this.id = id;
            result = new ArrayList<>();
        }

        /**
         * Each record gets the next id from a process-wide counter starting at 0.
         */
        public static RequestRecord obtain() {
            return new RequestRecord(idGenerator.getAndIncrement());
        }

        int getFeedFrom() {
            return feedFrom;
        }

        /**
         * OR-ing keeps every source seen: initial then HTTP gives 0x0003.
         */
        private void addFeedFrom(int feedFrom) {
            this.feedFrom = feedFrom | this.feedFrom;
        }

        String getSubSource() {
            return subSource;
        }

        private void setSubSource(String subSource) {
            this.subSource = subSource;
        }

        @Override
        public String toString() {
            return "RequestRecord{" +
                    "id=" + id +
                    ", order=" + order +
                    ", count=" + count +
                    ", page=" + page +
                    ", failCount=" + failCount +
                    ", successCount=" + successCount +
                    ", code=" + code +
                    ", msg='" + msg + '\'' +
                    ", err=" + err +
                    ", result=" + result +
                    ", listener=" + listener +
                    ", request=" + request +
                    ", requestSize=" + requestSize +
                    ", responded=" + responded +
                    ", mFeedFrom=" + feedFrom +
                    ", mSubSource='" + subSource + '\'' +
                    '}';
        }
    }
}
