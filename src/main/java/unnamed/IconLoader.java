/*
 * Loads app icons for SuggestHolder views and delivers them on the main thread, and separately
 * looks up themed icon bitmaps from files. requestIcon answers from a cache of up to five loaded
 * CacheEntry objects when it can. Otherwise it sets a placeholder resource, queues a
 * PendingRequest (at most six) and posts loadPendingIcons on callbackHandler. That pass loads each
 * entry's icon outside the lock; if the entry is still the holder's newest in latestEntries, it
 * queues a PendingIcon and posts deliverIcons on the main looper. The queues and the cache are
 * guarded by the instance lock, and the getIcon methods search a theme directory, an XML alias map
 * and fixed icon directories, decoding at the density bucket chosen in the constructor.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;

import com.android.internal.util.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import org.xmlpull.v1.XmlPullParser;

public class IconLoader {
    private Context appContext;
    private Handler callbackHandler;
    private Handler mainHandler;
    private PackageManager packageManager;
    /**
     * Requests waiting for the next load pass; created lazily and set to null each time
     * loadPendingIcons takes them.
     */
    private List<PendingRequest> pendingRequests;
    /**
     * Loaded icons waiting for deliverIcons on the main thread; set to null each time they are
     * taken.
     */
    private List<PendingIcon> pendingIcons;
    /**
     * Entries whose icon load succeeded, oldest first, capped at five; requestIcon answers from
     * one only when that entry's icon field is set.
     */
    private List<CacheEntry> recentEntries;
    /**
     * Maps each holder to the entry of its most recent request so results for older requests are
     * not shown; weak keys let recycled holders drop out.
     */
    private WeakHashMap<SuggestHolder, CacheEntry> latestEntries = new WeakHashMap<SuggestHolder, CacheEntry>();
    /**
     * Kept between posts so postLoad can remove a waiting copy before posting, collapsing bursts
     * of requests into one pass; deliverRunnable works the same way for deliveries.
     */
    private Runnable loadRunnable;
    private Runnable deliverRunnable;
    /**
     * These three are static, so every construction overwrites them for all instances.
     */
    private static String densityName = "";
    private static int iconDensity = 480;
    private static DisplayMetrics displayMetrics;
    /**
     * Content provider that CacheEntry.getIconFromLauncher asks for an already rendered icon.
     */
    public static final Uri LAUNCHER_SETTINGS_URI = Uri.parse("content://com.android.launcher3.settings/settings");

    public IconLoader(Context context, Handler callbackHandler) {
        this.appContext = context.getApplicationContext();
        this.packageManager = context.getApplicationContext().getPackageManager();
        this.callbackHandler = callbackHandler;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // The metrics are copied, so later changes to the resources' own object do not alter the
        // stored values.
        DisplayMetrics displayMetrics_orig = context.getResources().getDisplayMetrics();
        this.displayMetrics = new DisplayMetrics();
        this.displayMetrics.setTo(displayMetrics_orig);
        // Picks a density bucket and its dpi from the scale factor: density 3.0 is above 2.5 and
        // gives xxhdpi at 480, exactly 2.5 falls through to xhdpi at 320, and 1.0 gives mdpi at
        // 160. iconDensity becomes the source density when icon files are decoded, and densityName
        // names the drawable folder that loadThemedBitmap searches.
        if (Float.compare(this.displayMetrics.density, 4.0f) >= 0) {
            this.densityName = "xxxhdpi";
            this.iconDensity = 640;
        } else if (Float.compare(this.displayMetrics.density, 2.5f) > 0) {
            this.densityName = "xxhdpi";
            this.iconDensity = 480;
        } else if (Float.compare(this.displayMetrics.density, 1.5f) > 0) {
            this.densityName = "xhdpi";
            this.iconDensity = 320;
        } else if (Float.compare(this.displayMetrics.density, 1.0f) > 0) {
            this.densityName = "hdpi";
            this.iconDensity = 240;
        } else {
            this.densityName = "mdpi";
            this.iconDensity = 160;
        }
    }

    class LoadRunnable implements Runnable {
        private LoadRunnable() {
        }

        @Override
        public void run() {
            IconLoader.this.loadPendingIcons();
        }
    }

    /**
     * Removing before posting means several requestIcon calls made before the handler runs lead to
     * a single loadPendingIcons pass.
     */
    private synchronized void postLoad() {
        if (this.loadRunnable == null) {
            this.loadRunnable = new LoadRunnable();
        }
        this.callbackHandler.removeCallbacks(this.loadRunnable);
        this.callbackHandler.post(this.loadRunnable);
    }

    private synchronized void clearLoadRunnable() {
        this.loadRunnable = null;
    }

    class DeliverRunnable implements Runnable {
        private DeliverRunnable() {
        }

        @Override
        public void run() {
            IconLoader.this.deliverIcons();
        }
    }

    /**
     * Collapses posts the same way postLoad does, but on the main looper, so setIconDrawable runs
     * on the UI thread.
     */
    private synchronized void postDeliver() {
        if (this.deliverRunnable == null) {
            this.deliverRunnable = new DeliverRunnable();
        }
        this.mainHandler.removeCallbacks(this.deliverRunnable);
        this.mainHandler.post(this.deliverRunnable);
    }

    private synchronized void clearDeliverRunnable() {
        this.deliverRunnable = null;
    }

    /**
     * Only the recent cache is dropped; queued requests and deliveries are kept.
     */
    public synchronized void clearCache() {
        if (this.recentEntries != null) {
            this.recentEntries.clear();
            this.recentEntries = null;
        }
    }

    /**
     * Null targets, and calls where both names are empty, are ignored and leave the target
     * unchanged.
     */
    public synchronized void requestIcon(SuggestHolder target, int iconRes, String pkgName, String clsName) {
        if (target != null) {
            if (!TextUtils.isEmpty(pkgName) || !TextUtils.isEmpty(clsName)) {
                if (this.recentEntries != null) {
                    for (CacheEntry entry2 : this.recentEntries) {
                        // A cache hit needs both a matching component and a loaded icon field.
                        if (entry2.matchesComponent(pkgName, clsName) && entry2.icon != null) {
                            this.latestEntries.put(target, entry2);
                            if (this.pendingIcons != null) {
                                // Queued deliveries for this target are dropped, so an older
                                // result cannot replace the cached icon after it is shown.
                                for (int i = this.pendingIcons.size() - 1; i >= 0; i--) {
                                    if (this.pendingIcons.get(i).targetRef.get() == target) {
                                        this.pendingIcons.remove(i);
                                    }
                                }
                            }
                            target.setIconDrawable(entry2.icon);
                            return;
                        }
                    }
                }
                // The placeholder stays until deliverIcons sets the loaded drawable.
                target.setIconRes(iconRes);
                if (this.pendingRequests == null) {
                    this.pendingRequests = new ArrayList();
                }
                // A target that is already waiting reuses its request with the new entry, so a
                // holder never has more than one queued request.
                for (PendingRequest request : this.pendingRequests) {
                    if (request.matchesTarget(target)) {
                        request.entry = findCacheEntry(pkgName, clsName);
                        this.latestEntries.put(target, request.entry);
                        postLoad();
                        return;
                    }
                }
                // With six requests queued, a new target evicts the oldest; that holder keeps its
                // placeholder unless it asks again.
                if (this.pendingRequests.size() >= 6) {
                    this.pendingRequests.remove(0);
                }
                PendingRequest pending = new PendingRequest(target, findCacheEntry(pkgName, clsName));
                this.pendingRequests.add(pending);
                this.latestEntries.put(target, pending.entry);
                postLoad();
            }
        }
    }

    private void loadPendingIcons() {
        // Cleared first, so any requestIcon call from here on posts a new runnable, and its
        // request is handled by a later pass.
        clearLoadRunnable();
        List<PendingRequest> currentRequests = null;
        // Requests are taken under the lock and loaded after it is released, so requestIcon is not
        // blocked by slow icon loading.
        synchronized (this) {
            if (this.pendingRequests != null) {
                int N = this.pendingRequests.size();
                if (N > 0) {
                    currentRequests = new ArrayList();
                    currentRequests.addAll(this.pendingRequests);
                    this.pendingRequests.clear();
                    this.pendingRequests = null;
                }
            }
        }
        if (currentRequests == null) {
            return;
        }
        for (PendingRequest request : currentRequests) {
            // Requests whose holder has been collected are skipped without loading.
            if (request.hasLiveTarget()) {
                // Loading can go through PackageManager and other processes, which is why no lock
                // is held here.
                Drawable icon = request.entry.loadIcon();
                if (icon == null) {
                    if (Logger3.isErrorEnabled()) {
                        Logger3.error("Ui", "get app icon failed. " + request.entry.pkgName + ", " + request.entry.cmpName);
                    }
                } else {
                    synchronized (this) {
                        if (this.pendingIcons == null) {
                            this.pendingIcons = new ArrayList();
                        }
                        SuggestHolder holder = request.targetRef.get();
                        // Stale results are cached but not shown. If a holder asked for A and was
                        // rebound to B while A loaded, latestEntries holds B, so A's icon is not
                        // queued for it.
                        if (this.latestEntries.get(holder) == request.entry) {
                            this.pendingIcons.add(new PendingIcon(holder, icon));
                            postDeliver();
                        }
                        if (this.recentEntries == null) {
                            this.recentEntries = new ArrayList();
                        }
                        // Eviction is first in, first out: adding a sixth entry removes the
                        // oldest.
                        if (this.recentEntries.size() >= 5) {
                            this.recentEntries.remove(0);
                        }
                        this.recentEntries.add(request.entry);
                    }
                }
            }
        }
    }

    private void deliverIcons() {
        // Cleared before draining for the same reason as in loadPendingIcons.
        clearDeliverRunnable();
        List<PendingIcon> currentIcons = null;
        // Icons are taken under the lock and applied after it is released.
        synchronized (this) {
            if (this.pendingIcons != null) {
                int N = this.pendingIcons.size();
                if (N > 0) {
                    currentIcons = new ArrayList();
                    currentIcons.addAll(this.pendingIcons);
                    this.pendingIcons.clear();
                    this.pendingIcons = null;
                }
            }
        }
        if (currentIcons != null) {
            for (PendingIcon icon : currentIcons) {
                SuggestHolder target = icon.targetRef.get();
                // Holders collected since loading are skipped.
                if (target != null) {
                    target.setIconDrawable(icon.icon);
                }
            }
        }
    }

    /**
     * Reusing a cached entry keeps its loaded icon and label. Otherwise a fresh entry with nothing
     * loaded is returned, and it is not added to the cache here.
     */
    public CacheEntry findCacheEntry(String pkgName, String cmpName) {
        synchronized (this) {
            if (this.recentEntries != null) {
                for (CacheEntry entry : this.recentEntries) {
                    if (entry.matchesComponent(pkgName, cmpName)) {
                        return entry;
                    }
                }
            }
            return new CacheEntry(pkgName, cmpName);
        }
    }

    /**
     * 主要方法，用来在需要的地方获取换肤后的图标恢复跟原有图标一致
     *
     * @param packageName 应用包名
     * @param className   应用className
     * @return 返回合成后的Drawable
     */
    public Drawable getIconDrawableDefault(String packageName, String className) {
        return getIconDrawable(packageName, className, false);
    }

    /**
     * 主要方法，用来在需要的地方获取换肤后的图标恢复跟原有图标一致
     *
     * @param packageName 应用包名
     * @param className   应用className
     * @param badged      是否输出调试日志
     * @return 返回合成后的Drawable
     */
    public Drawable getIconDrawable(String packageName, String className, boolean badged) {
        Bitmap iconBitmap = getIconBitmap(packageName, className, badged);
        if (iconBitmap == null) {
            return null;
        }
        // Wrapping with the app's resources gives the drawable the device density.
        return new BitmapDrawable(appContext.getResources(), iconBitmap);
    }

    /**
     * 主要方法，用来在需要的地方获取换肤后的图标恢复跟原有图标一致
     *
     * @param packageName 应用包名
     * @param className   应用className
     * @param badged      是否输出调试日志
     * @return 返回合成后的Bitmap
     */
    public Bitmap getIconBitmap(String packageName, String className, boolean badged) {
        Bitmap iconBitmap = null;

        boolean needFlag = false;
        String iconName;
        // Keys replace '.' and '$' with '_' and lowercase the result, so class "a.b.C$D" becomes
        // "a_b_c_d". Both names must be non-null, because toIconKey dereferences them.
        iconName = toIconKey(className);
        if (badged) {
            Log.d("PackageUtil", "getIconBitmapFromTheme, className.icon == " + iconName + ".png");
        }

        String iconPackName;
        iconPackName = toIconKey(packageName);
        if (badged) {
            Log.d("PackageUtil", "getIconBitmapFromTheme, packageName.icon == " + iconPackName + ".png");
        }
        // The theme directory is searched first. The fixed icon directories are tried only when it
        // yields nothing, and only that fallback can lead to a badged result.
        iconBitmap = loadThemedBitmap(iconPackName, iconName, null, null);

        if (iconBitmap == null) {
            iconBitmap = findIconBitmap(iconPackName, iconName, null, null);

            if (iconBitmap == null) {
                return null;
            } else {
                needFlag = hasFlaggedIcon();
            }
        }

        // Tags the bitmap with the device dpi, which is also the target density the decoders
        // scaled it to.
        iconBitmap.setDensity(appContext.getResources().getDisplayMetrics().densityDpi);
        // Flagged icons get a badge from IconHelper, which receives the class key's hash; all
        // others are only scaled to the icon size.
        if (needFlag) {
            iconBitmap = IconHelper.createBadgedIcon(iconBitmap, appContext, iconName.hashCode());
        } else {
            iconBitmap = IconHelper.scaleToIconSize(iconBitmap, appContext);
        }

        return iconBitmap;
    }

    private boolean hasFlaggedIcon() {
        return parseBoolean(getThemeFlagValue(), true);
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case, and false for anything
     * else including null; it does not throw.
     */
    private boolean parseBoolean(String contents, boolean defaultValue) {
        boolean result = defaultValue;
        try {
            result = Boolean.parseBoolean(contents);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes both strings into a Parcel and sends them in one synchronous binder transaction to
     * the service registered under that name, then returns the reply's string. A missing service
     * or a RemoteException returns an empty string instead.
     */
    private static String callThemeService(String cmd_key, String cmd_value_split) {
        IBinder binder = ThemeSettings.getServiceBinder("uitechnoService");
        if (binder == null) {
            return "";
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeString(cmd_key);
        data.writeString(cmd_value_split);
        try {
            binder.transact(257, data, reply, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
            return "";
        }
        String str = reply.readString();
        data.recycle();
        reply.recycle();
        return str;
    }

    /**
     * findIconBitmap appends this suffix to both names, so flagged and plain icons are separate
     * files.
     */
    public synchronized String getIconSuffix() {
        String suffix = "";
        if (hasFlaggedIcon()) {
            suffix = "_f.png";
        } else {
            suffix = ".png";
        }
        return suffix;
    }


    public Bitmap findIconBitmap(String packageName, String className, String labelName,
                                 String componentLabelName) {
        String dirTheme;
        String dirSystem;

        String iconName;
        String iconPackName;
        String suffix = getIconSuffix();
        iconName = File.separator + className + suffix;
        iconPackName = File.separator + packageName + suffix;

        dirTheme = getPrimaryIconDir();
        dirSystem = getSystemIconDir();

        // Candidates are tried in this order and the first existing file wins: the theme directory
        // by class key, then by package key, then the system directory by class key, then by
        // package key.
        String[] iconFilePaths = new String[]{
                dirTheme + iconName,
                dirTheme + iconPackName,
                dirSystem + iconName,
                dirSystem + iconPackName,
        };
        int pathIndex = 0;
        String iconFilePath = null;
        for (; pathIndex < iconFilePaths.length; pathIndex++) {
            iconFilePath = iconFilePaths[pathIndex];
            if (iconFilePath != null)
                if (new File(iconFilePath).exists())
                    break;
        }
        // Running past the end means no candidate exists, so there is nothing to decode.
        if (pathIndex >= iconFilePaths.length) {
            return null;
        }
        if (iconFilePath == null) {
            return null;
        }

        Bitmap iconBitmap = null;
        // With inScaled, the file is treated as iconDensity dpi and scaled to the device dpi. On a
        // 420 dpi phone (density 2.625, bucket 480), a 192 pixel icon decodes to 192 × 420 / 480 =
        // 168 pixels.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inDensity = iconDensity;
        opt.inScaled = true;
        opt.inTargetDensity = appContext.getResources().getDisplayMetrics().densityDpi;
        // decodeFile returns null when the file cannot be decoded.
        iconBitmap = BitmapFactory.decodeFile(iconFilePath, opt);

        return iconBitmap;
    }

    private String getPrimaryIconDir() {
        String dirTheme;

        // Uses the fixed data directory when the named service is registered; otherwise it uses an
        // HDIcon folder under the app's private files directory.
        if (!isThemeServiceAvailable()) {
            if (!isThemeServiceAvailable()) {
                dirTheme = appContext.getFilesDir().getAbsolutePath() + File.separator + "HDIcon";
            } else {
                dirTheme = "/data/theme";
            }
        } else {
            dirTheme = "/data/HDIcon";
        }

        return dirTheme;
    }

    public static String getSystemIconDir() {
        return File.separator + "system/lib/uitechno/HDIcon";
    }

    public static boolean isThemeServiceAvailable() {
        // Looks the service up by name in the system ServiceManager; a non-null binder means it is
        // registered.
        return ServiceManager.getService("uitechnoService") != null;
    }

    public String getThemeFlagValue() {
        return "";
    }

    private String toIconKey(String cls) {
        return cls.replace('.', '_').replace('$', '_').toLowerCase();
    }

    /**
     * Turns a key back into dotted, lowercase form for the alias map, so "a_b_c_d" becomes
     * "a.b.c.d". A '$' or an original underscore comes back as '.'.
     */
    private String toPackageName(String clsKey) {
        return clsKey.replace('_', '.').toLowerCase();
    }

    private Bitmap loadThemedBitmap(String packageName, String className, String labelName,
                                    String componentLabelName) {
        String themePath = ThemeIconUtils.getThemePath(appContext);
        // Without a theme path there is no themed icon, and getIconBitmap moves on to the fixed
        // directories.
        if (themePath == null) {
            return null;
        }

        String iconFileName;
        iconFileName = className + ".png";
        ArrayList<String> iconFilePaths;
        iconFilePaths = new ArrayList<String>();
        // Candidates in search order: class key, package key, alias names for the class, alias
        // names for the package, then the launcher's drawable folder for this density bucket.
        iconFilePaths.add(themePath + "/icon/" + iconFileName);
        iconFilePaths.add(themePath + "/icon/" + packageName + ".png");

        // The alias map is parsed from disk on every call; nothing is cached.
        HashMap<String, ArrayList<String>> iconFileMap = readIconMap();
        int mapSize = iconFileMap.size();
        if (mapSize > 0) {
            ArrayList<String> list = iconFileMap.get(toPackageName(className));
            if (list != null) {
                for (String s : list) {
                    iconFilePaths.add(themePath + "/icon/" + s + ".png");
                }
            }

            list = iconFileMap.get(toPackageName(packageName));
            if (list != null) {
                for (String s : list) {
                    iconFilePaths.add(themePath + "/icon/" + s + ".png");
                }
            }
        }
        // Uses the first launcher package if it is installed, otherwise the second, without
        // checking that one.
        String mLauncherPkg = "com.dalrira.android.launcher3";
        boolean isLauncherPkgExist = isPackageInstalled(appContext, mLauncherPkg);
        if (!isLauncherPkgExist) {
            mLauncherPkg = "com.aurora.launcher";
        }
        iconFilePaths.add(themePath + "/" + mLauncherPkg + "/res/drawable-" + densityName + "/" + iconFileName);

        int len = iconFilePaths.size();
        int i;
        boolean ret = false;
        String path = null;
        // The first existing path wins, and every candidate tried is logged.
        for (i = 0; i < len; i++) {
            path = iconFilePaths.get(i);
            if (!TextUtils.isEmpty(path)) {
                Log.d("PackageUtil", "getIconBitmapFromThemePath, path == " + path);
                if (new File(path).exists()) {
                    ret = true;
                    break;
                }
            }
        }
        if (!ret)
            return null;

        Bitmap iconBitmap = null;
        // Decoded with the same density scaling as in findIconBitmap.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inDensity = iconDensity;
        opt.inScaled = true;
        opt.inTargetDensity = appContext.getResources().getDisplayMetrics().densityDpi;
        iconBitmap = BitmapFactory.decodeFile(path, opt);
        if (iconBitmap == null)
            return null;

        return iconBitmap;
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        boolean isInstalled = false;
        // Null or empty names return false without a lookup; for any other name,
        // getApplicationInfo throws NameNotFoundException when the package is not installed, and
        // that becomes false.
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        } else {
            try {
                context.getPackageManager().getApplicationInfo(pkgName, 0);
                isInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                isInstalled = false;
            }
            return isInstalled;
        }
    }


    /**
     * Builds a map from lowercased keys to lists of names, taken from the item elements under the
     * root of a fixed XML file. A missing file or a parse error is logged, and the entries read so
     * far are returned.
     */
    private HashMap<String, ArrayList<String>> readIconMap() {
        HashMap<String, ArrayList<String>> iconFileMap = new HashMap<String, ArrayList<String>>();
        File file_copy = new File("system/lib/uitechno/defaulttheme/theme_icon_map.xml");
        FileInputStream is = null;
        Log.d("PackageUtil", "copyIconMapFromSystemPath start time: " + System.currentTimeMillis());
        try {
            is = new FileInputStream(file_copy);

            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, null);

            int eventType = -1;
            // Skips the prolog to the root start tag; a document with no element returns an empty
            // map.
            while (eventType != XmlPullParser.START_TAG &&
                    eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.next();
            }
            if (eventType != XmlPullParser.START_TAG) {
                return iconFileMap;
            }
            String key, value;
            // outerDepth is the root's depth, so the loop stops at the root's end tag.
            int outerDepth = parser.getDepth();
            while (true) {
                eventType = parser.next();
                if (eventType == XmlPullParser.END_DOCUMENT ||
                        (eventType == XmlPullParser.END_TAG && parser.getDepth() <= outerDepth)) {
                    break;
                }
                if (eventType == XmlPullParser.END_TAG || eventType == XmlPullParser.TEXT) {
                    continue;
                }
                if (parser.getName().equals("item")) {
                    key = parser.getAttributeValue(null, "key");
                    value = parser.getAttributeValue(null, "value");
                    // An item missing either attribute throws here, which ends parsing with the
                    // entries gathered so far.
                    key = key.toLowerCase();
                    value = value.toLowerCase();
                    Log.d("PackageUtil", "copyIconMapFromSystemPath...key:" + key + ",value:" + value);
                    // One key can list several names, kept in file order with duplicates dropped.
                    ArrayList<String> list = iconFileMap.get(key);
                    if (list == null) {
                        list = new ArrayList<String>();
                        list.add(value);
                        iconFileMap.put(key, list);
                    } else {
                        if (!list.contains(value)) {
                            list.add(value);
                        }
                    }
                } else {
                    Log.d("PackageUtil", "unknown element under <item>: "
                            + parser.getName());
                    // Any other element is skipped together with its children.
                    XmlUtils.skipCurrentTag(parser);
                }
            }
            Log.d("PackageUtil", "copyIconMapFromSystemPath end time: " + System.currentTimeMillis());
        } catch (Exception e) {
            Log.d("PackageUtil", e.toString());

        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
        }
        return iconFileMap;
    }

    /**
     * Holds one component's names plus an icon and label loaded on demand. The same object is
     * shared by a request and the recent cache, so loadPendingIcons compares entries by identity.
     */
    public class CacheEntry {
        private Drawable icon;
        private String label;
        private String pkgName;
        private String cmpName;

        private CacheEntry(String pkgName, String cmpName) {
            this.pkgName = pkgName;
            this.cmpName = cmpName;
        }

        /**
         * Asks the launcher provider for its cached icon by "package/class" and decodes the
         * returned bytes; a failed call or bytes that do not decode give null.
         */
        private Drawable getIconFromLauncher(String pkgName, String clsName) {
            Logger3.debug("PackageUtil", "getIconFromLauncher pkgName: " + pkgName + ", clsName: " + clsName);
            Bundle call = null;
            try {
                call = appContext.getContentResolver().call(LAUNCHER_SETTINGS_URI, "get_cached_icon", pkgName + "/" + clsName, null);
            } catch (Exception e) {
                Logger3.debug("PackageUtil", "getIconFromLauncher failed.");
            }
            if (call != null) {
                byte[] bitmapIcon = call.getByteArray("target_bitmap");
                Bitmap targetBitmap = BitmapFactory.decodeByteArray(bitmapIcon, 0, bitmapIcon.length);
                if (targetBitmap != null) {
                    return new BitmapDrawable(targetBitmap);
                }
            }
            return null;
        }

        /**
         * Scales the drawable to fit with IconScaleCalculator and redraws it through
         * ThemeIconUtils; null stays null.
         */
        private Drawable applyIconTheme(Drawable drawable) {
            if (drawable == null)
                return null;
            float scale = IconScaleCalculator.getInstance().computeFitScale(drawable, null);
            Bitmap bitmap = ThemeIconUtils.createIcon(drawable, HostUtils.getAppContext(), scale);
            return new BitmapDrawable(bitmap);
        }

        private Drawable loadIcon() {
            // A flattened "package/class" component is tried against the launcher first, and that
            // result is returned without being stored in the icon field.
            if (cmpName != null) {
                ComponentName componentName = ComponentName.unflattenFromString(cmpName);
                if (componentName != null) {
                    try {
                        Drawable icon = getIconFromLauncher(componentName.getPackageName(), componentName.getClassName());
                        if (icon != null) {
                            return applyIconTheme(icon);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Otherwise the field is filled once and kept: later calls return it when the launcher
            // lookup misses, and requestIcon serves only entries whose field is set.
            if (icon == null) {
                // On API 26 and later, the icon comes straight from PackageManager, the activity
                // icon when a component is given and otherwise the application icon. Exceptions
                // are printed and leave whatever was assigned so far.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        if (!TextUtils.isEmpty(cmpName)) {
                            icon = packageManager.getActivityIcon(ComponentName.unflattenFromString(cmpName));
                        } else if (!TextUtils.isEmpty(pkgName)) {
                            icon = packageManager.getApplicationIcon(pkgName);
                        }
                        icon = applyIconTheme(icon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger3.debug("Ui", "8.0 mCmp = " + cmpName + ", mPkg = " + pkgName + ", mIcon = " +icon);
                } else if (!TextUtils.isEmpty(cmpName)) {
                    try {
                        ComponentName componentName = ComponentName.unflattenFromString(cmpName);
                        try {
                            icon = getIconDrawableDefault(componentName.getPackageName(), componentName.getClassName());
                        }catch (Exception e){
                            if (Logger3.isErrorEnabled()) {
                                Logger3.error("Ui", "getIcon from theme failed. mCmp: " + cmpName);
                            }
                        }
                        Logger3.debug("PackageUtil", "------mIcon = " +icon);
                        if (icon  == null) {
                            icon = packageManager.getActivityIcon(componentName);
                        }else {
                            if (Logger3.isVerbose()) {
                                Logger3.verbose("Ui", "getIcon from theme success. mCmp: " + cmpName);
                            }
                        }
                        if (icon == null)
                            return null;

                        float scale = IconScaleCalculator.getInstance().computeFitScale(icon, null);
                        Bitmap bitmap = ThemeIconUtils.createIcon(icon, HostUtils.getAppContext(), scale);
                        icon = new BitmapDrawable(bitmap);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (!TextUtils.isEmpty(pkgName)) {
                    try {
                        icon = packageManager.getApplicationIcon(pkgName);
                        if (icon == null)
                            return null;
                        float scale = IconScaleCalculator.getInstance().computeFitScale(icon, null);
                        Bitmap bitmap = ThemeIconUtils.createIcon(icon, HostUtils.getAppContext(), scale);
                        icon = new BitmapDrawable(bitmap);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            return icon;
        }

        public String getLabel() {
            // The label is looked up while it is empty and kept once found: the app name mapper
            // first, then the activity label, then the application label.
            // MATCH_UNINSTALLED_PACKAGES also finds packages removed with their data kept, and a
            // failed lookup leaves the label unset, so the next call tries again.
            if (TextUtils.isEmpty(label)) {
                String appname = AppNameMapper.getInstance().getAppName(pkgName);
                if (!TextUtils.isEmpty(appname)) {
                    label = appname;
                } else if (!TextUtils.isEmpty(cmpName)) {
                    try {
                        label = packageManager.getActivityInfo(ComponentName.unflattenFromString(cmpName), PackageManager.MATCH_UNINSTALLED_PACKAGES).loadLabel(packageManager).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!TextUtils.isEmpty(pkgName)) {
                    try {
                        label = packageManager.getApplicationInfo(pkgName, PackageManager.MATCH_UNINSTALLED_PACKAGES).loadLabel(packageManager).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return label;
        }

        /**
         * The component name decides when given: a query for component "p/.A" matches only that
         * component, even if the package matches. With only a package the package decides, and
         * with neither nothing matches, so such lookups never hit the cache.
         */
        public boolean matchesComponent(String pkgName, String cmpName) {
            if (!TextUtils.isEmpty(cmpName)) {
                return cmpName.equals(this.cmpName);
            }
            if (!TextUtils.isEmpty(pkgName)) {
                return pkgName.equals(this.pkgName);
            }
            return false;
        }
    }


    /**
     * Holds its target weakly, so queued requests do not keep recycled holders alive; requestIcon
     * may swap entry before the load pass runs.
     */
    static class PendingRequest {
        private WeakReference<SuggestHolder> targetRef;
        private CacheEntry entry;

        private PendingRequest(SuggestHolder target, CacheEntry entry) {
            this.targetRef = new WeakReference(target);
            this.entry = entry;
        }

        private boolean matchesTarget(SuggestHolder target) {
            return this.targetRef != null && this.targetRef.get() == target;
        }

        private boolean hasLiveTarget() {
            return this.targetRef != null && this.targetRef.get() != null;
        }
    }

    /**
     * A loaded icon waiting for delivery; the target is weak, so it can be collected before the
     * main thread runs.
     */
    static class PendingIcon {
        private WeakReference<SuggestHolder> targetRef;
        private Drawable icon;

        private PendingIcon(SuggestHolder target, Drawable icon) {
            this.targetRef = new WeakReference(target);
            this.icon = icon;
        }
    }
}
