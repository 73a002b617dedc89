package com.dalrira.cardhostsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The settings switches are kept, and leaving the screen broadcasts what changed. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void switchIsKeptAndStopBroadcastsTheChangeOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> sent = new CopyOnWriteArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("com.dalrira.cardmanager2.intent.action.SETTINGS_CHANGE"), Context.RECEIVER_NOT_EXPORTED);

        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        CompoundButton individuation = activity.findViewById(R.id.individuation).findViewById(android.R.id.checkbox);
        assertTrue(individuation.isChecked());

        individuation.setChecked(false);
        assertFalse(SettingsActivity.isIndividuationEnabled(activity));

        controller.pause().stop();
        for (int i = 0; i < 100 && sent.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, sent.size());
        assertFalse(sent.get(0).getBooleanExtra("individuation", true));
        assertTrue(sent.get(0).getBooleanExtra("user_experience", false));

        // A second stop with nothing changed sends nothing more.
        controller.start().resume().pause().stop();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(1, sent.size());
    }
}
