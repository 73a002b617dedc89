package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher apps of the phone, read from the PackageManager once and again after
 * PackageDataMonitor saw an app installed or removed.
 */
public class LocalAppSource {
    private static final LocalAppSource INSTANCE = new LocalAppSource();

    private List<AppInfo> apps;

    public static LocalAppSource getInstance() {
        return INSTANCE;
    }

    public synchronized void invalidate() {
        apps = null;
    }

    synchronized List<AppInfo> getApps(Context context) {
        if (apps == null) {
            PackageManager pm = context.getPackageManager();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            apps = new ArrayList<>();
            for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
                AppInfo app = new AppInfo();
                app.title = String.valueOf(info.loadLabel(pm));
                app.packageName = info.activityInfo.packageName;
                app.className = info.activityInfo.name;
                apps.add(app);
            }
        }
        return apps;
    }
}
