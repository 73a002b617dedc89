package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher apps of the phone, read from the PackageManager once and again after
 * PackageDataMonitor saw an app installed or removed.
 */
public class LocalAppSource {
    private static final LocalAppSource INSTANCE = new LocalAppSource();
    private static final int ICON_SIZE = 96;

    private final PinyinMatcher matcher = new PinyinMatcher();
    private List<AppInfo> apps;

    public static LocalAppSource getInstance() {
        return INSTANCE;
    }

    public synchronized void invalidate() {
        apps = null;
    }

    /**
     * The apps whose name matches the word, with the matched part to highlight.
     */
    public List<AppInfo> search(Context context, String keyword) {
        List<AppInfo> result = new ArrayList<>();
        for (AppInfo app : getApps(context)) {
            int[] range = matcher.match(app.title, keyword);
            if (range != null) {
                AppInfo found = new AppInfo();
                found.title = app.title;
                found.iconBitmap = app.iconBitmap;
                found.packageName = app.packageName;
                found.className = app.className;
                found.highlightStart = range[0];
                found.highlightEnd = range[1];
                result.add(found);
            }
        }
        return result;
    }

    private synchronized List<AppInfo> getApps(Context context) {
        if (apps == null) {
            PackageManager pm = context.getPackageManager();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            apps = new ArrayList<>();
            for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
                AppInfo app = new AppInfo();
                app.title = String.valueOf(info.loadLabel(pm));
                app.packageName = info.activityInfo.packageName;
                app.className = info.activityInfo.name;
                app.iconBitmap = toBitmap(info.loadIcon(pm));
                apps.add(app);
            }
        }
        return apps;
    }

    private static Bitmap toBitmap(Drawable icon) {
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : ICON_SIZE;
        int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : ICON_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return bitmap;
    }
}
