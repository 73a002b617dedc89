package com.norrinix.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.norrinix.config.ReaperConfig;
import com.norrinix.loader.AdRequester;
import com.norrinix.loader.NativeViewBinder;
import com.norrinix.loader.ReaperApi;
import com.norrinix.loader.listener.NativeAdCallBack;
import com.norrinix.loader.listener.NativeAdListener;
import com.norrinix.loader.policy.AdRequestPolicy;
import com.norrinix.loader.policy.BannerPolicy;
import com.norrinix.loader.policy.NativePolicy;
import com.norrinix.reaper.BumpVersion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ReaperEnvironment;
import unnamed.ReaperTracker;

/** A request to the reaper answers its listener once: loaded, failed or timed out; the steps are counted. */
@RunWith(RobolectricTestRunner.class)
public class ReaperRequestTest {
    private final List<String> answers = new ArrayList<>();
    private Application app;
    private ReaperApi api;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(ReaperConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString(ReaperConfig.KEY_SERVER_CONFIG, "{'app_id':'1001','slots':{"
                        + "'1413':{'platform':'test','ad_id':'t-1'},'1489':{'platform':'yandex','ad_id':'f-1'}}}")
                .commit();
        ReaperEnvironment.WRAPPERS.put("test", TestAdWrapper.class.getName());
        TestAdWrapper.last = null;
        api = new ReaperApi(new ReaperEnvironment(), BumpVersion.value());
        api.init(app, "YOUR_APP_ID", "YOUR_APP_KEY", false);
    }

    private void request(String mid, AdRequestPolicy policy) {
        AdRequester requester = api.getAdRequester(mid, false);
        requester.setAdRequestPolicy(policy);
        requester.requestAd();
        ShadowLooper.idleMainLooper();
    }

    private NativePolicy nativePolicy(long timeout) {
        return new NativePolicy.Builder().setTimeOut(timeout).setListener(listener).build();
    }

    private int count(String key) {
        return app.getSharedPreferences(ReaperTracker.PREFS, Context.MODE_PRIVATE).getInt(key, 0);
    }

    @Test
    public void requestStepsAndAdEventsAreCounted() {
        request("1413", nativePolicy(15000));
        TestAdWrapper.last.platformLoaded(ad);
        TestAdWrapper.last.platformFailed("late");
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(List.of("loaded"), answers);
        assertEquals(1, count("10_load_success_callback"));
        assertEquals(1, count("14_load_failed_callback_timeout"));

        TestAdWrapper.last.platformShownAndClicked();
        api.reportPV("1413");
        api.reportPV("1413");
        assertEquals(1, count("display_1413"));
        assertEquals(1, count("click_1413"));
        assertEquals(2, count("page_view_1413"));
    }

    @Test
    public void slotWithoutEntryOrWrapperFailsOnce() {
        request("9999", nativePolicy(15000));
        request("1489", nativePolicy(15000));
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(List.of("failed NO_FILL: no ad for slot 9999", "failed NOT_SUPPORT_PLATFORM: yandex"), answers);
        assertNull(TestAdWrapper.last);
    }

    @Test
    public void timeoutAnswersAndTheLateSuccessIsDropped() {
        request("1413", nativePolicy(15000));
        ShadowLooper.idleMainLooper(9900, TimeUnit.MILLISECONDS);
        assertEquals(List.of(), answers);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(List.of("failed request test ad time out return"), answers);

        TestAdWrapper.last.platformLoaded(ad);
        TestAdWrapper.last.requester.onAdLoadSuccessCallback();
        assertEquals(1, answers.size());
        assertEquals(1, count("13_load_timeout"));
        assertEquals(1, count("11_load_success_callback_timeout"));
    }

    @Test
    public void shortBudgetFailsAtOnceAndUnsupportedTypeAnswersOnce() {
        request("1413", nativePolicy(1000));
        assertEquals(List.of("failed remaining time is less than min request time"), answers);
        assertNull(TestAdWrapper.last.requester);

        answers.clear();
        request("1413", new BannerPolicy.Builder().setListener(listener).setTimeOut(15000).build());
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(1, answers.size());
    }

    private final NativeAdCallBack ad = new NativeAdCallBack() {
        @Override public boolean isNativeAdLoaded() { return true; }
        @Override public void destroyNativeAd() { }
        @Override public void showNativeAd(ViewGroup container, NativeViewBinder binder) { }
        @Override public void showNativeAd(ViewGroup container, NativeViewBinder binder, String appAdId) { }
    };

    private final NativeAdListener listener = new NativeAdListener() {
        @Override public void onAdLoadedNative(NativeAdCallBack callBack) { answers.add("loaded"); }
        @Override public void onAdLoaded(View view) { answers.add("loaded view"); }
        @Override public void onAdFailedToLoad(String message) { answers.add("failed " + message); }
        @Override public void onAdClicked() { }
        @Override public void onAdImpression() { }
        @Override public void onAdClosed() { }
        @Override public void onAdLeftApplication() { }
        @Override public void onAdOpened() { }
    };
}
