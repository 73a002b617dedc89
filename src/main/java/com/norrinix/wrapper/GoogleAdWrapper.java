/*
 * Adapts AdMob to the loader's ad-request model for banners, interstitials, native-styled
 * interstitials, native ads and rewarded video. doRequestAd picks a loader from the runtime type
 * of the request's policy. Each loader builds the AdMob object and attaches a listener that
 * forwards clicks, opens, closes and impressions to the app's listener and records click and
 * display events for the slot. It then reports the outcome through the AsyncAdRequester. A load
 * that arrives after the requester has already responded is reported as expired and is not
 * delivered. Every loader reads the context that initSdk stores and builds its request through
 * buildAdRequest.
 */
package com.norrinix.wrapper;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrinix.common.PrivacyHelper;
import com.norrinix.common.log.Logger2;
import com.norrinix.loader.AdSize;
import com.norrinix.loader.NativeViewBinder;
import com.norrinix.loader.R;
import com.norrinix.loader.listener.InterstitialAdListener;
import com.norrinix.loader.listener.InterstitialCallBackAbstract;
import com.norrinix.loader.listener.NativeAdCallBackAbstract;
import com.norrinix.loader.listener.NativeAdListener;
import com.norrinix.loader.listener.RewardedVideoAdListener;
import com.norrinix.loader.policy.AdRequestPolicy;
import com.norrinix.loader.policy.BannerPolicy;
import com.norrinix.loader.policy.InterstitialPolicy;
import com.norrinix.loader.policy.NativePolicy;
import com.norrinix.loader.policy.RewardeVideoPolicy;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import unnamed.AdSlot;

import java.util.List;
import java.util.Map;

/**
 * AdMob广告封装类，支持 Banner、Interstitial、Native 和 RewardedVideo
 */
public class GoogleAdWrapper extends ISDKWrapper {
    /**
     * Reported by getSdkVersion and also folded into logTag.
     */
    private String sdkVersion = "17.2.0";
    /**
     * Evaluated when the object is built, so the tag reads GoogleAdWrapper17.2.0. The same-package
     * callback classes log under this tag too.
     */
    final String logTag = "GoogleAdWrapper" + sdkVersion;
    /**
     * Holds the view for the most recent native ad. Each native load replaces it, while every
     * callback created in requestNativeAd uses the view created for its own load.
     */
    private UnifiedNativeAdView nativeAdView = null;

    @Override
    public String getPlatformName() {
        // The fixed name under which the loader identifies this wrapper.
        return "google";
    }

    @Override
    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Returns a fixed false. doRequestAd routes by policy type and does not read these support
     * flags.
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
     * Builds a fresh AdRequest for each load. When PrivacyHelper disallows personalized ads, the
     * AdMob adapter gets an extras bundle with npa set to 1, the key AdMob reads to serve
     * non-personalized ads. Otherwise the request carries no extras.
     */
    private AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();

        // 不允许个性化广告时请求非个性化广告
        if (!PrivacyHelper.isPersonalizedAdAllowed(context)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        return builder.build();
    }

    // 供同包的回调类调用
    static void notifyAdLoadFailure(GoogleAdWrapper wrapper, int errorCode, AsyncAdRequester requester) {
        // Lets RewardedVideoListenerAdapter reach the private failure handler, so rewarded
        // failures follow the same split between expired and on-time failures as the other
        // formats.
        wrapper.handleAdLoadFailure(errorCode, requester);
    }

    // 供同包的回调类调用
    static boolean renderNativeAdView(GoogleAdWrapper wrapper, Context context, UnifiedNativeAd unifiedNativeAd,
                                      UnifiedNativeAdView adView, NativeViewBinder viewBinder) {
        // NativeInterstitialAdLoadedListener uses this to render into its own view. The result is
        // true only when populateNativeAdView finished without an exception.
        return wrapper.populateNativeAdView(context, unifiedNativeAd, adView, viewBinder);
    }

    @Override
    public void initSdk(Context context, Map<String, Object> extras) {
        // The context is stored first and unconditionally, because every loader below reads it.
        this.context = context;
        // Initialization happens only when extras holds a non-empty String under app_id and a
        // handler exists. In every other case the method returns after storing the context. That
        // includes null extras, a missing key or a non-String value.
        if (extras != null) {
            Logger2.debug(logTag, "extras = " + extras.toString());
            Object obj = extras.get("app_id");
            if (obj instanceof String) {
                final String appId = (String) obj;
                if (!TextUtils.isEmpty(appId)) {
                    // Initialize the Google Mobile Ads SDK.
                    if (handler != null) {
                        // Initialization is posted to the handler rather than run on the caller's
                        // thread. Any exception it throws is logged and swallowed, so a failed
                        // init never reaches the caller.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MobileAds.initialize(context, appId);
                                } catch (Exception e) {
                                    Logger2.info(logTag, "init Exception : " + e);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void requestAdAsync(AdRequest2 adRequest,
                               AdCallback adCallback) throws Exception {
        // Wraps the request and its callback in the requester whose hasResponse flag every load
        // listener below checks before delivering a result.
        AsyncAdRequester asyncAdRequester = new AsyncAdRequester(
            adRequest, adCallback);
        asyncAdRequester.request();
    }

    @Override
    public void doRequestAd(AsyncAdRequester requester,
                            AdRequest2 adRequest, AdCallback adCallback) {
        AdRequestPolicy adRequestPolicy = adRequest.getAdRequestPolicy();
        // Routing uses instanceof, so a null policy or any other policy type falls through to the
        // unsupported-type notification.
        if (adRequestPolicy instanceof BannerPolicy) {
            requestBannerAd(requester, adRequest, (BannerPolicy) adRequestPolicy);
        } else if (adRequestPolicy instanceof InterstitialPolicy) {
            // Either field is enough to pick the native-styled path. For example, a request whose
            // style is empty but whose type is native_full_adv still takes it. All other
            // interstitials use the plain AdMob InterstitialAd.
            if ("native_full_adv".equals(adRequest.getAdStyle())
                || "native_full_adv".equals(adRequest.getAdType())) {
                requestNativeInterstitialAd(requester, adRequest,
                    (InterstitialPolicy) adRequestPolicy);
            } else {
                requestInterstitialAd(requester, adRequest, (InterstitialPolicy) adRequestPolicy);
            }
        } else if (adRequestPolicy instanceof NativePolicy) {
            requestNativeAd(requester, adRequest, (NativePolicy) adRequestPolicy);
        } else if (adRequestPolicy instanceof RewardeVideoPolicy) {
            requestRewardedVideoAd(requester,
                adRequest, (RewardeVideoPolicy) adRequestPolicy);
        } else {
            requester.notifyNotSupportAdType();
        }
    }

    @Override
    public AdContent requestAdSync(AdRequest2 adRequest) throws Exception {
        return null;
    }

    @Override
    public AdContent2 loadAd(int nativeAdType, AdSlot slot) throws Exception {
        return null;
    }

    @Override
    public void showAd(AdSlot slot, AdDisplayParams adDisplayParams) throws Exception {

    }

    @Override
    public void preloadAd(AdSlot slot, AdDisplayParams adDisplayParams) throws Exception {

    }

    /**
     * Google Banner接入
     */
    private void requestBannerAd(final AsyncAdRequester asyncAdRequester,
                                 final AdRequest2 adRequest, final BannerPolicy adRequestPolicy) {
        // A null container means the loaded AdView is handed to the listener for the app to place.
        // Otherwise the wrapper places the view itself.
        final ViewGroup adContainer = adRequestPolicy.getAdContainer();
        final com.norrinix.loader.listener.AdListener listener = adRequestPolicy.getListener();
        final AdSlot slot = adRequest.getAdSlot();
        int height = adRequest.getHeight();
        int width = adRequest.getWidth();

        // Only an exact 320x50 request gets AdMob's BANNER size. Every other size, for example
        // 300x250 or 728x90, falls back to MEDIUM_RECTANGLE.
        AdSize adSize = new AdSize(width, height);
        Logger2.info(logTag, "requestBannerAd AdType : " + adRequest.getAdType() + " " + adSize);
        final AdView adView = new AdView(context);
        if (AdSize.BANNER_320_50.equals(adSize)) {
            adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        } else {
            adView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
        }
        adView.setAdUnitId(adRequest.getAdId());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                Logger2.debug(logTag, "requestBannerAd, onAdClicked");
                listener.onAdClicked();
            }

            public void onAdClosed() {
                Logger2.debug(logTag, "requestBannerAd, onAdClosed");
                listener.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger2.debug(logTag, "requestBannerAd, onAdFailedToLoad");
                // The failure is reported before the AdView is destroyed. On this path the view
                // was never added to a container, so destroying it does not touch the layout.
                handleAdLoadFailure(errorCode, asyncAdRequester);
                if (adView != null) {
                    adView.destroy();
                    Logger2.debug(logTag, "onAdFailedToLoad destroy");
                }
            }

            public void onAdImpression() {
                Logger2.debug(logTag, "requestBannerAd, onAdImpression");
                listener.onAdImpression();
            }

            public void onAdLeftApplication() {
                Logger2.debug(logTag, "requestBannerAd, onAdLeftApplication");
                listener.onAdLeftApplication();
                // Leaving the app is where this wrapper records a click for the slot. onAdClicked
                // above only forwards the event.
                trackClickEvent(context, slot);
            }

            public void onAdOpened() {
                Logger2.debug(logTag, "requestBannerAd, onAdOpened");
                listener.onAdOpened();
            }

            public void onAdLoaded() {
                Logger2.debug(logTag, "requestBannerAd, onAdLoaded, useTime = "
                    + (System.currentTimeMillis() - asyncAdRequester.getRequestStartTime()));
                // A load that arrives after the requester already responded is reported as expired
                // with code 100. The view is destroyed instead of being shown.
                if (asyncAdRequester.hasResponse) {
                    asyncAdRequester.onAdLoadFailedCallback("AD_LOAD_SUCCESS_TIMEOUT", "100", "ad request has expired");
                    adView.destroy();
                    return;
                }

                Logger2.debug(logTag, "onAdLoaded banner ad");

                if (adView != null) {
                    // The dismiss hook destroys the AdView once setAdViewDisplayListener reports
                    // that it was dismissed.
                    setAdViewDisplayListener(adView, slot, true, new ViewDismissListener() {
                        @Override
                        public void onDismiss() {
                            adView.destroy();
                        }
                    });
                }
                // The container is cleared first, so this banner is its only child. The listener
                // then gets null, because the view is already placed. When there is no container
                // it gets the bare AdView instead.
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                }
                listener.onAdLoaded(adContainer != null ? null : adView);
                // Success reaches the requester only after the listener has been given the view.
                asyncAdRequester.onAdLoadSuccessCallback();
            }

        });
        adView.loadAd(buildAdRequest());
    }

    private void handleAdLoadFailure(int errorCode, AsyncAdRequester requester) {
        // Splits failures by timing. If the requester already responded, the SDK's errorCode is
        // dropped and a fixed expired code 101 is reported. Otherwise the errorCode is passed
        // through with unknownErrorMessage. For example, errorCode 3 before any response becomes
        // AD_LOAD_FAILED_ON_TIME with 3. The same code after a response becomes
        // AD_LOAD_FAILED_TIMEOUT with 101.
        if (requester.hasResponse) {
            requester.onAdLoadFailedCallback("AD_LOAD_FAILED_TIMEOUT", "101", "ad request has expired");
            return;
        }
        requester.onAdLoadFailedCallback("AD_LOAD_FAILED_ON_TIME", errorCode, unknownErrorMessage);
    }

    /**
     * google Interstitial接入
     */
    private void requestInterstitialAd(final AsyncAdRequester asyncAdRequester,
                                       final AdRequest2 adRequest, final InterstitialPolicy adRequestPolicy) {
        final InterstitialAdListener listener = adRequestPolicy.getListener();
        final AdSlot slot = adRequest.getAdSlot();
        Logger2.debug(logTag, "requestInterstitialAd adId: " + adRequest.getAdId());
        // A new InterstitialAd is created for each request, and the controller handed to the app
        // captures it. Each controller therefore shows the ad its own request loaded.
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adRequest.getAdId());
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdClicked() {
                Logger2.debug(logTag, "requestInterstitialAd, onAdClicked");
                listener.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                Logger2.debug(logTag, "requestInterstitialAd, onAdClosed");
                listener.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger2.debug(logTag, "requestInterstitialAd, onAdFailedToLoad");
                handleAdLoadFailure(errorCode, asyncAdRequester);
            }

            @Override
            public void onAdImpression() {
                Logger2.debug(logTag, "requestInterstitialAd, onAdImpression");
                listener.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                Logger2.debug(logTag, "requestInterstitialAd, onAdLeftApplication");
                listener.onAdLeftApplication();
                trackClickEvent(context, slot);
            }

            @Override
            public void onAdOpened() {
                Logger2.debug(logTag, "requestInterstitialAd, onAdOpened");
                listener.onAdOpened();
                // Display is recorded when the interstitial opens, while clicks are recorded when
                // the user leaves the app.
                trackDisplayEvent(context, slot);
            }

            @Override
            public void onAdLoaded() {
                Logger2.debug(logTag, "requestInterstitialAd, onAdLoaded, useTime = "
                    + (System.currentTimeMillis() - asyncAdRequester.getRequestStartTime()));
                // A late load is reported as expired and no controller is handed out, so the
                // loaded InterstitialAd goes unused.
                if (asyncAdRequester.hasResponse) {
                    asyncAdRequester.onAdLoadFailedCallback("AD_LOAD_SUCCESS_TIMEOUT", "100", "ad request has expired");
                    return;
                }
                Logger2.debug(logTag, "onAdLoaded interstitial ad ");
                if (listener != null) {
                    // Success reaches the requester before the controller reaches the listener.
                    // With no listener, the load is reported as an on-time failure with code 0
                    // instead.
                    asyncAdRequester.onAdLoadSuccessCallback();

                    listener.onAdLoadedInterstitial(new InterstitialCallBackAbstract() {
                        @Override
                        public void destroyInterstitialAd() {
                            // Only logs; no call is made on the InterstitialAd here.
                            Logger2.debug(logTag, "requestInterstitialAd, onAdLoaded, destroyInterstitialAd");
                        }

                        @Override
                        public boolean isInterstitialAdLoaded() {
                            Logger2.debug(logTag,
                                "requestInterstitialAd, onAdLoaded, isInterstitialAdLoaded");
                            // The answer comes from the SDK's own isLoaded on the captured ad.
                            return interstitialAd != null && interstitialAd.isLoaded();
                        }

                        @Override
                        public void showInterstitialAd() {
                            showInterstitialAd(null);
                        }

                        @Override
                        public void showInterstitialAd(String appAdId) {
                            Logger2.debug(logTag,
                                "requestInterstitialAd, onAdLoaded, showInterstitialAd appAdId = " + appAdId);
                            // The app's ad ID is recorded on the slot before the load check, so it
                            // is set even when nothing is shown. The no-argument form passes null
                            // through to the slot.
                            slot.setAppAdId(appAdId);

                            if (interstitialAd != null && interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    });
                } else {
                    Logger2.debug(logTag, "requestInterstitialAd, onAdLoaded, InterstitialAdListener is null");
                    asyncAdRequester.onAdLoadFailedCallback("AD_LOAD_FAILED_ON_TIME", "0", "InterstitialAdListener is null");
                }
            }

        });
        interstitialAd.loadAd(buildAdRequest());
    }

    /**
     * 以原生广告形式展示的插屏广告接入
     */
    private void requestNativeInterstitialAd(final AsyncAdRequester asyncAdRequester,
                                             final AdRequest2 adRequest, InterstitialPolicy adRequestPolicy) {
        Logger2.debug(logTag, "requestNativeInterstitialAd adId: " + adRequest.getAdId());
        final InterstitialAdListener listener = adRequestPolicy.getListener();
        // The activity from the policy travels with the loaded listener and is later passed to
        // AdViewHelper to show and remove the full-screen view.
        Activity activity = adRequestPolicy.getActivity();
        // In the host package named below, an ID that starts with the prefix has every occurrence
        // of that prefix removed, because replace is not limited to the leading one. IDs in any
        // other package pass through unchanged.
        String adId = adRequest.getAdId();
        // 演示应用中去掉广告位ID的前缀
        String adUnitId = "com.reaper.demo".equals(context.getPackageName()) && adId.startsWith("reaper_")
            ? adId.replace("reaper_", "") : adId;
        final AdSlot slot = adRequest.getAdSlot();

        // A single NativeInterstitialAdLoadedListener serves this loader; it renders each loaded
        // ad and holds the view the app's controller will show. The AdListener only forwards
        // events, and it routes failures through handleAdLoadFailure.
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
            .forUnifiedNativeAd(new NativeInterstitialAdLoadedListener(this, asyncAdRequester, listener,
                slot, activity, adRequest))
            .withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Logger2.debug(logTag, "requestNativeInterstitialAd, onAdFailedToLoad");
                    handleAdLoadFailure(errorCode, asyncAdRequester);
                }

                @Override
                public void onAdClicked() {
                    Logger2.debug(logTag, "requestNativeInterstitialAd, onAdClicked");
                    listener.onAdClicked();
                }

                @Override
                public void onAdClosed() {
                    Logger2.debug(logTag, "requestNativeInterstitialAd, onAdClosed");
                    listener.onAdClosed();
                }

                @Override
                public void onAdImpression() {
                    Logger2.debug(logTag, "requestNativeInterstitialAd, onAdImpression");
                    listener.onAdImpression();
                }

                @Override
                public void onAdLeftApplication() {
                    Logger2.debug(logTag, "requestNativeInterstitialAd, onAdLeftApplication");
                    listener.onAdLeftApplication();
                    trackClickEvent(context, slot);
                }

                @Override
                public void onAdOpened() {
                    Logger2.debug(logTag, "requestNativeInterstitialAd, onAdOpened");
                    listener.onAdOpened();
                    trackDisplayEvent(context, slot);
                }
            })
            .withNativeAdOptions(new NativeAdOptions.Builder().build())
            .build();

        Logger2.debug(logTag, "AdCount is " + adRequest.getAdCount());

        // Asks AdMob for adCount ads in one call. Each ad that arrives is passed to the loaded
        // listener built above.
        adLoader.loadAds(buildAdRequest(), adRequest.getAdCount());
    }

    /**
     * Native广告相关通用UI与功能逻辑
     *
     * @return boolean 构造成功返回true，失败返回false
     */
    private boolean populateNativeAdView(Context context,
                                         UnifiedNativeAd unifiedNativeAd, final UnifiedNativeAdView adView,
                                         NativeViewBinder viewBinder) {
        // Binds a loaded UnifiedNativeAd into adView using the IDs from viewBinder. Each asset
        // view is looked up inside adView, so the layout must already be inflated and added to it.
        // Any exception makes the method log and return false. One example is a ClassCastException
        // when the view at the media ID is not the loader's MediaView. In that case adView is left
        // partly bound, with no native ad set.
        try {
            // VideoController 区分视频广告和图片广告
            VideoController vc = unifiedNativeAd.getVideoController();

            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });

            // The ad-flag label is handled only when it is a TextView. Empty text falls back to
            // the library's ad_flag string. A missing background gets a mutated copy of
            // ad_flag_bg, so restyling it leaves other users of that drawable unchanged.
            View adFlag = adView.findViewById(viewBinder.getAdFlagId());
            if (adFlag != null && adFlag instanceof TextView) {
                adFlag.setVisibility(View.VISIBLE);
                TextView adFlagTV = (TextView) adFlag;
                if (TextUtils.isEmpty(adFlagTV.getText())) {
                    adFlagTV.setText(R.string.ad_flag);
                }

                if (adFlag.getBackground() == null) {
                    Drawable bgDrawable = this.context.getResources().getDrawable(R.drawable.ad_flag_bg).mutate();
                    if (adFlagTV.getTextColors() != null) {
                        // When the background is a GradientDrawable, its stroke takes the label's
                        // default text color at ad_flag_bg_stroke_width. The border therefore
                        // matches the text.
                        if (bgDrawable instanceof GradientDrawable) {
                            ((GradientDrawable) bgDrawable).setStroke(this.context.getResources()
                                .getDimensionPixelSize(R.dimen.ad_flag_bg_stroke_width),
                                adFlagTV.getTextColors().getDefaultColor());
                        }
                    }
                    adFlag.setBackground(bgDrawable);
                }
            }

            // The choices slot and the view at getIconId are hidden outright. The icon asset is
            // bound instead through getIconImageId below.
            View adChoicesView = adView.findViewById(viewBinder.getChoicesIconId());
            if (adChoicesView != null) {
                adChoicesView.setVisibility(View.GONE);
            }

            View iconView = adView.findViewById(viewBinder.getIconId());
            if (iconView != null) {
                iconView.setVisibility(View.GONE);
            }

            MediaView videoView = (com.norrinix.loader.view.MediaView) adView.findViewById(viewBinder.getMediaId());
            ImageView imageView = (ImageView) adView.findViewById(viewBinder.getImageId());

            // Video ads hide the image and show the media view. Because videoView is already typed
            // as a MediaView, the instanceof test only checks that it is non-null before
            // registering it. Image ads hide the media view and use only the first image. With
            // three images, index 0 is shown. With none, the image view is hidden but still
            // registered.
            if (vc.hasVideoContent()) {
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
                if (videoView instanceof MediaView) {
                    videoView.setVisibility(View.VISIBLE);
                    adView.setMediaView(videoView);
                }
            } else {
                if (videoView != null) {
                    videoView.setVisibility(View.GONE);
                }

                if (imageView != null) {
                    List<NativeAd.Image> images = unifiedNativeAd.getImages();
                    if (images != null && images.size() > 0) {
                        imageView.setImageDrawable(images.get(0).getDrawable());
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                    adView.setImageView(imageView);
                }
            }

            // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
            // check before trying to display them.
            adView.setHeadlineView(adView.findViewById(viewBinder.getTitleId()));
            adView.setBodyView(adView.findViewById(viewBinder.getBodyId()));
            adView.setCallToActionView(adView.findViewById(viewBinder.getCallToActionId()));
            adView.setIconView(adView.findViewById(viewBinder.getIconImageId()));
            adView.setStoreView(adView.findViewById(viewBinder.getSocialContextId()));
            adView.setAdvertiserView(adView.findViewById(viewBinder.getTextId()));// 广告来源

            // These getters run after the views are registered. Each view read back below is
            // whatever the binder's ID resolved to, possibly null, in which case that asset is
            // skipped.
            String title = unifiedNativeAd.getHeadline();
            String content = unifiedNativeAd.getBody();
            String cta = unifiedNativeAd.getCallToAction();
            NativeAd.Image icon = unifiedNativeAd.getIcon();
            String store = unifiedNativeAd.getStore();
            String advertiser = unifiedNativeAd.getAdvertiser();

            Logger2.debug(logTag,
                "populateUnifiedNativeAdView, headline:" + title + ", body:"
                    + content + ", callToAction:" + cta + ", store:" + store
                    + ", advertiser:" + advertiser + ", iconImage: " + icon);

            // A missing headline makes its view INVISIBLE, so it keeps its space in the layout.
            // The other missing assets below are set to GONE. A view is filled only when it has
            // the expected widget type: a Button for the call to action and an ImageView for the
            // icon. Otherwise it is hidden as well.
            View titleView = adView.getHeadlineView();
            if (titleView != null) {
                if (!TextUtils.isEmpty(title) && titleView instanceof TextView) {
                    ((TextView) titleView).setText(title);
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.INVISIBLE);
                }
            }

            View contentView = adView.getBodyView();
            if (contentView != null) {
                if (!TextUtils.isEmpty(content) && contentView instanceof TextView) {
                    ((TextView) contentView).setText(content);
                    contentView.setVisibility(View.VISIBLE);
                } else {
                    contentView.setVisibility(View.GONE);
                }
            }

            View actionView = adView.getCallToActionView();
            if (actionView != null) {
                if (!TextUtils.isEmpty(cta) && actionView instanceof Button) {
                    ((Button) actionView).setText(cta);
                    actionView.setVisibility(View.VISIBLE);
                } else {
                    actionView.setVisibility(View.GONE);
                }
            }

            View iconImageView = adView.getIconView();
            if (iconImageView != null) {
                if (icon != null && iconImageView instanceof ImageView) {
                    ((ImageView) iconImageView).setImageDrawable(icon.getDrawable());
                    iconImageView.setVisibility(View.VISIBLE);
                } else {
                    iconImageView.setVisibility(View.GONE);
                }
            }

            View storeView = adView.getStoreView();
            if (storeView != null) {
                if (!TextUtils.isEmpty(store) && storeView instanceof TextView) {
                    ((TextView) storeView).setText(store);
                    storeView.setVisibility(View.VISIBLE);
                } else {
                    storeView.setVisibility(View.GONE);
                }
            }

            View advertiserView = adView.getAdvertiserView();
            if (advertiserView != null) {
                if (!TextUtils.isEmpty(advertiser) && advertiserView instanceof TextView) {
                    ((TextView) advertiserView).setText(advertiser);
                    advertiserView.setVisibility(View.VISIBLE);
                } else {
                    advertiserView.setVisibility(View.GONE);
                }
            }

            // The native ad is attached last, after every asset view has been registered and
            // filled.
            adView.setNativeAd(unifiedNativeAd);
            return true;
        } catch (Exception e) {
            Logger2.info(logTag, "populateUnifiedNativeAdView Exception : " + e);

            return false;
        }
    }

    /**
     * Native广告接入
     */
    private void requestNativeAd(final AsyncAdRequester asyncAdRequester,
                                 AdRequest2 adRequest, NativePolicy adRequestPolicy) {
        Logger2.debug(logTag, "requestNativeAd adId: " + adRequest.getAdId());
        final NativeAdListener listener = adRequestPolicy.getListener();
        String adId = adRequest.getAdId();
        final AdSlot slot = adRequest.getAdSlot();

        // The controller built for each loaded ad captures a UnifiedNativeAdView created for that
        // ad alone.
        AdLoader adLoader = new AdLoader.Builder(context, adId)
            .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    Logger2.debug(logTag, "requestNativeAd, onUnifiedNativeAdLoaded, useTime = "
                        + (System.currentTimeMillis() - asyncAdRequester.getRequestStartTime()));
                    // A late ad is destroyed and reported as expired with code 100. A null ad is
                    // reported as no ad rather than as a failure.
                    if (asyncAdRequester.hasResponse) {
                        asyncAdRequester.onAdLoadFailedCallback("AD_LOAD_SUCCESS_TIMEOUT", "100", "ad request has expired");
                        if (unifiedNativeAd != null) {
                            unifiedNativeAd.destroy();
                        }
                        return;
                    }

                    Logger2.debug(logTag, "onUnifiedNativeAdLoaded ");

                    if (unifiedNativeAd == null) {
                        asyncAdRequester.notifyNoAd();
                        return;
                    } else {
                        // Success reaches the requester before the view is built and the
                        // controller is handed over. The requester has therefore responded even if
                        // the app never shows the ad.
                        asyncAdRequester.onAdLoadSuccessCallback();
                        final UnifiedNativeAdView loadedAdView = new UnifiedNativeAdView(context);
                        nativeAdView = loadedAdView;

                        listener.onAdLoadedNative(new NativeAdCallBackAbstract() {
                            @Override
                            public void destroyNativeAd() {
                                Logger2.debug(logTag,
                                    "requestNativeAd, onUnifiedNativeAdLoaded, destroyNativeAd");

                                // loadedAdView is a final local holding the view built above.
                                // destroyNativeAd releases that view, and isNativeAdLoaded checks
                                // the same reference.
                                if (loadedAdView != null) {
                                    loadedAdView.destroy();
                                }
                            }

                            @Override
                            public boolean isNativeAdLoaded() {
                                boolean isLoad = loadedAdView != null;
                                Logger2.debug(logTag, "requestNativeAd, onAdLoaded, isNativeAdLoaded, isLoad: " + isLoad);
                                return isLoad;
                            }

                            @Override
                            public void showNativeAd(final ViewGroup adView,
                                                     NativeViewBinder viewBinder) {
                                // The two-argument form passes null as the app ad ID.
                                showNativeAd(adView, viewBinder, null);
                            }

                            @Override
                            public void showNativeAd(final ViewGroup adView,
                                                     NativeViewBinder viewBinder, String appAdId) {
                                Logger2.debug(logTag, "onAdLoadedNative , showNativeAd appAdId = " + appAdId);

                                slot.setAppAdId(appAdId);

                                // Each call inflates a fresh copy of the binder's layout without a
                                // parent, adds it to the loaded view and binds the ad to it.
                                View container = LayoutInflater.from(context)
                                    .inflate(viewBinder.getLayoutId(), null, false);

                                if (container != null && loadedAdView != null) {
                                    loadedAdView.addView(container);
                                    boolean ret = populateNativeAdView(context,
                                        unifiedNativeAd, loadedAdView, viewBinder);
                                    // The host container is emptied and given the ad view only
                                    // when binding succeeded. On failure it keeps its previous
                                    // content.
                                    if (ret) {
                                        adView.removeAllViews();
                                        addAdView(adView, loadedAdView);
                                    }
                                    else {
                                        Logger2.debug(logTag,
                                            "requestNativeAd, onUnifiedNativeAdLoaded, populateUnifiedNativeAdView fail");
                                    }
                                } else {
                                    Logger2.debug(logTag,
                                        "requestNativeAd, onUnifiedNativeAdLoaded,  adView is null");
                                }
                            }
                        });
                    }
                }
            })
            .withAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClicked() {
                    Logger2.debug(logTag, "requestNativeAd, onAdClicked");
                    listener.onAdClicked();
                }

                @Override
                public void onAdClosed() {
                    Logger2.debug(logTag, "requestNativeAd, onAdClosed");
                    listener.onAdClosed();

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Logger2.debug(logTag, "requestNativeAd, onAdFailedToLoad");
                    handleAdLoadFailure(errorCode, asyncAdRequester);
                }

                @Override
                public void onAdImpression() {
                    Logger2.debug(logTag, "requestNativeAd, onAdImpression");
                    listener.onAdImpression();
                    // Native display is recorded on impression rather than on open, unlike the
                    // interstitial formats.
                    trackDisplayEvent(context, slot);
                }

                @Override
                public void onAdLeftApplication() {
                    Logger2.debug(logTag, "requestNativeAd, onAdLeftApplication");
                    listener.onAdLeftApplication();
                    trackClickEvent(context, slot);
                }

                @Override
                public void onAdOpened() {
                    Logger2.debug(logTag, "requestNativeAd, onAdOpened");
                    listener.onAdOpened();
                }

            })
            .withNativeAdOptions(new NativeAdOptions.Builder().build())
            .build();

        Logger2.debug(logTag, "AdCount is " + adRequest.getAdCount());

        // Asks for adCount ads. Each arriving ad takes the loaded-listener path above and gets its
        // own view and controller.
        adLoader.loadAds(buildAdRequest(), adRequest.getAdCount());
    }

    /**
     * google RewardedVideo接入
     */
    private void requestRewardedVideoAd(final AsyncAdRequester asyncAdRequester,
                                        AdRequest2 adRequest, RewardeVideoPolicy adRequestPolicy) {
        Logger2.debug(logTag, "requestRewardedVideoAd adId: " + adRequest.getAdId());
        final RewardedVideoAdListener listener = adRequestPolicy.getListener();
        // MobileAds hands out one shared RewardedVideoAd per app. Setting the listener here
        // therefore replaces any listener left by an earlier rewarded request.
        final RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        final AdSlot slot = adRequest.getAdSlot();
        rewardedVideoAd.setRewardedVideoAdListener(
            new RewardedVideoListenerAdapter(this, asyncAdRequester,
                listener, rewardedVideoAd, slot));
        // Unlike the other formats, the ad unit ID is passed to loadAd rather than set on the ad
        // object.
        rewardedVideoAd.loadAd(adRequest.getAdId(), buildAdRequest());
    }

}
