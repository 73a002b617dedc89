package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.dalrira.cardhostsdk.SettingsActivity;
import com.norrinix.common.PrivacyHelper;
import com.norrinix.config.ReaperConfig;
import com.norrinix.loader.NativeViewBinder;
import com.norrinix.loader.ReaperInit;
import com.norrinix.loader.listener.NativeAdCallBack;
import com.norrinix.wrapper.TestAdWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The app's start brings the reaper up, hands it to the ad users, and the settings switch sets personalised ads. */
@RunWith(RobolectricTestRunner.class)
public class ReaperStartTest {

    @Test
    public void startsFromTheAppStartAndFollowsTheSettingsSwitch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SystemUtils.init(app);
        SettingsActivity.putBooleanPref(app, "individuation", false);
        // As CardManagerApplication.initApp does outside the search process.
        ReaperInitHelper.getInstance().init();

        assertTrue(ReaperInitHelper.getInstance().isInitialized());
        assertSame(ReaperInit.getReaperApi(), ReaperInitHelper.getInstance().getReaper().getApi());
        assertFalse(PrivacyHelper.isPersonalizedAdAllowed(app));

        // The settings receiver's call for the "individuation" extra.
        ReaperInitHelper.getInstance().getReaper().setPersonalizeEnabled(true);
        assertTrue(PrivacyHelper.isPersonalizedAdAllowed(app));
        ReaperInitHelper.getInstance().getReaper().setPersonalizeEnabled(false);
        assertFalse(PrivacyHelper.isPersonalizedAdAllowed(app));

        // The news browser's loader got the API: a slot with no entry answers "no fill".
        final List<String> answers = new ArrayList<>();
        ReaperManager.getInstance().loadAd(app, "1413", null, new ReaperManager.ReaperAdListener() {
            @Override
            public void onAdFailedToLoad(String s) {
                answers.add(s);
            }
        });
        for (int i = 0; i < 50 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(List.of("NO_FILL: no ad for slot 1413"), answers);
    }

    @Test
    public void nativeAdRequestOfTheAppAnswersOnce() {
        Application app = RuntimeEnvironment.getApplication();
        SystemUtils.init(app);
        app.getSharedPreferences(ReaperConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString(ReaperConfig.KEY_SERVER_CONFIG, "{'slots':{'1489':{'platform':'test'}}}").commit();
        ReaperEnvironment.WRAPPERS.put("test", TestAdWrapper.class.getName());
        TestAdWrapper.last = null;
        ReaperInitHelper.getInstance().init();

        final List<String> answers = new ArrayList<>();
        // As the toolkit card asks for the ad it shows after a clean-up.
        NativeAdBinders binders = new NativeAdBinders();
        binders.loadNativeAd(null, binders.getNativeAdLayoutBinder(), "1489", false, 15000, new EmptyNativeAdListener() {
            @Override
            public void onAdLoadedNative(NativeAdCallBack callBack) {
                answers.add("loaded");
            }

            @Override
            public void onAdFailedToLoad(String code) {
                answers.add("failed " + code);
            }
        });
        ShadowLooper.idleMainLooper();
        TestAdWrapper.last.platformLoaded(new NativeAdCallBack() {
            @Override public boolean isNativeAdLoaded() { return true; }
            @Override public void destroyNativeAd() { }
            @Override public void showNativeAd(ViewGroup container, NativeViewBinder binder) { }
            @Override public void showNativeAd(ViewGroup container, NativeViewBinder binder, String appAdId) { }
        });
        TestAdWrapper.last.platformFailed("late");
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(List.of("loaded"), answers);
    }
}
