package unnamed;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Memory figures for the toolkit card, in bytes, from ActivityManager.
 */
public class MemoryUtils {

    public static long getTotalMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        SystemUtils2.getActivityManager(SystemUtils.getAppContext()).getMemoryInfo(mi);
        return mi.totalMem;
    }

    public static long getAvailableMemory(Context context) {
        return SystemUtils2.getAvailableMemory(context);
    }
}
