package com.dalrira.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;

import com.dalrira.adv.help.entity.AdvData;
import com.norrinix.loader.listener.NotificationBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The two other ways an ad's APK is downloaded and installed: the adv DownloadService (extras
 * url/pkg/title or adv) and the notification_clicked broadcast; both open the installer through the
 * app's FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class AdDownloadsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots per process; each test has its own external files folder.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    private void assertInstallerOpensOn(String path) {
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content://com.dalrira.cardmanager.fileprovider/downloads/" + path, installer.getData().toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void anAdvDownloadsThroughTheDownloadManagerAndOpensTheInstallerWhileAnInstalledAppOpens() {
        AdvData adv = new AdvData();
        adv.openUrl2 = "http://downloads.example/my%20game.apk";
        adv.pkg = "com.example.game";
        adv.title = "Game";
        Robolectric.buildService(DownloadService.class, new Intent(app, DownloadService.class).putExtra("adv", adv))
                .create().startCommand(0, 1);

        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        long id;
        try (Cursor cursor = downloads.query(new DownloadManager.Query())) {
            cursor.moveToFirst();
            assertEquals(1, cursor.getCount());
            id = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
            assertEquals("http://downloads.example/my%20game.apk", cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)));
            assertEquals("Game", cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE)));
        }
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowMainLooper().idle();
        assertInstallerOpensOn("com.example.game.apk");

        // With url/pkg/title extras naming an installed app, the app opens instead.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(app.getPackageManager()).installPackage(installed);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(installed.packageName);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, new android.content.pm.ResolveInfo() {{
            activityInfo = new android.content.pm.ActivityInfo();
            activityInfo.packageName = installed.packageName;
            activityInfo.name = "com.example.installed.Main";
            activityInfo.applicationInfo = installed.applicationInfo;
        }});
        Robolectric.buildService(DownloadService.class, new Intent(app, DownloadService.class)
                .putExtra("url", "http://downloads.example/installed.apk").putExtra("pkg", installed.packageName)
                .putExtra("title", "Installed")).create().startCommand(0, 2);
        assertEquals(installed.packageName, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        try (Cursor cursor = downloads.query(new DownloadManager.Query())) {
            assertEquals("no second download", 1, cursor.getCount());
        }
    }

    @Test
    public void theNotificationClickInstallsTheDownloadedFile() {
        File dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        app.sendBroadcast(new Intent("notification_clicked").setClass(app, NotificationBroadcastReceiver.class)
                .putExtra(NotificationBroadcastReceiver.DEST_FILE_DIR, dir.getPath())
                .putExtra(NotificationBroadcastReceiver.DEST_FILE_NAME, "ad.apk"));
        shadowMainLooper().idle();
        assertInstallerOpensOn("ad.apk");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
