/*
 * Adapts the MoPub SDK to the ISDKWrapper contract. initSdk stores the app id and initializes
 * MoPub on the handler. requestAdAsync either parks itself in pendingInitTask until initialization
 * finishes or passes the request to an AsyncAdRequester. doRequestAd routes each request by its
 * policy type to a banner, interstitial, native-interstitial, native or rewarded-video loader.
 * Each loader builds a MoPub object, attaches a listener and starts loading; the listener reports
 * success or failure to the requester and, on success, gives the policy's listener a callback
 * object to show or destroy the ad. Late results become timeout failures, checked through the
 * requester's hasResponse flag or, on both native paths, elapsed time against DEFAULT_TIMEOUT.
 */
package com.norrinix.wrapper;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrinix.common.log.Logger2;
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
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import java.util.Map;
import java.util.Set;

import unnamed.AdSlot;
import unnamed.AdViewHelper;

public class MoPubAdWrapper extends ISDKWrapper {
    /**
     * Reported by getSdkVersion and appended to the log tag, so every log line carries it.
     */
    private final String version = "5.3.0";
    String tag = "MoPubAdWrapper" + version;
    /**
     * Set only in loadRewardedVideo, after its own MoPub.initializeSdk call returns without
     * throwing; later rewarded requests then skip that call. initSdk never sets it.
     */
    private boolean rewardedInitialized;
    /**
     * Negative means not yet read; buildViewBinder fills both from dimension resources on first
     * use and reuses them afterwards.
     */
    private int iconHeight = -1;
    private int iconWidth = -1;
    
    /**
     * Holds one request deferred until MoPub initialization finishes; each new deferral replaces
     * the previous one, and the init listeners run it and then clear it.
     */
    Runnable pendingInitTask = null;
    /**
     * Stays empty until initSdk receives a non-empty String under app_id; loadRewardedVideo builds
     * its SdkConfiguration from this value.
     */
    private String appId = "";
    
    /**
     * Holds the MoPubNative created by the latest loadNative call; each call replaces it.
     */
    private MoPubNative nativeRequest = null;

    @Override
    public String getPlatformName() {
        return "mopub";
    }

    @Override
    public String getSdkVersion() {
        return version;
    }

    /**
     * @param context
     * @param extras:
     *            <pre>
     *        app_id:            MoPub 上每个 app 都会有一个 appid
     *        </pre>
     */
    @Override
    public void initSdk(final Context context, Map<String, Object> extras) {
        // The context is stored before extras are checked, so later loads have a Context even when
        // initialization is skipped here.
        this.context = context;
        if (extras == null) {
            Logger2.info(tag, "init extras  is null");
            return;
        }
        // Only a non-empty String under app_id starts initialization; a missing, empty or
        // non-String value leaves appId unchanged and MoPub uninitialized.
        Object appIdObject = extras.get("app_id");
        Logger2.debug(tag, "init  appIdObject: " + appIdObject);
        if (appIdObject instanceof String) {
            final String appId = (String) appIdObject;
            if (!TextUtils.isEmpty(appId)) {
                this.appId = appId;
                // Initialization is posted to the handler, so it runs after this method returns;
                // with a null handler nothing is initialized here.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(appId).build();
                                // When initialization finishes, any deferred request runs and the
                                // field is cleared; that task calls requestAdAsync again, which
                                // now takes the initialized branch.
                                MoPub.initializeSdk(context, sdkConfiguration, new SdkInitializationListener() {
                                    @Override
                                    public void onInitializationFinished() {
                                        Logger2.info(tag, "onInitializationFinished : ");
                                        if (pendingInitTask != null) {
                                            pendingInitTask.run();
                                            pendingInitTask = null;
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                // Exceptions from building the configuration or starting
                                // initialization are logged and swallowed, so the SDK stays
                                // uninitialized.
                                Logger2.info(tag, "init  Exception : " + e);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean isSupportBanner() {
        // Each of the three isSupport methods returns false for this platform.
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

    @Override
    public AdContent requestAdSync(AdRequest2 request) throws Exception {
        // Returns null; this wrapper delivers ads through requestAdAsync and doRequestAd.
        return null;
    }

    @Override
    public AdContent2 loadAd(int adType, AdSlot adSlot) throws Exception {
        return null;
    }

    @Override
    public void showAd(AdSlot adSlot, AdDisplayParams adDisplayParams) throws Exception {}

    @Override
    public void preloadAd(AdSlot adSlot, AdDisplayParams adDisplayParams) throws Exception {}

    @Override
    public void requestAdAsync(final AdRequest2 adRequest, final AdCallback callback) throws Exception {
        // While MoPub is not initialized, the same arguments are wrapped in a retry task and
        // nothing is sent to the callback yet; an exception thrown by the retry is only printed.
        if (!MoPub.isSdkInitialized()) {
            Logger2.info(tag, "requestAdAsync , MoPub  Sdk Not Initialized");
            pendingInitTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        requestAdAsync(adRequest, callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        } else {
            // Once initialized, the request is handed to a new AsyncAdRequester that carries the
            // request, the callback and the start time the loaders read.
            final AsyncAdRequester requester = new AsyncAdRequester(adRequest, callback);
            requester.request();
        }
    }
    @Override
    public void doRequestAd(final AsyncAdRequester requester, AdRequest2 request, AdCallback callback) {
        // Dispatch depends on the runtime class of the request's policy; any policy that matches
        // none of the four types is answered with notifyNotSupportAdType.
        AdRequestPolicy policy = request.getAdRequestPolicy();
        if ((policy instanceof BannerPolicy)) {
            loadBanner(requester, request, (BannerPolicy)policy);
        }else if ((policy instanceof InterstitialPolicy)) {
            // An interstitial whose type or subtype is native_full_adv is served as a native ad
            // inside a full-screen layout; every other interstitial uses MoPubInterstitial.
            if ("native_full_adv".equals(request.getAdType())
                    || "native_full_adv".equals(request.getAdSubType())) {
                loadNativeInterstitial(requester, request, (InterstitialPolicy)policy);
            }else {
                loadInterstitial(requester, request, (InterstitialPolicy)policy);
            }
        }else if ((policy instanceof NativePolicy)) {
            loadNative(requester, request, (NativePolicy)policy);
        }else if ((policy instanceof RewardeVideoPolicy)) {
            loadRewardedVideo(requester, request, (RewardeVideoPolicy)policy);
        } else {
            requester.notifyNotSupportAdType();
        }
    }

    private void loadBanner(final AsyncAdRequester requester, AdRequest2 request,
            BannerPolicy policy) {
        // A null container is allowed: the loaded banner view is then handed to the listener
        // instead of being placed.
        final ViewGroup container = policy.getAdContainer();
        final AdListener listener =  policy.getListener();
        final AdSlot adSlot = request.getAdSlot();
        Logger2.debug(tag, "requestBannerAd ");
        final MoPubView bannerView = new MoPubView(context);
        // The banner fills the parent's width, and its height is the banner_height dimension
        // converted to pixels.
        int height = context.getResources().getDimensionPixelSize(R.dimen.banner_height);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        bannerView.setLayoutParams(layoutParams);
        bannerView.setAdUnitId(request.getAdUnitId());
        bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerCollapsed(MoPubView banner) {
                Logger2.debug(tag, "onBannerCollapsed ");
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                Logger2.debug(tag, "onBannerFailed ");
                // The failure is reported first, then the banner view is destroyed.
                reportLoadFailure(requester, errorCode);
                if (bannerView != null) {
                    bannerView.destroy();
                    Logger2.debug(tag, "onBannerFailed destroy");
                }
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
                Logger2.debug(tag, "onBannerExpanded ");
                // The display event is tracked when the banner expands, not when it loads.
                trackDisplayEvent(context, adSlot);
            }

            @Override
            public void onBannerLoaded(MoPubView banner) {
                Long useTime = System.currentTimeMillis() - requester.getRequestStartTime();
                Logger2.debug(tag, "onBannerLoaded useTime = "+useTime);
                // If the requester has already answered, a late load is reported as failure code
                // 100 and the banner is destroyed instead of being placed.
                if (requester.hasResponse) {
                    requester.onAdLoadFailedCallback("AD_LOAD_SUCCESS_TIMEOUT",
                            "100", "ad request has expired");
                    bannerView.destroy();
                    return;
                }
                Logger2.debug(tag, "onBannerLoaded");
                if (banner == null) {
                    requester.notifyNoAd();
                    return;
                }
                if (bannerView != null) {
                    // The dismiss callback destroys the banner, so a dismissed banner is released
                    // rather than kept.
                    setAdViewDisplayListener(bannerView, adSlot,
                            new ViewDismissListener() {

                        @Override
                        public void onDismiss() {
                            bannerView.destroy();
                        }
                    });
                }
                // With a container, its old children are removed and the banner is added, and the
                // listener gets null; without one, the listener gets the banner view to place
                // itself.
                if (container != null) {
                    container.removeAllViews();
                    container.addView(bannerView);
                }
                listener.onAdLoaded(container == null ? bannerView : null);
                // The requester hears of success only after the policy listener has been notified.
                requester.onAdLoadSuccessCallback();
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                Logger2.debug(tag, "onBannerClicked ");
                listener.onAdClicked();
                trackClickEvent(context, adSlot);
            }
        });
        bannerView.loadAd();
    }

    /**
     * A failure that arrives after the requester already answered becomes AD_LOAD_FAILED_TIMEOUT
     * with code 101. Otherwise the error's enum constant name becomes the code and its toString()
     * the message.
     */
    private void reportLoadFailure(AsyncAdRequester requester, MoPubErrorCode moPubErrorCode) {
        if (requester.hasResponse) {
            requester.onAdLoadFailedCallback("AD_LOAD_FAILED_TIMEOUT",
                    "101", "ad request has expired");
        } else {
            requester.onAdLoadFailedCallback("AD_LOAD_FAILED_ON_TIME",
                    moPubErrorCode.name(), moPubErrorCode.toString());
        }
    }
    
    /**
     * Same mapping as the MoPubErrorCode overload, for errors from the native request path.
     */
    private void reportLoadFailure(AsyncAdRequester requester, NativeErrorCode moPubErrorCode) {
        if (requester.hasResponse) {
            requester.onAdLoadFailedCallback("AD_LOAD_FAILED_TIMEOUT",
                    "101", "ad request has expired");
        } else {
            requester.onAdLoadFailedCallback("AD_LOAD_FAILED_ON_TIME",
                    moPubErrorCode.name(), moPubErrorCode.toString());
        }
    }

    private void loadInterstitial(final AsyncAdRequester requester, AdRequest2 request,
            final InterstitialPolicy policy) {
        final InterstitialAdListener listener = policy.getListener();
        final Activity activity = policy.getActivity();
        final AdSlot adSlot = request.getAdSlot();
        // The interstitial is tied to the policy's Activity and to the request's ad unit id.
        final MoPubInterstitial mopubInterstitial = new MoPubInterstitial(activity,
                request.getAdUnitId());
        mopubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {

            @Override
            public void onInterstitialClicked(MoPubInterstitial arg0) {
                Logger2.debug(tag, "onInterstitialClicked");
                // 广告被点击
                listener.onAdClicked();
                // Click events reach the policy listener first, then click tracking with this
                // request's slot.
                trackClickEvent(context, adSlot);
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial arg0) {
                Logger2.debug(tag, "onInterstitialDismissed");
                // 广告被关闭
                listener.onAdClosed();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial arg0, MoPubErrorCode errorCode) {
                Logger2.debug(tag, "onInterstitialFailed");
                // Load failures go through reportLoadFailure, which picks the timeout or on-time
                // form from hasResponse.
                reportLoadFailure(requester, errorCode);
            }

            @Override
            public void onInterstitialLoaded(MoPubInterstitial arg0) {
                Long useTime = System.currentTimeMillis() - requester.getRequestStartTime();
                Logger2.debug(tag, "onInterstitialLoaded useTime = "+useTime);
                // A load after the requester has answered becomes failure code 100, and the
                // interstitial is destroyed so it is never offered for showing.
                if (requester.hasResponse) {
                    requester.onAdLoadFailedCallback("AD_LOAD_SUCCESS_TIMEOUT",
                            "100", "ad request has expired");
                    mopubInterstitial.destroy();
                    return;
                }
                Logger2.debug(tag, "onInterstitialLoaded");
                if (arg0 == null) {
                    requester.notifyNoAd();
                    return;
                }
                // Success is reported to the requester before the listener receives the show and
                // destroy callback.
                requester.onAdLoadSuccessCallback();
                listener.onAdLoadedInterstitial(new InterstitialCallBackAbstract() {

                    @Override
                    public boolean isInterstitialAdLoaded() {
                        // Loaded means MoPub reports the interstitial ready at the moment of the
                        // call, not only that a load once succeeded.
                        boolean isLoaded = mopubInterstitial != null && mopubInterstitial.isReady();
                        Logger2.debug(tag, "isInterstitialAdLoaded isLoaded: " + isLoaded);
                        return isLoaded;
                    }

                    @Override
                    public void showInterstitialAd() {
                        // The no-argument form passes a null app ad id to the one-argument form.
                        showInterstitialAd(null);
                    }

                    @Override
                    public void showInterstitialAd(String appAdId) {
                        boolean isLoaded = mopubInterstitial != null && mopubInterstitial.isReady();
                        // The app ad id is written to the slot before the ready check, so the slot
                        // carries it even when nothing is shown.
                        adSlot.setAppAdId(appAdId);
                        Logger2.debug(tag, "showInterstitialAd isLoaded: " + isLoaded 
                                + " , appAdId + " + appAdId);
                        if (isLoaded) {
                            // When the interstitial is not ready the call does nothing, and the
                            // caller gets no notice.
                            mopubInterstitial.show();
                        }
                    }

                    @Override
                    public void destroyInterstitialAd() {
                        Logger2.debug(tag, "destroyInterstitialAd");
                        if (mopubInterstitial != null) {
                            mopubInterstitial.destroy();
                        }
                    }
                });
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial arg0) {
                Logger2.debug(tag, "onInterstitialShown");
                // 广告被展示到屏幕上
                listener.onAdOpened();
                // Opening is reported to the listener and tracked as a display when the
                // interstitial is shown.
                trackDisplayEvent(context, adSlot);
            }
        });
        // The listener is attached before load() so every load outcome reaches it.
        mopubInterstitial.load();
    }
    
    
    /**
     * Loads one native ad, renders it into a full-screen layout inflated up front, and gives the
     * listener a callback whose show places that view on the Activity through AdViewHelper.
     */
    private void loadNativeInterstitial(final AsyncAdRequester requester,
            final AdRequest2 request, final InterstitialPolicy policy) {
        final InterstitialAdListener listener = policy.getListener();
        final Activity activity = policy.getActivity();

        String adId = request.getAdUnitId();
        // When the host package name equals this fixed value, every occurrence of reaper_ is
        // removed from the unit id, not just a leading one; for example reaper_x_reaper_y becomes
        // x_y.
        if ("com.reaper.demo".equals(context.getPackageName())
                && adId.startsWith("reaper_")) {
            adId = adId.replace("reaper_", "");
        }
        final AdSlot adSlot = request.getAdSlot();
        
        // The binder names the title, text, media, image, choices and call-to-action views of the
        // native interstitial layout; buildViewBinder turns it into MoPub's ViewBinder.
        NativeViewBinder nativeViewBinder = new NativeViewBinder.Builder(R.layout.reaper_native_interstitial_layout)
                .setTitleId(R.id.native_ad_title)
                .setTextId(R.id.native_ad_text)
                .setMediaId(R.id.native_ad_media)
                .setImageId(R.id.native_ad_image)
                .setChoicesIconId(R.id.ad_choices_container)
                .setCallToActionId(R.id.native_ad_call_to_action).build();
        // Inflated once per request with no parent; this same view is rendered into, shown, and
        // later removed.
        final View adView = LayoutInflater.from(context)
                .inflate(nativeViewBinder.getLayoutId(), null);
        // buildViewBinder also changes child visibility in adView and adds the privacy icon to it.
        ViewBinder viewBinder = buildViewBinder(context, adView, nativeViewBinder);
        MoPubStaticNativeAdRenderer renderer = new MoPubStaticNativeAdRenderer(viewBinder);
        MoPubNative mopubNative = new MoPubNative(context, adId, new MoPubNative.MoPubNativeNetworkListener() {
            
            @Override
            public void onNativeLoad(final NativeAd nativeAd) {
                Long useTime = System.currentTimeMillis() - requester.getRequestStartTime();
                Logger2.debug(tag, "requestNativeInterstitialAd, onNativeLoad, useTime = "+useTime);
                // This path uses elapsed time rather than hasResponse; for example, with a start
                // time of 1000, a load arriving at 1000 plus DEFAULT_TIMEOUT plus 1 is reported as
                // failure code 100 and the ad is not rendered.
                if (useTime > DEFAULT_TIMEOUT) {
                    requester.onAdLoadFailedCallback("AD_LOAD_SUCCESS_TIMEOUT",
                            "100", "ad request has expired");
                    return;
                }
                Logger2.debug(tag, "requestNativeInterstitialAd, onNativeLoad");
                if (nativeAd == null) {
                    requester.notifyNoAd();
                    return;
                }
                
                // Impressions and clicks are reported both to the policy listener and to tracking
                // with this request's slot.
                nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                    @Override
                    public void onImpression(View view) {
                        Logger2.debug(tag, "requestNativeInterstitialAd, onNativeLoad, " 
                                    + "Native ad recorded an impression.");
                        listener.onAdImpression();
                        trackDisplayEvent(context, adSlot);
                    }

                    @Override
                    public void onClick(View view) {
                        Logger2.debug(tag, "requestNativeInterstitialAd, onNativeLoad, "
                                + "Native ad recorded a click.");
                        listener.onAdClicked();
                        trackClickEvent(context, adSlot);
                    }

                });
                
                // The ad is prepared on and rendered into the ad_container child when the layout
                // has one, otherwise into the whole inflated view.
                View adContainer = adView.findViewById(R.id.ad_container);
                nativeAd.prepare(adContainer != null ? adContainer : adView);
                nativeAd.renderAdView(adContainer == null ? adView : adContainer);
                
                // The view is already rendered when success is reported, so show only has to
                // attach it.
                requester.onAdLoadSuccessCallback();
                listener.onAdLoadedInterstitial(new InterstitialCallBackAbstract() {

                    @Override
                    public boolean isInterstitialAdLoaded() {
                        // Loaded here only means the inflated view exists; it does not change
                        // after showing or removal.
                        boolean isLoaded = adView != null;
                        Logger2.debug(tag, "requestNativeInterstitialAd, onNativeLoad, "
                                + "isInterstitialAdLoaded. isLoad: "+ isLoaded);
                        return isLoaded;
                    }

                    @Override
                    public void showInterstitialAd() {
                        showInterstitialAd(null);
                    }

                    @Override
                    public void showInterstitialAd(String appAdId) {
                        // AdViewHelper decides where the view goes on the Activity; the close
                        // button and auto-removal are set up only when it reports success.
                        boolean success = AdViewHelper.showAdView(activity, adView);
                        adSlot.setAppAdId(appAdId);
                        Logger2.debug(tag, "requestNativeInterstitialAd, onNativeLoad, "
                                + "showInterstitialAd. success: " + success);
                        
                        if (success) {
                            // The close button is optional; without a close view in the layout the
                            // ad stays until destroyInterstitialAd or the timed removal.
                            View closeView = adView.findViewById(R.id.close);
                            Logger2.info(tag, "close = " + closeView);
                            if (closeView != null) {
                                closeView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Logger2.info(tag, "onClick removeWindow");

                                        AdViewHelper.removeAdView(activity, adView);
                                    }
                                });
                            }

                            // The show time is in seconds; for example 5 schedules removal after 5
                            // * 1000 = 5000 ms, while 0 or a negative value schedules nothing.
                            long showTime = request.getShowTime();
                            Logger2.info(tag, "requestNativeInterstitialAd, onNativeLoad, "
                                    + "showInterstitialAd. showTime = " + showTime);
                            if (showTime > 0) {
                                // showTime is in seconds
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AdViewHelper.removeAdView(activity, adView);
                                    }
                                }, showTime * 1000);
                            }
                        }
                    }

                    @Override
                    public void destroyInterstitialAd() {
                        Logger2.debug(tag, "requestNativeInterstitialAd, onNativeLoad, "
                                + "destroyInterstitialAd");
                        // Destroying removes the view from the Activity through AdViewHelper.
                        AdViewHelper.removeAdView(activity, adView);
                    }
                });
             
            }
            
            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                Logger2.debug(tag, "requestNativeInterstitialAd, " 
                            + "onNativeFail, errorCode: " + errorCode);
                // Native failures use the NativeErrorCode overload of reportLoadFailure.
                reportLoadFailure(requester, errorCode);
            }
        });
        // The renderer is registered before makeRequest so the loaded ad can be rendered with this
        // layout's binding.
        mopubNative.registerAdRenderer(renderer);
        mopubNative.makeRequest();
    }
    
    
    /**
     * Loads one native ad and lets the caller place it: the default layout is inflated only to
     * build the renderer's binding, and each show inflates the caller's own layout and renders
     * into it.
     */
    private void loadNative(final AsyncAdRequester requester, AdRequest2 request,
            NativePolicy policy) {
        final NativeAdListener listener = policy.getListener();
        
        NativeViewBinder nativeViewBinder = new NativeViewBinder.Builder(R.layout.native_ad_layout)
                .setIconId(R.id.native_ad_icon)
                .setIconImageId(R.id.native_ad_icon_image)
                .setTitleId(R.id.native_ad_title)
                .setTextId(R.id.native_ad_text)
                .setBodyId(R.id.native_ad_body)
                .setSocialContextId(R.id.native_ad_social_context)
                .setChoicesIconId(R.id.ad_choices_container)
                .setMediaId(R.id.native_ad_media)
                .setImageId(R.id.native_ad_image)
                .setAdFlagId(R.id.ad_flag)
                .build();
        // This view is only used by buildViewBinder; showNativeAd inflates a different view from
        // the caller's binder.
        View adView = LayoutInflater.from(context)
                .inflate(nativeViewBinder.getLayoutId(), null);
        // The renderer's view ids come from the default binder, so the caller's layout is filled
        // only where it reuses those ids.
        ViewBinder viewBinder = buildViewBinder(context, adView, nativeViewBinder);
        MoPubStaticNativeAdRenderer renderer = new MoPubStaticNativeAdRenderer(viewBinder);
        
        final AdSlot adSlot = request.getAdSlot();
        
        nativeRequest = new MoPubNative(context, request.getAdUnitId(), new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(final NativeAd nativeAd) {
                Long useTime = System.currentTimeMillis() - requester.getRequestStartTime();
                Logger2.debug(tag, "onNativeLoad useTime = "+useTime);
                // Same elapsed-time expiry as the native interstitial: a load later than
                // DEFAULT_TIMEOUT after the start time becomes failure code 100.
                if (useTime > DEFAULT_TIMEOUT) {
                    requester.onAdLoadFailedCallback("AD_LOAD_SUCCESS_TIMEOUT",
                            "100", "ad request has expired");
                    return;
                }
                Logger2.debug(tag, "onNativeLoad");
                if (nativeAd == null) {
                    requester.notifyNoAd();
                    return;
                }
                // Success goes to the requester before the listener gets the callback object.
                requester.onAdLoadSuccessCallback();
                listener.onAdLoadedNative(new NativeAdCallBackAbstract() {

                    @Override
                    public boolean isNativeAdLoaded() {
                        boolean isLoaded = nativeAd != null;
                        Logger2.debug(tag, "requestNativeAd, onAdLoaded, "
                                + "isNativeAdLoaded, isLoad: "+ isLoaded);
                        return isLoaded;
                    }

                    @Override
                    public void showNativeAd(ViewGroup adContainer, NativeViewBinder viewBinder) {
                        // The two-argument form passes a null app ad id.
                        showNativeAd(adContainer, viewBinder, null);
                    }
                    
                    @Override
                    public void showNativeAd(ViewGroup adContainer, NativeViewBinder viewBinder,
                            String appAdId) {
                        Logger2.debug(tag, "onAdLoadedNative , showNativeAd");
                        adSlot.setAppAdId(appAdId);
                        // Each show inflates a fresh view from the caller's layout, so repeated
                        // calls replace the previous view in the container instead of reusing it.
                        View adView = LayoutInflater.from(context).inflate(viewBinder.getLayoutId(), null);
                        if (adView != null) {
                            // The ad flag is styled only when it is a TextView: empty text gets
                            // the ad_flag string, and a missing background gets the ad_flag_bg
                            // drawable.
                            View adFlag = adView.findViewById(viewBinder.getAdFlagId());
                            if (adFlag != null && (adFlag instanceof TextView)) {
                                adFlag.setVisibility(View.VISIBLE);
                                TextView adFlagTV = (TextView) adFlag;
                                if (TextUtils.isEmpty(adFlagTV.getText())) {
                                    adFlagTV.setText(R.string.ad_flag);
                                }
                                if (adFlag.getBackground() == null) {
                                    // mutate() gives this view its own drawable state, so changing
                                    // the stroke does not alter other users of the same resource.
                                    Drawable flagBg = context.getResources().
                                            getDrawable(R.drawable.ad_flag_bg).mutate();
                                    // The stroke takes the flag text's default color and the
                                    // ad_flag_bg_stroke_width dimension, and is applied only when
                                    // the drawable is a GradientDrawable.
                                    if (adFlagTV.getTextColors() != null
                                            && (flagBg instanceof GradientDrawable)) {
                                        ((GradientDrawable) flagBg).setStroke(
                                                context.getResources().
                                                getDimensionPixelSize(R.dimen.ad_flag_bg_stroke_width), 
                                                adFlagTV.getTextColors().getDefaultColor());
                                    }
                                    adFlag.setBackground(flagBg);
                                }
                            }
                            
                            // The event listener is set on each show, replacing the one from any
                            // earlier show of this ad.
                            nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                                @Override
                                public void onImpression(View view) {
                                    Logger2.debug(tag, "onNativeLoad, onImpression, "
                                                + "Native ad recorded an impression.");
                                    listener.onAdImpression();
                                    trackDisplayEvent(context, adSlot);
                                }

                                @Override
                                public void onClick(View view) {
                                    Logger2.debug(tag, "onNativeLoad, onClick, "
                                            + "Native ad recorded a click.");
                                    listener.onAdClicked();
                                    trackClickEvent(context, adSlot);
                                }

                            });

                            // The ad is prepared and rendered into the ad_container child when
                            // present, otherwise into the whole inflated view.
                            View adContainerInf = adView.findViewById(R.id.ad_container);
                            nativeAd.prepare(adContainerInf != null ? adContainerInf : 
                                                                            adView);
                            nativeAd.renderAdView(adContainerInf == null ? adView 
                                    : adContainerInf);
                            // The container is cleared first, so it holds only this ad view
                            // afterwards.
                            adContainer.removeAllViews();
                            addAdView(adContainer, adView);
                        } else {
                            Logger2.debug(tag, "requestNativeAd , onNativeLoad , adView is null");
                        }
                    }
                    
                    @Override
                    public void destroyNativeAd() {
                        // Destroying only logs; the container and the native ad are left as they
                        // are.
                        Logger2.debug(tag, "requestNativeInterstitialAd, onNativeLoad, "
                                + "destroyNativeAd");
                    }
                });
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                Logger2.debug(tag, "onNativeFail, errorCode:" + errorCode);
                // Native failures use the NativeErrorCode overload of reportLoadFailure.
                reportLoadFailure(requester, errorCode);
            }
        });
        // The renderer is registered before the request starts, so the loaded ad can be rendered.
        nativeRequest.registerAdRenderer(renderer);
        nativeRequest.makeRequest();

    }
    
    
    /**
     * Prepares the inflated layout and maps the library-neutral binder onto MoPub's ViewBinder. It
     * hides the icon and media views, shows the image view, adds a privacy icon to the choices
     * container, and picks a single text view id. It changes the layout passed in.
     */
    private ViewBinder buildViewBinder(Context context, View layout,
            NativeViewBinder nativeViewBinder) {
        
        View view = layout.findViewById(nativeViewBinder.getIconId());
        if(view != null) {
            view.setVisibility(View.GONE);
        }

        view = layout.findViewById(nativeViewBinder.getMediaId());
        if(view != null) {
            view.setVisibility(View.GONE);
        }

        view = layout.findViewById(nativeViewBinder.getImageId());
        if(view != null) {
            view.setVisibility(View.VISIBLE);
        }

        // The choices container must be a ViewGroup; the added ImageView takes the
        // ad_information_icon id, which the returned ViewBinder names as the privacy icon.
        view = layout.findViewById(nativeViewBinder.getChoicesIconId());
        if(view != null && view instanceof ViewGroup) {
            /**
             * Add a privacy information icon to a layout programmatically
             * The ad_choices_container in the layout should be a ViewGroup.
             */
            ImageView iconView = new ImageView(context);
            iconView.setId(R.id.ad_information_icon);

            // The icon size is read from resources once and cached in the fields, so later calls
            // reuse it without reading resources again.
            if (iconHeight < 0 || iconWidth < 0) {
                iconHeight = context.getResources().
                        getDimensionPixelSize(R.dimen.information_icon_height);
                iconWidth = context.getResources().
                        getDimensionPixelSize(R.dimen.information_icon_width);
            }
            ((ViewGroup)view).addView(iconView, iconWidth, iconHeight);
        }
        
        // Text view fallback: text id, else body id, else social context id. For example, text 0
        // and body 7 gives 7 and hides the social context view; a non-zero text id keeps the text
        // and hides both body and social context.
        int textId = nativeViewBinder.getTextId();
        if (textId == 0) {
            textId = nativeViewBinder.getBodyId();
        } else {
            view = layout.findViewById(nativeViewBinder.getBodyId());
            if(view != null) {
                view.setVisibility(View.GONE);
            }
        }
        
        if (textId == 0) {
            textId = nativeViewBinder.getSocialContextId();
        } else {
            view = layout.findViewById(nativeViewBinder.getSocialContextId());
            if(view != null) {
                view.setVisibility(View.GONE);
            }
        }
        
        // Media, choices container and ad flag ids are not passed to MoPub's ViewBinder; the
        // privacy icon is always the fixed id added above.
        return new ViewBinder.Builder(nativeViewBinder.getLayoutId())
                .mainImageId(nativeViewBinder.getImageId())
                .iconImageId(nativeViewBinder.getIconImageId())
                .titleId(nativeViewBinder.getTitleId())
                .textId(textId)
                .callToActionId(nativeViewBinder.getCallToActionId())
                .privacyInformationIconImageId(R.id.ad_information_icon)
                .build();
    }

    
    private void loadRewardedVideo(final AsyncAdRequester requester, 
            final AdRequest2 request, RewardeVideoPolicy policy) {
        final RewardedVideoAdListener listener =  policy.getListener();
        Activity activity = policy.getActivity();
        // Rewarded video initializes MoPub once with the policy's Activity and the stored appId;
        // its listener also runs any deferred request.
        if (!rewardedInitialized) {
            try {
                SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(appId).build();
                MoPub.initializeSdk(activity, sdkConfiguration, new SdkInitializationListener() {
                    @Override
                    public void onInitializationFinished() {
                        Logger2.info(tag, "onInitializationFinished : ");
                        if (pendingInitTask != null) {
                            pendingInitTask.run();
                            pendingInitTask = null;
                        }
                    }
                });
                // The flag is set once initializeSdk returns without throwing, before
                // initialization has finished.
                rewardedInitialized = true;
            } catch (Exception e) {
                Logger2.info(tag, "requestRewardedVideoAd initializeSdk Exception : " + e);
                // When initialization throws, the method returns before loading, and the requester
                // gets no result from this path.
                return;
            }
        }

        // A one-element array lets the anonymous listener and callback share a loaded flag; each
        // request has its own flag.
        final boolean[] isResultLoad = {false};
        final AdSlot adSlot = request.getAdSlot();
        
        // The listener is set on the static MoPubRewardedVideos class, so each call replaces the
        // listener from the previous request for every ad unit.
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {

            @Override
            public void onRewardedVideoClicked(String adUnitId) {
                Logger2.debug(tag, "onRewardedVideoClicked, adUnitId: " + adUnitId);
                listener.onAdClicked();
                trackClickEvent(context, adSlot);
            }

            @Override
            public void onRewardedVideoClosed(String adUnitId) {
                Logger2.debug(tag, "onRewardedVideoClosed, adUnitId: " + adUnitId);
                listener.onAdClosed();
            }

            @Override
            public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                Logger2.debug(tag, "onRewardedVideoCompleted");
                // Completion is passed to the listener; the MoPubReward argument is not used.
                listener.onRewardedVideoCompleted();
            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                Logger2.debug(tag, "onRewardedVideoLoadFailure");
                // Load failures go through reportLoadFailure with the MoPub error code.
                reportLoadFailure(requester, errorCode);
            }

            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
                Long useTime = System.currentTimeMillis() - requester.getRequestStartTime();
                Logger2.debug(tag, "onRewardedVideoLoadSuccess useTime = "+useTime);
                // A success after the requester has answered becomes failure code 100, and the
                // loaded flag stays false, so show does nothing.
                if (requester.hasResponse) {
                    Logger2.info(tag, "onRewardedVideoLoadSuccess, onAdLoadSuccess has expired");
                    requester.onAdLoadFailedCallback("AD_LOAD_SUCCESS_TIMEOUT",
                            "100", "ad request has expired");
                    return;
                }
                // The flag is set before success is reported, so the callback already reports
                // loaded when the listener receives it.
                isResultLoad[0] = true;
                requester.onAdLoadSuccessCallback();
                listener.onRewardedVideoAdLoaded(new RewardeVideoCallBack() {
                    
                    @Override
                    public void onResume() {
                        // The lifecycle hooks only log.
                        Logger2.debug(tag, "RewardedVideoAd, onResume");
                    }
                    
                    @Override
                    public void onPause() {
                        Logger2.debug(tag, "RewardedVideoAd, onPause");
                    }
                    
                    @Override
                    public void onDestroy() {
                        Logger2.debug(tag, "RewardedVideoAd, onDestroy");
                    }
                    
                    @Override
                    public void showRewardedVideoAd() {
                        boolean isLoaded = isResultLoad[0];
                        Logger2.debug(tag, "showRewardedVideoAd isLoad: " + isLoaded);
                        if(isLoaded){
                            // Showing uses the request's ad unit id and happens only after this
                            // request's load succeeded.
                            MoPubRewardedVideos.showRewardedVideo(request.getAdUnitId());
                        }
                    }
                    
                    @Override
                    public boolean isRewardedVideoAdLoaded() {
                        boolean isLoaded = isResultLoad[0];
                        Logger2.debug(tag, "isRewardedVideoAdLoaded isLoad: " + isLoaded);
                        return isLoaded;
                    }
                });
            }

            @Override
            public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
                Logger2.debug(tag, "onRewardedVideoPlaybackError, adUnitId: " 
                            + adUnitId + " , errorCode: " + errorCode);
                // Playback errors are reported through the same load-failure path, with the
                // timeout or on-time form chosen by hasResponse.
                reportLoadFailure(requester, errorCode);
            }

            @Override
            public void onRewardedVideoStarted(String adUnitId) {
                Logger2.debug(tag, "onRewardedVideoStarted");
                listener.onRewardedVideoStarted();
                // The start of playback counts as the display for tracking.
                trackDisplayEvent(context, adSlot);
            }
        });
        // Loading starts after the static listener is replaced, so results for this unit reach
        // this request's listener.
        MoPubRewardedVideos.loadRewardedVideo(request.getAdUnitId());
    }

}
