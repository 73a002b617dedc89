package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.core.update.base.UpdateDialogActivity;
import com.android.core.update.base.UpdateDownloadService;
import com.android.core.update.lib.R;
import com.android.core.update.lib.UpdateError;
import com.dalrira.cardmanager.upgrade.BaseUpgradeActivity;
import com.dalrira.stub.configserver.ConfigServer;
import com.dalrira.stub.configserver.UpdateHandlers;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.function.Supplier;

/** The second update library (UpdateManager2) against the stand-in update server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class UpdateLibraryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ConfigServer server;
    private Application app;
    private byte[] apk;
    private String md5;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        apk = "an update's package bytes".getBytes(StandardCharsets.UTF_8);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(apk)) {
            hex.append(String.format("%02x", b));
        }
        md5 = hex.toString();
        Files.write(new File(folder.getRoot(), "app.apk").toPath(), apk);
        ShadowSystemProperties.override("debug.cardmanager.update_app_id", "7");
        ShadowSystemProperties.override("ro.vendor.channel.number", "test");
    }

    @After
    public void tearDown() {
        AppUpdateManagerFactory.setUpdateAvailability(UpdateAvailability.UPDATE_NOT_AVAILABLE);
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the stand-in server on a data file whose update has these fields (and a strategy unless they give one), and points the app at it. */
    private void serve(String updateFields) throws Exception {
        File data = folder.newFile();
        String strategy = updateFields.contains("\"strategy\"") ? "" : ",\"strategy\":{\"updateType\":\"2\"}";
        Files.write(data.toPath(), ("{\"update\":{" + updateFields + strategy + "}}").getBytes(StandardCharsets.UTF_8));
        server = ConfigServer.start(data, 0);
        ShadowSystemProperties.override("debug.cardmanager.update_check_url", server.baseUrl() + "update/");
        ShadowSystemProperties.override("debug.cardmanager.update_report_url", server.baseUrl() + "update/");
    }

    private static <T> T await(String what, Supplier<T> supplier) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            T value = supplier.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
        return null;
    }

    private JsonObject awaitReport(String phase) throws InterruptedException {
        return await("report " + phase, () -> {
            for (JsonObject report : UpdateHandlers.reports()) {
                if (phase.equals(report.get("processPhase").getAsString())) {
                    return report;
                }
            }
            return null;
        });
    }

    /** Builds the dialog activity that the library started, checks its type and presses submit. */
    private UpdateDialogActivity pressSubmitOnDialog(String type) throws InterruptedException {
        Intent intent = await("dialog " + type, () -> shadowOf(app).getNextStartedActivity());
        assertEquals(UpdateDialogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getStringExtra("DIALOG_TYPE"));
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup().get();
        dialog.findViewById(R.id.submit).performClick();
        return dialog;
    }

    @Test
    public void updateIsCheckedPromptedDownloadedAndInstalled() throws Exception {
        serve("\"versionCode\":2,\"versionName\":\"2.0\",\"updateContent\":\"Faster cards\",\"md5\":\"" + md5
                + "\",\"file\":\"app.apk\"");

        new UpdateManager2.Builder(app).build().checkUpdate();

        Intent intent = await("update dialog", () -> shadowOf(app).getNextStartedActivity());
        assertEquals("DIALOG_TYPE_UPDATE_TYPE", intent.getStringExtra("DIALOG_TYPE"));
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup().get();
        assertEquals("Faster cards", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertEquals(app.getString(R.string.download_now), ((TextView) dialog.findViewById(R.id.submit)).getText().toString());
        dialog.findViewById(R.id.submit).performClick();

        // Robolectric's network is mobile data, so the Wi-Fi prompt comes first.
        pressSubmitOnDialog("DIALOG_TYPE_WIFI_TYPE");

        Intent download = await("download service", () -> shadowOf(app).getNextStartedService());
        assertEquals(UpdateDownloadService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(UpdateDownloadService.class, download).create().startCommand(0, 1);

        Intent installer = await("installer", () -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content://com.dalrira.cardmanager.fileprovider/update/" + md5 + ".apk", installer.getData().toString());
        File saved = new File(app.getExternalCacheDir(), md5 + ".apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("update_lib_chanel_10011"));
        assertEquals("SUCCESS", awaitReport("1").get("result").getAsString());
        assertEquals("SUCCESS", awaitReport("2").get("result").getAsString());
    }

    @Test
    public void noUpdateEndsTheCheckWithoutADialog() throws Exception {
        serve("\"versionCode\":0,\"md5\":\"" + md5 + "\",\"file\":\"app.apk\"");

        new UpdateManager2.Builder(app).build().checkUpdate();

        UpdateError error = await("check result",
                () -> UpdateErrorStore.Instance.getInstance().getError());
        assertEquals(UpdateError.UPDATE_NO_NEWER, error.code);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void malformedStrategyIsAParseError() throws Exception {
        serve("\"versionCode\":0,\"strategy\":\"not an object\"");
        // A check just made: only the strategy is fetched.
        Preferences.putLong(app, "check_time", System.currentTimeMillis());

        new UpdateManager2.Builder(app).build().checkUpdate();

        UpdateError error = await("strategy result", () -> {
            UpdateError e = UpdateErrorStore.Instance.getInstance().getError();
            return e != null && e.code != UpdateError.CHECK_OUT_MAX_TIME_INTERVAL ? e : null;
        });
        assertEquals(UpdateError.CHECK_PARSE, error.code);
    }

    @Test
    public void failedDownloadIsReported() throws Exception {
        // preDLType 2: downloaded at once on any network; the server has no such file.
        serve("\"versionCode\":2,\"preDLType\":2,\"md5\":\"" + md5 + "\",\"file\":\"missing.apk\"");

        new UpdateManager2.Builder(app).build().checkUpdate();

        Intent download = await("download service", () -> shadowOf(app).getNextStartedService());
        Robolectric.buildService(UpdateDownloadService.class, download).create().startCommand(0, 1);

        JsonObject report = awaitReport("5");
        assertEquals("FAILED", report.get("result").getAsString());
        assertEquals("5012", report.get("reporttype").getAsString());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new File(app.getExternalCacheDir(), md5 + ".apk").exists());
    }

    /** A screen of the app that gets the update library by extending BaseUpgradeActivity. */
    public static class UpgradeScreen extends BaseUpgradeActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void screenAsksPlayFirstAndCountsItsNoUpdate() throws Exception {
        ActivityController<UpgradeScreen> screen = Robolectric.buildActivity(UpgradeScreen.class).setup();

        // The stand-in Play store answers "no update": the failure is counted, no dialog shows.
        assertEquals(1, Preferences.getInt(app, "gp_check_error_step", 0));
        assertNull(ShadowDialog.getLatestDialog());
        screen.pause().stop().destroy();
    }

    @Test
    public void playUpdateOfAScreenIsReported() throws Exception {
        serve("\"versionCode\":2,\"md5\":\"" + md5 + "\",\"file\":\"app.apk\"");
        AppUpdateManagerFactory.setUpdateAvailability(UpdateAvailability.UPDATE_AVAILABLE);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "4.1.2";

        ActivityController<UpgradeScreen> screen = Robolectric.buildActivity(UpgradeScreen.class).setup();
        // Play's update flow ends with its result handed to the screen.
        screen.get().onActivityResult(9102, Activity.RESULT_OK, null);

        JsonObject report = awaitReport("3");
        assertEquals("SUCCESS", report.get("result").getAsString());
        assertEquals("4.1.2", report.get("versionName").getAsString());
        assertNull(ShadowDialog.getLatestDialog());
        screen.pause().stop().destroy();
    }

    @Test
    public void screenShowsTheUpdateServersDialogAfterPlayFailedAndLetsGoOnDestroy() throws Exception {
        serve("\"versionCode\":2,\"updateContent\":\"Faster cards\",\"md5\":\"" + md5 + "\",\"file\":\"app.apk\"");
        Preferences.putInt(app, "gp_check_error_step", 2);

        ActivityController<UpgradeScreen> screen = Robolectric.buildActivity(UpgradeScreen.class).setup();

        Dialog prompt = await("update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        assertEquals("Faster cards", ((TextView) prompt.findViewById(R.id.content)).getText().toString());
        prompt.findViewById(R.id.submit).performClick();
        String wifiTips = app.getString(R.string.to_download_in_wifi_tips);
        Dialog wifi = await("Wi-Fi prompt", () -> ShadowDialog.getLatestDialog() != prompt
                && wifiTips.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString())
                ? ShadowDialog.getLatestDialog() : null);
        assertTrue(wifi.isShowing());

        screen.pause().stop().destroy();
        assertFalse(wifi.isShowing());
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            assertFalse(receiver instanceof DefaultUpdateController.UpdateReceiver);
        }
    }

    @Test
    public void fallbackDialogButtonsCancelAndIgnoreAsLabelled() {
        StringBuilder calls = new StringBuilder();
        UpdateDialogController controller = new UpdateDialogController() {
            public void onConfirm() { calls.append("confirm "); }
            public void onCancel() { calls.append("cancel "); }
            public void onIgnore() { calls.append("ignore "); }
            public void dismiss() { }
            public UpdateInfo2 getUpdateInfo() { return null; }
            public void onError(UpdateError error) { }
        };
        UpdateDialogClickListener listener = new UpdateDialogClickListener(controller, false);
        listener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
        listener.onClick(null, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("cancel ignore ", calls.toString());
    }
}
