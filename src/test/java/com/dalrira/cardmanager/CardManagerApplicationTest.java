package com.dalrira.cardmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.util.Log;

import com.dalrira.cardhostsdk.SettingsActivity;
import com.dalrira.cardhostsdk.ui.redirectwebview.LiteBrowserActivity;
import com.dalrira.cardmanager.deeplink.ui.DeepLinkActivity;
import com.dalrira.cardmanager.messaging.FcmMessagingService;
import com.dalrira.news.view.NewsBrowserActivity;
import com.dalrira.stub.configserver.ConfigServer;
import com.dalrira.stub.ntp.NtpResponder;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.norrinix.common.PrivacyHelper;
import com.norrinix.config.ReaperConfig;
import com.qihoo.globalsearch.activity.SearchActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.GlobalSearchSdk;
import unnamed.NetConfig;
import unnamed.NoviceGuard;

/** The app's start, deep links, push and the novice period: what the start does in each process, and what it registers. */
@RunWith(RobolectricTestRunner.class)
public class CardManagerApplicationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CardManagerApplication app;

    @Before
    public void setUp() {
        app = (CardManagerApplication) RuntimeEnvironment.getApplication();
    }

    /** The user allowed the network (the host's agreement view), then the app's process starts again. */
    private void startProcess(String processName) {
        app.getContentResolver().call(NetConfig.NET_REQUEST_URI, "allowConsumeNet", null, null);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(processName, Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(info));
        app.onCreate();
        ShadowLooper.idleMainLooper();
    }

    private boolean reaperStarted() {
        return app.getSharedPreferences(ReaperConfig.PREFS, Context.MODE_PRIVATE).contains(ReaperConfig.KEY_GDPR_CONSENT);
    }

    private int serviceState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, CardManagerService.class));
    }

    @Test
    public void mainProcessStartsAdsServiceUpdatesPushAndRoutes() throws Exception {
        ShadowLog.setLoggable("cardmanager", Log.VERBOSE); // debug: the update check runs
        startProcess(app.getPackageName());

        assertTrue(reaperStarted());
        assertSame(app, unnamed.AdConfigHolder.getAdConfig().getContext().getApplicationContext());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, serviceState());
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
        awaitTrue(() -> !shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertEquals(SettingsActivity.class.getName(), openDeepLink("/setting").getComponent().getClassName());
    }

    @Test
    public void withoutTheUsersConsentNothingStarts() {
        app.onCreate();
        assertFalse(reaperStarted());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, serviceState());
    }

    @Test
    public void searchProcessStartsOnlyTheSearchSdk() {
        startProcess(app.getPackageName() + ":search");
        assertSame(app, GlobalSearchSdk.getInstance().context.getApplicationContext());
        assertFalse(reaperStarted());
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    private Intent openDeepLink(String pathAndQuery) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getPackageName() + "://home" + pathAndQuery));
        Robolectric.buildActivity(DeepLinkActivity.class, view).setup();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void deepLinksOpenTheirScreensAndAnUnknownPathNothing() {
        startProcess(app.getPackageName());
        assertEquals(SearchActivity.class.getName(), openDeepLink("/search").getComponent().getClassName());
        Intent browser = openDeepLink("/browser?url=http%3A%2F%2F127.0.0.1%2Fa");
        assertEquals(LiteBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://127.0.0.1/a", browser.getStringExtra("url"));
        assertEquals(NewsBrowserActivity.class.getName(), openDeepLink("/view?url=http%3A%2F%2F127.0.0.1%2Fb").getComponent().getClassName());
        assertNull(openDeepLink("/unknown"));

        Intent mediator = openDeepLink("/mediator?link=market%3A%2F%2Fdetails%3Fid%3Dx&url=http%3A%2F%2F127.0.0.1%2Fc");
        assertEquals(Uri.parse("market://details?id=x"), mediator.getData());
        // No app opens the link: the mediator falls back to the app's own browser route.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent fallback = openDeepLink("/mediator?link=nowhere%3A%2F%2Fx&url=http%3A%2F%2F127.0.0.1%2Fc");
        assertEquals(Uri.parse(app.getPackageName() + "://home/browser?url=http%3A%2F%2F127.0.0.1%2Fc"), fallback.getData());
    }

    @Test
    public void settingsChangeTurnsPersonalisedAdsOffInTheAdLoader() throws Exception {
        startProcess(app.getPackageName());
        assertTrue(PrivacyHelper.isPersonalizedAdAllowed(app));
        app.sendBroadcast(new Intent("com.dalrira.cardmanager2.intent.action.SETTINGS_CHANGE")
                .setPackage(app.getPackageName()).putExtra("individuation", false));
        awaitTrue(() -> !PrivacyHelper.isPersonalizedAdAllowed(app));
    }

    @Test
    public void newPushTokenIsPostedToThePushBackend() throws Exception {
        File data = folder.newFile("tables.json");
        Files.writeString(data.toPath(), "{}");
        ConfigServer server = ConfigServer.start(data, 0);
        try {
            ShadowSystemProperties.override("debug.cardmanager.push_url", server.baseUrl());
            Intent token = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "tok-1");
            Robolectric.buildService(FcmMessagingService.class, token).create().startCommand(0, 1).destroy();
            awaitTrue(() -> server.pushTokens().contains("tok-1"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void noviceGuardCountsThe72HoursByNetworkTime() throws Exception {
        ShadowSystemProperties.override("debug.cardmanager.ntp_servers", "127.0.0.1");
        try (NtpResponder ntp = new NtpResponder(123).start()) {
            assertFalse(NoviceGuard.isNoviceRestricted(app)); // first launch: time recorded
            awaitTrue(() -> app.getSharedPreferences("novice_config", Context.MODE_PRIVATE).contains("lastTime"));

            ntp.setOffsetMillis(71 * 3600_000L);
            assertFalse(NoviceGuard.isNoviceRestricted(app));
            awaitTrue(() -> ntp.getRequests() >= 2);
            settle();
            assertFalse(NoviceGuard.isNoviceRestricted(app));

            ntp.setOffsetMillis(73 * 3600_000L);
            awaitTrue(() -> NoviceGuard.isNoviceRestricted(app));
        }
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void awaitTrue(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
