/*
 * Static helpers for building a cloud-folder deeplink, reading an APK archive's version code,
 * starting an install through PkgInstaller, and checking whether a service is running.
 */
package com.dalrira.cardmanagerutil;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.util.List;

import org.json.JSONObject;

public class Utils {
    public static String getCloudFolderDeeplink(){
        try {
            //参数打包
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("source", "com.dalrira.cardmanager#index_topright");

            // The JSON text is Base64-encoded URL-safe without line breaks so it can sit in the
            // query string; getBytes uses the platform default charset.
            String str = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            return "os-cf://cloudfolder/index/?params="+str;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure building the link yields an empty string.
            return "";
        }
    }


    /**
     * Returns -1 when the archive cannot be parsed or an exception occurs, otherwise the
     * versionCode read from the APK file without installing it.
     */
    public static int getSDApkVersionCode(Context context, String apkPath) {
        int code = -1;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath,
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                return packageInfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }


    /**
     * Uses a new PkgInstaller per call; exceptions, including FileNotExistsException, propagate,
     * and the result arrives only through the given observer.
     */
    public static void silentModeInstall(Context context, String apkPath, PkgInstaller.OnPackagedObserver mPackageInstallObserver) throws Exception {
        PkgInstaller pkgInstaller = new PkgInstaller(context);
        pkgInstaller.setOnPackagedObserver(mPackageInstallObserver);
        pkgInstaller.installApkByFilePath(apkPath);
    }

    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager actManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services are examined, so a service beyond that count is
        // reported as not running.
        List<ActivityManager.RunningServiceInfo> serviceList = actManager.getRunningServices(30);
        if (serviceList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            // The component class name must match exactly, including the package prefix.
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

}
