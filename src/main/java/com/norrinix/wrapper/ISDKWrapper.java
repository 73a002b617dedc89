/*
 * Base class for ad-network adapters. Subclasses report what they support, initialize their SDK
 * and perform the network-specific request in doRequestAd, while this class runs the shared
 * request lifecycle and event reporting. The inner AsyncAdRequester checks its inputs, computes
 * the remaining time budget, queues a timeout message on a main-looper handler and then posts
 * doRequestAd to that same handler. Success, failure and timeout all pass through the hasResponse
 * flag, so only the first of them hands an AdContent to the AdCallback; later ones are only
 * recorded as tracking events. Display and click helpers build tracker events from an AdSlot, and
 * a view attach listener can report a display when the ad view is detached.
 */
package com.norrinix.wrapper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.norrinix.cache.AdCacheManager;
import com.norrinix.common.log.Logger2;
import com.norrinix.common.ReaperJSONObject;
import com.norrinix.loader.policy.AdRequestPolicy;
import com.norrinix.loader.policy.InterstitialPolicy;
import com.norrinix.loader.policy.RewardeVideoPolicy;

import java.util.Map;

import unnamed.AdSlot;
import unnamed.ClickEvent;
import unnamed.DisplayEvent;
import unnamed.ReaperTracker;
import unnamed.ReportEvent;

public abstract class ISDKWrapper {
    private static final String TAG = "ISDKWrapper";

    /**
     * The what code for timeout messages on the shared handler; handleMessage ignores any other
     * code.
     */
    protected static final int MSG_REQUEST_TIMEOUT = 1;
    /**
     * Upper bounds in milliseconds for the timer that request() schedules: 10000 for non-reward
     * policies and 15000 for rewarded video. These boxed Long values are unboxed when passed to
     * Math.min or scheduleTimeout.
     */
    protected static final Long DEFAULT_TIMEOUT = 10 * 1000L;
    protected static final Long REWARD_TIMEOUT = 15 * 1000L;

    protected Context context;
    /**
     * Package-private cached tracker, fetched lazily from ReaperTracker.getInstance() by the track
     * helpers on first use and reused afterwards.
     */
    ReaperTracker reaperTracker = null;
    /**
     * Bound to the main looper, so timeout messages and the runnables posted by request() all run
     * on the main thread in queue order. Every AsyncAdRequester of this wrapper shares this
     * handler; the message object identifies which requester timed out.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REQUEST_TIMEOUT) {
                // A message whose obj is not a requester is dropped silently.
                if (msg.obj instanceof AsyncAdRequester) {
                    AsyncAdRequester asyncAdRequester = (AsyncAdRequester) msg.obj;
                    handleRequestTimeout(asyncAdRequester);
                }
            }
        }
    };

    /**
     * Built during field initialization, which runs before any subclass constructor body, so
     * getPlatformName() must not depend on subclass instance fields assigned later.
     */
    protected String unknownErrorMessage = String.format("Unknown error，need to ask : {%s}",
            getPlatformName());

    public abstract boolean isSupportInterstitial();

    public abstract boolean isSupportRewardVideo();

    public abstract boolean isSupportBanner();

    public abstract String getSdkVersion();

    public abstract String getPlatformName();

    public abstract void initSdk(Context context, Map<String, Object> sdkParamMap);

    public void release() {
    }

    public abstract AdContent2 loadAd(int adtype, AdSlot adSlot) throws Exception;

    /**
     * Network-specific request step, called on the main thread by AsyncAdRequester.request() once
     * its checks pass. The requester passed in is the one whose success and failure callbacks
     * apply the hasResponse guard and the pending timeout.
     */
    public abstract void doRequestAd(AsyncAdRequester asyncAdRequester, AdRequest2 adRequest2, AdCallback adCallback);

    public abstract void preloadAd(AdSlot adSlot, AdDisplayParams adDisplayParams) throws Exception;

    public abstract void showAd(AdSlot adSlot, AdDisplayParams adDisplayParams) throws Exception;

    /**
     * 监听视图被移除事件
     */
    public interface ViewDismissListener {

        void onDismiss();
    }

    /**
     * These default implementations only log that the platform does not provide the feature.
     */
    public void setDownloadCallback(DownloadCallback downloadCallback) {
        Logger2.info(TAG, getPlatformName() + " setDownloadCallback not implement");
    }

    /**
     * Returns null by default, so callers must handle a null AdContent.
     */
    public AdContent requestAdSync(AdRequest2 adRequest2) throws Exception {
        Logger2.info(TAG, getPlatformName() + " requestAdSync not implement");
        return null;
    }

    public void requestAdAsync(AdRequest2 adRequest2, AdCallback adCallback) throws Exception {
        Logger2.info(TAG, getPlatformName() + " requestAdAsync not implement");
    }

    /**
     * Reports one display of the given slot. Nothing is sent when context is null, appId is empty
     * or no tracker instance exists. appId must be numeric, because Integer.parseInt throws
     * NumberFormatException otherwise. Null ad id, token and source become empty strings, but
     * adSlot itself must be non-null.
     */
    protected void trackDisplayEvent(Context context, AdSlot adSlot) {
        String appId = AdCacheManager.getAppId();
        if (context == null || TextUtils.isEmpty(appId)) {
            Logger2.info(TAG, "trackDisplayEvent context or appId is null");
            return;
        }
        if (reaperTracker == null) {
            reaperTracker = ReaperTracker.getInstance();
        }
        if(reaperTracker == null){
            Logger2.info(TAG, "trackDisplayEvent mReaperTracker is null");
            return;
        }
        DisplayEvent displayEvent = new DisplayEvent();
        displayEvent.count = 1;
        displayEvent.appId = Integer.parseInt(appId);
        displayEvent.packageName = context.getPackageName();
        displayEvent.selectedReason = "ok";
        displayEvent.selectedWinner = "";
        displayEvent.adManufacturer = getPlatformName();
        displayEvent.adSlotId = adSlot.getAdSlotId();
        displayEvent.adId = adSlot.getAdId() != null ? adSlot.getAdId() : "";
        displayEvent.adToken = adSlot.getAdToken() != null ? adSlot.getAdToken() : "";
        displayEvent.adType = adSlot.getAdType();
        displayEvent.adSource = adSlot.getAdSource() != null ? adSlot.getAdSource() : "";
        reaperTracker.track(context, displayEvent);
    }

    /**
     * Sends a ReportEvent tagged with customReportType, such as the numbered lifecycle stages used
     * by AsyncAdRequester. Unlike the display and click helpers, it reads the wrapper's own
     * context field instead of taking one as a parameter. Null type, token, manufacturer or source
     * are reported as "unknown".
     */
    private void trackEvent(String adtype, String adtoken, String admanufacturer, String adsource, String
            customReportType, ReaperJSONObject customData) {
        String appId = AdCacheManager.getAppId();
        if (context == null || TextUtils.isEmpty(appId)) {
            Logger2.info(TAG, "trackDisplayEvent context or appId is null");
            return;
        }
        if (reaperTracker == null) {
            reaperTracker = ReaperTracker.getInstance();
        }
        if(reaperTracker == null){
            Logger2.info(TAG, "trackDisplayEvent mReaperTracker is null");
            return;
        }
        ReportEvent reportEvent = new ReportEvent();
        reportEvent.appId = Integer.parseInt(appId);
        reportEvent.packageName = context.getPackageName();
        reportEvent.adManufacturer = admanufacturer == null ? "unknown" : admanufacturer;
        reportEvent.adToken = adtoken == null ? "unknown" : adtoken;
        reportEvent.adType = adtype == null ? "unknown" : adtype;
        reportEvent.adSource = adsource == null ? "unknown" : adsource;
        reportEvent.reportType = customReportType;
        reportEvent.customData = customData;
        reaperTracker.track(context, reportEvent);
    }

    /**
     * Click counterpart of trackDisplayEvent, with the same guards, the same numeric appId rule
     * and the same empty-string defaults; it sets no selected reason or winner.
     */
    protected void trackClickEvent(Context context, AdSlot adSlot) {
        String appId = AdCacheManager.getAppId();
        if (context == null || TextUtils.isEmpty(appId)) {
            Logger2.info(TAG, "trackClickEvent context or appId is null");
            return;
        }
        if (reaperTracker == null) {
            reaperTracker = ReaperTracker.getInstance();
        }
        if(reaperTracker == null){
            Logger2.info(TAG, "trackDisplayEvent mReaperTracker is null");
            return;
        }
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.count = 1;
        clickEvent.appId = Integer.parseInt(appId);
        clickEvent.packageName = context.getPackageName();
        clickEvent.adManufacturer = getPlatformName();
        clickEvent.adType = adSlot.getAdType();
        clickEvent.adSlotId = adSlot.getAdSlotId();
        clickEvent.adToken = adSlot.getAdToken() != null ? adSlot.getAdToken() : "";
        clickEvent.adId = adSlot.getAdId() != null ? adSlot.getAdId() : "";
        clickEvent.adSource = adSlot.getAdSource() != null ? adSlot.getAdSource() : "";
        reaperTracker.track(context, clickEvent);
    }

    /**
     * Runs on the handler when the scheduled delay elapses. If a result was already delivered,
     * hasResponse is true and nothing happens. Otherwise a load-timeout event is tracked and a
     * REQUEST_TIMEOUT failure is delivered, which also sets hasResponse, so a late answer from the
     * network is only tracked.
     */
    protected void handleRequestTimeout(AsyncAdRequester asyncAdRequester) {
        if (!asyncAdRequester.hasResponse) {
            trackEvent(asyncAdRequester.getAdRequest().getAdType(),
                    asyncAdRequester.getAdRequest().getAdToken(),
                    getPlatformName(),
                    asyncAdRequester.getAdRequest().getAdSource(),
                    "13_load_timeout",
                    null);
            asyncAdRequester.onAdLoadFailedCallback("REQUEST_TIMEOUT",
                    "1", "request " + getPlatformName() + " ad time out return");
        }
    }

    /**
     * State of one ad request: the request, its callback, the start time and whether a result has
     * been delivered. As an inner class it uses the enclosing wrapper's handler, context and
     * platform name.
     */
    public class AsyncAdRequester {
        protected AdRequest2 adRequest;
        protected AdCallback adResponseListener;
        /**
         * Set by the first delivered result. After that, the success and failure callbacks return
         * early after tracking a late event, without calling the listener again.
         */
        protected boolean hasResponse; // 是否触发回调
        /**
         * Null until request() stamps it with the wall-clock start time.
         */
        protected Long requestStartTime;

        AsyncAdRequester(AdRequest2 adRequest, AdCallback adResponseListener) {
            this.adRequest = adRequest;
            this.adResponseListener = adResponseListener;
        }

        public AdRequest2 getAdRequest() {
            return adRequest;
        }

        public Long getRequestStartTime() {
            return requestStartTime;
        }

        /**
         * Turns an empty result into a failure with code 201. Like any failure, it is ignored if a
         * result was already delivered.
         */
        protected void notifyNoAd() {
            Logger2.info(TAG, "ad request success, but no ad");
            onAdLoadFailedCallback("AD_LOAD_SUCCESS_NO_AD", "201", "ad request success, but no ad");
        }

        protected void notifyNoNetwork() {
            Logger2.info(TAG, "No data network at present, ignore request ad");
            onAdLoadFailedCallback("NO_NETWORK", "0", "No data network at present, ignore request ad");
        }

        /**
         * Tracks the chosen delay, then queues a timeout message that carries this requester. The
         * message stays queued when a result arrives; handleRequestTimeout relies on hasResponse
         * to ignore it.
         */
        protected void scheduleTimeout(long delayMillis) {
            ReaperJSONObject reaperJSONObject = new ReaperJSONObject();
            reaperJSONObject.put("delayMillis", delayMillis);
            trackEvent(adRequest.getAdType(),
                    adRequest.getAdToken(),
                    getPlatformName(),
                    adRequest.getAdSource(),
                    "08_prepare_notify_timeout",
                    reaperJSONObject);

            Message msg = new Message();
            msg.what = MSG_REQUEST_TIMEOUT;
            msg.obj = this;
            handler.sendMessageDelayed(msg, delayMillis);
        }

        /**
         * Validation problems are delivered through onAdLoadFailedCallback rather than thrown.
         * When the listener is missing, that call only tracks the failure and returns.
         */
        public void request() {
            if (adResponseListener == null) {
                onAdLoadFailedCallback("REQUEST_IO_EXCEPTION",
                        "0", "request " + getPlatformName() + " Ad, adResponseListener is null");
                return;
            }

            if (adRequest == null) {
                onAdLoadFailedCallback("REQUEST_IO_EXCEPTION",
                        "0", "request " + getPlatformName() + " Ad, mAdRequest is null");
                return;
            }

            requestStartTime = System.currentTimeMillis();
            final AdRequestPolicy policy = adRequest.getPolicy();
            // A policy timeout of zero or less means there is no budget: the remaining-time check
            // is skipped and the fixed cap for the policy type is scheduled.
            long timeout = policy.getTimeOut();
            // 假如拉取广告需要的超时时间太短了，也没必要拉取了
            ReaperJSONObject datas = new ReaperJSONObject();
            datas.put("policy.timeout", timeout);
            if (timeout > 0) {
                // 计算出剩余的超时时间，已经用掉的时间不算进去
                timeout = timeout - Math.abs(System.currentTimeMillis() - policy.getFirstRequestTime());
                Logger2.debug(TAG, "request " + getPlatformName() + " Ad, timeout= " + timeout);

                datas.put("remaining_timeout", timeout);
                trackEvent(adRequest.getAdType(),
                        adRequest.getAdToken(),
                        getPlatformName(),
                        adRequest.getAdSource(),
                        "06_report_request_remaining_timeout",
                        datas);

                // Too little time is left for a useful request, so this fails at once without
                // scheduling a timer or calling doRequestAd.
                if (timeout < AdCacheManager.MIN_REQUEST_TIME) {
                    trackEvent(adRequest.getAdType(),
                            adRequest.getAdToken(),
                            getPlatformName(),
                            adRequest.getAdSource(),
                            "07_request_remaining_timeout_less_2s",
                            datas);

                    String msg = "request the remaining time is less than min request time.";
                    Logger2.info(TAG, msg);
                    onAdLoadFailedCallback("REQUEST_IO_EXCEPTION", "0",
                            "remaining time is less than min request time");
                    return;
                }
            }

            // Caps the timer at the remaining budget. With 7000 ms left, a rewarded request waits
            // min(7000, 15000) = 7000 ms, and with no budget it waits the full 15000 ms; other
            // policies cap at 10000 ms.
            if (policy instanceof RewardeVideoPolicy) {
                scheduleTimeout(timeout > 0 ? Math.min(timeout, REWARD_TIMEOUT) : REWARD_TIMEOUT);
            } else {
                scheduleTimeout(timeout > 0 ? Math.min(timeout, DEFAULT_TIMEOUT) : DEFAULT_TIMEOUT);
            }

            // The timer is queued before the request runs, so time spent in the queue and inside
            // doRequestAd counts toward it. Posting defers doRequestAd to a later turn of the main
            // loop, even when request() is itself called on the main thread.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The listener is re-read from the policy on the handler thread just
                            // before the platform call, so a listener cleared after request()
                            // still stops the request here.
                            AdRequestPolicy policy = adRequest.getPolicy();
                            if (policy.getListener() == null) {
                                String err = "adListener is null";
                                Logger2.info(TAG, err);
                                onAdLoadFailedCallback("AD_LISTENER_IS_NULL", "0", err);
                                return;
                            }

                            // Interstitial requests also need an Activity; without one they fail
                            // with ACTIVITY_IS_NULL.
                            if (policy instanceof InterstitialPolicy) {
                                InterstitialPolicy interstitialPolicy = (InterstitialPolicy) policy;
                                if (interstitialPolicy.getActivity() == null) {
                                    String err = "adListener is null";
                                    onAdLoadFailedCallback("ACTIVITY_IS_NULL", "0", err);
                                    return;
                                }
                            }

                            doRequestAd(AsyncAdRequester.this, adRequest, adResponseListener);
                        } catch (Throwable e) {
                            ReaperJSONObject datas = new ReaperJSONObject();
                            datas.put("errMsg", e.getMessage());
                            trackEvent(adRequest.getAdType(),
                                    adRequest.getAdToken(),
                                    getPlatformName(),
                                    adRequest.getAdSource(),
                                    "09_request_ad_exception",
                                    datas);

                            String errMsg = "Exception when request ad : " + e.getMessage();
                            Logger2.info(TAG, errMsg);
                            onAdLoadFailedCallback("REQUEST_IO_EXCEPTION", "0", errMsg);
                        }
                    }
                });
            } else {
                Logger2.info(TAG, "request mHandler is null ");
            }
        }


        /**
         * Builds a successful AdContent whose slot carries only the platform name and the token. A
         * call after hasResponse is set, for instance after a timeout, is tracked as a late
         * success and is not forwarded.
         */
        protected void onAdLoadSuccessCallback() {
            Logger2.debug(TAG, "onAdLoadSuccessCallback, " + getPlatformName());
            ReaperJSONObject datas = new ReaperJSONObject();
            datas.put("mHasResponse", hasResponse);
            if (hasResponse) {
                trackEvent(adRequest.getAdType(),
                        adRequest.getAdToken(),
                        getPlatformName(),
                        adRequest.getAdSource(),
                        "11_load_success_callback_timeout",
                        datas);
                Logger2.info(TAG, "onAdLoadSuccessCallback, " + getPlatformName() + " but has response");
                return;
            }

            trackEvent(adRequest.getAdType(),
                    adRequest.getAdToken(),
                    getPlatformName(),
                    adRequest.getAdSource(),
                    "10_load_success_callback",
                    datas);

            // The flag is set before the listener is invoked, so a callback re-entered from the
            // listener is treated as late.
            hasResponse = true;
            AdSlot adSlot = new AdSlot();
            adSlot.setAdManufacturer(getPlatformName());
            adSlot.setAdToken(adRequest.getAdToken());
            AdContent adContent = adRequest.createResponseBuilder(getPlatformName()).setSucceed(true).setAdSlot(adSlot).build();
            if (adResponseListener == null) {
                return;
            }

            adResponseListener.onAdResponse(adContent);
        }

        /**
         * Delivers a NOT_SUPPORT_AD_TYPE result with code 2 and marks the request as answered, so
         * a later timeout does nothing. It does not check hasResponse itself.
         */
        protected void notifyNotSupportAdType() {
            hasResponse = true;
            if (adResponseListener == null) {
                Logger2.info(TAG, "notifyNotSupportAdType but mAdResponseListener is null");
                return;
            }
            String errorMessage = "the " + getPlatformName() + " source not support ad type [" + adRequest.getAdTypeName() + "]";
            AdContent adContent = adRequest.createResponseBuilder(getPlatformName())
                    .setErrType("NOT_SUPPORT_AD_TYPE")
                    .setErrCode("2")
                    .setErrMsg(errorMessage)
                    .build();
            adResponseListener.onAdResponse(adContent);
        }

        /**
         * The int overload converts the code to text, so 404 becomes "404", and then shares the
         * string path.
         */
        protected void onAdLoadFailedCallback(String errType, int errCode, String errMsg) {
            onAdLoadFailedCallback(errType, String.valueOf(errCode), errMsg);
        }

        /**
         * Central failure path, used by validation, timeout and platform errors. The first call
         * tracks a failure event, sets hasResponse and, when a listener exists, delivers an
         * AdContent built from errType, errCode and errMsg. Later calls only track a late-failure
         * event.
         */
        protected void onAdLoadFailedCallback(String errType, String errCode, String errMsg) {
            Logger2.info(TAG, "onAdLoadFailedCallback, " + getPlatformName() + ", errCode is " + errCode + ", errMsg is " +
                    "" + errMsg);
            ReaperJSONObject datas = new ReaperJSONObject();
            datas.put("mHasResponse", hasResponse);
            datas.put("errCode", errCode);
            datas.put("errMsg", errMsg);
            if (hasResponse) {
                trackEvent(adRequest.getAdType(),
                        adRequest.getAdToken(),
                        getPlatformName(),
                        adRequest.getAdSource(),
                        "14_load_failed_callback_timeout",
                        datas);

                Logger2.info(TAG, "onAdLoadFailedCallback, " + getPlatformName() + ", but has response");
                return;
            }

            trackEvent(adRequest.getAdType(),
                    adRequest.getAdToken(),
                    getPlatformName(),
                    adRequest.getAdSource(),
                    "12_load_failed_callback",
                    datas);

            hasResponse = true;
            if (adResponseListener == null) {
                Logger2.info(TAG, "onAdLoadFailedCallback, " + getPlatformName() + ", but mAdResponseListener is null");
                return;
            }

            String errorMessage = ErrorMessageMapper.getMessage(getPlatformName(), String.valueOf(errCode));
            Logger2.info(TAG, "onAdLoadFailedCallback, " + getPlatformName() + ", adRequest failed, errCode: " + errCode + ", errMsg: " + errMsg + ", errorMessage: " + errorMessage);
            AdContent adContent = adRequest.createResponseBuilder(getPlatformName())
                    .setErrType(errType)
                    .setErrCode(errCode)
                    .setErrMsg(errMsg)
                    .build();
            adResponseListener.onAdResponse(adContent);
        }
    }

    /**
     * Adds the view only when a container is given; a null container is only logged.
     */
    protected void addAdView(ViewGroup containerView, View adView) {
        if (containerView != null) {
            containerView.addView(adView);
        } else {
            Logger2.debug(TAG, "addView ,containerView is null");
        }
    }

    /**
     * Registers a listener with no dismiss callback and no automatic display reporting.
     */
    protected void setAdViewDisplayListener(final View adView, final AdSlot adSlot) {
        setAdViewDisplayListener(adView, adSlot, null);
    }


    /**
     * autoReport is false on this path, so detaching the view triggers only the dismiss callback.
     */
    protected void setAdViewDisplayListener(final View adView, final AdSlot adSlot, final ViewDismissListener
            viewDismissListener) {
        setAdViewDisplayListener(adView, adSlot, false, viewDismissListener);
    }

    /**
     * 设置视图显示监听
     *
     * @param adView              广告视图
     * @param adSlot              广告位
     * @param autoReport          是否自动上报
     * @param viewDismissListener 视图移除监听
     */
    protected void setAdViewDisplayListener(final View adView, final AdSlot adSlot, final boolean autoReport, final
    ViewDismissListener viewDismissListener) {
        // Each attach resets the start time, so a view that is attached and detached several times
        // measures each session separately. With autoReport, the display is tracked when the view
        // is detached, not when it appears.
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            long showStartTime = 0;

            @Override
            public void onViewAttachedToWindow(View view) {
                showStartTime = System.currentTimeMillis();
                Logger2.debug(TAG, "setBannerAdViewDisplayListener, onViewAttachedToWindow adShowStartTime = " +
                        showStartTime);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                long adShowDismissTime = System.currentTimeMillis();
                // Counts whole seconds shown, using integer division: a view attached at 1000 ms
                // and detached at 3500 ms gives 2.
                long adShowTime = (adShowDismissTime - showStartTime) / 1000;
                Logger2.debug(TAG, "setBannerAdViewDisplayListener, onViewDetachedFromWindow adShowDismissTime = " +
                        adShowDismissTime + " , adShowTime = " + String.valueOf(adShowTime));
                if (adView == null) {
                    Logger2.debug(TAG, "the adView is NULL");
                } else {
                    Logger2.debug(TAG, "the adView is not NULL");
                }

                if (autoReport) {
                    // Passes the wrapper's context field; if it is still null, trackDisplayEvent
                    // skips reporting.
                    trackDisplayEvent(context, adSlot);
                }

                // The dismiss callback runs after any display report, on every detach.
                if (viewDismissListener != null) {
                    viewDismissListener.onDismiss();
                }
            }
        });
    }
}
