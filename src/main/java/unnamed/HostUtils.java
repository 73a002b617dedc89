/*
 * Static helpers and shared state for the card host: launching intents, querying the package
 * manager, reading system UI sizes, and holding the app context, current activity, color scheme,
 * binder and status. init and setCurrentActivity may run in either order, because each hands the
 * latest activity to the CounterfeitActivity wrapper once both exist. Activity access goes through
 * synchronized methods, while the simpler fields are read and written without locks.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.dalrira.cardhostsdk.CounterfeitActivity;
import com.dalrira.cardhostsdk.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class HostUtils {

    /**
     * Set only by init and null until it has run.
     */
    private static Context appContext;
    private static CounterfeitActivity hostActivity;
    /**
     * Held weakly so this class does not keep a finished activity alive.
     */
    private static WeakReference<Activity> activityRef;
    private static int colorScheme = R.color.white;
    /**
     * -1 means no id yet; getNewsContainerResId generates one on first use.
     */
    private static int newsContainerResId = -1;
    private static IBinder hostBinder = null;

    /**
     * -1 until setSdkStatus is called; other values are whatever callers store.
     */
    private static int sdkStatus = -1;

    /**
     * Returns false for null input or when startActivity throws, for example when nothing resolves
     * the intent; the caller's intent keeps the added flag.
     */
    public static boolean startIntentSafely(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        boolean startSucc = false;
        try {
            // avoid the crash: Calling startActivity() from outside of an Activity context requires the FLAG_ACTIVITY_NEW_TASK flag!
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            startSucc = true;
        } catch (Exception ex) {
            if (Logger3.isErrorEnabled()){
                Logger3.error("CardHost","Unable to launcher. intent=" + intent + ", exception: "+ ex);
            }
        }
        return startSucc;
    }

    /**
     * componentName is a flattened package/class string; a name with no installed activity gives
     * false.
     */
    public static boolean isComponentAvailable(final PackageManager pm, final String componentName) {
        if (TextUtils.isEmpty(componentName)) {
            return false;
        }
        try {
            pm.getActivityInfo(ComponentName.unflattenFromString(componentName), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True only if at least one activity matching the intent is exported, so it can be started
     * from another app.
     */
    public static boolean hasExportedActivity(final PackageManager pm, final Intent intent) {
        List<ResolveInfo> resolveInfoList =
                pm.queryIntentActivities(intent, 0);
        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if (resolveInfo.activityInfo.exported) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks for the class among the package's launcher activities, comparing class names only.
     */
    public static boolean isLauncherComponent(final PackageManager pm, final ComponentName componentName) {
        Intent mainIntent = new Intent();
        mainIntent.setAction(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(componentName.getPackageName());
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(mainIntent, 0);
        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if (resolveInfo.activityInfo != null && componentName.getClassName().equals(resolveInfo.activityInfo.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null or empty name counts as not installed without asking the package manager.
     */
    public static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
        if (null == packageName || "".equals(packageName)) return false;
        try {
            packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Opens the system installer as UpdateHelper does (through this app's FileProvider from
     * Android 7 on). Exceptions from startActivity are not caught here.
     */
    public static void installApk(Context context, String filePath) {
        UpdateHelper.installApk(context, new File(filePath), false);
    }

    /**
     * Keeps the application context rather than the given one and wraps it in a new
     * CounterfeitActivity, so a second call replaces the wrapper. If setCurrentActivity ran first,
     * that activity is passed on now.
     */
    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        hostActivity = new CounterfeitActivity(appContext);
        Activity activity = (activityRef == null ? null : activityRef.get());
        if (activity != null) {
            hostActivity.setContext(activity);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * If init has not run yet, only the weak reference is stored, and init applies it later.
     */
    public static synchronized void setCurrentActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
        if (hostActivity != null) {
            hostActivity.setContext(activity);
        }
    }

    public static synchronized Activity getCurrentActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    public static synchronized Activity getCounterfeitActivity() {
        return hostActivity;
    }

    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Accepts 0 and 1 only, and returns true only when the stored color resource changes. Example:
     * setColorScheme(1) called twice returns true, then false; setColorScheme(5) returns false.
     */
    public static boolean setColorScheme(int scheme) {
        int newColorSchemeRes = R.color.white;
        switch (scheme) {
            case 0:
                newColorSchemeRes = R.color.white;
                break;
            case 1:
                newColorSchemeRes = R.color.card_text_content;
                break;
            default:
                return false;
        }
        if (colorScheme == newColorSchemeRes) {
            return false;
        }
        colorScheme = newColorSchemeRes;
        return true;
    }

    public static int getColorScheme() {
        return colorScheme;
    }

    /**
     * Checks the active network only; no active network gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }

    /**
     * Example: the first call generates an id, say 5, and stores it, and later calls return 5
     * without generating again.
     */
    public static int getNewsContainerResId() {
        int result = newsContainerResId;
        if (result < 0) {
            result = newsContainerResId = View.generateViewId();
            if (Logger3.isWarnEnabled()) {
                Logger3.warn("CardHost", "getUsableNewsContainerResId generate: " + result);
            }
        }
        return result;
    }

    /**
     * Reads the framework dimension by name; returns 0 when the resource is not found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;

        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * Reads a system setting where 0 means shown; the setting name depends on the API level. A
     * missing setting defaults to 0, so the bar counts as shown.
     */
    public static boolean isNavBarShown(Context context) {
        boolean isShown = false;
        String hideIcon = "navigation_key_hide";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
            hideIcon = "qiku_navigation_bar_hide";
        }
        int showNavBar = Settings.System.getInt(context.getContentResolver(),
                hideIcon,0);
        if (showNavBar == 0){
            isShown = true;
        } else {
            isShown = false;
        }
        Logger3.debug("CardHost", "showNavBar: "+isShown);
        return isShown;

    }
    /**
     * Returns the framework's navigation bar height even when the bar is hidden, and 0 if the
     * resource is missing.
     */
    public static int getNavBarHeight(Context context) {
        int navBarHeight = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        Logger3.debug("CardHost", "getNavBarHeight: "+navBarHeight);
        return navBarHeight;

    }

    public static void setHostBinder(IBinder binder) {
        hostBinder = binder;
    }

    public static IBinder getHostBinder() {
        return hostBinder;
    }

    public static int getSdkStatus() {
        return sdkStatus;
    }

    public static void setSdkStatus(int status) {
        sdkStatus = status;
    }

    /**
     * Above API 28 it asks the window manager about the context's own display, found through
     * reflection; on older versions it asks about display 0. Any failure, including a null
     * reflective result, gives false.
     */
    public static boolean hasNavigationBar(Context context) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                int id = (int) invokeMethod(context, "getDisplayId", null, null);
                // check if the display has a navigation bar
                return (boolean) invokeMethod(WindowManagerGlobal.getWindowManagerService(), "hasNavigationBar",
                        new Class[]{int.class}, new Object[]{id});

            }
            return WindowManagerGlobal.getWindowManagerService().hasNavigationBar(0);

        } catch (Throwable throwable) {
          throwable.printStackTrace();
        }
        return false;
    }


    /**
     * Resolves a public method on the given class, or on the object's class, and invokes it with
     * that argument as receiver, so a Class works for static methods. Reflective failures are
     * printed and give null. Throws IllegalArgumentException when the target or name is missing or
     * the counts of types and arguments differ.
     */
    public static Object invokeMethod(Object instanceOrClazz, String methodName,
                                      Class<?>[] paramsTypes, Object[] params) {
        int types = (paramsTypes == null) ? 0 : paramsTypes.length;
        int pars = (params == null) ? 0 : params.length;
        if (instanceOrClazz == null || TextUtils.isEmpty(methodName) || types != pars) {
            throw new IllegalArgumentException("Unexpected empty or mismatched arguments");
        }

        Object result = null;
        Class<?> clazz = (instanceOrClazz instanceof Class<?>)
                ? (Class) instanceOrClazz : instanceOrClazz.getClass();
        try {
            Method method = clazz.getMethod(methodName, paramsTypes);
            method.setAccessible(true);
            result = method.invoke(instanceOrClazz, params);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps 1 and 2 to fixed names; any other value gives an empty string.
     */
    public static String getPartnerName(int partner) {
        String partnerName = "";
        if (partner == 1) {
            partnerName = "sohu";
        } else if (partner == 2) {
            partnerName = "qiku";
        }
        return partnerName;
    }
}
