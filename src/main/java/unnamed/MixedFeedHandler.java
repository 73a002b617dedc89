/*
 * Adapts a resource factory to a feed that mixes news and ad items, and also serves as the
 * listener those items call back into on click, display, dismissal, long press and custom action.
 * Each item passed to checkFeedFilter gets this handler's type, this handler as its listener and a
 * fresh random id, so its later callbacks arrive here. Click and display callbacks build a Bundle
 * of item fields, optionally consult the settings' matcher and subclass hooks, then report events
 * through EventReporter. A click is reported on every click, while a show is reported only until
 * the item is marked shown. The request lifecycle overrides report pre-request and request-outcome
 * events.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalrira.cardmanagerutil.NetworkUtils;
import com.dalrira.news.model.ActionEvent;
import com.dalrira.news.model.FeedData;
import com.dalrira.news.utils.EventReporter;

import java.util.UUID;

public abstract class MixedFeedHandler<RawType, Model> extends ResourceFactory<RawType, Model> implements AdEventListener {

    @Override
    protected boolean isFeedValid(FeedData data) {
        // The news and ad checks are independent, so an item that is neither passes through as
        // valid.
        if (data.isTypeNews()) {
            if (TextUtils.isEmpty(data.getUrl())) {
                return false;
            }
            // Expired news is dropped silently, with no event, unlike expired ads below.
            if (data.isExpired()) {
                return false;
            }
        }
        if (data.isTypeAd()) {
            if (data.isExpired()) {
                // Only expired ads emit a report, tagged with the item's sub-source.
                EventReporter.getInstance().reportAdExpired(getDefaultKey(), getType(), data.getSubSource());
                return false;
            }
        }
        return true;
    }

    @Override
    protected boolean checkFeedFilter(FeedData data) {
        // Never rejects; each pass replaces any earlier id with a new UUID.
        data.setSource(getType());
        data.setOnHandleListener(this);
        data.setId(UUID.randomUUID().toString());
        return true;
    }

    @Override
    protected boolean shouldDefer(RequestRecord task) {
        // With no network, the task is marked with code 30 and a message, and true defers it.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            task.code = 30;
            task.msg = "Network unavailable";
            // Example: network type 1 is reported as 0, and any other value as 1.
            int netType = (task.request.getNetworkType() == 1) ? 0 : 1;
            // Only the first attempt (count 0) reports a pre-request, here with a final argument
            // of 1, versus 0 in prepareLoad.
            if (task.count == 0) {
                EventReporter.getInstance().reportNewsPreRequest(getDefaultKey(), getType(), netType, 1);
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onAdClicked(Context context, FeedData data, View v) {
        // These are plain ifs rather than else-if, so an item flagged as both news and ad would
        // open both ways.
        if (data.isTypeNews()) {
            openNewsDetail(context, data, v);
        }
        if (data.isTypeAd()) {
            openAdDetail(context, data, v);
        }
    }

    private void openNewsDetail(Context context, FeedData data, View v) {
        Bundle bundle = new Bundle();
        try {
            bundle.putString("id", data.getId());
            bundle.putString("url", data.getUrl());
            bundle.putString("dpUrl", data.getDpUrl());
            bundle.putString("title", data.getTitle());
            bundle.putBoolean("contentAd", settings.isContentAd());
            BundleMatcher bundleMatcher = settings.getHandleListener();
            // Proceeds when no matcher is set or its accepts returns false; when accepts is true,
            // the hook and the open are skipped, but the click is still reported below.
            boolean accept = !(bundleMatcher != null && bundleMatcher.accepts(bundle));
            if (accept) {
                // Items from cache still open, but the subclass click hook is skipped.
                if (!data.isFromCache()) {
                    onFeedClickWithBundle(context, data, v, bundle);
                }
                openStrategy.onOpen(context, data, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the click report and the opened flag happen even when opening threw
        // or was skipped.
        finishOpen(data);
    }

    private void openAdDetail(Context context, FeedData data, View v) {
        // Same flow as openNewsDetail, but the bundle carries no contentAd flag.
        Bundle bundle = new Bundle();
        try {
            bundle.putString("id", data.getId());
            bundle.putString("url", data.getUrl());
            bundle.putString("dpUrl", data.getDpUrl());
            bundle.putString("title", data.getTitle());
            BundleMatcher bundleMatcher = settings.getHandleListener();
            boolean accept = !(bundleMatcher != null && bundleMatcher.accepts(bundle));
            if (accept) {
                if (!data.isFromCache()) {
                    onFeedClickWithBundle(context, data, v, bundle);
                }
                openStrategy.onOpen(context, data, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finishOpen(data);
    }


    private void finishOpen(FeedData data) {
        acceptFeed(data);
        data.setOpened(true);
    }

    /**
     * Reports one click event per matching type. When getSourceId is null the generated id is
     * used, so a null source id with id "abc" is reported as "abc".
     */
    protected void acceptFeed(FeedData data) {
        if (data.isTypeNews()) {
            String sourceId = data.getSourceId();
            if (sourceId == null) {
                sourceId = data.getId();
            }
            EventReporter.getInstance().reportNewsClick(getDefaultKey(), getType(), sourceId, data.getTitle(), data.getNewSource(), data.getNewCategory());
        }
        if (data.isTypeAd()) {
            String sourceId = data.getSourceId();
            if (sourceId == null) {
                sourceId = data.getId();
            }
            // The ad click report passes null in its fourth slot.
            EventReporter.getInstance().reportAdClick(getDefaultKey(), getType(), data.getSubSource(), null, sourceId, data.getAdType());
        }
    }

    @Override
    public void onAdAction(Context context, FeedData data, View v, int sourceViewId, int action, Bundle bundle) {
        // Context, view and bundle are dropped; only the item, view id and action reach the hook.
        dispatchFeedAction(data, sourceViewId, action);
    }

    private void dispatchFeedAction(FeedData data, int child, int action) {
        onFeedActionInternal(data, child, action);
    }

    /**
     * Left empty; exposure is reported from onAdItemShown instead.
     */
    @Override
    public void onAdExposed(Context context, FeedData data) {

    }

    @Override
    public void onAdItemShown(Context context, FeedData data, View v, int adPostion) {
        Bundle bundle = new Bundle();
        try {
            bundle.putString("id", data.getId());
            bundle.putString("url", data.getUrl());
            bundle.putString("dpUrl", data.getDpUrl());

            BundleMatcher bundleMatcher = settings.getHandleListener();
            // The hook runs when there is no matcher, or when its rejects returns false, and only
            // for items not loaded from cache.
            boolean reject = !(bundleMatcher != null && bundleMatcher.rejects(bundle));
            if (reject && !data.isFromCache()) {
                onFeedExposureWithBundle(context, data, v, adPostion, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The show event and flag happen only the first time, but the hook above runs on every
        // display.
        if (!data.isShowed()) {
            finishExposure(data);
        }
    }

    private void finishExposure(FeedData data) {
        isFeedDisplayable(data);
        data.setShowed(true);
    }

    /**
     * Despite its name, this returns nothing and only reports a show event, with the same source
     * id fallback as clicks.
     */
    protected void isFeedDisplayable(FeedData data) {
        if (data.isTypeNews()) {
            String sourceId = data.getSourceId();
            if (sourceId == null) {
                sourceId = data.getId();
            }

            EventReporter.getInstance().reportNewsShow(getDefaultKey(), getType(), sourceId, data.getTitle(), data.getNewSource(), data.getNewCategory());
        }
        if (data.isTypeAd()) {
            String sourceId = data.getSourceId();
            if (sourceId == null) {
                sourceId = data.getId();
            }
            EventReporter.getInstance().reportAdShow(getDefaultKey(), getType(), data.getSubSource(), sourceId, data.getAdType());
        }
    }

    @Override
    public final void onAdDismissed(Context context, FeedData data) {
        // Only ads produce a close event; dismissing news does nothing.
        if (data.isTypeAd()) {
            reportAdAttach(data);
        }
    }

    private void reportAdAttach(FeedData data) {
        reportAdClose(data);
    }

    protected void reportAdClose(FeedData data) {
        String sourceId = data.getSourceId();
        if (sourceId == null) {
            sourceId = data.getId();
        }
        EventReporter.getInstance().reportAdClose(getDefaultKey(), getType(), data.getSubSource(), sourceId);
    }

    @Override
    public final void onAdLongClicked(Context context, FeedData data, View v) {
        // The hook receives an empty bundle, and anything it throws is printed and swallowed.
        Bundle bundle = new Bundle();
        try {
            onFeedVisibleWithBundle(context, data, v, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void prepareLoad(RequestRecord task) {
        int netType = (task.request.getNetworkType() == 1) ? 0 : 1;

        // Reports a pre-request only for the first attempt, with a final argument of 0.
        if (task.count == 0) {
            EventReporter.getInstance().reportNewsPreRequest(getDefaultKey(), getType(), netType, 0);
        }
    }

    @Override
    protected void onResult(RequestRecord task, boolean succ, int size) {
        int netType = (task.request.getNetworkType() == 1) ? 0 : 1;
        int refreshType = (task.request.getRefreshType() == ActionEvent.RefreshType.AUTO) ? 1 : 0;
        int page = task.page;
        // Stays UNKNOWN for a failure whose size falls outside 10–19 and 30–39; for example, size
        // 25.
        int code = EventReporter.REQUEST_STATUS_UNKNOWN;
        if (succ) {
            if (size > 0) {
                code = EventReporter.REQUEST_STATUS_SUCCESS;
            } else {
                code = EventReporter.REQUEST_STATUS_SUCCESS_NO_DATA;
            }
        }
        if (!succ) {
            // On failure, size is read as a status range: 15 maps to SERVER_ERROR, and 30 maps to
            // NO_NET.
            if (size >= 10 && size < 20) {
                code = EventReporter.REQUEST_STATUS_FAIL_SERVER_ERROR;
            }
            if (size >= 30 && size < 40) {
                code = EventReporter.REQUEST_STATUS_FAIL_NO_NET;
            }
        }

        // The OS version is sent only when the source type equals "os"; putting the constant first
        // keeps a null source type from throwing.
        String os =("os".equals(task.request.getSourceType()))
                ? task.request.getOsVersion(): "";
        long startTime=task.request.getStartTime();
        // Duration is end time minus start time, in the units the request stores.
        long duration=task.request.getEndTime()-startTime;
        // Pages are reported one-based, so page 0 goes out as 1.
        EventReporter.getInstance().reportNewsRequest(getDefaultKey(), getType(), os,page+1,refreshType,netType,task.getFeedFrom(),code,duration);
    }


    /* Hooks for subclasses; empty by default. */
    protected void onFeedExposureWithBundle(Context context, FeedData data, View v, int adPostion, Bundle bundle) {
    }

    /**
     * Reached only from the click paths, for non-cached items that passed the matcher check.
     */
    protected void onFeedClickWithBundle(Context context, FeedData data, View v, Bundle bundle) {
    }

    /**
     * Receives the view id from onAdAction as child.
     */
    protected void onFeedActionInternal(FeedData data, int child, int action) {
    }

    /**
     * Always given an empty bundle by onAdLongClicked.
     */
    protected void onFeedVisibleWithBundle(Context context, FeedData data, View v, Bundle bundle) {
    }

}
