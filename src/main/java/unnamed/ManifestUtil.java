/*
 * Checks at run time that an activity is declared in the app's manifest and that a permission is
 * granted to the app. When either check fails it logs an error through UacLog, and for a missing
 * activity it also shows a toast.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * AndroidManifest.xml相关事项的辅助类
 */

public class ManifestUtil {

    /**
     * 检查当前的AndroidManifest.xml文件中是否存在指定的Activity定义,如果不存在就提示
     * @param activityClassName Activity CLASS NAME
     * @return 是否存在
     */
    public static boolean isActivityDeclared(Context context, String activityClassName) {
        try {
            ComponentName componentName = new ComponentName(context.getPackageName(), activityClassName);
            PackageManager packageManager = context.getPackageManager();
            // The ActivityInfo returned here is not used. Only whether this call throws
            // NameNotFoundException decides the result.
            packageManager.getActivityInfo(componentName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException exception) {
            String tip = "没有在AndroidManifest.xml中检测到需要配置的Activity:" + activityClassName + ",请加上,详细信息请查看官网文档.";

            UacLog.error("ManifestUtil", tip);
            ToastUtil.getInstance().showToast(context, tip);
            return false;
        } catch (Throwable throwable) {
            // Any other failure, such as a null context, gives false without a log entry or toast.
            return false;
        }
    }

    /**
     * 检查当前应用是否拥有指定的Permission,如果没有就记录日志
     * @param permission 权限名
     * @return 是否拥有
     */
    public static boolean isPermissionDeclared(Context context, String permission) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Anything other than PERMISSION_GRANTED is reported with the same manifest tip, even
            // when the permission is declared but not granted.
            if (packageManager.checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                String tip = "没有在AndroidManifest.xml中检测到需要配置的Permission:" + permission + ",请加上,详细信息请查看官网文档.";

                UacLog.error("ManifestUtil", tip);
                return false;
            }

            return true;
        } catch (Throwable throwable) {
            String tip = "没有在AndroidManifest.xml中检测到需要配置的Permission:" + permission + ",请加上,详细信息请查看官网文档.";

            UacLog.error("ManifestUtil", tip);
            return false;
        }
    }
}
