package com.dalrira.cardhostsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import unnamed.SystemUtils;

import static org.robolectric.Shadows.shadowOf;

/** J7: the settings switches are kept, and leaving the screen broadcasts what changed. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static final String ACTION = "com.dalrira.cardmanager2.intent.action.SETTINGS_CHANGE";

    @Test
    public void switchIsKeptAndStopBroadcastsTheChangeOnce() throws Exception {
        SystemUtils.init(RuntimeEnvironment.getApplication());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        CompoundButton individuation = activity.findViewById(R.id.individuation).findViewById(android.R.id.checkbox);
        assertTrue(individuation.isChecked());

        individuation.setChecked(false);
        assertFalse(SettingsActivity.isIndividuationEnabled(activity));

        controller.pause().stop();
        Intent sent = awaitBroadcast();
        assertFalse(sent.getBooleanExtra("individuation", true));
        assertTrue(sent.getBooleanExtra("user_experience", false));

        // A second stop with nothing changed sends nothing more.
        controller.start().resume().pause().stop();
        Thread.sleep(300);
        assertEquals(1, countBroadcasts());
    }

    private Intent awaitBroadcast() throws InterruptedException {
        for (int i = 0; i < 100 && countBroadcasts() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.stream().filter(i -> ACTION.equals(i.getAction())).findFirst().orElseThrow();
    }

    private long countBroadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> ACTION.equals(i.getAction())).count();
    }
}
