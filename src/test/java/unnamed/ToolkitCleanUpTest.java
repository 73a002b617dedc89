package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.tengfei.modun.core.CleanupService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Toolkit card, tap on clean: the holder calls MemoryCleaner.cleanup, which stops the background
 * apps that are not white-listed and reports the memory freed in MB. The phone's activity manager
 * is a shadow that frees each stopped app's memory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToolkitCleanUpTest.ShadowStoppingActivityManager.class)
public class ToolkitCleanUpTest {
    private static final long MB = 1024 * 1024;

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (Class<?> cls : new Class<?>[] {MemoryCleaner.class, ModunManagerImpl.class, ProcessCleaner.class}) {
            Field field = cls.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        ShadowStoppingActivityManager.stopped.clear();
        ShadowStoppingActivityManager.footprints.clear();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1024 * MB;
        memory.totalMem = 4096 * MB;
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
    }

    @Test
    public void cleanStopsTheAppsOutsideTheWhiteListsAndReportsTheMemoryFreed() throws Exception {
        install("com.example.game", 10050, 300);
        install("com.example.notes", 10051, 100);       // the user's white list
        install("com.android.deskclock", 10052, 50);    // clean_white_list
        install("com.android.shell", 2000, 20);         // not an app uid
        app.getSharedPreferences("clean", 0).edit()
                .putStringSet("userWhiteList", new HashSet<>(Collections.singletonList("com.example.notes")))
                .commit();

        assertEquals(300, cleanUp());
        assertEquals(Collections.singletonList("com.example.game"), ShadowStoppingActivityManager.stopped);
    }

    /**
     * On the maker's OS the clean-up goes to the in-process cleaner with the white list as the keep
     * list. It spares white-listed, visible and rule-protected apps, and the launcher.
     */
    @Test
    public void makersOsCleanSparesTheWhiteListVisibleAndProtectedApps() throws Exception {
        ShadowSystemProperties.override("ro.build.uiversion", "360OS 3.0");
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.android.launcher3";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(process("com.example.game", 10050, 400, 300));
        processes.add(process("com.android.deskclock", 10052, 400, 50));
        processes.add(process("com.example.player", 10053, ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE, 80));
        processes.add(process("com.cttl.service", 10054, 400, 10));
        processes.add(process("com.android.launcher3", 10055, 400, 60));
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setProcesses(processes);

        assertEquals(300, cleanUp());
        assertEquals(Collections.singletonList("com.example.game"), ShadowStoppingActivityManager.stopped);
    }

    /**
     * With the clean-up app installed, the request waits for its service to connect, then goes to
     * it with this app as the keep list (the app itself is the stand-in service).
     */
    @Test
    public void cleanGoesToTheCleanupAppsServiceOnceItConnects() throws Exception {
        install("com.tengfei.modun", 10060, 0);
        ComponentName service = new ComponentName("com.tengfei.modun", "com.tengfei.modun.core.CleanupService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(service),
                service, Robolectric.setupService(CleanupService.class).onBind(null));
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(process("com.example.game", 10050, 400, 300));
        processes.add(process("com.example.player", 10053, ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE, 80));
        processes.add(process(app.getPackageName(), 10070, 400, 40));
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setProcesses(processes);

        assertEquals(300, cleanUp());
        assertEquals(Collections.singletonList("com.example.game"), ShadowStoppingActivityManager.stopped);
    }

    private long cleanUp() throws InterruptedException {
        final long[] cleaned = {-1};
        final CountDownLatch done = new CountDownLatch(1);
        MemoryCleaner.getInstance(app).cleanup(new MemoryCleaner.CleanListener() {
            @Override
            public void onCleaned(long size) {
                cleaned[0] = size;
                done.countDown();
            }
        });
        for (int i = 0; i < 500 && done.getCount() > 0; i++) {
            done.await(20, TimeUnit.MILLISECONDS);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, done.getCount());
        return cleaned[0];
    }

    private void install(String pkg, int uid, long footprintMb) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
        ShadowStoppingActivityManager.footprints.put(pkg, footprintMb * MB);
    }

    private static ActivityManager.RunningAppProcessInfo process(String pkg, int uid, int importance, long footprintMb) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(pkg, uid, new String[] {pkg});
        info.uid = uid;
        info.importance = importance;
        ShadowStoppingActivityManager.footprints.put(pkg, footprintMb * MB);
        return info;
    }

    /** An activity manager whose stopped apps give their memory back. */
    @Implements(ActivityManager.class)
    public static class ShadowStoppingActivityManager extends ShadowActivityManager {
        static final List<String> stopped = Collections.synchronizedList(new ArrayList<String>());
        static final Map<String, Long> footprints = Collections.synchronizedMap(new HashMap<String, Long>());

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            stop(packageName);
        }

        @Implementation
        protected void forceStopPackage(String packageName) {
            stop(packageName);
        }

        private synchronized void stop(String packageName) {
            stopped.add(packageName);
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
