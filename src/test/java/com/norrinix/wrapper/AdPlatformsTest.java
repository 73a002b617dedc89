package com.norrinix.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrira.cardhostsdk.R;
import com.norrinix.config.ReaperConfig;
import com.norrinix.loader.AdRequester;
import com.norrinix.loader.ReaperApi;
import com.norrinix.loader.listener.InterstitialAdListener;
import com.norrinix.loader.listener.InterstitialCallBack;
import com.norrinix.loader.listener.NativeAdCallBack;
import com.norrinix.loader.listener.RewardeVideoCallBack;
import com.norrinix.loader.listener.RewardedVideoAdListener;
import com.norrinix.loader.policy.InterstitialPolicy;
import com.norrinix.loader.policy.NativePolicy;
import com.norrinix.loader.policy.RewardeVideoPolicy;
import com.norrinix.reaper.BumpVersion;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.AdSlot;
import unnamed.EmptyNativeAdListener;
import unnamed.NativeAdBinders;
import unnamed.ReaperEnvironment;
import unnamed.ReaperTracker;
import unnamed.SystemUtils;

/** Each platform's wrapper, on its SDK stand-in, loads and shows the ads of the slots mapped to it. */
@RunWith(RobolectricTestRunner.class)
public class AdPlatformsTest {
    private static final String CONFIG = "{'app_id':'1001','slots':{"
            + "'1413':{'platform':'facebook','ad_id':'f-1'},'1414':{'platform':'google','ad_id':'g-1'},"
            + "'1415':{'platform':'inmobi','ad_id':'4015'},'1416':{'platform':'mopub','ad_id':'m-1'},"
            + "'1417':{'platform':'google','ad_id':'g-full','ad_type':'native_full_adv','show_time':5},"
            + "'1418':{'platform':'google','ad_id':'g-video'},"
            + "'1419':{'platform':'google','ad_id':'g-full2','ad_type':'native_full_adv'}},"
            + "'platforms':{'mopub':{'app_id':'m-app'},'google':{'app_id':'g-app'}}}";

    private final List<String> events = new ArrayList<>();
    private Application app;
    private Activity activity;
    private ReaperApi api;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SystemUtils.init(app);
        app.getSharedPreferences(ReaperConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString(ReaperConfig.KEY_SERVER_CONFIG, CONFIG).commit();
        // The Facebook wrapper serves only devices that have the Facebook app.
        android.content.pm.PackageInfo facebookApp = new android.content.pm.PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        facebookApp.applicationInfo = new android.content.pm.ApplicationInfo();
        facebookApp.applicationInfo.packageName = facebookApp.packageName;
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).installPackage(facebookApp);
        // A new loader for each test: the app's one would keep the wrappers made with an earlier test's app.
        api = new ReaperApi(new ReaperEnvironment(), BumpVersion.value());
        api.init(app, "YOUR_APP_ID", "YOUR_APP_KEY", false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private int count(String key) {
        return app.getSharedPreferences(ReaperTracker.PREFS, Context.MODE_PRIVATE).getInt(key, 0);
    }

    /** As the toolkit card asks for its ad (ReaperImpl), then shows it in the clean-up dialog's binder layout. */
    private ViewGroup loadAndShow(String mid) throws Exception {
        final NativeAdCallBack[] loaded = new NativeAdCallBack[1];
        NativeAdBinders binders = new NativeAdBinders();
        AdRequester requester = api.getAdRequester(mid, false);
        requester.setAdRequestPolicy(new NativePolicy.Builder().setTimeOut(15000).setListener(new EmptyNativeAdListener() {
            @Override
            public void onAdLoadedNative(NativeAdCallBack callBack) {
                loaded[0] = callBack;
            }

            @Override
            public void onAdFailedToLoad(String message) {
                events.add("failed " + message);
            }

            @Override
            public void onAdImpression() {
                events.add("impression");
            }

            @Override
            public void onAdClicked() {
                events.add("click");
            }
        }).build());
        requester.requestAd();
        await(() -> loaded[0] != null || !events.isEmpty());
        assertEquals(List.of(), events);
        assertTrue(loaded[0].isNativeAdLoaded());
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        loaded[0].showNativeAd(container, binders.getCleanUpNativeAdBinder());
        await(() -> events.contains("impression"));
        return container;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void assertShownAndCounted(ViewGroup container, View clicked, String mid, String adId) throws Exception {
        assertEquals("Ad " + adId, text(container, R.id.native_ad_title));
        clicked.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("impression", "click"), events);
        assertEquals(1, count("display_" + mid));
        assertEquals(1, count("click_" + mid));
    }

    @Test
    public void facebookNativeAdLoadsAndShows() throws Exception {
        ViewGroup container = loadAndShow("1413");
        // The thread that asked for the ad ends once the ad is loaded.
        await(() -> Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(FacebookAdWrapper.class.getName() + "$")));
        assertEquals("Liked by friends of f-1", text(container, R.id.native_ad_social_context));
        assertEquals(1, ((ViewGroup) container.findViewById(R.id.native_ad_media)).getChildCount());
        assertShownAndCounted(container, container.findViewById(R.id.native_ad_call_to_action), "1413", "f-1");
    }

    @Test
    public void googleNativeAdLoadsAndShows() throws Exception {
        ViewGroup container = loadAndShow("1414");
        assertEquals("Open", text(container, R.id.native_ad_call_to_action));
        assertEquals(View.VISIBLE, container.findViewById(R.id.native_ad_image).getVisibility());
        assertShownAndCounted(container, container.findViewById(R.id.native_ad_call_to_action), "1414", "g-1");
    }

    @Test
    public void inMobiNativeAdLoadsAndShows() throws Exception {
        ViewGroup container = loadAndShow("1415");
        assertEquals(View.VISIBLE, container.findViewById(R.id.native_ad_media).getVisibility());
        assertShownAndCounted(container, container.getChildAt(0), "1415", "4015");
    }

    @Test
    public void moPubNativeAdLoadsAndShowsOnceTheSdkIsInitialized() throws Exception {
        ViewGroup container = loadAndShow("1416");
        assertNotNull(((android.widget.ImageView) container.findViewById(R.id.native_ad_image)).getDrawable());
        assertShownAndCounted(container, container.getChildAt(0), "1416", "m-1");
    }

    /** An empty slot and a device without network: each SDK's answer, and what ErrorMessageMapper reads in it. */
    @Test
    public void noFillAndNetworkErrorsAreMappedPerPlatform() throws Exception {
        String[][] platforms = {{"facebook", "empty-f", "1001"}, {"google", "empty-g", "3"},
                {"inmobi", "0", "NO_FILL"}, {"mopub", "empty-m", "NETWORK_NO_FILL"}};
        for (boolean online : new boolean[]{true, false}) {
            if (!online) {
                ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
            }
            for (String[] platform : platforms) {
                final AdContent[] answer = new AdContent[1];
                ISDKWrapper wrapper = new ReaperEnvironment().createWrapper(platform[0]);
                wrapper.initSdk(app, java.util.Map.of("app_id", "a-1"));
                AdSlot slot = new AdSlot("1500", online ? platform[1] : "4016", "native", platform[0]);
                wrapper.requestAdAsync(new AdRequest2(slot, new NativePolicy.Builder().setTimeOut(15000)
                        .setListener(new EmptyNativeAdListener()).build(), new JSONObject()), content -> answer[0] = content);
                await(() -> answer[0] != null);
                assertEquals(platform[0], "AD_LOAD_FAILED_ON_TIME", answer[0].getErrType());
                if (online) {
                    assertEquals(platform[2], answer[0].getErrCode());
                }
                assertEquals(platform[0] + ": " + (online ? "no ad" : "network error"),
                        ErrorMessageMapper.getMessage(platform[0], answer[0].getErrCode()));
            }
        }
    }

    @Test
    public void nativeInterstitialShowsOverTheActivityAndClosesByButtonOrAfterItsShowTime() throws Exception {
        // A second interstitial loads before the first is shown.
        final InterstitialCallBack[] loaded = new InterstitialCallBack[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            AdRequester requester = api.getAdRequester(n == 0 ? "1417" : "1419", false);
            requester.setAdRequestPolicy(new InterstitialPolicy(activity, new InterstitialListener() {
                @Override
                public void onAdLoadedInterstitial(InterstitialCallBack callBack) {
                    loaded[n] = callBack;
                }
            }, 15000));
            requester.requestAd();
            await(() -> loaded[n] != null);
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();

        loaded[0].showInterstitialAd();
        assertEquals(before + 1, content.getChildCount());
        View overlay = content.getChildAt(before);
        assertEquals("Ad g-full", text(overlay, R.id.native_ad_title));
        overlay.findViewById(R.id.close).performClick();
        assertEquals(before, content.getChildCount());

        loaded[0].showInterstitialAd();
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertEquals(before + 1, content.getChildCount());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(before, content.getChildCount());
        assertNull(overlay.getParent());
    }

    @Test
    public void rewardedVideoLoadsPlaysAndReportsCompletion() throws Exception {
        final RewardeVideoCallBack[] loaded = new RewardeVideoCallBack[1];
        AdRequester requester = api.getAdRequester("1418", false);
        requester.setAdRequestPolicy(new RewardeVideoPolicy(activity, new RewardedListener() {
            @Override
            public void onRewardedVideoAdLoaded(RewardeVideoCallBack callBack) {
                loaded[0] = callBack;
            }
        }, 15000));
        requester.requestAd();
        await(() -> loaded[0] != null);
        assertTrue(loaded[0].isRewardedVideoAdLoaded());
        loaded[0].showRewardedVideoAd();
        assertEquals(List.of("opened", "started", "completed", "closed"), events);
        assertEquals(1, count("display_1418"));
    }

    private abstract class InterstitialListener extends Events implements InterstitialAdListener {
    }

    private abstract class RewardedListener extends Events implements RewardedVideoAdListener {
        @Override public void onRewardedVideoCompleted() { events.add("completed"); }
        @Override public void onRewardedVideoStarted() { events.add("started"); }
    }

    private class Events implements com.norrinix.loader.listener.AdListener {
        @Override public void onAdLoaded(View view) { events.add("loaded view"); }
        @Override public void onAdFailedToLoad(String message) { events.add("failed " + message); }
        @Override public void onAdClicked() { events.add("click"); }
        @Override public void onAdImpression() { events.add("impression"); }
        @Override public void onAdClosed() { events.add("closed"); }
        @Override public void onAdLeftApplication() { events.add("left"); }
        @Override public void onAdOpened() { events.add("opened"); }
    }
}
