/*
 * Handles a news-only feed for a resource factory and acts as the listener for item clicks,
 * displays, long presses and custom actions. Items without a URL, or that are expired, are
 * dropped. Each item passed to checkFeedFilter is stamped with this handler's type, this handler
 * as listener and a new random id. A click builds a Bundle of item fields plus locale, source,
 * category and two settings flags, opens the item through openStrategy, and always reports a news
 * click. A display reports a news show only the first time. Dismissal does nothing, and the
 * request lifecycle overrides report pre-request and request-result events.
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

public abstract class NewsFeedHandler<RawType, Model> extends ResourceFactory<RawType, Model> implements AdEventListener {

    @Override
    protected boolean isFeedValid(FeedData data) {
        // Unlike the mixed handler, every item here must have a URL, and expired ones are dropped
        // without any report.
        if (TextUtils.isEmpty(data.getUrl())) {
            return false;
        }
        if (data.isExpired()) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean checkFeedFilter(FeedData data) {
        // Always returns true; a new UUID replaces any earlier id on each pass.
        data.setSource(getType());
        data.setOnHandleListener(this);
        data.setId(UUID.randomUUID().toString());
        return true;
    }

    @Override
    protected boolean shouldDefer(ResourceFactory.RequestRecord task) {
        // With no network, the task gets code 30 and a message and is deferred by returning true.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            task.code = 30;
            task.msg = "Network unavailable";
            int netType = (task.request.getNetworkType() == 1) ? 0 : 1;
            // The pre-request is reported only on the first attempt (count 0), with a final
            // argument of 1.
            if (task.count == 0) {
                EventReporter.getInstance().reportNewsPreRequest(getDefaultKey(), getType(), netType, 1);
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onAdClicked(Context context, FeedData data, View v) {
        Bundle bundle = new Bundle();
        try {
            bundle.putString("id", data.getId());
            bundle.putString("url", data.getUrl());
            bundle.putString("dpUrl", data.getDpUrl());
            bundle.putString("title", data.getTitle());

            // Beyond the mixed handler's bundle, clicks here also carry locale, source, category
            // and the webAd flag.
            bundle.putString("locale", data.getLocale());
            bundle.putString("source", data.getNewSource());
            bundle.putString("category", data.getNewCategory());
            bundle.putBoolean("contentAd", settings.isContentAd());
            bundle.putBoolean("webAd", settings.isWebAd());

            BundleMatcher bundleMatcher = settings.getHandleListener();
            // Continues when no matcher is set or its accepts returns false; otherwise the hook
            // and the open are skipped.
            boolean accept = !(bundleMatcher != null && bundleMatcher.accepts(bundle));
            if (accept) {
                // Cached items still open, but the subclass click hook is skipped.
                if (!data.isFromCache()) {
                    onFeedClickWithBundle(context, data, v, bundle);
                }
                openStrategy.onOpen(context, data, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after an exception or a skipped open, so every click is reported and the item
        // is marked opened.
        finishClick(data);
    }


    private void finishClick(FeedData data) {
        acceptFeed(data);
        data.setOpened(true);
    }

    /**
     * Falls back to the generated id when there is no source id; for example, a null source id
     * with id "abc" is reported as "abc".
     */
    protected void acceptFeed(FeedData data) {
        String sourceId = data.getSourceId();
        if (sourceId == null) {
            sourceId = data.getId();
        }
        EventReporter.getInstance().reportNewsClick(getDefaultKey(), getType(), sourceId,
                data.getTitle(), data.getNewSource(), data.getNewCategory());
    }

    @Override
    public void onAdAction(Context context, FeedData data, View v, int sourceViewId, int action, Bundle bundle) {
        // Only the item, view id and action are passed on to the hook.
        dispatchFeedAction(data, sourceViewId, action);
    }

    private void dispatchFeedAction(FeedData data, int child, int action) {
        onFeedActionInternal(data, child, action);
    }

    @Override
    public void onAdExposed(Context context, FeedData data) {
    }

    @Override
    public final void onAdItemShown(Context context, FeedData data, View v, int adPostion) {
        Bundle bundle = new Bundle();
        try {
            bundle.putString("id", data.getId());
            bundle.putString("url", data.getUrl());
            bundle.putString("dpUrl", data.getDpUrl());

            BundleMatcher bundleMatcher = settings.getHandleListener();
            // The exposure hook runs when there is no matcher, or its rejects returns false, and
            // the item is not from cache.
            boolean reject = !(bundleMatcher != null && bundleMatcher.rejects(bundle));
            if (reject && !data.isFromCache()) {
                onFeedExposureWithBundle(context, data, v, adPostion, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The show report and flag happen once per item, while the hook may run on each display.
        if (!data.isShowed()) {
            finishExposure(data);
        }
    }

    private void finishExposure(FeedData data) {
        isFeedDisplayable(data);
        data.setShowed(true);
    }

    /**
     * Returns nothing; it only reports the news show event.
     */
    protected void isFeedDisplayable(FeedData data) {
        String sourceId = data.getSourceId();
        if (sourceId == null) {
            sourceId = data.getId();
        }
        EventReporter.getInstance().reportNewsShow(getDefaultKey(), getType(), sourceId,
                data.getTitle(), data.getNewSource(), data.getNewCategory());
    }

    /**
     * Final and empty, so subclasses cannot add dismissal handling.
     */
    @Override
    public final void onAdDismissed(Context context, FeedData data) {
    }

    @Override
    public final void onAdLongClicked(Context context, FeedData data, View v) {
        // The hook gets an empty bundle, and anything it throws is printed and swallowed.
        Bundle bundle = new Bundle();
        try {
            onFeedVisibleWithBundle(context, data, v, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void prepareLoad(ResourceFactory.RequestRecord task) {
        int netType = (task.request.getNetworkType() == 1) ? 0 : 1;

        // The first attempt reports a pre-request with a final argument of 0; the deferred path
        // uses 1.
        if (task.count == 0) {
            EventReporter.getInstance().reportNewsPreRequest(getDefaultKey(), getType(), netType, 0);
        }
    }

    @Override
    protected void onResult(RequestRecord task, boolean succ, int size) {
        int netType = (task.request.getNetworkType() == 1) ? 0 : 1;
        int refreshType = (task.request.getRefreshType() == ActionEvent.RefreshType.AUTO) ? 1 : 0;
        int page = task.page;
        // Stays UNKNOWN for a failed result whose size falls outside both ranges below; for
        // example, size 5.
        int code = EventReporter.REQUEST_STATUS_UNKNOWN;
        if (succ) {
            if (size > 0) {
                code = EventReporter.REQUEST_STATUS_SUCCESS;
            } else {
                code = EventReporter.REQUEST_STATUS_SUCCESS_NO_DATA;
            }
        }
        if (!succ) {
            // On failure, size acts as a status range: 12 maps to SERVER_ERROR, and 35 maps to
            // NO_NET.
            if (size >= 10 && size < 20) {
                code = EventReporter.REQUEST_STATUS_FAIL_SERVER_ERROR;
            }
            if (size >= 30 && size < 40) {
                code = EventReporter.REQUEST_STATUS_FAIL_NO_NET;
            }
        }
        // The OS version is included only for source type "os"; otherwise an empty string is sent.
        String os =("os".equals(task.request.getSourceType()))
                ? task.request.getOsVersion(): "";
        long startTime=task.request.getStartTime();
        long duration=task.request.getEndTime()-startTime;
        // Page is sent one-based (page 2 becomes 3), and duration is end time minus start time.
        EventReporter.getInstance().reportNewsRequest(getDefaultKey(), getType(), os,page+1,refreshType,netType,task.getFeedFrom(),code,duration);
    }


    /* Hooks for subclasses; empty by default. */
    protected void onFeedExposureWithBundle(Context context, FeedData data, View v, int adPostion, Bundle bundle) {
    }

    protected void onFeedClickWithBundle(Context context, FeedData data, View v, Bundle bundle) {
    }

    protected void onFeedActionInternal(FeedData data, int child, int action) {
    }

    protected void onFeedVisibleWithBundle(Context context, FeedData data, View v, Bundle bundle) {
    }
}
