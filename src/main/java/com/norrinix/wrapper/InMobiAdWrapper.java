/*
 * Connects the InMobi SDK to the loader's ad-request pipeline. requestAdAsync hands each request
 * to a new AsyncAdRequester, and doRequestAd picks a loader from the request's policy type:
 * banner, interstitial, native shown as an interstitial, native, or rewarded video. Each loader
 * turns the ad id into a numeric placement id, builds the InMobi object with an event listener and
 * calls load. The listener then reports success, failure or a late result to the requester, and
 * passes impressions, clicks and closes to the caller's listener and the tracking calls. Banner
 * and native objects wait in maps keyed by unit id plus request start time until their load ends
 * or the request times out. A shared click flag stops a native click from being reported twice.
 */
package com.norrinix.wrapper;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrinix.common.ConsentHelper;
import com.norrinix.common.Device;
import com.norrinix.common.util.DensityUtil;
import com.norrinix.common.log.Logger2;
import com.norrinix.loader.AdSize;
import com.norrinix.loader.NativeViewBinder;
import com.norrinix.loader.R;
import com.norrinix.loader.listener.AdListener;
import com.norrinix.loader.listener.InterstitialAdListener;
import com.norrinix.loader.listener.InterstitialCallBackAbstract;
import com.norrinix.loader.listener.NativeAdCallBackAbstract;
import com.norrinix.loader.listener.NativeAdListener;
import com.norrinix.loader.listener.RewardeVideoCallBack;
import com.norrinix.loader.listener.RewardedVideoAdListener;
import com.norrinix.loader.policy.AdRequestPolicy;
import com.norrinix.loader.policy.BannerPolicy;
import com.norrinix.loader.policy.InterstitialPolicy;
import com.norrinix.loader.policy.NativePolicy;
import com.norrinix.loader.policy.RewardeVideoPolicy;
import com.norrinix.loader.view.MediaView;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdSlot;
import unnamed.AdViewHelper;
import unnamed.ImageLoader;

/**
 * Subclass of ISDKWrapper. The loaders read the context field that initSdk assigns and post
 * delayed work on the inherited handler. All per-request state lives in the anonymous listeners
 * and callbacks created in each loader. The fields below only hold the latest SDK objects and the
 * pending banner and native maps.
 */
public class InMobiAdWrapper extends ISDKWrapper {

    /**
     * Type code passed to removeHash to select the nativeAds map; BANNER_AD_TYPE selects
     * bannerAds, and any other value makes removeHash do nothing.
     */
    private static final int NATIVE_AD_TYPE = 1;
    private static final int BANNER_AD_TYPE = 2;
    /**
     * Returned by getSdkVersion and appended to the log tag, so every log line from this wrapper
     * carries it.
     */
    private String sdkVersion = "9.0.1";
    final String logTag = "InMobiAdWrapper" + sdkVersion;
    /**
     * Pending native ads keyed by unit id concatenated with the request start time, for example
     * unit "u1" started at 42 gives "u142". An entry is added right after load() and removed on
     * load failure, no-ad, success or request timeout. Access is locked on the map itself.
     */
    HashMap<String, InMobiNative> nativeAds = new HashMap<String, InMobiNative>();

    /**
     * Holds the most recent native-interstitial object; each new native-interstitial request
     * overwrites it, and only the callback closures keep earlier ones reachable.
     */
    InMobiNative nativeAd = null;
    /**
     * Most recent standard interstitial, overwritten on each loadInterstitialAd call.
     */
    InMobiInterstitial interstitialAd = null;
    /**
     * Most recent rewarded-video object, which is also an InMobiInterstitial, overwritten on each
     * loadRewardedVideoAd call.
     */
    InMobiInterstitial rewardedVideoAd = null;
    /**
     * Pending banners under the same unitId+startTime key scheme as nativeAds, added after load()
     * and removed in the load callbacks or by handleRequestTimeout.
     */
    HashMap<String, InMobiBanner> bannerAds = new HashMap<String, InMobiBanner>();

    /**
     * Set to true by a native ad view's own click handler just before it asks the SDK to open the
     * landing page. The SDK's onAdClicked then sees true, skips its second listener.onAdClicked,
     * and resets the flag to false. One flag is shared by every native and native-interstitial ad
     * of this wrapper instance.
     */
    boolean clickIntercepted = false;

    @Override
    public String getSdkVersion() {

        return sdkVersion;
    }

    /**
     * Loads a native ad, renders it into the fixed native-interstitial layout, and offers it to
     * the caller as an interstitial. Showing attaches the view to the policy's activity through
     * AdViewHelper. The view is removed again by destroy, by the layout's close button, or after
     * the request's show time.
     */
    private void loadNativeInterstitialAd(final AsyncAdRequester requester, AdRequest2 adRequest,
            InterstitialPolicy type) {
        final InterstitialAdListener listener = type.getListener();
        final Activity activity = type.getActivity();

        String adid=adRequest.getAdId();

        // Only when the app's package name equals this one demo value and the id starts with the
        // prefix is that prefix stripped. For example prefix+"12345" becomes "12345". replace
        // removes every occurrence of the prefix text, not only the leading one.
        if("com.reaper.demo".equals(context.getPackageName())&&adid.startsWith("reaper_")){
            adid=adid.replace("reaper_","");
        }

        // A non-numeric id throws NumberFormatException; it is logged and the method returns
        // without any requester or listener callback and without starting a load.
        long placementId = 0;
        try{
            placementId = Long.parseLong(adid);
        }catch (Exception e){
            Logger2.info(logTag, "adid parseLong Exception:"+e);
            return;
        }

        final AdSlot adSlot = adRequest.getAdSlot();

        Logger2.debug(logTag, "requestNativeInterstitialAd  adid is " + adid);

        // The InMobiNative is built with an inline listener. All outcome handling happens in its
        // callbacks once nativeAd.load() runs at the end of this method.
        nativeAd = new InMobiNative(context, placementId, new NativeAdEventListener() {
            @Override
            public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {

                Logger2.debug(logTag, "requestNativeInterstitialAd, onAdFullScreenWillDisplay");
            }

            /**
             * Called after ad is full screen Displayed
             */
            @Override
            public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {

                Logger2.debug(logTag, "requestNativeInterstitialAd, onAdFullScreenDisplayed");
            }

            /**
             * Called after ad is full screen Dismissed
             */
            @Override
            public void onAdFullScreenDismissed(InMobiNative inMobiNative) {

                Logger2.debug(logTag, "requestNativeInterstitialAd, onAdFullScreenDismissed");
            }

            /**
             * Called after ad load Failed
             */
            @Override
            public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus
                    inMobiAdRequestStatus) {

                Logger2.debug(logTag, "requestNativeInterstitialAd, onAdLoadFailed");
                // reportLoadFailure decides between the late-failure event and the on-time failure
                // carrying the SDK status code and message.
                reportLoadFailure(inMobiAdRequestStatus, requester);
            }

            /**
             * Called after ad is loaded successfully
             */
            @Override
            public void onAdLoadSucceeded(final InMobiNative loadedNative) {

                // Elapsed load time in milliseconds, measured from the requester's start time; it
                // is only logged.
                Long loadSuccsedTime = System.currentTimeMillis();
                Long useTime = loadSuccsedTime - requester.getRequestStartTime();
                Logger2.debug(logTag, "requestNativeInterstitialAd, onAdLoadSucceeded, useTime = "
                        + useTime);

                // A success that arrives after the requester has already responded is turned into
                // an expired-result event. The loaded native is destroyed because no callback will
                // ever expose it to the caller.
                if (requester.hasResponse) {
                    requester.onAdLoadFailedCallback("AD_LOAD_SUCCESS_TIMEOUT", "100",
                            "ad request has expired");
                    if (loadedNative != null) {
                        loadedNative.destroy();
                    }
                    return;
                }

                // A null native on the success path is reported as no fill rather than as a
                // failure.
                if (loadedNative == null) {
                    requester.notifyNoAd();
                    return;
                }

                // The layout and view ids are fixed here rather than taken from the caller. Views
                // the builder leaves unset are looked up with whatever ids the binder returns by
                // default, and inflateNativeAdView skips any lookup that finds nothing.
                NativeViewBinder binder = new NativeViewBinder.Builder(
                        R.layout.reaper_native_interstitial_layout).setTitleId(
                        R.id.native_ad_title).setTextId(R.id.native_ad_text).setMediaId(
                        R.id.native_ad_media).setImageId(R.id.native_ad_image).setCallToActionId(
                        R.id.native_ad_call_to_action).build();
                final View adView = inflateNativeAdView(context, loadedNative, binder);
                // Rendering failed (inflate returned null or threw), so the requester gets a
                // render failure and the native object is released.
                if (adView == null) {
                    requester.onAdLoadFailedCallback("RENDER_AD_FAIL", "0",
                            "inflateAd adView is null");
                    loadedNative.destroy();
                } else {
                    // A tap anywhere on the rendered view sets the shared click flag, notifies the
                    // caller at once and asks the SDK to open the landing page. When the SDK's
                    // onAdClicked follows, it sees the flag and does not notify the caller a
                    // second time.
                    adView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (loadedNative != null) {
                                clickIntercepted = true;
                                Logger2.debug(logTag, "Native ad clicked!");
                                listener.onAdClicked();
                                loadedNative.reportAdClickAndOpenLandingPage();
                            }
                        }
                    });
                    // The requester is told of success before the caller's listener receives the
                    // interstitial callback object.
                    requester.onAdLoadSuccessCallback();
                    listener.onAdLoadedInterstitial(new InterstitialCallBackAbstract() {

                        /*
                         * 销毁自渲染广告和自渲染广告需要展示的自定义模版
                         */
                        @Override
                        public void destroyInterstitialAd() {

                            Logger2.debug(logTag,
                                    "requestNativeInterstitialAd, onAdLoadSucceeded, destroyInterstitialAd");
                            // Removes the rendered view from the activity through AdViewHelper;
                            // the InMobiNative itself is not destroyed in this method.
                            AdViewHelper.dismiss(activity, adView);
                        }

                        /*
                         * 是否自渲染广告已加载完成
                         */
                        @Override
                        public boolean isInterstitialAdLoaded() {

                            Logger2.debug(logTag,
                                    "requestNativeInterstitialAd, onAdLoadSucceeded, isInterstitialAdLoaded");
                            // The callback object is created only in the branch where adView is
                            // non-null, and adView is final, so this returns true for as long as
                            // the callback exists.
                            return (adView == null ? false : true);
                        }

                        /*
                         * 展示自渲染广告
                         */
                        @Override
                        public void showInterstitialAd() {

                            showInterstitialAd(null);
                        }

                        @Override
                        public void showInterstitialAd(String appAdId) {

                            Logger2.debug(logTag,
                                    "requestNativeInterstitialAd, onAdLoadSucceeded, showInterstitialAd");
                            // The app ad id, null when the no-argument overload is used, is stored
                            // on the same ad slot object that the click and impression tracking
                            // calls receive.
                            adSlot.setAppAdId(appAdId);
                            // Close wiring and the auto-dismiss timer are set up only if
                            // AdViewHelper reports the view was shown. The close button is wired
                            // only when the layout has a view with the close id.
                            boolean show = AdViewHelper.show(activity, adView);
                            if (show) {
                                View close = adView.findViewById(R.id.close);
                                if (close != null) {
                                    close.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            AdViewHelper.dismiss(activity, adView);
                                        }
                                    });
                                }
                                // The show time is taken in seconds and converted to milliseconds
                                // for the delayed dismiss. For example 5 posts a dismiss after
                                // 5000 ms, while 0 or a negative value leaves the view up until it
                                // is closed or destroyed.
                                long showtime = adRequest.getShowTime();
                                Logger2.info(logTag, "showTime = " + showtime);
                                if (showtime > 0) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            AdViewHelper.dismiss(activity, adView);
                                        }
                                    }, showtime * 1000);
                                }
                            }
                        }
                    });
                }
            }

            /**
             * Called to inform the user of an ad's state change
             */
            @Override
            public void onAdStatusChanged(InMobiNative inMobiNative) {

                Logger2.debug(logTag, "requestNativeInterstitialAd, onAdStatusChanged");
            }

            /**
             * Called after a native ad is clicked
             */
            @Override
            public void onAdClicked(InMobiNative inMobiNative) {

                Logger2.debug(logTag, "requestNativeInterstitialAd, onAdClicked");
                // 由于adView会自动拦截点击，如果未拦截，说明该view以外的区域点击了
                if (!clickIntercepted) {
                    Logger2.debug(logTag, "Native ad clicked2!");
                    listener.onAdClicked();
                }
                clickIntercepted = false;
                trackClickEvent(context, adSlot);
            }

            @Override
            public void onAdImpressed(InMobiNative inMobiNative) {

                Logger2.debug(logTag, "requestNativeInterstitialAd, onAdImpressed");
                // An SDK impression goes both to the caller's listener and to the display tracking
                // for this slot.
                listener.onAdImpression();
                trackDisplayEvent(context, adSlot);
            }

            @Override
            public void onUserWillLeaveApplication(InMobiNative inMobiNative) {

                Logger2.debug(logTag, "requestNativeInterstitialAd, onUserWillLeaveApplication");
            }

            @Override
            public void onRequestPayloadCreated(byte[] bytes) {

                Logger2.debug(logTag, "requestNativeInterstitialAd, onRequestPayloadCreated");
            }

            @Override
            public void onRequestPayloadCreationFailed(
                    InMobiAdRequestStatus inMobiAdRequestStatus) {

                Logger2.debug(logTag, "requestNativeInterstitialAd, onRequestPayloadCreationFailed");
            }
        });
        // Starts the network load; outcomes arrive in the listener callbacks above.
        nativeAd.load();
    }

    /**
     * Runs the base timeout handling first, then drops the pending banner or native object for
     * this request. The key is rebuilt exactly as the loaders build it, unit id followed by
     * request start time, so "u1" at 42 gives "u142". Interstitial and rewarded requests are never
     * put in a map, so nothing is removed for them. A null request skips the cleanup.
     */
    @Override
    protected void handleRequestTimeout(AsyncAdRequester requester) {

        super.handleRequestTimeout(requester);

        AdRequest2 adRequest = requester.getAdRequest();
        String unitId;
        if (adRequest != null) {
            AdRequestPolicy policy = adRequest.getPolicy();
            unitId = adRequest.getUnitId();
            String requestKey = unitId + requester.getRequestStartTime();
            if (policy instanceof NativePolicy) {
                removeHash(requestKey, NATIVE_AD_TYPE);
            } else if (policy instanceof BannerPolicy) {
                removeHash(requestKey, BANNER_AD_TYPE);
            }
        }
    }

    /**
     * Stores the context synchronously, then posts SDK initialization to the handler; if the
     * handler is null, only the context is stored and the SDK is not initialized here. The consent
     * object carries the consent availability from ConsentHelper and the gdpr value "1".
     */
    @Override
    public void initSdk(Context context, Map<String, Object> keyValue) {

        this.context = context;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    JSONObject consentObject = new JSONObject();
                    try {
                        consentObject.put("gdpr_consent_available",
                                ConsentHelper.isGdprConsentAvailable(InMobiAdWrapper.this.context));
                        consentObject.put("gdpr", "1");
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Initializes the SDK with the account id and the consent object built above,
                    // using the stored context rather than the method parameter, which at this
                    // point is the same object.
                    InMobiSdk.init(InMobiAdWrapper.this.context, "YOUR_INMOBI_ACCOUNT_ID", consentObject);
                    // Debuggable builds get the SDK's debug logging; all other builds log errors
                    // only.
                    if (Device.isDebuggable()) {
                        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
                    } else {
                        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.ERROR);
                    }
                }
            });
        }
    }

    /**
     * Each call creates its own requester, so timing, the response state and callbacks are never
     * shared between requests.
     */
    @Override
    public void requestAdAsync(AdRequest2 adRequest, AdCallback callback) throws Exception {

        new AsyncAdRequester(adRequest, callback).request();
    }

    /**
     * The parameter receives the composite unitId+startTime key, not the bare unit id. Each map is
     * locked on itself, the same lock the loaders use when adding entries. Removing a missing key,
     * or passing an unknown type, has no effect.
     */
    public void removeHash(String unitId, int adType) {

        Logger2.debug(logTag, "removeHash key is " + unitId + ", adType is " + adType);
        switch (adType) {
            case NATIVE_AD_TYPE:
                synchronized(nativeAds){
                    nativeAds.remove(unitId);
                }
                break;
            case BANNER_AD_TYPE:
            synchronized(bannerAds) {
                bannerAds.remove(unitId);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void doRequestAd(AsyncAdRequester requester, AdRequest2 adRequest,
            AdCallback callback) {

        // Dispatch is by the runtime class of the policy, checked in this order. For example an
        // InterstitialPolicy whose ad style or ad type equals "native_full_adv" is rendered from a
        // native ad, while any other InterstitialPolicy loads a standard InMobi interstitial.
        AdRequestPolicy policy = adRequest.getPolicy();
        if (policy instanceof BannerPolicy) {
            loadBannerAd(requester, adRequest, (BannerPolicy) policy);
        } else if (policy instanceof InterstitialPolicy) {
            if("native_full_adv".equals(adRequest.getAdStyle())||"native_full_adv".equals(adRequest.getAdType())) {
                loadNativeInterstitialAd(requester, adRequest, (InterstitialPolicy) policy);
            }else {
                loadInterstitialAd(requester, adRequest, (InterstitialPolicy) policy);
            }
        } else if (policy instanceof NativePolicy) {
            loadNativeAd(requester, adRequest, (NativePolicy) policy);
        } else if (policy instanceof RewardeVideoPolicy) {
            loadRewardedVideoAd(requester, adRequest, (RewardeVideoPolicy) policy);
        } else {
            // Any other policy class is reported to the requester as unsupported and nothing is
            // loaded.
            requester.notifyNotSupportAdType();
        }
    }

    /**
     * Loads an InMobiBanner sized from the request. If the policy gives a container, the banner is
     * placed in it; otherwise the banner view is handed to the caller's listener. The banner is
     * kept in bannerAds while loading.
     */
    private void loadBannerAd(final AsyncAdRequester requester, AdRequest2 adRequest,
            BannerPolicy type) {

        ViewGroup container = type.getAdContainer();
        final AdListener listener = type.getListener();

        String adTypeAsString = adRequest.getAdType();
        // The request's width and height are passed through dp2px below, so they are used as dp
        // values when the layout size is set.
        int heightPixels = adRequest.getHeight();
        int widthPixels = adRequest.getWidth();
        // The map key uses the unit id plus the request start time, not the ad id, so two requests
        // for the same unit at different times get separate entries.
        final String adid = adRequest.getUnitId() + requester.getRequestStartTime();
        AdSize adSize = new AdSize(widthPixels, heightPixels);
        Logger2.info(logTag, "requestBannerAd AdType : " + adTypeAsString + " " + adSize);
        Logger2.debug(logTag, "requestBannerAd adId is " + adRequest.getAdId());

        long placementId = 0;
        try{
            // A non-numeric ad id is logged and the method returns before any banner is created,
            // with no requester callback.
            placementId = Long.parseLong(adRequest.getAdId());
        }catch (Exception e){
            Logger2.info(logTag, "requestBannerAd adid parseLong Exception:"+e);
            return;
        }

        final AdSlot adSlot = adRequest.getAdSlot();
        final InMobiBanner inMobiBanner = new InMobiBanner(context, placementId);
        inMobiBanner.setListener(new BannerAdEventListener() {
            @Override
            public void onAdLoadSucceeded(InMobiBanner bannerAd) {

                Long loadSuccsedTime = System.currentTimeMillis();
                Long useTime = loadSuccsedTime - requester.getRequestStartTime();
                Logger2.debug(logTag, "requestBannerAd, onAdLoadSucceeded, useTime = " + useTime);

                // For a late success the requester gets the expired-result event and the banner
                // created here is destroyed instead of being shown.
                if (requester.hasResponse) {
                    requester.onAdLoadFailedCallback("AD_LOAD_SUCCESS_TIMEOUT", "100",
                            "ad request has expired");
                    inMobiBanner.destroy();
                    return;
                }

                Logger2.debug(logTag, "requestBannerAd, onAdLoadSucceeded");

                if (bannerAd == null) {
                    requester.notifyNoAd();
                    return;
                }

                // 添加关闭监听
                final InMobiBanner banner = bannerAd;
                // The display listener destroys the banner when its view is dismissed, tying the
                // banner's lifetime to its on-screen view.
                setAdViewDisplayListener(bannerAd, adSlot, new ViewDismissListener() {
                    @Override
                    public void onDismiss() {

                        banner.destroy();
                    }
                });

                // With a container, its old content is cleared so only this banner remains. The
                // listener then receives null because the banner is already placed; without a
                // container it receives the banner view to place itself.
                if (container != null) {
                    container.removeAllViews();
                    container.addView(bannerAd);
                }
                listener.onAdLoaded(container != null ? null : bannerAd);
                requester.onAdLoadSuccessCallback();

                // A finished load, successful or failed, no longer needs the map to keep the
                // banner reachable.
                removeHash(adid, BANNER_AD_TYPE);
            }

            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner,
                    InMobiAdRequestStatus inMobiAdRequestStatus) {

                Logger2.debug(logTag, "requestBannerAd, onAdLoadFailed");
                reportLoadFailure(inMobiAdRequestStatus, requester);

                removeHash(adid, BANNER_AD_TYPE);
            }

            @Override
            public void onAdDisplayed(InMobiBanner inMobiBanner) {

                super.onAdDisplayed(inMobiBanner);

                Logger2.debug(logTag, "requestBannerAd, onAdDisplayed");
                // Display tracking fires on the SDK's displayed event; the banner path has no
                // separate impression callback to the caller.
                trackDisplayEvent(context, adSlot);
            }

            @Override
            public void onAdDismissed(InMobiBanner inMobiBanner) {

                super.onAdDismissed(inMobiBanner);

                Logger2.debug(logTag, "requestBannerAd, onAdDismissed");
                listener.onAdClosed();
            }

            @Override
            public void onUserLeftApplication(InMobiBanner inMobiBanner) {

                super.onUserLeftApplication(inMobiBanner);

                Logger2.debug(logTag, "requestBannerAd, onUserLeftApplication");
                listener.onAdLeftApplication();
            }

            @Override
            public void onAdClicked(InMobiBanner inMobiBanner, Map<Object, Object> map) {

                Logger2.debug(logTag, "requestBannerAd, onAdClicked");
                listener.onAdClicked();
                trackClickEvent(context, adSlot);
            }

            @Override
            public void onRequestPayloadCreated(byte[] bytes) {

                Logger2.debug(logTag, "requestBannerAd, onRequestPayloadCreated");
            }

            @Override
            public void onRequestPayloadCreationFailed(
                    InMobiAdRequestStatus inMobiAdRequestStatus) {

                Logger2.debug(logTag, "requestBannerAd, onRequestPayloadCreationFailed");
            }

            @Override
            public void onRewardsUnlocked(InMobiBanner inMobiBanner, Map<Object, Object> map) {

                Logger2.debug(logTag, "requestBannerAd, onRewardsUnlocked");
            }
        });
        // The size is converted to pixels for the current density. For example 320x50 dp at
        // density 2 gives about 640x100 px. The rules take effect only when the parent is a
        // RelativeLayout, anchoring the banner to the bottom and centering it horizontally.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dp2px(context,
                adSize.getWidth()), DensityUtil.dp2px(context, adSize.getHeight()));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        inMobiBanner.setLayoutParams(params);
        inMobiBanner.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF);
        // The banner is stored after load() is called and stays in the map until one of the load
        // callbacks or the timeout removes it.
        inMobiBanner.load();
        synchronized(bannerAds) {
            bannerAds.put(adid, inMobiBanner);
        }
    }

    /**
     * Translates an SDK load failure into a requester event. After the requester has already
     * responded, the failure is tagged as late with code "101" and no SDK details. Otherwise it
     * carries the status code's enum name and the SDK message, for example a no-fill status passes
     * its enum constant name as the code.
     */
    private void reportLoadFailure(InMobiAdRequestStatus inMobiAdRequestStatus,
            AsyncAdRequester requester) {

        if (requester.hasResponse) {
            requester.onAdLoadFailedCallback("AD_LOAD_FAILED_TIMEOUT", "101",
                    "ad request has expired");
        } else {
            String eventName = "AD_LOAD_FAILED_ON_TIME";
            requester.onAdLoadFailedCallback(eventName,
                    inMobiAdRequestStatus.getStatusCode().name(),
                    inMobiAdRequestStatus.getMessage());
        }
    }

    /**
     * Loads a standard full-screen InMobi interstitial and, once it is ready, hands the caller a
     * callback object that shows it on demand. The requester is notified only for ready, late,
     * null or failed outcomes.
     */
    private void loadInterstitialAd(final AsyncAdRequester requester, AdRequest2 adRequest,
            InterstitialPolicy type) {

        final InterstitialAdListener listener = type.getListener();

        Logger2.debug(logTag, "requestInterstitialAd adId: " + adRequest.getAdId());

        long placementId = 0;
        try{
            // A non-numeric ad id is logged and the method returns without creating the
            // interstitial or notifying the requester.
            placementId = Long.parseLong(adRequest.getAdId());
        }catch (Exception e){
            Logger2.info(logTag, "requestInterstitialAd adid parseLong Exception:"+e);
            return;
        }
        Logger2.debug(logTag, "requestInterstitialAd " + Thread.currentThread());

        final AdSlot adSlot = adRequest.getAdSlot();

        interstitialAd = new InMobiInterstitial(context, placementId, new InterstitialAdEventListener() {
            @Override
            public void onAdReceived(InMobiInterstitial inMobiInterstitial) {

                Logger2.debug(logTag, "requestInterstitialAd onAdReceived ");
            }

            @Override
            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {

                Long loadSuccsedTime = System.currentTimeMillis();
                Long useTime = loadSuccsedTime - requester.getRequestStartTime();
                Logger2.debug(logTag, "requestInterstitialAd, onAdLoadSucceeded, useTime = "
                        + useTime);

                // Unlike the native and banner paths, a late interstitial success is only reported
                // and not destroyed.
                if (requester.hasResponse) {
                    requester.onAdLoadFailedCallback("AD_LOAD_SUCCESS_TIMEOUT", "100",
                            "ad request has expired");
                    return;
                }

                if (inMobiInterstitial == null) {
                    requester.notifyNoAd();
                    return;
                }

                final InMobiInterstitial interstitial = inMobiInterstitial;
                boolean isReady = (interstitial != null && interstitial.isReady());

                // If the SDK reports success but the ad is not ready, neither the requester nor
                // the listener is notified on this path.
                if (isReady) {
                    Logger2.debug(logTag, "requestInterstitialAd, onAdLoadSucceeded, isReady is true");
                    requester.onAdLoadSuccessCallback();
                    listener.onAdLoadedInterstitial(
                            new InterstitialCallBackAbstract() {

                                @Override
                                public void showInterstitialAd() {

                                    showInterstitialAd(null);
                                }

                                @Override
                                public void showInterstitialAd(String appAdId) {

                                    Logger2.debug(logTag,
                                            "requestInterstitialAd, onAdLoadSucceeded, showInterstitialAd appAdId = " + appAdId);
                                    adSlot.setAppAdId(appAdId);
                                    // Readiness is checked again at show time, so showing an ad
                                    // that is no longer ready does nothing and reports nothing.
                                    if (interstitial != null && interstitial.isReady()) {
                                        interstitial.show();
                                    }
                                }

                                @Override
                                public boolean isInterstitialAdLoaded() {

                                    Logger2.debug(logTag,
                                            "requestInterstitialAd, onAdLoadSucceeded, isInterstitialAdLoaded");
                                    return (interstitial != null && interstitial.isReady());
                                }

                                // Only logs; the interstitial object is left to the SDK and to the
                                // interstitialAd field.
                                @Override
                                public void destroyInterstitialAd() {

                                    Logger2.debug(logTag,
                                            "requestInterstitialAd, onAdLoadSucceeded, destroyInterstitialAd");
                                }
                            });
                }
            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial,
                    InMobiAdRequestStatus inMobiAdRequestStatus) {

                Logger2.debug(logTag, "requestInterstitialAd, onAdLoadFailed");
                reportLoadFailure(inMobiAdRequestStatus, requester);
            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {

                Logger2.debug(logTag, "requestInterstitialAd onAdDisplayFailed ");
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {

                Logger2.debug(logTag, "requestInterstitialAd onAdDisplayed ");
                // The listener comes from the policy and is null-checked in these event callbacks,
                // but not in onAdLoadSucceeded above.
                if(listener!=null) {
                    listener.onAdImpression();
                }
                trackDisplayEvent(context, adSlot);
            }

            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {

                Logger2.debug(logTag, "requestInterstitialAd onAdDismissed");
                if(listener!=null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {

                Logger2.debug(logTag, "requestInterstitialAd onUserLeftApplication");
                if(listener!=null) {
                    listener.onAdLeftApplication();
                }
            }

            @Override
            public void onAdClicked(InMobiInterstitial inMobiInterstitial,
                    Map<Object, Object> map) {

                Logger2.debug(logTag, "requestInterstitialAd onAdClicked ");
                if(listener!=null) {
                    listener.onAdClicked();
                }
                trackClickEvent(context, adSlot);
            }

            @Override
            public void onRequestPayloadCreated(byte[] bytes) {

                Logger2.debug(logTag, "requestInterstitialAd onRequestPayloadCreated ");
            }

            @Override
            public void onRequestPayloadCreationFailed(
                    InMobiAdRequestStatus inMobiAdRequestStatus) {

                Logger2.debug(logTag, "requestInterstitialAd onRequestPayloadCreationFailed ");
            }

            @Override
            public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial,
                    Map<Object, Object> map) {

                Logger2.debug(logTag, "requestInterstitialAd onRewardsUnlocked ");
            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {

                Logger2.debug(logTag, "requestInterstitialAd onAdWillDisplay ");
            }
        });
        interstitialAd.load();
    }

    /**
     * Loads a native ad and hands the caller a callback object. Each showNativeAd call renders the
     * ad into the caller's container with the caller's binder. The object stays in nativeAds until
     * the load resolves or the request times out.
     */
    private void loadNativeAd(final AsyncAdRequester requester, AdRequest2 adRequest,
            NativePolicy type) {

        final NativeAdListener listener = type.getListener();

        String adid=adRequest.getAdId();
        long placementId = 0;
        try{
            // A non-numeric ad id is logged and the method returns without creating the native ad
            // or notifying the requester.
            placementId = Long.parseLong(adid);
        }catch (Exception e){
            Logger2.info(logTag, "adid parseLong Exception:"+e);
            return;
        }

        final AdSlot adSlot = adRequest.getAdSlot();

        Logger2.debug(logTag, "requestNativeAd  adid is " + placementId);
        // Same unitId+startTime key that handleRequestTimeout rebuilds, so either side can remove
        // the entry.
        final String nativeKey = adRequest.getUnitId() + requester.getRequestStartTime();
        final InMobiNative inMobiNative = new InMobiNative(context, placementId, new NativeAdEventListener() {

            /**
             * Called to inform the user of an ad's state change
             */
            @Override
            public void onAdStatusChanged(InMobiNative inMobiNative) {

                Logger2.debug(logTag, "requestNativeAd, onAdStatusChanged");
            }

            /**
             * Called after ad load Failed
             */
            @Override
            public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus
                    inMobiAdRequestStatus) {

                Logger2.debug(logTag, "requestNativeAd, onAdLoadFailed");
                reportLoadFailure(inMobiAdRequestStatus, requester);
                // Failure is reported first, then the pending entry is dropped.
                removeHash(nativeKey, NATIVE_AD_TYPE);
            }

            /**
             * Called after ad is loaded successfully
             */
            @Override
            public void onAdLoadSucceeded(final InMobiNative loadedNative) {

                Long loadSuccsedTime = System.currentTimeMillis();
                Long useTime = loadSuccsedTime - requester.getRequestStartTime();
                Logger2.debug(logTag, "requestNativeAd, onAdLoadSucceeded, useTime = " + useTime);

                // For a late success the requester gets the expired event and the native is
                // destroyed. The map entry is not removed here; handleRequestTimeout removes it
                // under the same key when the request times out.
                if (requester.hasResponse) {
                    requester.onAdLoadFailedCallback("AD_LOAD_SUCCESS_TIMEOUT", "100",
                            "ad request has expired");
                    if (loadedNative != null) {
                        loadedNative.destroy();
                    }
                    return;
                }

                if (loadedNative == null) {
                    requester.notifyNoAd();
                    removeHash(nativeKey, NATIVE_AD_TYPE);
                    return;
                }

                // Success is reported and the map entry dropped before the callback object is
                // given to the caller. From then on the callback's closure is what keeps the
                // loaded native reachable.
                requester.onAdLoadSuccessCallback();
                removeHash(nativeKey, NATIVE_AD_TYPE);
                listener.onAdLoadedNative(new NativeAdCallBackAbstract() {
                    /*
                     * 展示自渲染广告
                     * 
                     * @param viewGroup 自渲染广告组件所需要展示的位置。
                     * 
                     * @param nativeViewBinder 自渲染广告组件需要的控件绑定，建议使用建造模式创建。
                     */
                    @Override
                    public void showNativeAd(ViewGroup viewGroup, NativeViewBinder nativeViewBinder) {

                        showNativeAd(viewGroup, nativeViewBinder, null);
                    }

                    @Override
                    public void showNativeAd(ViewGroup viewGroup, NativeViewBinder nativeViewBinder,
                            String appAdId) {

                        Logger2.debug(logTag, "onAdLoadedNative , showNativeAd");
                        adSlot.setAppAdId(appAdId);
                        // Rendering happens on every show call, so showing twice builds a fresh
                        // view each time from the same loaded native.
                        final View adView = inflateNativeAdView(context, loadedNative,
                                nativeViewBinder);
                        if (adView != null) {
                            // Tapping the rendered view notifies the caller, sets the shared flag
                            // so the SDK's later onAdClicked does not notify again, and asks the
                            // SDK to open the landing page.
                            adView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (loadedNative != null) {
                                        Logger2.debug(logTag, "Native ad clicked!");
                                        listener.onAdClicked();
                                        clickIntercepted = true;
                                        loadedNative.reportAdClickAndOpenLandingPage();
                                    }
                                }
                            });
                            // The container is emptied first, so it holds only the new ad view
                            // after addAdView.
                            viewGroup.removeAllViews();
                            addAdView(viewGroup, adView);
                        } else {
                            // If rendering fails, only a log line is written; the caller gets no
                            // error callback.
                            Logger2.debug(logTag,
                                    "requestNativeAd, onAdLoadSucceeded , adView is null");
                        }
                    }

                    /*
                     * 销毁自渲染广告和自渲染广告需要展示的自定义模版
                     */
                    @Override
                    public void destroyNativeAd() {

                        Logger2.debug(logTag,
                                "requestNativeAd, onAdLoadSucceeded, destroyNativeAd");
                        // Destroys the loaded native; isNativeAdLoaded after this depends on what
                        // the SDK's isReady reports for a destroyed ad.
                        loadedNative.destroy();
                    }

                    /*
                     * 是否自渲染广告已加载完成
                     */
                    @Override
                    public boolean isNativeAdLoaded() {

                        Logger2.debug(logTag,
                                "requestNativeAd, onAdLoadSucceeded, isNativeAdLoaded");
                        // Readiness comes from the SDK, not from whether a view was rendered.
                        return (loadedNative != null && loadedNative.isReady());
                    }
                });
            }

            /**
             * Called after a native ad is clicked
             */
            @Override
            public void onAdClicked(InMobiNative inMobiNative) {

                Logger2.debug(logTag, "requestNativeAd, onAdClicked, mIsClickByIntercept: "
                        + clickIntercepted);
                // 由于adView会自动拦截点击，如果未拦截，说明该view以外的区域点击了
                if (!clickIntercepted) {
                    listener.onAdClicked();
                    Logger2.debug(logTag, "Native ad clicked2!");
                }
                clickIntercepted = false;
                trackClickEvent(context, adSlot);
            }

            @Override
            public void onAdImpressed(InMobiNative inMobiNative) {

                Logger2.debug(logTag, "requestNativeAd, onAdImpressed");
                listener.onAdImpression();
                trackDisplayEvent(context, adSlot);
            }

            /**
             * Called after ad is full screen Dismissed
             */
            @Override
            public void onAdFullScreenDismissed(InMobiNative inMobiNative) {

                Logger2.debug(logTag, "requestNativeAd, onAdFullScreenDismissed");
            }

            @Override
            public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {

                Logger2.debug(logTag, "requestNativeAd, onAdFullScreenWillDisplay");
            }

            @Override
            public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {

                Logger2.debug(logTag, "requestNativeAd, onAdFullScreenDisplayed");
            }

            @Override
            public void onUserWillLeaveApplication(InMobiNative inMobiNative) {

                Logger2.debug(logTag, "requestNativeAd, onUserWillLeaveApplication");
            }

            @Override
            public void onRequestPayloadCreated(byte[] bytes) {

                Logger2.debug(logTag, "requestNativeAd, onRequestPayloadCreated");
            }

            @Override
            public void onRequestPayloadCreationFailed(
                    InMobiAdRequestStatus inMobiAdRequestStatus) {

                Logger2.debug(logTag, "requestNativeAd, onRequestPayloadCreationFailed");
            }
        });
        // Loading starts before the object is added to the map, and the entry stays until a load
        // callback or the timeout removes it.
        inMobiNative.load();
        synchronized (nativeAds){
            nativeAds.put(nativeKey, inMobiNative);
        }

    }

    /**
     * Inflates the binder's layout and fills it from the native ad. Views the ad cannot fill are
     * hidden, and any exception makes it return null, which callers treat as a render failure.
     */
    private View inflateNativeAdView(Context context, InMobiNative inMobiNative,
            NativeViewBinder binder) {

        try {
            View adView = LayoutInflater.from(context).inflate(binder.getLayoutId(), null, false);
            if (adView == null) {
                Logger2.info(logTag, "inflateAd adView is null");
                return null;
            }

            // Only a TextView ad flag is handled. It is made visible, given the default label when
            // it has no text, and given the default background when it has none. The drawable is
            // mutated so setting its stroke does not change other drawables loaded from the same
            // resource. The stroke color is the label's default text color.
            View adFlag = adView.findViewById(binder.getAdFlagId());
            if(adFlag != null && adFlag instanceof TextView) {
                adFlag.setVisibility(View.VISIBLE);
                TextView tv = (TextView) adFlag;
                if (TextUtils.isEmpty(tv.getText())) {
                    tv.setText(R.string.ad_flag);
                }
                if (adFlag.getBackground() == null) {
                    Drawable bg = this.context.getResources()
                            .getDrawable(R.drawable.ad_flag_bg).mutate();
                    if (tv.getTextColors() != null && bg instanceof GradientDrawable) {
                        ((GradientDrawable) bg).setStroke(this.context.getResources()
                                        .getDimensionPixelSize(R.dimen.ad_flag_bg_stroke_width),
                                tv.getTextColors().getDefaultColor());
                    }
                    adFlag.setBackground(bg);
                }
            }

            // These views start hidden. Only the icon, title or social-context view, body or text
            // view, call-to-action button and media view can be shown again below.
            ViewGroup adChoicesView = (ViewGroup) adView.findViewById(binder.getChoicesIconId());
            if (adChoicesView != null) {
                adChoicesView.setVisibility(View.GONE);
            }
            TextView body = (TextView) adView.findViewById(binder.getBodyId());
            if (body != null) {
                body.setVisibility(View.GONE);
            }
            TextView socialContext = (TextView) adView.findViewById(binder.getSocialContextId());
            if (socialContext != null) {
                socialContext.setVisibility(View.GONE);
            }
            View image = adView.findViewById(binder.getImageId());
            if (image != null) {
                image.setVisibility(View.GONE);
            }
            View icon = adView.findViewById(binder.getIconId());
            if (icon != null) {
                icon.setVisibility(View.GONE);
            }
            // The icon variable now points to the icon-image view, which is a different binder id
            // from the icon view hidden above.
            icon = adView.findViewById(binder.getIconImageId());
            TextView title = (TextView) adView.findViewById(binder.getTitleId());
            if (title != null) {
                // When the layout has a title view, the ad title goes there; otherwise the title
                // text falls back to the social-context view hidden above, if it exists.
                socialContext = title;
            }
            MediaView mediaView = (MediaView) adView.findViewById(binder.getMediaId());
            TextView contentView = (TextView) adView.findViewById(binder.getTextId());
            if (contentView != null) {
                // When the layout has a text view, the ad description goes there; otherwise it
                // falls back to the body view hidden above, if it exists.
                body = contentView;
            }
            Button btnActionView = (Button) adView.findViewById(binder.getCallToActionId());
            String adIconUrl = inMobiNative.getAdIconUrl();
            // The icon URL is loaded into the view only when the view is an ImageView and the URL
            // is non-empty; any other case hides it.
            if (icon != null) {
                if (icon instanceof ImageView) {
                    if (!TextUtils.isEmpty(adIconUrl)) {
                        ImageLoader.with(this.context).load(adIconUrl).into(
                                (ImageView)icon);
                        icon.setVisibility(View.VISIBLE);
                    } else {
                        icon.setVisibility(View.GONE);
                    }
                } else {
                    icon.setVisibility(View.GONE);
                }
            }
            String adTitle = inMobiNative.getAdTitle();
            if (socialContext != null) {
                if (!TextUtils.isEmpty(adTitle)) {
                    socialContext.setVisibility(View.VISIBLE);
                    socialContext.setText(adTitle);
                } else {
                    socialContext.setVisibility(View.GONE);
                }
            }
            String adDescription = inMobiNative.getAdDescription();
            if (body != null) {
                if (!TextUtils.isEmpty(adDescription)) {
                    body.setVisibility(View.VISIBLE);
                    body.setText(adDescription);
                } else {
                    body.setVisibility(View.GONE);
                }
            }
            String ctaText = inMobiNative.getAdCtaText();
            if (btnActionView != null) {
                if (!TextUtils.isEmpty(ctaText)) {
                    btnActionView.setVisibility(View.VISIBLE);
                    btnActionView.setText(ctaText);
                    // The button shows the call-to-action text but is made non-clickable, so a tap
                    // on it is not consumed by the button and reaches the ad view's own click
                    // listener.
                    btnActionView.setClickable(false);
                } else {
                    btnActionView.setVisibility(View.GONE);
                }
            }

            if (mediaView != null) {
                int width = mediaView.getMediaViewWidth();
                Logger2.debug(logTag, "inflateAd, native ad icon url: " + adIconUrl + ", adTitle: "
                        + adTitle + ", adDescription: " + adDescription + ", btnText: " + ctaText
                        + ", width: " + width);

                // Negative widths are mapped before asking the SDK for a media view. For example
                // -1 becomes the screen width, say 1080, while -2 or any other negative becomes 0;
                // zero and positive widths pass unchanged.
                if (width < 0) {
                    if (width == -1) {
                        width = Device.getScreenWidth(this.context);
                    } else {
                        width = 0;
                    }
                }
                // The same media view is passed as both the convert view and the parent. If the
                // SDK returns no view, the media area is hidden rather than left empty.
                View primaryView = inMobiNative.getPrimaryViewOfWidth(this.context, mediaView, mediaView, width);
                if (primaryView != null) {
                    mediaView.addView(primaryView);
                    mediaView.setVisibility(View.VISIBLE);
                    mediaView.setNeedIntercept(true);
                } else {
                    mediaView.setVisibility(View.GONE);
                }
            } else {
                Logger2.debug(logTag, "inflateAd, native ad icon url: " + adIconUrl + ", adTitle: "
                        + adTitle + ", adDescription: " + adDescription + ", btnText: " + ctaText);
            }

            return adView;
        } catch (Exception e) {
            // Errors, including ClassCastException from a binder id that points to a view of the
            // wrong type, are logged and turned into a null result.
            Logger2.info(logTag, "inflateAd Exception : " + e);
        }

        return null;
    }

    /**
     * Loads a rewarded video through an InMobiInterstitial for the given placement. Once it is
     * ready, the caller gets a callback object that can show it, and the SDK's rewards-unlocked
     * event is forwarded as video completion.
     */
    private void loadRewardedVideoAd(final AsyncAdRequester requester, AdRequest2 adRequest,
            RewardeVideoPolicy type) {

        final RewardedVideoAdListener listener = type.getListener();

        Logger2.debug(logTag, "requestRewardedVideoAd adId: " + adRequest.getAdId());

        long placementId = 0;
        try{
            // A non-numeric ad id is logged and the method returns without creating the ad or
            // notifying the requester.
            placementId = Long.parseLong(adRequest.getAdId());
        }catch (Exception e){
            Logger2.info(logTag, "requestRewardedVideoAd adid parseLong Exception:"+e);
            return;
        }

        final AdSlot adSlot = adRequest.getAdSlot();

        rewardedVideoAd = new InMobiInterstitial(context, placementId,
                new InterstitialAdEventListener() {
                    @Override
                    public void onAdReceived(InMobiInterstitial inMobiInterstitial) {

                        Logger2.debug(logTag, "requestRewardedVideoAd, onAdReceived");
                    }

                    @Override
                    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {

                        Long loadSuccsedTime = System.currentTimeMillis();
                        Long useTime = loadSuccsedTime - requester.getRequestStartTime();
                        Logger2.debug(logTag,
                                "requestRewardedVideoAd, onAdLoadSucceeded, useTime = " + useTime);

                        // A late success is reported as expired; the loaded object is not
                        // destroyed here.
                        if (requester.hasResponse) {
                            requester.onAdLoadFailedCallback("AD_LOAD_SUCCESS_TIMEOUT", "100",
                                    "ad request has expired");
                            return;
                        }

                        if (inMobiInterstitial == null) {
                            requester.notifyNoAd();
                            return;
                        }

                        final InMobiInterstitial interstitial = inMobiInterstitial;
                        // If the ad is not ready, neither the requester nor the listener is
                        // notified from this callback.
                        boolean isReady = interstitial.isReady();
                        if (isReady) {
                            Logger2.debug(logTag, "onAdLoaded interstitial ad ");
                            requester.onAdLoadSuccessCallback();
                            listener.onRewardedVideoAdLoaded(new RewardeVideoCallBack() {

                                @Override
                                public void showRewardedVideoAd() {

                                    Logger2.debug(logTag,
                                            "requestRewardedVideoAd, onAdLoadSucceeded, showRewardedVideoAd");
                                    // Calls show without a readiness check, unlike the
                                    // interstitial callback; callers can check
                                    // isRewardedVideoAdLoaded first.
                                    interstitial.show();
                                }

                                @Override
                                public boolean isRewardedVideoAdLoaded() {

                                    Logger2.debug(logTag,
                                            "requestRewardedVideoAd, onAdLoadSucceeded, isRewardedVideoAdLoaded");
                                    return (interstitial != null && interstitial.isReady());
                                }

                                @Override
                                public void onResume() {

                                    // The lifecycle hooks only log; they do not pause, resume or
                                    // release the SDK object.
                                    Logger2.debug(logTag,
                                            "requestRewardedVideoAd, onAdLoadSucceeded, onResume");
                                }

                                @Override
                                public void onPause() {

                                    Logger2.debug(logTag,
                                            "requestRewardedVideoAd, onAdLoadSucceeded, onPause");
                                }

                                @Override
                                public void onDestroy() {

                                    Logger2.debug(logTag,
                                            "requestRewardedVideoAd, onAdLoadSucceeded, onDestroy");
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial,
                            InMobiAdRequestStatus inMobiAdRequestStatus) {

                        Logger2.debug(logTag, "requestRewardedVideoAd, onAdLoadFailed");
                        reportLoadFailure(inMobiAdRequestStatus, requester);
                    }

                    @Override
                    public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {

                        Logger2.debug(logTag, "requestRewardedVideoAd, onAdDisplayFailed");
                    }

                    @Override
                    public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {

                        Logger2.debug(logTag, "requestRewardedVideoAd, onAdDisplayed");
                        listener.onAdImpression();
                        trackDisplayEvent(context, adSlot);
                    }

                    @Override
                    public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {

                        Logger2.debug(logTag, "requestRewardedVideoAd, onAdDismissed");
                        listener.onAdClosed();
                    }

                    @Override
                    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {

                        Logger2.debug(logTag, "requestRewardedVideoAd, onUserLeftApplication");
                        listener.onAdLeftApplication();
                    }

                    @Override
                    public void onAdClicked(InMobiInterstitial inMobiInterstitial,
                            Map<Object, Object> map) {

                        Logger2.debug(logTag, "requestRewardedVideoAd onAdClicked ");
                        listener.onAdClicked();
                        trackClickEvent(context, adSlot);
                    }

                    @Override
                    public void onRequestPayloadCreated(byte[] bytes) {

                        Logger2.debug(logTag, "requestInterstitialAd onRequestPayloadCreated");
                    }

                    @Override
                    public void onRequestPayloadCreationFailed(
                            InMobiAdRequestStatus inMobiAdRequestStatus) {

                        Logger2.debug(logTag, "requestInterstitialAd onRequestPayloadCreationFailed");
                    }

                    @Override
                    public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial,
                            Map<Object, Object> map) {

                        Logger2.debug(logTag, "requestInterstitialAd onRewardsUnlocked");
                        // Reward unlocking is the only event reported as video completion;
                        // dismissal without a reward reaches the caller only as onAdClosed.
                        listener.onRewardedVideoCompleted();
                    }

                    @Override
                    public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {

                        Logger2.debug(logTag, "requestRewardedVideoAd, onAdWillDisplay");
                    }
                });
        rewardedVideoAd.load();
    }

    /**
     * Returns null for any type and slot; ads from this wrapper reach callers only through the
     * asynchronous listener callbacks.
     */
    @Override
    public AdContent2 loadAd(int adType, AdSlot adSlot) throws Exception {

        return null;
    }

    /**
     * Returns null for every request; requestAdAsync is the path that loads InMobi ads here.
     */
    @Override
    public AdContent requestAdSync(AdRequest2 adRequest) throws Exception {

        return null;
    }

    @Override
    public String getPlatformName() {

        // Platform identifier returned for this wrapper.
        return "inmobi";
    }

    /**
     * Returns false regardless of input, as do the interstitial and rewarded-video capability
     * checks below.
     */
    @Override
    public boolean isSupportBanner() {

        return false;
    }

    @Override
    public boolean isSupportInterstitial() {

        return false;
    }

    @Override
    public boolean isSupportRewardVideo() {

        return false;
    }

    /**
     * Empty body: display for this wrapper happens through the callback objects handed to the
     * listeners, not through this method.
     */
    @Override
    public void showAd(AdSlot adSlot, AdDisplayParams adDisplayParams) throws Exception {

    }

    /**
     * Empty body: no preloading is done outside the normal request flow.
     */
    @Override
    public void preloadAd(AdSlot adSlot, AdDisplayParams adDisplayParams) throws Exception {

    }
}
