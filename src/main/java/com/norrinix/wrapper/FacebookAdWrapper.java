/*
 * Adapts Audience Network ads to the loader's policy-driven request flow: initSdk stores the
 * context, records whether the package com.facebook.katana is installed and initializes the SDK,
 * and requestAdAsync wraps each request in a new AsyncAdRequester. doRequestAd, which receives
 * that requester, picks a banner, SDK interstitial, native-rendered interstitial, native or
 * rewarded-video path from the class of the request's policy. Each path builds an SDK ad object,
 * attaches a listener, then starts the load. Listeners report the outcome through the requester,
 * pass clicks, impressions and closes to the policy's listener, and hand the caller a callback
 * object that checks, shows or destroys the loaded ad. The native and native-interstitial paths
 * both fill their layouts through inflateAd.
 */
package com.norrinix.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BuildConfig;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.internal.settings.AdInternalSettings;
import com.norrinix.common.Device;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AdSlot;
import unnamed.AdViewHelper;

/**
 * Reads context, handler, DEFAULT_TIMEOUT and the tracking helpers from ISDKWrapper, since this
 * class does not declare them; context must be set by initSdk before any request path runs,
 * because every SDK constructor here is given it.
 */
public class FacebookAdWrapper extends ISDKWrapper {
    /**
     * Static so the static nested classes can log with it too; its suffix is the same version
     * string that getSdkVersion returns.
     */
    private static final String TAG = "FacebookAdWrapper_5.6.0";

    //判断手机中是否安装了fb
    private boolean hasInstallFb = true;

    /**
     * Probes for the SDK by constructing its BuildConfig class; any Throwable, including
     * NoClassDefFoundError when the library is not on the classpath, is caught and turns the
     * answer to false. It is static, so it can be asked before any wrapper instance exists.
     */
    public static boolean isSdkSupported() {
        boolean isSupport = true;
        try {
            new BuildConfig();
        } catch (Throwable t) {
            isSupport = false;
            t.printStackTrace();
            Logger2.error(TAG, "isSupportSDK. exception: " + t.getMessage());
        }
        return isSupport;
    }

    /**
     * Must run before any request: it sets the context that all request paths use and refreshes
     * hasInstallFb. The parameters map is not read.
     */
    @Override
    public void initSdk(Context context, Map<String, Object> parameters) {
        this.context = context;
        // Checked once per init; the stored result then gates every later doRequestAd call until
        // initSdk runs again.
        hasInstallFb = isAppInstalled(this.context, "com.facebook.katana");
        Logger2.debug(TAG, "init hasInstallFB : " + hasInstallFb);
        AudienceNetworkAds.initialize(this.context);
    }

    /**
     * Returns null without loading anything; ads from this wrapper are loaded only through
     * requestAdAsync.
     */
    @Override
    public AdContent requestAdSync(final AdRequest2 adRequest) throws Exception {
        return null;
    }

    /**
     * Returns null without loading; slot-based loading is not handled by this wrapper.
     */
    @Override
    public AdContent2 loadAd(int type, AdSlot outerSlot) throws Exception {
        return null;
    }

    /**
     * A new requester per request keeps the timing and response state that the listeners read
     * (getRequestStartTime, hasResponse) tied to this one request.
     */
    @Override
    public void requestAdAsync(AdRequest2 adRequest, AdCallback callback) throws Exception {
        AsyncAdRequester requester = new AsyncAdRequester(adRequest, callback);
        requester.request();
    }

    /**
     * No-op; showing happens through the callback objects handed to the policy listeners after a
     * load.
     */
    @Override
    public void showAd(AdSlot slot, AdDisplayParams params) throws Exception {

    }

    /**
     * No-op, as with showAd.
     */
    @Override
    public void preloadAd(AdSlot outerSlot, AdDisplayParams params) throws Exception {

    }

    @Override
    public String getPlatformName() {
        return "facebook";
    }

    @Override
    public String getSdkVersion() {
        return "5.6.0";
    }

    /**
     * These flags report false; doRequestAd does not read them and dispatches on the policy class
     * alone.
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
     * Steps run in a fixed order: the install check, then the optional test setup, which may
     * rewrite the position id, then dispatch, so every path reads the test id when test mode is
     * on. Outcomes reach the caller only through requester callbacks; nothing is returned or
     * thrown here.
     */
    @Override
    public void doRequestAd(final AsyncAdRequester requester, final AdRequest2 adRequest, final AdCallback callback) {
        AdRequestPolicy adRequestPolicy = adRequest.getAdRequestPolicy();

        // Fails with code "0" before any SDK object is created when initSdk found the package
        // missing.
        if (!hasInstallFb) {
            requester.onAdLoadFailedCallback("REQUEST_IO_EXCEPTION", "0", "Facebook is not installed on the device");
            return;
        }

        // 处理测试
        boolean supportTest = Device.getSystemPropertyBoolean("debug.reaper.facebook.test", false);
        // Test handling is switched on only by the system property debug.reaper.facebook.test,
        // default false; the request's position id is then replaced by a fixed id before any path
        // reads it.
        if (supportTest) {
            String debugFacebookPositionId = "YOUR_PLACEMENT_ID";
            adRequest.setPositionId(debugFacebookPositionId);
            Logger2.debug(TAG, "request facebook Ad in test environment, facebook position id is " + debugFacebookPositionId);
            // When the SDK already reports test mode no device is added; otherwise the hash that
            // the SDK keeps under deviceIdHash in the FBAdPrefs preferences is registered as a
            // test device.
            boolean isTestMode = AdInternalSettings.isTestMode(context);
            if (isTestMode) {
                Logger2.debug(TAG, "AdInternalSettings is test mode, not add test device");
            } else {
                String deviceIdHash = context.getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE)
                            .getString("deviceIdHash", "");
                Logger2.debug(TAG, "AdInternalSettings is not test mode, add test device. deviceIdHash：" + deviceIdHash);
                AdSettings.addTestDevice(deviceIdHash);
            }
        }

        // The policy class alone chooses the path; each branch casts to the matching policy type.
        if (adRequestPolicy instanceof BannerPolicy) {
            BannerPolicy bannerPolicy = (BannerPolicy) adRequestPolicy;
            requestBannerAd(requester, adRequest, bannerPolicy);
        } else if (adRequestPolicy instanceof InterstitialPolicy) {
            InterstitialPolicy interstitialPolicy = (InterstitialPolicy) adRequestPolicy;
            // Within interstitial policies, native_full_adv in either the advertise type or the ad
            // type selects the natively rendered interstitial; any other value uses the SDK's own
            // interstitial.
            if ("native_full_adv".equals(adRequest.getAdvertiseType())
                    || "native_full_adv".equals(adRequest.getAdType())) {
                requestNativeInterstitialAd(requester, adRequest, interstitialPolicy);
            } else {
                requestInterstitialAd(requester, adRequest, interstitialPolicy);
            }
        } else if (adRequestPolicy instanceof NativePolicy) {
            NativePolicy nativePolicy = (NativePolicy) adRequestPolicy;
            requestNativeAd(requester, adRequest, nativePolicy);
        } else if (adRequestPolicy instanceof RewardeVideoPolicy) {
            RewardeVideoPolicy rewardeVideoPolicy = (RewardeVideoPolicy) adRequestPolicy;
            requestRewardedVideoAd(requester, adRequest, rewardeVideoPolicy);
        } else {
            // Any other policy class, and a null policy, since instanceof is false for null, ends
            // here.
            requester.notifyNotSupportAdType();
        }
    }

    /**
     * The policy's listener is used in onAdLoaded, onAdClicked and onLoggingImpression without a
     * null check, so a banner policy must supply one; the container may be null.
     */
    private void requestBannerAd(final AsyncAdRequester requester, final AdRequest2 adRequest,
            BannerPolicy bannerPolicy) {
        final ViewGroup container = bannerPolicy.getAdContainer();
        final AdListener listener = bannerPolicy.getListener();
        final AdSlot slot = adRequest.getAdSlot();
        int height = adRequest.getHeight();
        int width = adRequest.getWidth();
        AdSize adSize = new AdSize(width, height);
        Logger2.error(TAG, "requestBannerAd AdType : " + adRequest.getAdType() + " " + adSize);

        final AdView bannerView;
        // Only two SDK sizes are used: a request whose width and height equal AdSize.BANNER_320_50
        // gets BANNER_HEIGHT_50, and any other size, for example 300x250 or 728x90, gets
        // RECTANGLE_HEIGHT_250.
        if (AdSize.BANNER_320_50.equals(adSize)) {
            bannerView = new AdView(this.context, adRequest.getPositionId(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        } else {
            bannerView = new AdView(this.context, adRequest.getPositionId(), com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
        }

        // 设置交互监听
        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Unlike the other paths, the banner judges expiry by elapsed time against
                // DEFAULT_TIMEOUT rather than by requester.hasResponse. Example: a request started
                // at 1000 ms that loads at 6500 ms measures 5500 ms; if that exceeds
                // DEFAULT_TIMEOUT, failure code "100" is reported and the view is destroyed.
                Long requestTime = System.currentTimeMillis() - requester.getRequestStartTime();
                Logger2.debug(TAG, "requestBannerAd, onAdLoaded, useTime = " + requestTime);
                if (requestTime > DEFAULT_TIMEOUT) {
                    requester.onAdLoadFailedCallback("AD_LOAD_SUCCESS_TIMEOUT", "100", "ad request has expired");
                    bannerView.destroy();
                    return;
                }
                Logger2.debug(TAG, "onAdLoaded banner ad");
                if (ad == null) {
                    requester.notifyNoAd();
                    return;
                }
                if (bannerView != null) {
                    // When the slot's view is dismissed, the SDK view is destroyed so it does not
                    // outlive its display.
                    setAdViewDisplayListener(bannerView, slot, new ViewDismissListener() {
                        @Override
                        public void onDismiss() {
                            bannerView.destroy();
                        }
                    });
                }
                // With a container the banner replaces whatever the container held and the
                // listener receives null; without one the listener receives the view itself and
                // must place it.
                if (container != null) {
                    container.removeAllViews();
                    container.addView(bannerView);
                }
                listener.onAdLoaded(container != null ? null : bannerView);
                // The requester hears of success only after the view has been placed or handed to
                // the listener.
                requester.onAdLoadSuccessCallback();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger2.debug(TAG, "requestBannerAd, onAdClicked");
                listener.onAdClicked();
                trackClickEvent(context, slot);
            }

            // The error is reported before the view is destroyed; handleAdError decides between
            // the late and on-time failure codes.
            @Override
            public void onError(Ad ad, AdError adError) {
                Logger2.debug(TAG, "requestBannerAd, onError");
                handleAdError(adError, requester);
                if (bannerView != null) {
                    bannerView.destroy();
                    Logger2.debug(TAG, "onError destroy");
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Impressions are forwarded to the policy listener and recorded for the slot;
                // clicks above do the same through trackClickEvent.
                Logger2.debug(TAG, "requestBannerAd, onLoggingImpression");
                listener.onAdImpression();
                trackDisplayEvent(context, slot);
            }
        };

        // 请求广告
        bannerView.setAdListener(adListener);
        // The listener is set before loadAd so the load's callbacks are delivered to it.
        bannerView.loadAd();
    }

    /**
     * Expiry here is judged by requester.hasResponse. The loaded SDK interstitial is wrapped in an
     * InterstitialCallBackAbstract that the caller uses to check, show and destroy it; the ad
     * stays alive until destroyInterstitialAd is called.
     */
    private void requestInterstitialAd(final AsyncAdRequester requester, AdRequest2 adRequest, InterstitialPolicy adRequestPolicy) {
        Logger2.debug(TAG, "requestInterstitialAd");
        final InterstitialAdListener listener = adRequestPolicy.getListener();

        // 创建插屏对象
        final InterstitialAd interstitialAd = new InterstitialAd(this.context, adRequest.getPositionId());

        final AdSlot slot = adRequest.getAdSlot();

        // 设置交互监听
        com.facebook.ads.InterstitialAdListener adListener = new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                Logger2.debug(TAG, "requestInterstitialAd, onInterstitialDismissed");
                // Dismissal of the SDK interstitial reaches the caller as onAdClosed.
                listener.onAdClosed();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Long requestTime = System.currentTimeMillis() - requester.getRequestStartTime();
                Logger2.debug(TAG, "requestInterstitialAd, onAdLoaded, useTime = " + requestTime);
                // A load that arrives after the requester already has a response is reported as
                // expired with code "100", and the interstitial is destroyed, since no caller will
                // receive it.
                if (requester.hasResponse) {
                    requester.onAdLoadFailedCallback("AD_LOAD_SUCCESS_TIMEOUT", "100", "ad request has expired");
                    interstitialAd.destroy();
                    return;
                }
                if (ad == null) {
                    requester.notifyNoAd();
                    return;
                }
                Logger2.debug(TAG, "Interstitial ad is loaded and ready to be displayed!");

                // The callback object is delivered only through the listener; without one nothing
                // could show the ad, so the load is reported as failed with
                // AD_LOAD_FAILED_ON_TIME.
                if (listener != null) {
                    requester.onAdLoadSuccessCallback();
                    listener.onAdLoadedInterstitial(new InterstitialCallBackAbstract() {
                        @Override
                        public void destroyInterstitialAd() {
                            Logger2.debug(TAG, "requestInterstitialAd, onAdLoaded, destroyInterstitialAd");
                            if (interstitialAd != null) {
                                interstitialAd.destroy();
                            }
                        }

                        @Override
                        public boolean isInterstitialAdLoaded() {
                            Logger2.debug(TAG, "requestInterstitialAd, onAdLoaded, isInterstitialAdLoaded");
                            // True only while the SDK reports the ad loaded and not invalidated;
                            // an ad invalidated after loading reads as not loaded.
                            if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) {
                                return true;
                            }
                            return false;
                        }

                        @Override
                        public void showInterstitialAd() {
                            showInterstitialAd(null);
                        }

                        @Override
                        public void showInterstitialAd(String appAdId) {
                            Logger2.debug(TAG, "requestInterstitialAd, onAdLoaded, showInterstitialAd appAdId = " + appAdId);
                            slot.setAppAdId(appAdId);
                            // Show the ad
                            if (interstitialAd != null && interstitialAd.isAdLoaded()&& !interstitialAd.isAdInvalidated()) {
                                interstitialAd.show();
                            }
                        }
                    });
                } else {
                    requester.onAdLoadFailedCallback("AD_LOAD_FAILED_ON_TIME", "0", "InterstitialAdListener is null");
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger2.debug(TAG, "requestInterstitialAd, onAdClicked");
                listener.onAdClicked();
                trackClickEvent(context, slot);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Logger2.debug(TAG, "requestInterstitialAd, onError");
                handleAdError(adError, requester);
            }

            // Display forwards onAdOpened and reports success to the requester here as well as in
            // onAdLoaded.
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Logger2.debug(TAG, "requestInterstitialAd, onInterstitialDisplayed");
                listener.onAdOpened();
                requester.onAdLoadSuccessCallback();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger2.debug(TAG, "requestInterstitialAd, onLoggingImpression");
                listener.onAdImpression();
                trackDisplayEvent(context, slot);
            }
        };

        // 请求广告
        interstitialAd.setAdListener(adListener);
        interstitialAd.loadAd();
    }

    /**
     * The listener is a named class rather than an anonymous one so that the load thread can hand
     * it its Looper through loadLooper; the listener's onAdLoaded and onError each quit that
     * Looper.
     */
    private void requestNativeAd(final AsyncAdRequester requester, AdRequest2 adRequest, NativePolicy nativePolicy) {
        Logger2.debug(TAG, "requestNativeAd");

        final NativeAdListener listener = nativePolicy.getListener();
        String mPlacementId = adRequest.getPositionId();
        final NativeAd nativeAd = new NativeAd(this.context, mPlacementId);

        final AdSlot slot = adRequest.getAdSlot();

        // 设置交互监听
        final NativeAdListenerImpl adListener = new NativeAdListenerImpl(this, requester, listener, slot, nativeAd);
        nativeAd.setAdListener(adListener);

        // 在线程中请求广告
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Looper.prepare gives this new thread its own message queue, and Looper.loop then
                // keeps the thread processing messages. That is why the native load runs here and
                // not on the caller's thread. The listener quits this looper once the load is
                // answered, and loop then returns and the thread ends.
                Looper.prepare();
                // Set before loadAd, because both outcome callbacks call quitSafely on it;
                // assigning it after the load had started could leave it null when a callback
                // arrives.
                adListener.loadLooper = Looper.myLooper();
                nativeAd.loadAd();
                Looper.loop();
            }
        }.start();
    }

    /**
     * Holds the per-request state that NativeAdCallBack2 later reads: the requester, the policy
     * listener, the slot, the SDK ad and the load thread's Looper.
     */
    class NativeAdListenerImpl implements com.facebook.ads.NativeAdListener {
        final FacebookAdWrapper adWrapper;
        final AsyncAdRequester requester;
        final NativeAdListener listener;
        final AdSlot slot;
        final NativeAd nativeAd;
        /**
         * Volatile so the Looper written on the load thread is visible on whatever thread delivers
         * the SDK callbacks.
         */
        volatile Looper loadLooper;

        private NativeAdListenerImpl(FacebookAdWrapper adWrapper, AsyncAdRequester requester, NativeAdListener listener, AdSlot slot, NativeAd nativeAd) {
            this.adWrapper = adWrapper;
            this.requester = requester;
            this.listener = listener;
            this.slot = slot;
            this.nativeAd = nativeAd;
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger2.debug(TAG, "requestNativeAd, onAdClicked");
            listener.onAdClicked();
            adWrapper.trackClickEvent(adWrapper.context, slot);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Quits the load thread's Looper first, whatever the outcome; quitSafely lets messages
            // already due be handled before loop returns and the thread ends.
            loadLooper.quitSafely();
            Long requestTime = System.currentTimeMillis() - requester.getRequestStartTime();
            Logger2.debug(TAG, "requestNativeAd, onAdLoaded, useTime = " + requestTime);
            // Late loads are reported as expired with code "100" and the native ad is destroyed,
            // as in the interstitial path.
            if (requester.hasResponse) {
                requester.onAdLoadFailedCallback("AD_LOAD_SUCCESS_TIMEOUT", "100", "ad request has expired");
                nativeAd.destroy();
                return;
            }
            if (ad == null) {
                requester.notifyNoAd();
                return;
            }
            Logger2.debug(TAG, "Native ad is loaded and ready to be displayed!");
            requester.onAdLoadSuccessCallback();
            // The callback keeps a reference to this listener, so rendering can happen any time
            // after the load.
            listener.onAdLoadedNative(new NativeAdCallBack2(this));
        }

        @Override
        public void onError(Ad ad, AdError error) {
            // An error also quits the Looper; without this the load thread would stay in loop
            // after the request ended.
            loadLooper.quitSafely();
            Logger2.debug(TAG, "requestNativeAd, onError , errCode = " + error.getErrorCode() + " , errorMessage = " + error.getErrorMessage());
            adWrapper.handleAdError(error, requester);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Logger2.debug(TAG, "requestNativeAd, onLoggingImpression");
            listener.onAdImpression();
            adWrapper.trackDisplayEvent(adWrapper.context, slot);
        }

        /**
         * Media download is only logged and changes no state.
         */
        @Override
        public void onMediaDownloaded(Ad ad) {
            Logger2.debug(TAG, "requestNativeAd, onMediaDownloaded");
        }
    }

    /**
     * Static, so it reaches the ad, slot and wrapper only through the NativeAdListenerImpl it
     * wraps.
     */
    private static class NativeAdCallBack2 extends NativeAdCallBackAbstract {
        private NativeAdListenerImpl listener;

        public NativeAdCallBack2(NativeAdListenerImpl listener) {
            this.listener = listener;
        }

        @Override
        public void destroyNativeAd() {
            Logger2.debug(TAG, "requestInterstitialAd, onAdLoaded, destroyInterstitialAd");
            if (listener.nativeAd != null) {
                listener.nativeAd.destroy();
            }
        }

        @Override
        public boolean isNativeAdLoaded() {
            boolean isLoad = false;
            if (listener.nativeAd != null && listener.nativeAd.isAdLoaded() && !listener.nativeAd.isAdInvalidated()) {
                isLoad = true;
            }
            Logger2.debug(TAG, "requestNativeAd, onAdLoaded, isNativeAdLoaded, isLoad: " + isLoad);
            return isLoad;
        }

        @Override
        public void showNativeAd(ViewGroup viewGroup, NativeViewBinder binder) {
            showNativeAd(viewGroup, binder, null);
        }

        @Override
        public void showNativeAd(ViewGroup viewGroup, NativeViewBinder binder, String appAdId) {
            Logger2.debug(TAG, "onAdLoadedNative , showNativeAd appAdId = " + appAdId);
            listener.slot.setAppAdId(appAdId);
            // 渲染UI
            View adView = listener.adWrapper.inflateAd(listener.adWrapper.context, listener.nativeAd, binder);
            if (adView != null) {
                viewGroup.removeAllViews();
                listener.adWrapper.addAdView(viewGroup, adView);
            } else {
                Logger2.debug(TAG, "requestNativeAd , onAdLoaded , adView is null");
            }
        }
    }

    /**
     * Every bound id is optional: a lookup that finds nothing is skipped. Any exception, for
     * example a ClassCastException when an id bound as a TextView points at another view type, or
     * a bad layout id, is logged and yields null, which callers treat as a render failure.
     */
    private View inflateAd(Context context, NativeAd nativeAd, NativeViewBinder nativeViewBinder) {
        try {
            // Unregister last ad
            nativeAd.unregisterView();
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent and attachToRoot false; callers attach the returned view
            // themselves.
            View adView = inflater.inflate(nativeViewBinder.getLayoutId(), null, false);
            if (adView == null) {
                Logger2.error(TAG, "inflateAd adView is null");
                return null;
            }
            // The ad flag is always made visible when it is a TextView; the default
            // R.string.ad_flag text is used only if the layout left the text empty, and a
            // background is built only if none is set.
            View adFlag = adView.findViewById(nativeViewBinder.getAdFlagId());
            if (adFlag != null && adFlag instanceof TextView) {
                adFlag.setVisibility(View.VISIBLE);
                TextView text = (TextView) adFlag;
                if (TextUtils.isEmpty(text.getText())) {
                    text.setText(R.string.ad_flag);
                }
                if (adFlag.getBackground() == null) {
                    // mutate gives this view its own drawable state, so setting the stroke does
                    // not change other users of the same resource; the stroke uses the dimen width
                    // and the label's default text colour.
                    Drawable drawable = this.context.getResources().getDrawable(R.drawable.ad_flag_bg).mutate();
                    if (text.getTextColors() != null && drawable instanceof GradientDrawable) {
                        ((GradientDrawable)drawable).setStroke(this.context.getResources().getDimensionPixelSize(R.dimen.ad_flag_bg_stroke_width),
                                text.getTextColors().getDefaultColor());
                    }
                    adFlag.setBackground(drawable);
                }
            }
            // The icon and main image views are hidden; the media view gets an SDK MediaView
            // below.
            View adIconView = adView.findViewById(nativeViewBinder.getIconImageId());
            if (adIconView != null) {
                adIconView.setVisibility(View.GONE);
            }
            View adImageView = adView.findViewById(nativeViewBinder.getImageId());
            if (adImageView != null) {
                adImageView.setVisibility(View.GONE);
            }
            ViewGroup adChoicesContainer = adView.findViewById(nativeViewBinder.getChoicesIconId());
            if (adChoicesContainer != null) {
                adChoicesContainer.setVisibility(View.VISIBLE);
                // Inserted at index 0, ahead of any children the container already holds.
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                adChoicesContainer.addView(adChoicesView, 0);
            }
            View iconView = adView.findViewById(nativeViewBinder.getIconId());
            TextView textView = adView.findViewById(nativeViewBinder.getTitleId());
            com.norrinix.loader.view.MediaView mediaView = adView.findViewById(nativeViewBinder.getMediaId());
            TextView socialContextTextView =  adView.findViewById(nativeViewBinder.getSocialContextId());
            TextView bodyTextView = adView.findViewById(nativeViewBinder.getBodyId());
            TextView textTextView = adView.findViewById(nativeViewBinder.getTextId());
            Button callToActionButton = (Button) adView.findViewById(nativeViewBinder.getCallToActionId());

            // The title slot shows the advertiser name and is hidden when that name is empty.
            String title = nativeAd.getAdvertiserName();
            if (textView != null) {
                if (!TextUtils.isEmpty(title)) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(title);
                } else {
                    textView.setVisibility(View.GONE);
                }
            }

            String sponsoredTranslation = nativeAd.getSponsoredTranslation();
            String adBodyText = nativeAd.getAdBodyText();
            if (textTextView != null) {
                // The text slot shows the body text only when the layout has no separate body view
                // and the body is non-empty; otherwise it shows the sponsored label. Example: a
                // binder with a text id but no body id and body "Try now" puts "Try now" in the
                // text view; with both ids set, the text view gets the sponsored label and the
                // body view gets "Try now".
                String text = (bodyTextView == null && !TextUtils.isEmpty(adBodyText)) ? adBodyText : sponsoredTranslation;
                if (!TextUtils.isEmpty(text)) {
                    textTextView.setVisibility(View.VISIBLE);
                    textTextView.setText(text);
                } else {
                    textTextView.setVisibility(View.GONE);
                }
            }
            if (bodyTextView != null) {
                if (!TextUtils.isEmpty(adBodyText)) {
                    bodyTextView.setVisibility(View.VISIBLE);
                    bodyTextView.setText(adBodyText);
                } else {
                    bodyTextView.setVisibility(View.GONE);
                }
            }

            String adSocialContext = nativeAd.getAdSocialContext();
            if (socialContextTextView != null) {
                if (!TextUtils.isEmpty(adSocialContext)) {
                    socialContextTextView.setVisibility(View.VISIBLE);
                    socialContextTextView.setText(adSocialContext);
                } else {
                    socialContextTextView.setVisibility(View.GONE);
                }
            }

            String adCallToAction = nativeAd.getAdCallToAction();
            if (callToActionButton != null) {
                // INVISIBLE rather than GONE when there is no call to action, so the button keeps
                // its layout space; the text is set either way.
                callToActionButton.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                callToActionButton.setText(adCallToAction);
            }
            Logger2.debug(TAG, "inflateAd. native ad title: " + title + ", sponsoredTranslation: " + sponsoredTranslation
                    + ", adBodyText: " + adBodyText  + ", adSocialContext: " + adSocialContext
                    + ", adCallToAction: " + adCallToAction);

            // Every bound view that exists is made clickable, plus the SDK media view; adView
            // itself is the container passed to registration.
            List<View> clickChildrens = new ArrayList<View>();
            if (adFlag != null) {
                clickChildrens.add(adFlag);
            }
            if (iconView != null) {
                clickChildrens.add(iconView);
            }
            if (textTextView != null) {
                clickChildrens.add(textTextView);
            }
            if (socialContextTextView != null) {
                clickChildrens.add(socialContextTextView);
            }
            if (callToActionButton != null) {
                clickChildrens.add(callToActionButton);
            }
            if (textView != null) {
                clickChildrens.add(textView);
            }
            if (bodyTextView != null) {
                clickChildrens.add(bodyTextView);
            }
            if (callToActionButton != null) {
                clickChildrens.add(callToActionButton);
            }
            // Stays null when the layout has no media view, and is then passed as null to
            // registration.
            com.facebook.ads.MediaView faceBookAdMediaView = null;
            if (mediaView != null) {
                faceBookAdMediaView = new com.facebook.ads.MediaView(context);
                mediaView.setVisibility(View.VISIBLE);
                mediaView.addView(faceBookAdMediaView);
                clickChildrens.add(faceBookAdMediaView);
            }
            // Ties this ad to adView and the listed views for interaction handling; this must come
            // after all text and visibility is set, and it pairs with unregisterView at the start.
            nativeAd.registerViewForInteraction(adView, faceBookAdMediaView, clickChildrens);
            return adView;
        } catch (Exception e) {
            Logger2.error(TAG, "inflateAd Exception : " + e);
        }
        return null;
    }

    /**
     * Expiry is judged by requester.hasResponse. The callback object lets the caller check, show
     * and destroy the rewarded ad; onPause and onResume only log.
     */
    private void requestRewardedVideoAd(final AsyncAdRequester requester, AdRequest2 adRequest, RewardeVideoPolicy rewardeVideoPolicy) {
        Logger2.debug(TAG, "requestRewardedVideoAd");
        final RewardedVideoAdListener listener = rewardeVideoPolicy.getListener();
        String mPlacementId = adRequest.getPositionId();
        final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(this.context, mPlacementId);

        final AdSlot slot = adRequest.getAdSlot();

        // 设置交互监听
        com.facebook.ads.RewardedVideoAdListener rewardedVideoAdListener = new com.facebook.ads.RewardedVideoAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Logger2.debug(TAG, "requestRewardedVideoAd, onAdLoaded, useTime = " +
                        (System.currentTimeMillis() - requester.getRequestStartTime()));
                // A late load is reported as expired with code "100" and the callback is never
                // delivered.
                if (requester.hasResponse) {
                    requester.onAdLoadFailedCallback("AD_LOAD_SUCCESS_TIMEOUT", "100", "ad request has expired");
                    return;
                }
                if (ad == null) {
                    requester.notifyNoAd();
                } else {
                    requester.onAdLoadSuccessCallback();
                    listener.onRewardedVideoAdLoaded(new RewardeVideoCallBack() {
                        @Override
                        public boolean isRewardedVideoAdLoaded() {
                            Logger2.debug(TAG, "requestRewardedVideoAd, onAdLoaded, isRewardedVideoAdLoaded");
                            // Loaded means the SDK reports it loaded and not invalidated;
                            // showRewardedVideoAd below uses the same test and skips show
                            // otherwise.
                            if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated()) {
                                return true;
                            }
                            return false;
                        }

                        @Override
                        public void showRewardedVideoAd() {
                            Logger2.debug(TAG, "requestRewardedVideoAd, onAdLoaded, showRewardedVideoAd");
                            if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated()) {
                                rewardedVideoAd.show();
                            }
                        }

                        @Override
                        public void onDestroy() {
                            Logger2.debug(TAG, "requestRewardedVideoAd, onAdLoaded, onDestroy");
                            if (rewardedVideoAd != null) {
                                rewardedVideoAd.destroy();
                            }
                        }

                        @Override
                        public void onPause() {
                            Logger2.debug(TAG, "requestRewardedVideoAd, onAdLoaded, onPause");
                        }

                        @Override
                        public void onResume() {
                            Logger2.debug(TAG, "requestRewardedVideoAd, onAdLoaded, onResume");
                        }
                    });
                }
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Logger2.debug(TAG, "requestRewardedVideoAd, onError");
                handleAdError(error, requester);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger2.debug(TAG, "requestRewardedVideoAd, onAdClicked");
                listener.onAdClicked();
                trackClickEvent(context, slot);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger2.debug(TAG, "requestRewardedVideoAd, onLoggingImpression");
                listener.onAdImpression();
                trackDisplayEvent(context, slot);
            }

            @Override
            public void onRewardedVideoCompleted() {
                // Completion and close are forwarded separately; closing maps to the generic
                // onAdClosed.
                Logger2.debug(TAG, "requestRewardedVideoAd, onRewardedVideoCompleted");
                listener.onRewardedVideoCompleted();
            }

            @Override
            public void onRewardedVideoClosed() {
                Logger2.debug(TAG, "requestRewardedVideoAd, onRewardedVideoClosed");
                listener.onAdClosed();
            }
        };

        // 请求广告
        rewardedVideoAd.setAdListener(rewardedVideoAdListener);
        // The listener is set before the load starts, as in the other paths.
        rewardedVideoAd.loadAd();
    }

    /**
     * Shared by every path. An error arriving after the requester already has a response is
     * reported as AD_LOAD_FAILED_TIMEOUT with code "101", apart from the "100" used for late
     * successes; otherwise the SDK code and message pass through as AD_LOAD_FAILED_ON_TIME, with
     * fixed text when the error object is null.
     */
    private void handleAdError(AdError adError, AsyncAdRequester requester) {
        if (requester.hasResponse) {
            requester.onAdLoadFailedCallback("AD_LOAD_FAILED_TIMEOUT", "101", "ad request has expired");
        } else {
            if (adError != null) {
                requester.onAdLoadFailedCallback("AD_LOAD_FAILED_ON_TIME", adError.getErrorCode(), adError.getErrorMessage());
            } else {
                requester.onAdLoadFailedCallback("AD_LOAD_FAILED_ON_TIME", "adError is null", "adError is null");
            }
        }
    }

    /**
     * Loads a NativeAd on the calling thread, with no Looper thread as in requestNativeAd, and
     * renders it into a fixed layout when it loads. The policy's Activity is kept for showing and
     * dismissing that view.
     */
    private void requestNativeInterstitialAd(final AsyncAdRequester requester, final AdRequest2 adRequest, InterstitialPolicy adRequestPolicy) {
        Logger2.debug(TAG, "requestNativeInterstitialAd");
        final InterstitialAdListener listener = adRequestPolicy.getListener();
        Activity activity = adRequestPolicy.getActivity();
        String mPlacementId = adRequest.getPositionId();

        // Only for the app package com.reaper.demo, the reaper_ marker is removed from the
        // placement id; replace removes every occurrence, so reaper_123 becomes 123.
        if ("com.reaper.demo".equals(context.getPackageName()) && mPlacementId.startsWith("reaper_")) {
            mPlacementId = mPlacementId.replace("reaper_", "");
        }
        // 创建插屏对象
        final NativeAd nativeAd = new NativeAd(this.context, mPlacementId);

        final AdSlot slot = adRequest.getAdSlot();

        // 设置交互监听
        nativeAd.setAdListener(new NativeInterstitialAdListener(this, requester, nativeAd, listener, slot,activity, adRequest));

        // 请求广告
        nativeAd.loadAd();
    }

    /**
     * Static, so it carries the wrapper explicitly; the Activity and request it keeps are read
     * later by NativeInterstitialCallBack for showing and auto-closing.
     */
    static class NativeInterstitialAdListener implements com.facebook.ads.NativeAdListener {
        final FacebookAdWrapper adWrapper;
        final AsyncAdRequester requester;
        final NativeAd nativeAd;
        final InterstitialAdListener listener;
        final AdSlot slot;
        final Activity activity;
        final AdRequest2 adRequest;

        private NativeInterstitialAdListener(FacebookAdWrapper adWrapper, AsyncAdRequester requester, NativeAd nativeAd, InterstitialAdListener listener, AdSlot slot, Activity activity, AdRequest2 adRequest) {
            this.adWrapper = adWrapper;
            this.requester = requester;
            this.nativeAd = nativeAd;
            this.listener = listener;
            this.slot = slot;
            this.activity = activity;
            this.adRequest = adRequest;
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger2.debug(TAG, "requestNativeInterstitialAd, onAdClicked");
            listener.onAdClicked();
            adWrapper.trackClickEvent(adWrapper.context, slot);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Long requestTime = System.currentTimeMillis() - requester.getRequestStartTime();
            Logger2.debug(TAG, "requestNativeInterstitialAd, onAdLoaded, useTime = " + requestTime);
            // Late loads are reported as expired with code "100" and the ad is destroyed.
            if (requester.hasResponse) {
                requester.onAdLoadFailedCallback("AD_LOAD_SUCCESS_TIMEOUT", "100", "ad request has expired");
                nativeAd.destroy();
                return;
            }
            if (ad == null) {
                requester.notifyNoAd();
                return;
            }
            Logger2.debug(TAG, "Native ad is loaded and ready to be displayed!");

            // Uses a fixed layout and id set from the loader's resources instead of a binder from
            // the caller.
            NativeViewBinder binder = new NativeViewBinder.Builder(R.layout.reaper_native_interstitial_layout)
                    .setTitleId(R.id.native_ad_title)
                    .setTextId(R.id.native_ad_text)
                    .setMediaId(R.id.fb_native_ad_media)
                    .setImageId(R.id.native_ad_image)
                    .setChoicesIconId(R.id.ad_choices_container)
                    .setCallToActionId(R.id.native_ad_call_to_action).build();

            // Rendering happens at load time, before any show; a null view is reported as
            // RENDER_AD_FAIL and the ad is destroyed. On success the listener receives the
            // callback before the requester hears of success.
            View binderView = adWrapper.inflateAd(adWrapper.context, nativeAd, binder);
            if (binderView != null) {
                listener.onAdLoadedInterstitial(new NativeInterstitialCallBack(this, binderView));
                requester.onAdLoadSuccessCallback();
            } else {
                requester.onAdLoadFailedCallback("RENDER_AD_FAIL", "0", "inflateAd adView is null");
                nativeAd.destroy();
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Logger2.debug(TAG, "requestNativeInterstitialAd, onError");
            adWrapper.handleAdError(adError, requester);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Logger2.debug(TAG, "requestNativeInterstitialAd, onLoggingImpression");
            listener.onAdImpression();
            adWrapper.trackDisplayEvent(adWrapper.context, slot);
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
            Logger2.debug(TAG, "requestNativeInterstitialAd, onMediaDownloaded");
        }
    }

    /**
     * Wraps a view rendered at load time, so loaded means only that the view exists, not that the
     * SDK ad is still valid; show and dismiss go through AdViewHelper with the policy's Activity.
     */
    static class NativeInterstitialCallBack extends InterstitialCallBackAbstract {
        final NativeInterstitialAdListener adListener;
        final View adView;

        NativeInterstitialCallBack(NativeInterstitialAdListener adListener, View view) {
            this.adListener = adListener;
            this.adView = view;
        }

        @Override
        public void destroyInterstitialAd() {
            Logger2.debug(TAG, "requestNativeInterstitialAd, onAdLoaded, destroyInterstitialAd");
            AdViewHelper.dismiss(adListener.activity, adView);
        }

        @Override
        public boolean isInterstitialAdLoaded() {
            Logger2.debug(TAG, "requestNativeInterstitialAd, onAdLoaded, isInterstitialAdLoaded");
            // Callbacks are built only in onAdLoaded after a null check, so this is true for every
            // one created there.
            return (adView != null);
        }

        @Override
        public void showInterstitialAd() {
            showInterstitialAd(null);
        }

        @Override
        public void showInterstitialAd(String appAdId) {
            Logger2.debug(TAG, "requestNativeInterstitialAd, onAdLoaded, showInterstitialAd appAdId = " + appAdId);
            // Stores appAdId on the slot; the close button and the auto-close are set up only when
            // AdViewHelper.show reports that the view was shown.
            adListener.slot.setAppAdId(appAdId);
            // Show the ad
            if (AdViewHelper.show(adListener.activity, adView)) {
                // 监听点击关闭
                View mBannerClose = adView.findViewById(R.id.close);
                // The layout may lack a close view; then the ad closes only through the timer or
                // destroyInterstitialAd.
                if (mBannerClose != null) {
                    mBannerClose.setOnClickListener(new CloseClickListener(this));
                }
                long showTime = adListener.adRequest.getShowTime();
                Logger2.error(TAG, "showTime = " + showTime);
                // showTime is in seconds: 5 posts the close task after 5000 ms, while zero or a
                // negative value means no auto-close.
                if (showTime > 0) {
                    adListener.adWrapper.handler.postDelayed(new DelayedCloseTask(this), showTime * 1000);
                }
            }
        }
    }

    /**
     * Dismisses with the same Activity and view as DelayedCloseTask and destroyInterstitialAd.
     */
    static class CloseClickListener implements View.OnClickListener {
        final NativeInterstitialCallBack callBack;

        CloseClickListener(NativeInterstitialCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onClick(View v) {
            AdViewHelper.dismiss(callBack.adListener.activity, callBack.adView);
        }
    }

    /**
     * Runs on the wrapper's handler after the delay; a close click does not remove the posted
     * task, so both paths call the same dismiss.
     */
    static class DelayedCloseTask implements Runnable {
        final NativeInterstitialCallBack callBack;

        DelayedCloseTask(NativeInterstitialCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void run() {
            AdViewHelper.dismiss(callBack.adListener.activity, callBack.adView);
        }
    }

    /**
     * 判断app是否安装
     */
    private boolean isAppInstalled(Context context, String packageName){
        // A null or empty name returns false without querying the package manager.
        if(packageName == null || packageName.isEmpty()){
            return false;
        }
        PackageInfo packageInfo;
        try {
            // Flags 0 asks for no extra package details; a missing package throws
            // NameNotFoundException, which leaves packageInfo null and makes the result false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo != null;
    }
}
