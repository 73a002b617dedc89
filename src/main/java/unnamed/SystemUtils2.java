/*
 * Static helpers for the process cleaner: finding the launcher, the input method package, recent
 * task packages, available memory, running processes and the apps that hold a given app op, and
 * stopping or killing packages. Hidden ActivityManager and AppOpsManager methods are reached by
 * reflection, and most helpers catch their exceptions and return an empty or default result. The
 * input method id is shared state: ModunManagerImpl's observer writes it through setInputMethod,
 * and getInputMethodPackage reads it.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;

public class SystemUtils2 {
    /**
     * Empty until setInputMethod is called; while empty, getInputMethodPackage returns an empty
     * string.
     */
    private static String inputMethod = "";

    /**
     * A fixed package set checked by containsSystemProvider, filled once in the static
     * initializer.
     */
    private static final HashSet<String> SYSTEM_PROVIDER_PACKAGES = new HashSet<>();
    static {
        SYSTEM_PROVIDER_PACKAGES.add("com.android.providers.userdictionary");
        SYSTEM_PROVIDER_PACKAGES.add("com.android.providers.downloads.ui");
        SYSTEM_PROVIDER_PACKAGES.add("com.android.providers.calendar");
        SYSTEM_PROVIDER_PACKAGES.add("com.android.providers.downloads");
        SYSTEM_PROVIDER_PACKAGES.add("com.android.providers.blockednumber");
        SYSTEM_PROVIDER_PACKAGES.add("com.android.providers.media");
        SYSTEM_PROVIDER_PACKAGES.add("com.android.providers.contacts");
        SYSTEM_PROVIDER_PACKAGES.add("com.android.providers.telephony");
        SYSTEM_PROVIDER_PACKAGES.add("com.android.providers.settings");
        SYSTEM_PROVIDER_PACKAGES.add("com.mediatek.providers.drm");
    }

    /**
     * Resolves the current default handler for the HOME intent. Returns an empty string when no
     * activity resolved, or when the result belongs to the android package, which the log treats
     * as several launchers with no default set.
     */
    public static String getLauncherPackageName(Context context) {

        // get the home activity for this incoming request, it may changed when somebody switched.
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);
        CleanupLog.logDebug("SystemUtils", "getLauncherPackageName res: " + res);
        if (res.activityInfo == null) {
            CleanupLog.logDebug("SystemUtils", "should not happen. A home is always installed, isn't it? ");
            return "";
        }
        if (res.activityInfo.packageName.equals("android")) {
            CleanupLog.logDebug("SystemUtils", "many launcher and didn't specify default?");
            return "";
        } else {
            return res.activityInfo.packageName;
        }
    }

    /**
     * The stored id has the form package/class, so the part before the first slash is the package.
     * For example, an id of a.b/.Svc gives a.b, and an id without a slash is returned whole.
     */
    public static String getInputMethodPackage() {
        if (!TextUtils.isEmpty(inputMethod)) {
            String[] tmp = inputMethod.split("/");
            return tmp[0];
        }

        return "";
    }

    public static void setInputMethod(String input) {
        SystemUtils2.inputMethod = input;
    }

    public static synchronized ActivityManager getActivityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }


    /**
     * @param exclude the scan stops at the first task that contains this package
     * @return 不包括实现点按桌面之前的app。
     */
    public static List<String> getTopPackages(Context context, String exclude) {
        // Walks up to ten running tasks, most recent first, adding each task's top package and
        // also its base package when that differs. It stops at the first task whose top or base
        // package equals exclude, and that task is left out. Example: tasks [top a, base b], [top
        // launcher], [top c] with exclude launcher give [a, b].
        List<String> topList = new ArrayList<String>();

        ActivityManager mActivityManager;
        List<ActivityManager.RunningTaskInfo> tasks;
        try {
            mActivityManager = SystemUtils2.getActivityManager(context);
            tasks = mActivityManager.getRunningTasks(10);

            if (tasks == null) {
                return topList; // the tasks can be null
            }

            // This first loop only logs; the second loop builds the list.
            for (ActivityManager.RunningTaskInfo info : tasks) {
                if (info.topActivity != null) {
                    CleanupLog.logDebug("SystemUtils", "getTopPackages topInfo=" + info.topActivity.getPackageName());
                }

                if (info.baseActivity != null) {
                    CleanupLog.logDebug("SystemUtils", "getTopPackages baseInfo=" + info.baseActivity.getPackageName());
                }
            }

            for (ActivityManager.RunningTaskInfo info : tasks) {
                String topPkg = null;
                String basePkg = null;
                if (info.topActivity != null)
                    topPkg = info.topActivity.getPackageName();
                if (info.baseActivity != null)
                    basePkg = info.baseActivity.getPackageName();

                // exclude.equals is called with topPkg and basePkg, which may be null, so exclude
                // itself must be non-null; otherwise the handler below returns whatever was
                // gathered so far.
                if (exclude.equals(topPkg) || exclude.equals(basePkg))
                    break;

                if (topPkg != null)
                    topList.add(topPkg);
                if (basePkg != null && !basePkg.equals(topPkg))
                    topList.add(basePkg);
            }
        } catch (Exception e) {
            // Any failure, including a refused task query, yields the packages gathered so far.
            CleanupLog.logError("SystemUtils", "Exception: " + e);
        }

        return topList;
    }

    /**
     * Returns the available memory in bytes as reported by ActivityManager.MemoryInfo.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        SystemUtils2.getActivityManager(context).getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * @return null if not found.
     */
    public static ApplicationInfo findApplicationInfo(Context context,
                                                      String packageName) {
        if (context == null) {
            return null;
        }
        try {
            // GET_UNINSTALLED_PACKAGES also finds packages that were uninstalled but kept their
            // data.
            return context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
        return SystemUtils2.getActivityManager(context).getRunningAppProcesses();
    }

    /**
     * Looks up the hidden forceStopPackage method once and calls it for each package. The first
     * exception, such as a missing method or permission, ends the loop, so the remaining packages
     * are not stopped.
     */
    @SuppressWarnings("rawtypes")
    public static void forceStopPackages(Context context, List<String> pkgNames, String reason) {

        CleanupLog.logDebug("SystemUtils", "forceStopPackage pkgName " + pkgNames + " reason=" + reason);

        ActivityManager activityManager = getActivityManager(context);
        Class clsTypeMgr;
        Method ms;
        try {
            clsTypeMgr = Class.forName("android.app.ActivityManager");
            ms = clsTypeMgr.getMethod("forceStopPackage",String.class);
            for (String str : pkgNames) {
                ms.invoke(activityManager,str);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uids of 10000 and above are killed as a whole through killUid, which ignores pkgNames.
     * Smaller uids instead have the background processes of each listed package killed. Any
     * failure is printed and ends the call.
     */
    @SuppressWarnings("rawtypes")
    public static void killPackages(Context context, List<String> pkgNames, int uid, String reason) {
        CleanupLog.logDebug("SystemUtils", "kill pkgName " + pkgNames + " uid=" + uid + " reason=" + reason);

        ActivityManager activityManager = getActivityManager(context);
        try {
            if (uid >= 10000) {
                Class clsTypeMgr = Class.forName("android.app.ActivityManager");
                Method ms = clsTypeMgr.getMethod("killUid",Integer.TYPE,String.class);
                ms.invoke(activityManager, uid, reason);
            } else {
                Class clsTypeMgr = Class.forName("android.app.ActivityManager");
                Method ms = clsTypeMgr.getMethod("killBackgroundProcesses",String.class);
                for (String str : pkgNames) {
                    ms.invoke(activityManager,str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Class.forName either returns a class or throws, so the result is true exactly when the class
     * loads. Only ClassNotFoundException is caught; other loading errors reach the caller.
     */
    public static boolean isClassAvailable(String className) {
    	Class<?> cls = null;
    	boolean isAvailable = false;
    	
        try {
        	cls = Class.forName(className);
        	isAvailable = (cls != null);
        } catch (ClassNotFoundException e) {
            CleanupLog.logError("SystemUtils", "ClassNotFoundException: " + className);
        }
    	
    	return isAvailable;
    }

    /**
     * Returns true when any interface that is up and has at least one address is named tun0 or
     * ppp0; any throwable during enumeration gives false.
     */
    public static boolean isVpnUsed() {
        try {
            Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces();
            CleanupLog.logDebug("SystemUtils", "niList: " + niEnum);
            if (null != niEnum) {
                for (NetworkInterface ni : Collections.list(niEnum)) {
                    if (!ni.isUp() || ni.getInterfaceAddresses().size() == 0) {
                        CleanupLog.logDebug("SystemUtils", "niList1: " + niEnum);
                        continue;
                    }

                    CleanupLog.logDebug("SystemUtils", "isVpnUsed() NetworkInterface Name: " + ni.getName());
                    if ("tun0".equals(ni.getName()) || "ppp0".equals(ni.getName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reflection handles cached in static fields; each is looked up on first use and reused by
     * later calls.
     */
    private static Class<?> packageOpsClass = null;
    private static Class<?> opEntryClass = null;
    private static Method getPackagesForOpsMethod = null;
    private static Method getOpsMethod = null;
    private static Method getOpMethod = null;
    private static Method getModeMethod = null;
    private static Method getPackageNameMethod = null;
    /**
     * The op code requested from getPackagesForOps and matched against each entry's op.
     */
    private static int vpnOpCode = 47;
    /**
     * Returns an empty list unless isVpnUsed is true and the app ops service exists. Otherwise it
     * lists each package, among those returned for the op code, that has an entry with that op in
     * MODE_ALLOWED; one such entry is enough.
     */
    public static List<String> getVpnApps(Context context) {
        List<String> vpnApps = new ArrayList<String>();
        boolean hasVpn = isVpnUsed();
        if (!hasVpn) {
            return vpnApps;
        }

        AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsMgr == null) {
            return vpnApps;
        }

        try {
            if (packageOpsClass == null) {
                packageOpsClass = Class.forName("android.app.AppOpsManager$PackageOps");
            }
            if (opEntryClass == null) {
                opEntryClass = Class
                        .forName("android.app.AppOpsManager$OpEntry");
            }

            if (packageOpsClass == null || opEntryClass == null) {
                return vpnApps;
            }

            if (getPackagesForOpsMethod == null) {
                getPackagesForOpsMethod = appOpsMgr.getClass().getMethod("getPackagesForOps", int[].class);
            }
            // Reflection failures are printed and the packages collected so far are returned;
            // other exceptions, such as a failed cast, are not caught here.
            List<?> packageLists = (List<?>) getPackagesForOpsMethod.invoke(appOpsMgr, new int[] { vpnOpCode });

            if (getOpsMethod == null) {
                getOpsMethod = packageOpsClass.getMethod("getOps");
            }
            if (getOpMethod == null) {
                getOpMethod = opEntryClass.getMethod("getOp");
            }
            if (getModeMethod == null) {
                getModeMethod = opEntryClass.getMethod("getMode");
            }

            if (getPackageNameMethod == null) {
                getPackageNameMethod = packageOpsClass.getMethod("getPackageName");
            }

            if (packageLists == null || getOpsMethod == null
                    || getOpMethod == null || getModeMethod == null || getPackageNameMethod == null) {
                return vpnApps;
            }

            for (Object pkgOps : packageLists) {
                boolean hasVpnOp = false;
                List<?> opList = (List<?>) getOpsMethod.invoke(pkgOps);
                for (Object opEntry : opList) {
                    int op = (Integer) getOpMethod.invoke(opEntry);
                    int mode = (Integer) getModeMethod.invoke(opEntry);
                    if (op == vpnOpCode && mode == AppOpsManager.MODE_ALLOWED) {
                        hasVpnOp = true;
                    }
                }
                if (hasVpnOp) {
                    vpnApps.add((String) getPackageNameMethod.invoke(pkgOps));
                }
            }
        } catch (NoSuchMethodException | ClassNotFoundException
                | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }

        CleanupLog.logDebug("SystemUtils", "vpn apps: " + vpnApps);

        return vpnApps;
    }

    /**
     * Returns true when any kept package is in the fixed provider set; an empty list gives false
     * without scanning.
     */
    public static boolean containsSystemProvider(List<String> keeps) {
        if (keeps.isEmpty()) return false;

        for (String pkg : keeps) {
            if (SYSTEM_PROVIDER_PACKAGES.contains(pkg)) {
                return true;
            }
        }

        return false;
    }

    public static String getSystemUiPackage() {
        return "com.android.systemui";
    }
}
