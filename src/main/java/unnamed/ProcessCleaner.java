/*
 * Picks running app groups for a numeric cleanup level, stops them, and reports how much available
 * memory was gained. A single instance is created on first use and keeps the first caller's
 * context, mode and handler. cleanup posts its work to that handler, where selectGroupsByLevel
 * builds uid-keyed groups through getRunningAppGroups and filters them by tier. Each group is
 * built with a fresh CleanupRules for the stored mode. The run ends by passing the freed amount
 * and the stopped package names to the supplied callback.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Binder;
import android.os.Handler;

import com.tengfei.modun.common.ICleanupCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessCleaner {
    private static final String TAG = "Legacy";
    private static ProcessCleaner instance = null;

    private Context context;
    private int mode;
    private Handler handler;

    private ProcessCleaner(Context context, int mode, Handler handler) {
        this.context = context;
        this.mode = mode;
        this.handler = handler;
    }

    /**
     * Later calls return the existing instance and ignore their arguments, so the mode and handler
     * cannot change after the first call.
     */
    public static ProcessCleaner getInstance(Context context, int mode, Handler handler) {
        if (instance == null) {
            instance = new ProcessCleaner(context.getApplicationContext(), mode, handler);
        }
        return instance;
    }

    /**
     * The lock covers only logging and posting. The cleanup itself runs later on the handler's
     * thread, so this method returns before anything is stopped.
     */
    public synchronized void cleanup(final int level,
                                     final List<String> packageList, final ICleanupCallback callback) {
        // Calling ids are read here because the posted runnable runs on the handler's thread, not
        // inside the incoming binder call.
        CleanupLog.logDebug(TAG, "cleanup CallingPid=" + Binder.getCallingPid() + " CallingUid=" + Binder.getCallingUid() + " pkgList=" + packageList);
        this.handler.post(new Runnable() {

            @Override
            public void run() {
                // Available memory is sampled before anything is stopped, so the difference after
                // the loop estimates what was freed.
                long beforeMem = SystemUtils2.getAvailableMemory(context);
                String preferedHome = SystemUtils2.getLauncherPackageName(context);
                String preferedIme = SystemUtils2.getInputMethodPackage();
                String preferedSystemUi = SystemUtils2.getSystemUiPackage();
                String myPackageName = context.getPackageName();
                final List<String> vpns = SystemUtils2.getVpnApps(context);
                final List<AppGroup> runningApps = selectGroupsByLevel(context, level, preferedHome);
                CleanupLog.logDebug(TAG, "preferedHome=" + preferedHome + " preferedIme=" + preferedIme + " myPackageName=" + myPackageName + "  runningApps=" + runningApps + " vpns=" + vpns);
                List<String> recyclePackages = new ArrayList<String>();
                try {
                    for (AppGroup r : runningApps) {
                        // Groups holding the launcher, the input method, system UI or this app's
                        // own package are never stopped.
                        if (r.packages.contains(preferedHome)
                                || r.packages.contains(preferedIme) || r.packages.contains(myPackageName)
                                || r.packages.contains(preferedSystemUi)) {
                            continue;
                        }
                        // Groups for which hasAnyOf matches a VPN app, or the caller's exclusion
                        // list when one is given, are also kept running.
                        if (r.hasAnyOf(vpns) || (packageList != null && r.hasAnyOf(packageList))) {
                            continue;
                        }
                        // System groups not marked protectedGroup go to killPackages together with
                        // their uid; every other group goes to forceStopPackages.
                        if (r.system && !r.protectedGroup) {
                            SystemUtils2.killPackages(context, r.packages, r.uid, "cleanup invoked");
                        } else {
                            SystemUtils2.forceStopPackages(context, r.packages, "cleanup invoked");
                        }
                        // Package names are recorded only after the stop call returns, so an
                        // exception there leaves that group out and skips the callback.
                        recyclePackages.addAll(r.packages);
                    }
                    CleanupLog.logDebug(TAG, "recyclePackages: " + recyclePackages);
                    // The 100 ms pause lets the stops take effect before memory is sampled again.
                    Thread.sleep(100);
                    long freed = SystemUtils2.getAvailableMemory(context) - beforeMem;
                    // A negative difference, from memory shrinking in the meantime, is reported as
                    // zero.
                    if (freed < 0) {
                        freed = 0;
                    }
                    // Shifting right by 10 divides by 1024, so a difference of 3145728 becomes
                    // 3072.
                    callback.onRecycled(freed >> 10, recyclePackages);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    CleanupLog.logDebug(TAG, "cleanup finished");
                }
            }
        });
    }

    /**
     * Groups processes by uid so that packages sharing a uid are handled together. The result is
     * empty when no processes are listed, and its order follows HashMap iteration.
     */
    private List<AppGroup> getRunningAppGroups(Context context) {
        // The rules are rebuilt on every call, so the next cleanup picks up config changes.
        CleanupRules rules = new CleanupRules(this.context, this.mode);
        List<ActivityManager.RunningAppProcessInfo> pssList = SystemUtils2.getRunningAppProcesses(context);
        List<AppGroup> runningAppList = null;

        if (pssList != null && pssList.size() > 0) {
            Map<Integer, AppGroup> map = new HashMap<>();
            for (int i = pssList.size() - 1; i >= 0; i--) {
                ActivityManager.RunningAppProcessInfo r = pssList.get(i);
                int uid = r.uid;
                if (r.pkgList != null) {
                    Integer uidKey = new Integer(uid);
                    AppGroup existingGroup = map.get(uidKey);
                    // The first process seen for a uid, walking from the end of the list, creates
                    // the group and supplies its importance and lru.
                    if (existingGroup == null) {
                        boolean system = false;
                        // The group counts as system when any package with resolvable
                        // ApplicationInfo has FLAG_SYSTEM; a package that cannot be resolved
                        // counts as non-system.
                        for (String pkg : r.pkgList) {
                            ApplicationInfo appInfo = SystemUtils2.findApplicationInfo(context, pkg);
                            if (appInfo != null) {
                                system = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                                if (system) {
                                    break;
                                }
                            }
                        }
                        List<String> packages = new ArrayList<String>(Arrays.asList(r.pkgList));
                        AppGroup group = new AppGroup(packages, system, uid, rules);
                        group.importance = r.importance;
                        group.lru = r.lru;
                        map.put(uidKey, group);
                    } else {
                        List<String> packages = new ArrayList<String>(Arrays.asList(r.pkgList));
                        // For example, if the group holds [a] and this process lists [a, b], only
                        // b is passed on.
                        packages.removeAll(existingGroup.packages); // make sure there's no duplicate

                        boolean system = false;
                        if (!existingGroup.system) { // an existing system group skips the system check of new packages
                            for (String pkg : packages) {
                                ApplicationInfo appInfo = SystemUtils2.findApplicationInfo(context, pkg);
                                if (appInfo != null) {
                                    system = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                                    if (system) {
                                        break;
                                    }
                                }
                            }
                        }
                        // update receives only the new packages, their system flag, which is false
                        // when the group is already system, and this process's importance and lru.
                        existingGroup.update(packages, system, r.importance, r.lru);
                    }
                }
            }
            runningAppList = new ArrayList<AppGroup>(map.values());
        }
        if (runningAppList == null) {
            runningAppList = new ArrayList<AppGroup>();
        }
        return runningAppList;
    }

    /**
     * The tiers run from the loosest, at 10000 and above, down to -2000, and each lower tier holds
     * back more groups; a level below -2000 selects nothing. For example, level 5000 falls in the
     * 4000 tier, which skips foreground groups, groups with a system provider and groups holding a
     * top package.
     */
    public List<AppGroup> selectGroupsByLevel(Context context, int level, String preferedHome) {
        List<String> topPackages = SystemUtils2.getTopPackages(context, preferedHome);
        CleanupLog.logDebug(TAG, "top packages: " + topPackages);
        List<AppGroup> pssList = getRunningAppGroups(context);
        List<AppGroup> r = new ArrayList<AppGroup>();
        // Only foreground system groups are held back at this tier.
        if (level >= 10000) {
            for (AppGroup group : pssList) {
                if (group.foreground && group.system) {
                    CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                } else {
                    r.add(group);
                }
            }
        } else if (level >= 8000) {
            // Groups holding a top package are now held back as well, while foreground non-system
            // groups can still be selected.
            for (AppGroup group : pssList) {
                if (group.foreground && group.system) {
                    CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                } else if (group.hasAnyOf(topPackages)) {
                    CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                } else {
                    r.add(group);
                }
            }
        } else if (level >= 6000) {
            // From this tier down, any foreground group is held back, whether system or not.
            for (AppGroup group : pssList) {
                if (group.foreground) {
                    CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                } else if (group.hasAnyOf(topPackages)) {
                    CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                } else {
                    r.add(group);
                }
            }
        } else if (level >= 4000) {
            // Groups containing a system provider are also held back from this tier down.
            for (AppGroup group : pssList) {
                if (group.foreground) {
                    CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                } else if (SystemUtils2.containsSystemProvider(group.packages)) {
                    CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                } else if (group.hasAnyOf(topPackages)) {
                    CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                } else {
                    r.add(group);
                }
            }
        } else if (level >= 2000) {
            for (AppGroup group : pssList) {
                // Larger importance numbers mean less important, so only groups below visible
                // importance are candidates; visible or more important groups are held back.
                if (group.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    if (group.foreground) {
                        CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                    } else if (SystemUtils2.containsSystemProvider(group.packages)) {
                        CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                    } else if (group.hasAnyOf(topPackages)) {
                        CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                    } else {
                        r.add(group);
                    }
                } else {
                    CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                }
            }
        } else if (level >= 0) {
            for (AppGroup group : pssList) {
                if (group.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    if (group.foreground) {
                        CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                    } else if (SystemUtils2.containsSystemProvider(group.packages)) {
                        CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                    } else if (group.perceptible) {
                        CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                    } else if (group.hasAnyOf(topPackages)) {
                        CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                    } else {
                        r.add(group);
                    }
                } else {
                    CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                }
            }
        } else if (level >= -1000) {
            for (AppGroup group : pssList) {
                if (group.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    if (group.foreground) {
                        CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                    } else if (SystemUtils2.containsSystemProvider(group.packages)) {
                        CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                    } else if (group.perceptible) {
                        CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                    } else if (group.system) {
                        CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                    } else if (group.hasAnyOf(topPackages)) {
                        CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                    } else {
                        r.add(group);
                    }
                } else {
                    CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                }
            }
        } else if (level >= -2000) {
            for (AppGroup group : pssList) {
                // The cached threshold, above the visible one, so only groups less important than cached
                // are candidates.
                if (group.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED) {
                    if (group.foreground) {
                        CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                    } else if (SystemUtils2.containsSystemProvider(group.packages)) {
                        CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                    } else if (group.perceptible) {
                        CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                    } else if (group.system) {
                        CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                    } else if (group.hasAnyOf(topPackages)) {
                        CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                    } else {
                        r.add(group);
                    }
                } else {
                    CleanupLog.logDebug(TAG, "level:" + level + " r: " + group);
                }
            }
        }
        return r;
    }


}
