/*
 * Base for ad-side resource factories that turns user interaction with ad feeds into analytics
 * events through the EventReporter singleton. Each accepted feed is stamped with this factory's
 * type, a fresh UUID id and this object as its AdEventListener, so later exposure, click, show,
 * dismiss and component callbacks come back here. Each final callback runs a protected subclass
 * hook inside a try block and then does its own bookkeeping and reporting. A hook that throws
 * therefore never blocks the report or the state flag on the feed. Before a request, shouldDefer
 * can hold it back for the novice rule or a missing network, and onResult maps the outcome code to
 * a request status.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemProperties;
import android.os.SystemClock;
import android.view.View;

import com.dalrira.cardmanagerutil.NetworkUtils;
import com.dalrira.news.model.FeedData;
import com.dalrira.news.utils.EventReporter;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 *  广告类SourceFactory基类，包含事件上报的一些基本逻辑
 */
public abstract class AbstractAdFactory<RawType,Model> extends ResourceFactory<RawType,Model> implements AdEventListener {

    /**
     * Starts 7 hours in the past so the first shouldDefer call always runs the novice check:
     * elapsedRealtime is at least 0, and 0 minus minus 7 hours gives 7 hours, which is above the
     * 6-hour interval.
     */
    private long lastGrownUpCheck = -TimeUnit.HOURS.toMillis(7);
    /**
     * Once true it is never reassigned, because the code that updates it only runs while it is
     * false; from then on the novice rule no longer applies for the life of this object.
     */
    private boolean hasGrownUp = false;

    @Override
    protected boolean isFeedValid(FeedData feed) {
        // 广告类SourceFactory的feed data需要检查是否过期
        boolean isValid = true;
        // An expired ad is reported with its sub-source and rejected, so it is not handed out.
        if (feed.isExpired()) {
            // 广告已过期，上报
            EventReporter.getInstance().reportAdExpired(getDefaultKey(), getType(), feed.getSubSource());
            isValid = false;
        }
        return isValid;
    }

    /**
     * Never filters anything out; it only stamps the feed. Each call gives a new random UUID that
     * replaces any id set before, and registers this factory so the feed's later events call back
     * here.
     */
    @Override
    protected boolean checkFeedFilter(FeedData feed) {
        // 设置feed的来源
        feed.setSource(getType());
        // 为feed data填充AdEventListener用于接收feedback
        feed.setOnHandleListener(this);
        // 分配一个feed id
        feed.setId(UUID.randomUUID().toString());
        return true;
    }

    @Override
    protected boolean shouldDefer(ResourceFactory.RequestRecord requestRecord) {
        // The novice rule is skipped when isNoviceMode returns true or once hasGrownUp is true.
        // Otherwise the guard is asked again at most once every 6 hours of elapsedRealtime, a
        // clock that keeps counting during deep sleep.
        if (!isNoviceMode() && !hasGrownUp) {
            final long hours_6 = TimeUnit.HOURS.toMillis(6);
            if (SystemClock.elapsedRealtime() - lastGrownUpCheck >= hours_6) {
                hasGrownUp = NoviceGuard.isNoviceRestricted(context);
                LogUtils.info("AdsFactory", "Novice.hasGrownUp =" + hasGrownUp);
                lastGrownUpCheck = SystemClock.elapsedRealtime();
            }

            if (!hasGrownUp) {
                // Novice protection can be turned off by a system property
                if(SystemProperties.getBoolean("debug.qiku.newssdk.novice", true)) {
                    // Code 2 marks the record as deferred by the novice rule. The property
                    // defaults to true, so deferral applies unless the property is set to false.
                    requestRecord.code = 2;
                    requestRecord.msg = "Request forbidden for novice grown up is false";
                    // The pre-request event is sent only while the record's count is 0; for any
                    // other count the deferral is written to the record without a report.
                    if (requestRecord.count == 0) {
                        EventReporter.getInstance().reportAdPreRequest(getDefaultKey(), getType(), EventReporter.AdPreRequestStatus.NOVICE, requestRecord.requestSize);
                    }
                    return true;
                }
            }
        }

        // Checked after the novice rule, so a novice deferral wins when both apply. Code 30 lies
        // in the 30 to 39 range that onResult reports as FAIL_NO_NET.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            requestRecord.code = 30;
            requestRecord.msg = "Network unavailable";
            if (requestRecord.count == 0) {
                EventReporter.getInstance().reportAdPreRequest(getDefaultKey(), getType(), EventReporter.AdPreRequestStatus.FAIL_NO_NETWORK, requestRecord.requestSize);
            }
            return true;
        }

        return false;
    }

    /**
     * Reads the inherited cacheEnabled flag, so a factory with caching enabled bypasses the novice
     * rule in shouldDefer unless a subclass overrides this.
     */
    protected boolean isNoviceMode() {
        // 为true时跳过新手保护检查
        return cacheEnabled;
    }

    /** A source of content rather than ads (the op content): the list shows its items as news. */
    protected boolean isContentSource() {
        return false;
    }

    @Override
    // 处理广告媒体返回广告的事件
    public final void onAdExposed(Context context, FeedData feed) {
        // The bundle starts empty and only the subclass hook sees it. finishInsert runs even when
        // the hook throws, so acceptFeed is called and the feed is marked inserted on every
        // exposure.
        Bundle extras = new Bundle();
        try {
            onAdExposedWithBundle(context, feed, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finishInsert(feed);
    }

    protected void onAdExposedWithBundle(Context context, FeedData feed, Bundle out) {
    }

    private void finishInsert(FeedData feed) {
        acceptFeed(feed);
        feed.setInserted(true);
    }

    protected void acceptFeed(FeedData feed) {
        // do in sub classes.
    }

    // 处理广告点击事件
    @Override
    public final void onAdClicked(Context context, FeedData feed, View view) {
        // The bundle carries id, url, dpUrl and title for the configured BundleMatcher. When the
        // matcher accepts it, both the subclass hook and openStrategy are skipped. Otherwise the
        // hook runs only for feeds not served from cache, and then the feed is opened.
        Bundle extras = new Bundle();
        try {
            extras.putString("id", feed.getId());
            extras.putString("url", feed.getUrl());
            extras.putString("dpUrl", feed.getDpUrl());
            extras.putString("title", feed.getTitle());

            BundleMatcher bundleMatcher = settings.getHandleListener();
            boolean isHandledByClickLink = (bundleMatcher != null && bundleMatcher.accepts(extras));
            if (!isHandledByClickLink) {
                if (!feed.isFromCache()) {
                    onFeedClickWithBundle(context, feed, view, extras);
                }

                openStrategy.onOpen(context, feed, extras);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the try block, so the click is reported and the feed marked opened whether
        // the matcher took it, it opened normally, or an exception was thrown.
        finishOpen(feed);
    }

    protected void onFeedClickWithBundle(Context context,  FeedData feed, View view, Bundle out) {
        // do in sub classes.
    }

    private void finishOpen(FeedData feed) {
        isFeedDisplayable(feed);
        feed.setOpened(true);
    }

    /**
     * Reports the click with no click ids; subclasses can override this to pass their own ids to
     * reportClickInternal.
     */
    protected void isFeedDisplayable(FeedData feed) {
        // 上报广告点击
        reportClickInternal(feed, null);
    }

    /**
     * When the ad source gave no sourceId, this falls back to the internal UUID set in
     * checkFeedFilter; the other report methods use the same fallback.
     */
    protected void reportClickInternal(FeedData feed, String clickIds) {
        String feedId = feed.getSourceId();
        if (feedId == null) feedId = feed.getId();

        EventReporter.getInstance().reportAdClick(getDefaultKey(), getType(), feed.getSubSource(), clickIds, feedId, feed.getAdType());
    }

    @Override
    // 处理广告组件点击事件
    public void onAdAction(Context context, FeedData feed, View view, int index, int type, Bundle extras) {
        // Only index and type are forwarded; the context, view and extras arguments are not used
        // here.
        dispatchAdAction(feed, index, type);
    }

    private void dispatchAdAction(FeedData feed, int index, int type) {
        // 上报广告组件的点击事件
        reportAdActionInternal(feed, index, type);
    }

    protected void reportAdActionInternal(FeedData feed, int index, int type) {
        // 优先使用sourceId，没有时使用内部feed.id
        String feedId = feed.getSourceId();
        if (feedId == null) feedId = feed.getId();
        // 广告组件上报的index和type字段，默认为-1，此时需要不上报index和type字段
        String sIndex = index == -1 ? null : String.valueOf(index);
        String sType = type == -1 ? null : String.valueOf(type);

        EventReporter.getInstance().reportAdCompClick(getDefaultKey(), getType(), feed.getSubSource(), feedId, feed.getAdType(), sIndex, sType);
    }

    protected void reportDownloadCancel(FeedData data, String msg) {
        reportDownload(data, EventReporter.AdDownloadStatus.DOWNLOAD_CANCEL, msg);
    }

    protected void reportDownloadStart(FeedData data) {
        reportDownload(data, EventReporter.AdDownloadStatus.DOWNLOAD_START, null);
    }

    protected void reportDownloadFinished(FeedData data) {
        reportDownload(data, EventReporter.AdDownloadStatus.DOWNLOAD_FINISHED, null);
    }

    protected void reportInstallStart(FeedData data) {
        reportDownload(data, EventReporter.AdDownloadStatus.INSTALL_START, null);
    }

    protected void reportInstallFinished(FeedData data) {
        reportDownload(data, EventReporter.AdDownloadStatus.INSTALL_FINISHED, null);
    }

    /**
     * Shared by the five download and install helpers above; only cancellation passes a message,
     * and the others send null.
     */
    private void reportDownload(FeedData data, EventReporter.AdDownloadStatus status, String msg) {

        // 优先使用sourceId，没有时使用内部feed.id
        String feedId = data.getSourceId();
        if (feedId == null) feedId = data.getId();

        EventReporter.getInstance().reportAdDownload(getDefaultKey(), getType(), data.getSubSource(), feedId, status, msg);
    }

    @Override
    // 处理单个广告的曝光事件
    public final void onAdItemShown(Context context, FeedData feed, View view, int position) {
        // Unlike the click path, this asks whether the matcher rejects the bundle. A rejection
        // skips the subclass exposure hook, which also never runs for cached feeds, and nothing is
        // opened here.
        Bundle extras = new Bundle();
        try {
            extras.putString("id", feed.getId());
            extras.putString("url", feed.getUrl());
            extras.putString("dpUrl", feed.getDpUrl());

            BundleMatcher bundleMatcher = settings.getHandleListener();
            boolean isHandledByExposedLink = (bundleMatcher != null && bundleMatcher.rejects(extras));
            if (!isHandledByExposedLink) {
                if (!feed.isFromCache()) {
                    onFeedExposureWithBundle(context, feed, view, position, extras);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The isShowed flag limits the show report to a feed's first exposure; later calls still
        // run the hook.
        if (!feed.isShowed()) {
            finishShow(feed);
        }
    }

    protected void onFeedExposureWithBundle(Context context, FeedData feed, View view, int position, Bundle out) {
        // do in sub classes.
    }

    private void finishShow(FeedData feed) {
        reportShow(feed);
        feed.setShowed(true);
    }

    protected void reportShow(FeedData feed) {
        // 上报广告曝光
        // 优先使用sourceId，没有时使用内部feed.id
        String feedId = feed.getSourceId();
        if (feedId == null) feedId = feed.getId();

        EventReporter.getInstance().reportAdShow(getDefaultKey(), getType(), feed.getSubSource(), feedId, feed.getAdType());
    }

    @Override
    // 处理单个广告被移除事件
    public final void onAdDismissed(Context context, FeedData feed) {
        // 上报关闭事件
        reportDismiss(feed);
    }

    private void reportDismiss(FeedData feed) {
        reportClose(feed);
    }

    protected void reportClose(FeedData feed) {
        // 优先使用sourceId，没有时使用内部feed.id
        String feedId = feed.getSourceId();
        if (feedId == null) feedId = feed.getId();

        EventReporter.getInstance().reportAdClose(getDefaultKey(), getType(), feed.getSubSource(), feedId);
    }

    @Override
    public final void onAdLongClicked(Context context, FeedData feed, View view) {
        // Only the subclass hook runs, with an empty bundle; no event is reported and no state on
        // the feed changes.
        Bundle extras = new Bundle();
        try {
            onFeedVisibleWithBundle(context, feed, view, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onFeedVisibleWithBundle(Context context, FeedData feed, View view, Bundle out) {
        // do in sub classes.
    }



    @Override
    protected void prepareLoad(RequestRecord requestRecord) {
        // Reports SUCCESS as the pre-request status only for a record whose count is 0, matching
        // the deferral reports in shouldDefer.
        if (requestRecord.count == 0) {
            EventReporter.getInstance().reportAdPreRequest(getDefaultKey(), getType(), EventReporter.AdPreRequestStatus.SUCCESS, requestRecord.requestSize);
        }
    }

    @Override
    protected void onResult(ResourceFactory.RequestRecord requestRecord, boolean result, int errCode) {
        // report request result.
        EventReporter.AdRequestStatus requestStatus = EventReporter.AdRequestStatus.UNKNOWN;
        // On success a positive errCode such as 5 gives SUCCESS, and 0 or less gives
        // SUCCESS_NO_AD.
        if (result) {
            requestStatus = errCode > 0 ? EventReporter.AdRequestStatus.SUCCESS : EventReporter.AdRequestStatus.SUCCESS_NO_AD;
        }
        if (!result) {
            // Failure codes are matched by range or value: 15 gives FAIL_SERVER_ERROR, 30 to 39
            // give FAIL_NO_NET, and 60 to 64 each have their own status. Any other code, such as 2
            // or 50, stays UNKNOWN.
            if (errCode >= 10 && errCode < 20) {
                requestStatus = EventReporter.AdRequestStatus.FAIL_SERVER_ERROR;
            } else if (errCode>= 30 && errCode < 40) {
                requestStatus = EventReporter.AdRequestStatus.FAIL_NO_NET;
            } else if (errCode == 60) {
                requestStatus = EventReporter.AdRequestStatus.FAIL_NO_MID;
            } else if (errCode == 61) {
                requestStatus = EventReporter.AdRequestStatus.FAIL_NULL_REAPER;
            } else if (errCode == 62) {
                requestStatus = EventReporter.AdRequestStatus.FAIL_REAPER_SDK_LIMIT;
            } else if (errCode == 63) {
                requestStatus = EventReporter.AdRequestStatus.FAIL_TIMEOUT;
            } else if (errCode == 64) {
                requestStatus = EventReporter.AdRequestStatus.FAIL_REAPER_RETURN_FAIL;
            }
        }

        // Sent once per onResult call whatever the status, UNKNOWN included, using the record's
        // own sub-source and feed origin.
        EventReporter.getInstance().reportAdRequest(getDefaultKey(), getType(), requestRecord.getSubSource(), requestRecord.getFeedFrom(), requestStatus);
    }

}
