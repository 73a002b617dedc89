package com.dalrira.utils.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The update jobs, from UpdateManager's start against the loopback config center. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest extends UpdateTestSupport {
    private static final Uri UPDATE_URI = Uri.parse("content://com.dalrira.cardmanager2.Update");

    private SharedPreferences task() {
        return app.getSharedPreferences("update_task_pref", Context.MODE_PRIVATE);
    }

    @Test
    public void periodicCheckFindsNewerVersionAndSchedulesTheNextCheck() throws Exception {
        TestApks.installed(app, 5, TestApks.signaturesOf("update.apk"));
        addRow("update.apk", 6, 2, TestApks.md5("update.apk"), 0);

        startUpdateManager(null).start();

        await("the task of version 6", () -> task().getInt("targetVer", 0) == 6);
        assertTrue(lastQuery.contains("api=PersonalAssistScreen_v4"));
        assertTrue(lastQuery.contains("app_ver=5"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(21600 * 1000L, alarm.getIntervalMs());
    }

    @Test
    public void latestVersionDeletesOldApks() throws Exception {
        TestApks.installed(app, 6, TestApks.signaturesOf("update.apk"));
        File old = TestApks.write("update.apk", new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "old.apk"));

        startUpdateManager(null).start();

        await("old APKs deleted", () -> !old.exists());
        assertEquals(1, listRequests.get());
    }

    @Test
    public void silentModeDownloadsChecksAndInstallsWhenTheScreenGoesOff() throws Exception {
        TestApks.installed(app, 5, TestApks.signaturesOf("update.apk"));
        addRow("update.apk", 6, 1, TestApks.md5("update.apk"), 1);

        startUpdateManager(null).start();
        completeDownload();

        await("the wait for screen-off", () -> !shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));

        await("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).getName().endsWith(".apk"));
        // through the app's FileProvider, as a file URI can't leave the app from Android 7 on
        assertEquals("content", install.getData().getScheme());
    }

    @Test
    public void userModePromptShowsTheTaskCancelDropsItConfirmDownloadsIt() throws Exception {
        TestApks.installed(app, 5, TestApks.signaturesOf("update.apk"));
        addRow("update.apk", 6, 2, TestApks.md5("update.apk"), 0);
        startUpdateManager(null).start();
        await("the stored task", () -> task().getBoolean("taskExist", false));

        try (Cursor c = app.getContentResolver().query(UPDATE_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(6, c.getInt(c.getColumnIndex("targetVer")));
            assertEquals(2.5f, c.getFloat(c.getColumnIndex("targetSize")), 0.001);
            assertEquals("6.0", c.getString(c.getColumnIndex("targetVerName")));
            assertEquals("notes 6", c.getString(c.getColumnIndex("description")));
        }

        Bundle cancel = new Bundle();
        cancel.putInt("type", 1);
        app.getContentResolver().call(UPDATE_URI, "updateArrange", null, cancel);
        try (Cursor c = app.getContentResolver().query(UPDATE_URI, null, null, null, null)) {
            assertFalse(c.moveToFirst());
        }
        assertEquals(1, task().getInt("decideTimes", 0));

        // The next check prompts again; confirm (Wi-Fi only) downloads.
        app.sendBroadcast(new Intent("com.dalrira.utils.update.action.UPDATE_CHECK"));
        await("the stored task again", () -> task().getBoolean("taskExist", false));
        assertEquals(0, downloads().getRequestCount());
        Bundle confirm = new Bundle();
        confirm.putInt("type", 3);
        confirm.putInt("net", 1);
        app.getContentResolver().call(UPDATE_URI, "updateArrange", null, confirm);
        await("the download", () -> downloads().getRequestCount() == 1);
        long id = app.getSharedPreferences("com.dalrira.utils.update.prefer.DOWNLOAD_TASK", 0).getLong("tid", -1);
        assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(downloads().getRequest(id)).getAllowedNetworkTypes());
    }

    @Test
    public void newVersionAsksAgainDespiteTheOldVersionsDecision() throws Exception {
        TestApks.installed(app, 5, TestApks.signaturesOf("update.apk"));
        task().edit().putInt("updateMode", 2).putInt("targetVer", 5).putInt("type", 3).apply();
        addRow("update.apk", 6, 2, TestApks.md5("update.apk"), 0);
        startUpdateManager(null).start();
        await("the stored task", () -> task().getBoolean("taskExist", false));
        for (Looper l : ShadowLooper.getAllLoopers()) {
            shadowOf(l).idle();
        }

        try (Cursor c = app.getContentResolver().query(UPDATE_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
        }
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void pushIntentTriggersACheck() throws Exception {
        TestApks.installed(app, 6, TestApks.signaturesOf("update.apk"));
        startUpdateManager(null).start();
        await("the first check", () -> listRequests.get() == 1);

        app.sendBroadcast(new Intent("com.dalrira.intent.action.PUSH_NOTIFICATION.CommercialUpdate")
                .setPackage(app.getPackageName()));

        await("the pushed check", () -> listRequests.get() == 2);
    }

    @Test
    public void md5MismatchIsCountedAndReported() throws Exception {
        TestApks.installed(app, 5, TestApks.signaturesOf("update.apk"));
        addRow("update.apk", 6, 1, TestApks.md5("other.apk"), 1);
        List<String> events = new CopyOnWriteArrayList<>();

        startUpdateManager((event, params) -> events.add(event + " ver=" + params.get("ver"))).start();
        completeDownload();

        await("the MD5 report", () -> !events.isEmpty());
        assertEquals(1, task().getInt("verifyTimes", 0));
        assertEquals("MD5 ver=6", events.get(0));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }
}
