/*
 * Sets up each process of the application as it starts. attachBaseContext initialises SystemUtils
 * first, then onCreate gives secondary processes their own WebView data directory, configures
 * Logger3, and runs initApp only when PermissionChecker allows it. initApp registers a settings
 * broadcast receiver in every process, then branches by process: the search process starts the
 * global search SDK, any other process gets ad config and ReaperInitHelper, and the main process
 * also gets SDK init, the update manager, push and routes. The receiver applies personalization
 * and analytics switches on CardThreadPool.
 */
package com.dalrira.cardmanager;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalrira.cardhostsdk.SettingsActivity;
import com.dalrira.cardmanagerutil.Debuggable;
import com.dalrira.news.utils.EventReporter;
import com.dalrira.utils.update.UpdateManager;

import java.util.HashMap;
import java.util.List;

import unnamed.AdConfigHolder;
import unnamed.AppRouter;
import unnamed.CardThreadPool;
import unnamed.ClickTracker;
import unnamed.Analytics;
import unnamed.ForbiddenComponentEnabler;
import unnamed.GlobalSearchSdk;
import unnamed.Logger3;
import unnamed.NewsConfig;
import unnamed.NoviceGuard;
import unnamed.PermissionChecker;
import unnamed.PushManager;
import unnamed.ReaperInitHelper;
import unnamed.SdkConfig;
import unnamed.SdkInitializer;
import unnamed.SystemUtils;

public class CardManagerApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Running this before onCreate lets the later setup calls, such as
        // SystemUtils.getAppContext() and isDefaultMode, use SystemUtils.
        SystemUtils.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any other setup because WebView.setDataDirectorySuffix only takes effect if
        // called before the process first uses a WebView.
        initWebViewDataSuffix();
        initLogger(this);

        Logger3.debug("CardManagerApplication", "onCreate");
        // Without permission the process only has its WebView suffix and logger set up, and none
        // of initApp runs.
        if (PermissionChecker.isAllowed(this)) {
            initApp(this);
        }
    }

    /**
     * On API 28 and above, processes may not share a WebView data directory. So any process whose
     * name differs from the package name, such as one ending in ":search", gets its process name
     * as the suffix, while the main process keeps the default directory.
     */
    private void initWebViewDataSuffix() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            String processName = getProcessName();
            String packageName = getPackageName();

            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    /**
     * 获取进程名
     */
    public static String getCurrentProcessName(Context context) {
        // Finds this process by matching its pid in the running-process list. It returns "" when
        // the ActivityManager is missing, the query throws, the list is empty, or no entry
        // matches.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return "";
        }
        List<ActivityManager.RunningAppProcessInfo> list = null;
        try {
            list = activityManager.getRunningAppProcesses();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (list == null || list.size() <= 0) {
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return "";
    }

    /**
     * 搜索进程
     */
    public static boolean isSearchProcess(Context context) {
        String currentProcessName = getCurrentProcessName(context);
        // For example, a process named "<package>:search" returns true and the main process
        // returns false.
        return currentProcessName != null && currentProcessName.endsWith(":search");
    }

    public static void initApp(Context context) {
        // Runs in every process that reaches initApp, so each such process has its own receiver.
        registerSettingsReceiver();

        ForbiddenComponentEnabler.resumeComponent(context, context.getPackageManager());

        if (isSearchProcess(context)) {
            Logger3.debug("CardManagerApplication", "in search process, init global search");
            initGlobalSearch(context);
        } else {
            if (SystemUtils.isDefaultMode(context)) {
                AdConfigHolder.setAdConfig(new NewsConfig.Builder(context)
                        .setDebugEnabled(Logger3.isDebugEnabled())
                        .setAdSource("reaper")
                        .addKeyword("1413")
                        .build());
            }
             ReaperInitHelper.getInstance().init();
        }

        // This check is not an else of the one above, so the main process also goes through the
        // non-search branch first.
        if(isMainProcess(context)) {
            Logger3.debug("CardManagerApplication", "in main process, init reaper");
            SdkInitializer.init(context);
            // Update checks only run when restricted or in debug mode
            if (NoviceGuard.isNoviceRestricted(context) || Logger3.isDebugEnabled()) {
                initUpdateManager(context);
            }
            PushManager.getInstance().enableAutoInit();
            AppRouter.getInstance().registerRoutes(context);
        }

    }

    private static void initLogger(Context context) {
        // The default level is 5, and it drops to 2 when Debuggable.isLogEnable() is true.
        int debugLogLevel = 5;
        if (Debuggable.isLogEnable()) {
            debugLogLevel = 2;
        }
        Logger3.initialize(context).setLevel(debugLogLevel).setTag("CM");
    }

    private static void initGlobalSearch(Context context) {
        SdkConfig config = new SdkConfig();
        // This is the same isDefaultMode flag that picks ABROAD or DOMESTIC for the update
        // manager.
        config.isAbroad = SystemUtils.isDefaultMode(context);
        config.productName = "cardmanager_abroad";
        config.channel = SystemUtils.getChannelName(context);
        GlobalSearchSdk.getInstance().init(context, config);
    }

    private static void registerSettingsReceiver() {
        try {
            BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // onReceive runs on the main thread, so reading the extras and toggling the
                    // trackers is handed to CardThreadPool. An extra that is absent leaves its
                    // setting unchanged.
                    CardThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // When getReaper() returns null, the individuation extra is
                                // ignored and not kept for later.
                                if (intent.hasExtra("individuation") && ReaperInitHelper.getInstance().getReaper() !=null) {
                                    boolean personalizeEnabled = intent.getBooleanExtra("individuation", true);
                                    ReaperInitHelper.getInstance().getReaper().setPersonalizeEnabled(personalizeEnabled);
                                }

                                if(intent.hasExtra("user_experience")) {
                                    boolean experienceEnabled = intent.getBooleanExtra("user_experience", true);
                                    Analytics.setEnabled(experienceEnabled);
                                    ClickTracker.setEnabled(experienceEnabled);
                                    EventReporter.getInstance().setEnabled(experienceEnabled);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            };
            IntentFilter settingsFilter = new IntentFilter("com.dalrira.cardmanager2.intent.action.SETTINGS_CHANGE");
            // On API 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED. On older
            // versions it is registered without a flag.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                SystemUtils.getAppContext().registerReceiver(settingsReceiver, settingsFilter,
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                SystemUtils.getAppContext().registerReceiver(settingsReceiver, settingsFilter);
            }
            // Reads the stored preference once at registration, so Analytics, ClickTracker and
            // EventReporter agree before any broadcast arrives.
            boolean experienceEnable = SettingsActivity.isUserExperienceEnabled(SystemUtils.getAppContext());
            Analytics.setEnabled(experienceEnable);
            ClickTracker.setEnabled(experienceEnable);
            EventReporter.getInstance().setEnabled(experienceEnable);
        } catch (Exception e) {
            // If registration or the initial read fails, the exception is printed and swallowed,
            // and app start continues.
            e.printStackTrace();
        }
    }

    /**
     *update实现
     */
    static class CheckInHandler implements UpdateManager.CheckInListener {

        /**
         * Passes update-manager check-in events on to Analytics, using the context given at
         * construction.
         */
        private Context context;

        private CheckInHandler(Context context) {
            this.context = context;
        }

        @Override
        public void onCheckIn(String eventName, HashMap eventMap) {
            // An event with an empty or null name is dropped. A null map is sent through onEvent
            // without parameters.
            if(TextUtils.isEmpty(eventName)) {
                return;
            }
            if(eventMap == null) {
                Analytics.onEvent(context, eventName);
            } else {
                Analytics.onEventWithParams(context, eventName, eventMap);
            }
        }
    }

    private static void initUpdateManager(Context context) {

        // 21600 is the default interval. With debug logging on, the persist.card.update_interval
        // property can replace it: "3600" gives 3600, while a non-numeric value throws inside the
        // try and leaves 21600.
        int forceInterval = 21600;

        if (Logger3.isDebugEnabled()) {
            try {
                forceInterval = Integer.valueOf(SystemUtils.getSystemProperty("persist.card.update_interval", "21600"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The update library's own debug flag is off even when Logger3 debug is on. A true
        // isDefaultMode selects Area.ABROAD, and false selects DOMESTIC.
        UpdateManager.create(context)
                .setDebug(false)
                .setCheckInListener(new CheckInHandler(context))
                .init("CommercialUpdate",
                        "3.0.0",
                        "PersonalAssistScreen_v4",
                        SystemUtils.getChannelName(context),
                        SystemUtils.isDefaultMode(context) ? UpdateManager.Area.ABROAD :
                                UpdateManager.Area.DOMESTIC,
                        forceInterval,
                        0)
                .start();
    }

    /**
     * Compares the process name declared in applicationInfo with the name of the running process
     * that has this pid. It returns false if package info cannot be read or the pid is not in the
     * list.
     */
    public static boolean isMainProcess(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            Logger3.debug("CardManagerApplication", "Could not get package info for" + context.getPackageName(), e);
            return false;
        }
        String mainProcess = pi.applicationInfo.processName;
        Logger3.debug("CardManagerApplication", "main process: " + mainProcess);
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo myProcess = null;
        List<ActivityManager.RunningAppProcessInfo> infos = mActivityManager.getRunningAppProcesses();
        if (infos != null) {
            for (ActivityManager.RunningAppProcessInfo process : infos) {
                if (process.pid == pid) {
                    myProcess = process;
                    break;
                }
            }
        }
        if(myProcess == null) {
            Logger3.debug("CardManagerApplication", "Could not find running process for" + pid);
            return false;
        }
        Logger3.debug("CardManagerApplication", "myProcess: " + myProcess.processName);
        // For example, a declared name "<package>" against a running "<package>:search" returns
        // false.
        return myProcess.processName.equals(mainProcess);
    }
}
