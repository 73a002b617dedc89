/*
 * Builds one feed page per ActionEvent by sending a request to every source a channel configures
 * (news, ad and operation) and merging the answers. requestFeeds registers a RequestTask in the
 * shared pendingTasks list and starts it on a background task. Each source answer, and the channel
 * timeout, goes through tryCombine, which stores the items and posts one combine step once all
 * sources have answered or the timeout fires. The combine concatenates the news items, inserts ad
 * items at their configured positions, reports ad fill and calls the callback; finish then hands
 * unused items back to the factory.
 */
package unnamed;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.dalrira.news.model.ActionEvent;
import com.dalrira.news.model.FeedData;
import com.dalrira.news.utils.EventReporter;
import com.dalrira.news.view.NewsPageView;

import java.util.ArrayList;
import java.util.List;

public class FeedDataLoader implements LoadStateListener {

    private NewsConfig provider;
    /**
     * Creates the per-source requests, and takes back items a task did not use through
     * returnFeeds.
     */
    private FeedFactory requester;
    /**
     * Holds each started task until finish removes it, guarded by the list's own monitor; finish
     * takes the task lock first and the list lock inside it.
     */
    private final List<RequestTask> pendingTasks = new ArrayList<RequestTask>();

    private NewsLogger logger = NewsLogger.create("FeedDataLoader", false);

    public FeedDataLoader(NewsConfig provider) {
        this.provider = provider;
        requester = new FeedFactory();

    }

    /**
     * Called after the factories change: a task is aborted as soon as one of its news, ad or
     * operation sources has no factory, so it fails with code 3 instead of waiting for the rest.
     */
    private void cleanOverdue() {
        // Iterates a copy taken under the list lock and aborts outside it, because abort() takes
        // the task lock and then removes the task from pendingTasks.
        List<RequestTask> taskList = new ArrayList<RequestTask>();
        synchronized (pendingTasks) {
            taskList.addAll(pendingTasks);
        }
            for (RequestTask task : taskList) {

                List<String> sources = new ArrayList<String>();
                for (ChannelConfig.NewsConfig cfg : task.channel.getNewsConfigs()) {
                    sources.add(cfg.getSource());
                }
                ChannelConfig.AdConfig adConfig = task.channel.getAdConfig();
                if (adConfig != null) {
                    sources.add(adConfig.getSource());
                }
                ChannelConfig.OpConfig op = task.channel.getOpConfig();
                if (op != null) {
                    sources.add(op.getSource());
                }
                // a task whose sources are no longer backed by a factory is dropped
                for (String source : sources) {
                    if (!requester.hasFactory(source)) {
                        task.abort();
                        break;
                    }
                }

            }
    }

    /**
     * The factories must be re-initialised first, because cleanOverdue checks each source against
     * the new set.
     */
    public void onDataChanged(FactoryConfigList cfgList) {
        requester.init(cfgList);
        cleanOverdue();
    }

    /**
     * State of one ActionEvent's load. requestIds equal positions in requests, so they key both
     * sparse arrays; finished and feedsByRequest are changed under the task's monitor.
     */
    class RequestTask {
        /**
         * Once true, new results are handed back to the factory instead of being merged, and
         * tryCombine returns false.
         */
        private boolean finished = false;
        private ActionEvent event;
        private ChannelConfig channel;
        private ResponseCallback<ActionEvent> callback;
        private List<FeedRequest> requests;
        private TaskExecutor.Task timeoutTask;
        private TaskExecutor.Task combineTask;
        /**
         * Items received so far, keyed by requestId; whatever is still here when finish runs goes
         * back to the factory.
         */
        private SparseArray<List<FeedData>> feedsByRequest;
        /**
         * Marks which requests have answered, whether they succeeded or failed; a missing key
         * reads as false.
         */
        private SparseBooleanArray responded;

        private RequestTask(ActionEvent event, ChannelConfig channel, ResponseCallback<ActionEvent> callback) {
            this.event = event;
            this.channel = channel;
            this.callback = callback;

        }

        private void cancelTimeout() {
            if (timeoutTask != null) {
                TaskExecutor.cancel(timeoutTask);
                timeoutTask = null;
            }
        }

        /**
         * finish runs first, so leftover items go back and the task leaves pendingTasks before the
         * caller sees failure code 3.
         */
        private synchronized void abort() {
            finish();
            callback.onFailure(3, "clear overdue request.");
        }

        /**
         * Called from abort and after the combine task's result. Only lists still in
         * feedsByRequest are returned: the combine removes news lists it used and ad lists it
         * emptied, so what goes back is unused ad items, or everything when the task is aborted
         * before combining.
         */
        private void finish() {
            synchronized (this) {
                finished = true;

                synchronized (pendingTasks) {
                    pendingTasks.remove(this);
                }

                cancelTimeout();

                if (requests != null && feedsByRequest != null) {
                    for (FeedRequest request : requests) {
                        int requestId = request.getRequestId();
                        List<FeedData> list = feedsByRequest.get(requestId);
                        if (list != null) {
                            request.setFeeds(list);
                            requester.returnFeeds(request);
                            logger.verbose("dead. return feeds. source: %s, count: %d", request.getSource(), list.size());
                        }
                    }
                }

                logger.verbose("dead finish");
            }
        }

        /**
         * ready is true for a source answer and false for the timeout, and request is null when a
         * source failed. It returns false only when the task has already finished; requestAd uses
         * that to report a late ad.
         */
        private boolean tryCombine(boolean ready, FeedRequest request) {
            synchronized (this) {
                logger.verbose("requestCombine dead: %b, notOvertime: %b, channel: %s, event: %s", finished, ready, channel.getChannelName(), request);
                if (finished) {
                    // A late answer's items go straight back to the factory.
                    if (request != null) {
                        requester.returnFeeds(request);
                    }
                    return false;
                } else {
                    if (ready) {
                        if (request != null) {

                            List<FeedData> rs = request.getFeeds();
                            logger.verbose("requestCombine channel: %s, source: %s, size: %d", channel.getChannelName(), request.getSource(), rs == null? "null" : rs.size());
                            // The request's list is detached so its items are owned by
                            // feedsByRequest alone; a second answer for the same id is appended to
                            // the first.
                            request.setFeeds(null);

                            List<FeedData> list = feedsByRequest.get(request.getRequestId());
                            if (CollectionUtils.isNotEmpty(rs)) {
                                if (list == null) {
                                    list = new ArrayList<FeedData>();
                                    feedsByRequest.put(request.getRequestId(), list);
                                }
                                list.addAll(rs);
                            }
                        } else {
                            logger.debug("requestCombine. event is null.");
                        }

                        // Waits until every request has answered: with three requests and two
                        // answers, this returns true without posting a combine.
                        boolean allReady = true;
                        for (FeedRequest r : requests) {
                            Boolean c =responded.get(r.getRequestId());
                            if (!c) {
                                allReady = false;
                                break;
                            }
                        }
                        if (!allReady) {
                            return true;
                        }

                    } else {
                        // On the timeout path the combine runs with whatever has arrived, and the
                        // pending mark lets an empty result be reported as code 50.
                        event.setRequestPending(true);
                    }

                    // The combine task is built once per RequestTask and reused on later triggers.
                    if (combineTask == null) {
                        combineTask = new TaskExecutor.Task(true, false) {
                            @Override
                            public Object doInBackground() throws Exception {
                                // Without a callback nothing is combined or reported.
                                if (callback == null) {
                                    return null;
                                }

                                List<FeedData> list = new ArrayList<FeedData>();

                                synchronized (RequestTask.this) {
                                    // Later results are handed back instead of posting the combine again.
                                    finished = true;

                                    // news requests (type 1) form the base list
                                    for (FeedRequest request : requests) {
                                        if (request.getType() == 1) {

                                            int requestId = request.getRequestId();
                                            List<FeedData> rs = feedsByRequest.get(requestId);
                                            if (rs != null && rs.size() > 0) {

                                                list.addAll(rs);
                                                // Removed so that finish does not return items that
                                                // are now part of the result.
                                                feedsByRequest.remove(requestId);
                                            }
                                        }
                                    }

                                    // Ads are placed only when there is news to place them in.
                                    if (list.size() > 0) {
                                        // ad requests (type 2), sorted by their insert order
                                        List<FeedRequest> adRequests = null;
                                        for (FeedRequest request : requests) {
                                            if (request.getType() == 2) {
                                                if (adRequests == null) {
                                                    adRequests = new ArrayList<FeedRequest>();
                                                }
                                                int size = adRequests.size();
                                                // Insertion sort, ascending by order; the >= test
                                                // keeps requests with equal order in their original
                                                // sequence, so orders 3, 1, 3 become 1, 3, 3 with
                                                // the first 3 ahead.
                                                int k = 0;
                                                for (; k < size; k++) {
                                                    if (request.getOrder() >= adRequests.get(k).getOrder()) {
                                                    } else {
                                                        break;
                                                    }
                                                }
                                                adRequests.add(k, request);
                                            }
                                        }
                                        if (CollectionUtils.isNotEmpty(adRequests)) {
                                            for (FeedRequest forInsert : adRequests) {
                                                int requestId = forInsert.getRequestId();
                                                List<FeedData> rs = feedsByRequest.get(requestId);
                                                if (CollectionUtils.isNotEmpty(rs)) {

                                                    List<FeedData> forRemove = new ArrayList<FeedData>();
                                                    // Takes from the first requestCount slots, skipping
                                                    // nulls, which still use up a slot. Ad and operation
                                                    // requests are built with requestCount 1, so each
                                                    // contributes at most one item.
                                                    for (int i = 0, size = rs.size(), max = forInsert.getRequestCount(); i < size && i < max; i++) {
                                                        FeedData data = rs.get(i);
                                                        if (data != null) {
                                                            forRemove.add(data);
                                                        }
                                                    }
                                                    rs.removeAll(forRemove);

                                                    // order is a 1-based position: with 10 news items,
                                                    // order 3 puts the items at index 2, order 0 puts
                                                    // them first and order 12 appends them. Ads go in
                                                    // ascending order into the growing list, so an
                                                    // order-5 ad placed after an order-3 ad lands at
                                                    // index 4 of a list that is already one longer.
                                                    int order = forInsert.getOrder() - 1;
                                                    if (order < 0) {
                                                        list.addAll(0, forRemove);
                                                    } else if (order >= list.size()) {
                                                        list.addAll(forRemove);
                                                    } else {
                                                        list.addAll(order, forRemove);
                                                    }


                                                    for (FeedData data : forRemove) {
                                                        if (data != null) {
                                                            EventReporter.getInstance().reportAdFill(provider.getNewsMid(), forInsert.getSource(), data.getSubSource(), EventReporter.AdFillStatus.SUCCESS);

                                                        }
                                                    }


                                                    // An emptied list is removed; leftover items stay
                                                    // for finish to return and are reported as UNKNOWN.
                                                    if (CollectionUtils.isEmpty(rs)) {

                                                        feedsByRequest.remove(requestId);

                                                    } else {

                                                        for (FeedData data : rs) {
                                                            if (data != null) {
                                                                EventReporter.getInstance().reportAdFill(provider.getNewsMid(), forInsert.getSource(), data.getSubSource(), EventReporter.AdFillStatus.UNKNOWN);

                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // Reported when this source delivered no items at
                                                    // all.
                                                    EventReporter.getInstance().reportAdFill(provider.getNewsMid(), forInsert.getSource(), null, EventReporter.AdFillStatus.FAIL_NO_AD);
                                                }
                                            }
                                        }
                                    } else {
                                        // With no news, ad items are not used. Each item is
                                        // reported FAIL_NO_NEWS under its own source, and a source
                                        // with nothing gets FAIL_NO_AD_AND_NEWS; the lists stay
                                        // for finish to return.
                                        for (FeedRequest request : requests) {
                                            int requestId = request.getRequestId();
                                            if (request.getType() == 2) {

                                                List<FeedData> rs = feedsByRequest.get(requestId);
                                                if (CollectionUtils.isNotEmpty(rs)) {
                                                    for (FeedData data : rs) {
                                                        if (data != null) {
                                                            EventReporter.getInstance().reportAdFill(provider.getNewsMid(), data.getSource(), data.getSubSource(), EventReporter.AdFillStatus.FAIL_NO_NEWS);

                                                        }
                                                    }
                                                } else {
                                                    EventReporter.getInstance().reportAdFill(provider.getNewsMid(), request.getSource(), null, EventReporter.AdFillStatus.FAIL_NO_AD_AND_NEWS);
                                                }
                                            }
                                        }
                                    }

                                }

                                logger.verbose("combine finished. channel: %s, feeds size: %d", channel.getChannelName(), list.size());
                                // The feeds are stored and result flag 1 is set whatever the
                                // outcome.
                                event.setFeeds(list);
                                event.addResultFlag(1);
                                boolean ok;
                                // An empty list after the timeout gives code 50. An empty list
                                // after a news failure (dismissed) gives that request's code and
                                // message, or 20 if none is marked finished. Everything else,
                                // including an empty list with neither mark, goes to onResponse.
                                if (CollectionUtils.isEmpty(list) && event.isRequestPending()) {
                                    callback.onFailure(50, "request over time.");

                                } else if (CollectionUtils.isEmpty(list) && event.isDismissed()) {

                                    ok = false;
                                    synchronized (RequestTask.this) {
                                        for (FeedRequest request : requests) {
                                            // The first failed news request in requests order
                                            // supplies the error.
                                            if (request != null && request.isFinished()) {

                                                callback.onFailure(request.getErrorCode(), request.getErrorMsg());
                                                ok = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (!ok) {
                                        logger.verbose("combine finished. getError msg failed.");
                                        callback.onFailure(20, "unknown");
                                    }


                                } else {

                                    callback.onResponse(event);
                                }
                                return null;
                            }

                            @Override
                            public void onResult(Object o) {
                                // Runs after the combine, so unused items go back and the task
                                // leaves pendingTasks.
                                finish();
                            }
                        };
                    }

                    // An answer before the timeout cancels it. Each trigger cancels the previous
                    // posting of the same task before posting it again.
                    cancelTimeout();

                    TaskExecutor.cancel(combineTask);
                    TaskExecutor.post(combineTask);
                    return true;
                }
            }
        }

        /**
         * Serves both ad and operation requests (type 2). A failure only marks the request
         * answered and records no error, so an ad failure never becomes the reported error.
         */
        private void requestAd(final FeedRequest request) {

            requester.requestFeeds(request, new ResponseCallback<FeedRequest>() {

                @Override
                public void onResponse(final FeedRequest r) {
                    logger.verbose("request Ad onResponse.");

                    responded.put(r.getRequestId(), true);
                    if (!tryCombine(true, r)) {
                        // tryCombine returns false only once the task has finished, so this
                        // reports an ad that arrived too late, together with the number of items
                        // it carried.
                        EventReporter.getInstance().reportAdRequestTimeout(provider.getNewsMid(), r.getSource(), CollectionUtils.sizeOf(r.getFeeds()));
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    logger.verbose("request Ad onFailure. code: %d, msg: %s", code, msg);
                    responded.put(request.getRequestId(), true);
                    tryCombine(true, null);
                }
            });
        }

        /**
         * News requests record start and end times in milliseconds. On failure they dismiss the
         * event and store the error, so the combine can report it when no items arrive.
         */
        private void requestFeeds(final FeedRequest request) {
            request.setStartTime(System.currentTimeMillis());

            requester.requestFeeds(request, new ResponseCallback<FeedRequest>() {

                @Override
                public void onResponse(final FeedRequest r) {
                    logger.verbose("request feeds onResponse.");

                    r.setEndTime(System.currentTimeMillis());
                    responded.put(r.getRequestId(), true);
                    tryCombine(true, r);
                }

                @Override
                public void onFailure(int code, String msg) {
                    logger.verbose("request feeds onFailure. code: %d, msg: %s", code, msg);
                    request.setEndTime(System.currentTimeMillis());
                    event.dismiss();
                    request.setFinished(true);
                    request.setErrorCode(code);
                    request.setErrorMsg(msg);
                    responded.put(request.getRequestId(), true);
                    tryCombine(true, null);
                }
            });
        }

        /**
         * Type 2 covers ad and operation sources; every other type takes the news path.
         */
        private void startRequest(FeedRequest request) {

            logger.verbose("request start. source: %s, type: %d, mids: %s, request count: %d, prepare count: %d", request.getSource(), request.getType(), request.getMids(), request.getRequestCount(), request.getPrepareCount());

            if (request.getType() == 2) {
                requestAd(request);
            } else {
                requestFeeds(request);
            }
        }

        /**
         * Runs on the background task posted by requestFeeds and requests nothing unless the event
         * carries action flag 1. Requests are numbered by index: ad first, then operation, then
         * news in config order, so a channel with ad, operation and two news sources gets ids 0 to
         * 3.
         */
        private void start() {
            if (event.hasActionFlag(1)) {


                log("requestTask start. ignoreAdv: %b", event.isCompleted());

                feedsByRequest = new SparseArray<List<FeedData>>();
                responded = new SparseBooleanArray();


                requests = new ArrayList<FeedRequest>();
                ChannelConfig.AdConfig adConfig = channel.getAdConfig();
                // Ad and operation requests are skipped when the event reports completed. Through
                // the 12-parameter constructor, the config type becomes sourceKey, the mid becomes
                // mids and the timeout becomes weight. requestCount is 1, prepareCount is 1 only
                // for OPERATION_REFRESH_UP, and the operation becomes pageSize.
                if (adConfig != null && !event.isCompleted()) {
                    requests.add(new FeedRequest(
                                    requests.size(),
                                    2,
                                    adConfig.getSource(),
                                    adConfig.getType(),
                                    adConfig.getMid(),
                                    adConfig.getTimeoutInSecond(),
                                    1,
                                    event.getOperation() == NewsPageView.OPERATION_REFRESH_UP ? 1 : 0,
                                    event.getOperation(),
                                    event.isLoadCache(),
                                    event.isVisible(),
                                    event.getRefreshType()).setOrder(adConfig.getPos())
                    );
                }

                ChannelConfig.OpConfig op = channel.getOpConfig();
                if (op != null && !event.isCompleted()) {
                    requests.add(new FeedRequest(
                                    requests.size(),
                                    2,
                                    op.getSource(),
                                    op.getType(),
                                    op.getMid(),
                                    op.getTimeoutInSecond(),
                                    1,
                                    event.getOperation() == NewsPageView.OPERATION_REFRESH_UP ? 1 : 0,
                                    event.getOperation(),
                                    event.isLoadCache(),
                                    event.isVisible(),
                                    event.getRefreshType()).setOrder(op.getPos())
                    );
                }

                List<ChannelConfig.NewsConfig> newsConfigs = channel.getNewsConfigs();
                if (newsConfigs != null) {
                    for (ChannelConfig.NewsConfig newsConfig : newsConfigs) {
                        // Through the 10-parameter constructor: config type as sourceKey, count as
                        // requestCount, operation as pageSize, load-cache as reuse and visibility
                        // as silent.
                        FeedRequest r = new FeedRequest(
                                requests.size(),
                                1,
                                newsConfig.getSource(),
                                newsConfig.getType(),
                                newsConfig.getCount(),
                                newsConfig.getPrepareCount(),
                                event.getOperation(),
                                event.isLoadCache(),
                                event.isVisible(),
                                event.getRefreshType());
                        requests.add(r);
                    }
                }


                // All requests start before the timeout is posted.
                for (FeedRequest request : requests) {
                    startRequest(request);
                }

                if (timeoutTask == null) {
                    timeoutTask = new TaskExecutor.BackgroundTask() {
                        @Override
                        public Object doInBackground() throws Exception {
                            tryCombine(false, null);
                            return null;
                        }
                    };
                }
                // The channel's request limit is the delay before tryCombine runs with ready
                // false.
                long limit = channel.getRequestLimit();
                TaskExecutor.postDelayed(timeoutTask, limit);
                logger.verbose("requestTask finish. limit: " + limit);
            }
        }

    }


    /**
     * Returns at once. On a background task the new task is added to pendingTasks before it
     * starts, so cleanOverdue can reach it.
     */
    public void requestFeeds(final ActionEvent event, final ChannelConfig channel, final ResponseCallback<ActionEvent> callback) {
        logger.debug("FeedDataLoader: requestFeeds start. channel: %s, event: %s", channel.getChannelName(), event);
        TaskExecutor.post(new TaskExecutor.BackgroundTask<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                RequestTask task = new RequestTask(event, channel, callback);
                synchronized (pendingTasks) {
                    pendingTasks.add(task);
                }
                task.start();
                return null;
            }
        });

    }

    @Override
    public void onEmpty() {

        requester.onDestroyed();
    }

    @Override
    public void onLoadStart() {
        log("enter");
    }

    @Override
    public void onLoadSuccess() {
        log("leave");
    }

    /**
     * onRetry and onLoadFailed post the factory's onStop and onStart to a background task, while
     * onLoadStart and onLoadSuccess only log.
     */
    @Override
    public void onRetry() {
        log("dismiss");
        TaskExecutor.post(new TaskExecutor.BackgroundTask<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                requester.onStop();
                return null;
            }
        });
    }

    @Override
    public void onLoadFailed() {
        log("show");
        TaskExecutor.post(new TaskExecutor.BackgroundTask<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                requester.onStart();
                return null;
            }
        });
    }

    private static void log(String msg, Object... args) {
        NewsLogger.debug("FeedDataLoader", msg, args);
    }
}
