package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalrira.cardhostsdk.SettingsActivity;
import com.norrinix.common.PrivacyHelper;
import com.norrinix.loader.ReaperInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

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
}
