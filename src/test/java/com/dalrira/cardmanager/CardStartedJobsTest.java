package com.dalrira.cardmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrira.cardhostsdk.CardHost;
import com.dalrira.cardhostsdk.R;
import com.dalrira.cardhostsdk.ui.activity.toolkit.CleanUpDialog;
import com.dalrira.cardhostsdk.ui.activity.toolkit.FileUpdateDialog;
import com.dalrira.cardhostsdk.ui.redirectwebview.LiteBrowserActivity;
import com.dalrira.utils.update.UpdateManager;
import com.norrinix.config.ReaperConfig;
import com.norrinix.loader.NativeViewBinder;
import com.norrinix.loader.listener.NativeAdCallBack;
import com.norrinix.wrapper.TestAdWrapper;
import com.qihoo.globalsearch.activity.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.MemoryCleaner;
import unnamed.ModunManagerImpl;
import unnamed.NativeAdManager2;
import unnamed.ProcessCleaner;
import unnamed.ReaperEnvironment;
import unnamed.ReaperInitHelper;

/** Jobs started from the cards of the list that the real host shows, tapped as the user taps them. */
@Config(shadows = CardStartedJobsTest.ShadowKillingActivityManager.class)
public class CardStartedJobsTest extends HostTestBase {
    private static final long MB = 1024 * 1024;

    private void show(int id, String data) throws Exception {
        if (cardList() == null) {
            startAllowed();
            settle();
        }
        updateCard(id, data);
        settle();
        for (int i = 0; i < 2; i++) {
            parent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            parent.layout(0, 0, 1080, 20000);
            pump();
        }
    }

    /** An app whose exported activity answers VIEW links of the scheme. */
    private void installLinkApp(String pkg, String scheme) {
        android.content.pm.ActivityInfo activity = new android.content.pm.ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Open";
        activity.exported = true;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, activity.name), filter);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static String className(Intent intent) {
        return intent.getComponent() != null ? intent.getComponent().getClassName()
                : intent.resolveActivity(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).getClassName();
    }

    private static String loadedUrl(Intent intent) {
        LiteBrowserActivity page = Robolectric.buildActivity(LiteBrowserActivity.class, intent).setup().get();
        View webView = ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf((android.webkit.WebView) webView).getLastLoadedUrl();
    }

    private void install(String pkg, int uid, long footprintMb) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
        ShadowKillingActivityManager.footprints.put(pkg, footprintMb * MB);
    }

    @Test
    public void toolkitCleanStopsTheAppsOutsideTheWhiteListReportsTheMemoryAndOpensTheCleanUpDialog() throws Exception {
        for (Class<?> cls : new Class<?>[] {MemoryCleaner.class, ModunManagerImpl.class, ProcessCleaner.class}) {
            Field field = cls.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        ShadowKillingActivityManager.killed.clear();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1024 * MB;
        memory.totalMem = 4096 * MB;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        install("com.example.game", 10050, 300);
        install("com.android.deskclock", 10052, 50);    // clean_white_list
        // The ad that the dialog shows comes from a platform that answers when the test says.
        app.getSharedPreferences(ReaperConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString(ReaperConfig.KEY_SERVER_CONFIG, "{'slots':{'1489':{'platform':'test'}}}").commit();
        ReaperEnvironment.WRAPPERS.put("test", TestAdWrapper.class.getName());
        TestAdWrapper.last = null;
        NativeAdManager2.getInstance().setNativeAd(null);
        ReaperInitHelper.getInstance().init();
        show(23, "[{\"memory\":{\"total\":4294967296,\"available\":1073741824}}]");

        // The meter animation (3.6 s) runs as the clock goes, not at each idle of the looper.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        parent.findViewById(R.id.toolkit_onekey_speed_icon).performClick();
        await(() -> TestAdWrapper.last != null && TestAdWrapper.last.hasRequest());
        TestAdWrapper.last.platformLoaded(new NativeAdCallBack() {
            @Override public boolean isNativeAdLoaded() { return true; }
            @Override public void destroyNativeAd() { }
            @Override public void showNativeAd(ViewGroup container, NativeViewBinder binder) { }
            @Override public void showNativeAd(ViewGroup container, NativeViewBinder binder, String appAdId) { }
        });
        // The ad and the clean-up both come back while the 3.6 s meter animation runs.
        await(() -> NativeAdManager2.getInstance().getNativeAd() != null
                && ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("recycleMemorySize")));
        org.robolectric.shadows.ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(4));

        assertEquals(Collections.singletonList("com.example.game"), ShadowKillingActivityManager.killed);
        assertEquals("Cleaned up 300 MB of memory", ShadowToast.getTextOfLatestToast());
        assertEquals(CleanUpDialog.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void fileCleanOpensTheFileUpdatePromptWithoutTheCleanerAndTheCleanerWithIt() throws Exception {
        show(23, "[{\"memory\":{\"total\":4294967296,\"available\":1073741824}}]");
        View fileClean = parent.findViewById(R.id.toolkit_file_clean_icon);

        fileClean.performClick();
        assertEquals(FileUpdateDialog.class.getName(), nextStarted().getComponent().getClassName());

        installLinkApp("com.dalrira.android.cleaner", "com.dalrira.android.cleaner");
        fileClean.performClick();
        assertEquals("com.dalrira.android.cleaner://home/storage?refer=" + app.getPackageName(),
                nextStarted().getDataString());
    }

    @Test
    @Config(qualifiers = "h5000dp")
    public void operateBannerAndAppsShowIconsOpenTheirLinksInTheLiteBrowserOrTheApp() throws Exception {
        // The banner pager fills its pages only in a window, as the overlay's is: one tall enough for every card.
        Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(parent);
        installLinkApp("com.demo", "demo");
        show(8, "[{\"title\":\"Ops\",\"operateData\":[{\"title\":\"Offer\",\"weblink\":\"https://example.com/offer\","
                + "\"imagelink\":\"\",\"position\":1,\"operate_id\":7}]}]");
        show(11, "[{\"config\":{\"AS_Span\":4},\"list\":[{\"appName\":\"Maps\",\"webUrl\":\"https://example.com/maps\","
                + "\"position\":1},{\"appName\":\"Notes\",\"deepLink\":\"demo://open/notes\",\"position\":2}]}]");

        ((ViewGroup) parent.findViewById(R.id.operateVp)).getChildAt(0).performClick();
        Intent banner = nextStarted();
        assertEquals(LiteBrowserActivity.class.getName(), className(banner));
        assertEquals("https://example.com/offer", loadedUrl(banner));

        ViewGroup apps = parent.findViewById(R.id.card_apps_show_base_layout);
        apps.getChildAt(0).findViewById(R.id.item_layout_apps_show).performClick();
        Intent web = nextStarted();
        assertEquals(LiteBrowserActivity.class.getName(), className(web));
        assertEquals("https://example.com/maps", loadedUrl(web));
        apps.getChildAt(1).findViewById(R.id.item_layout_apps_show).performClick();
        assertEquals("com.demo.Open", className(nextStarted()));
    }

    @Test
    public void updatePromptOnEnterShowsTheTaskLaterDropsItUpdateNowStartsTheDownload() throws Exception {
        ShadowLog.setLoggable("UpdateManager", android.util.Log.DEBUG); // debug: the first check runs at once
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(5);
        Files.writeString(folder.getRoot().toPath().resolve("tables.json"), "{\"CommercialUpdate\":{\"PersonalAssistScreen_v4\":{"
                + "\"attribute\":[\"url\",\"version_code\",\"version_name\",\"net_type\",\"update_mode\",\"size\",\"description\","
                + "\"md5\",\"inquire_times\",\"try_times\",\"verify_times\",\"install_type\"],\"data\":[[\"" + server.baseUrl()
                + "apk/update.apk\",6,\"6.0\",\"1\",\"2\",\"2.5\",\"Faster cards\",\"0\",\"2\",\"3\",\"3\",\"0\"]]}}}");
        startAllowed();
        settle();
        UpdateManager.create(app).setDebug(true).init("CommercialUpdate", "3.0.0", "PersonalAssistScreen_v4", "default",
                UpdateManager.Area.ABROAD, 21600, 0).start();
        android.content.SharedPreferences task = app.getSharedPreferences("update_task_pref", Context.MODE_PRIVATE);
        await(() -> task.getBoolean("taskExist", false));

        CardHost.getNotificationObserver().onNotify("enter");
        View alert = parent.findViewById(R.id.update_alert_root_view);
        await(() -> alert.getVisibility() == View.VISIBLE);
        assertEquals("New version 6.0 (2.5 MB)", ((TextView) alert.findViewById(R.id.update_alert_title)).getText().toString());
        assertEquals("Faster cards", ((TextView) alert.findViewById(R.id.update_alert_message)).getText().toString());

        alert.findViewById(R.id.update_alert_negative).performClick();
        await(() -> alert.getVisibility() == View.GONE);
        assertTrue(!task.getBoolean("taskExist", false));

        // The next check stores the task again; the next entry after the idle time shows it.
        app.sendBroadcast(new Intent("com.dalrira.utils.update.action.UPDATE_CHECK"));
        await(() -> task.getBoolean("taskExist", false));
        CardHost.getNotificationObserver().onNotify("leave");
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        CardHost.getNotificationObserver().onNotify("enter");
        await(() -> alert.getVisibility() == View.VISIBLE);
        // On mobile data (Robolectric's network) the first tap shows the data hint, the second downloads.
        alert.findViewById(R.id.update_alert_positive).performClick();
        await(() -> ((TextView) alert.findViewById(R.id.update_alert_message)).getText().toString()
                .equals(app.getString(R.string.update_mobile_net_tip)));
        alert.findViewById(R.id.update_alert_positive).performClick();
        ShadowDownloadManager downloads = shadowOf((android.app.DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        await(() -> downloads.getRequestCount() == 1);
        assertEquals(View.GONE, alert.getVisibility());
    }

    @Test
    public void searchCardBoxOpensTheSearchScreen() throws Exception {
        show(1, "[{\"type\":1,\"act_uri\":\"globalsearch://com.qihoo.search\"}]");

        parent.findViewById(R.id.search_input).performClick();
        Intent started = nextStarted();
        assertEquals(SearchActivity.class.getName(), className(started));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        assertTrue(search.findViewById(com.qihoo.globalsearch.R.id.view_searchbox).isShown());
    }

    /** An activity manager whose killed apps give their memory back; a kill takes a moment. */
    @Implements(ActivityManager.class)
    public static class ShadowKillingActivityManager extends ShadowActivityManager {
        static final List<String> killed = Collections.synchronizedList(new ArrayList<String>());
        static final Map<String, Long> footprints = Collections.synchronizedMap(new HashMap<String, Long>());

        @Implementation
        protected synchronized void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            Long freed = footprints.remove(packageName);
            if (freed != null) {
                ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
                getMemoryInfo(memory);
                memory.availMem += freed;
                setMemoryInfo(memory);
            }
        }
    }
}
