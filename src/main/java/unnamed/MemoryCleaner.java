package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Log;

import com.dalrira.cardhostsdk.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MemoryCleaner implements CleanupManager.CleanCallback {
    private static final String TAG = "azo";
    private static MemoryCleaner instance;
    private static final Object lock = new Object();
    private Context context;
    private HandlerThread handlerThread;
    private Handler handler;
    private CleanListener listener;
    private CleanupManager modunCleaner;
    private CleanWhiteListLoader whiteListHolder;

    public interface CleanListener {
        void onCleaned(long size);
    }

    public static MemoryCleaner getInstance(Context context) {
        MemoryCleaner memoryCleaner;
        synchronized (lock) {
            if (instance == null) {
                instance = new MemoryCleaner(context);
            }
            memoryCleaner = instance;
        }
        return memoryCleaner;
    }

    private MemoryCleaner(Context context) {
        this.context = context.getApplicationContext();
        this.handlerThread = new HandlerThread(TAG);
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper());
        this.modunCleaner = new CleanupManager(this.context);
        initWhiteList();
    }

    public void cleanup(CleanListener cleanListener) {
        this.listener = cleanListener;
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    MemoryCleaner.this.modunCleaner.setCallback(MemoryCleaner.this);
                    if (MemoryCleaner.this.modunCleaner.isAvailable()) {
                        Log.i(MemoryCleaner.TAG, "cleanup, use modun solution cleanup, level = 0");
                        MemoryCleaner.this.modunCleaner.cleanup(0);
                    } else if (!DeviceUtils.is360OS()) {
                        Log.i(MemoryCleaner.TAG, "cleanup, use launcher solution");
                        MemoryCleaner.this.cleanByLauncher();
                    } else {
                        Log.i(MemoryCleaner.TAG, "cleanup, use modun solution cleanup with white list, level = 0");
                        MemoryCleaner.this.modunCleaner.cleanupExcluding(0, MemoryCleaner.this.getWhiteList());
                    }
                } catch (Exception e) {
                    Log.e(MemoryCleaner.TAG, "cleanup error:" + e.toString());
                }
            }
        });
    }

    private void initWhiteList() {
        if (!this.modunCleaner.isAvailable()) {
            this.whiteListHolder = new CleanWhiteListLoader();
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    MemoryCleaner.this.whiteListHolder.load(MemoryCleaner.this.context);
                }
            });
        }
    }

    private void cleanByLauncher() {
        float f;
        List<String> collectKillCandidates = collectKillCandidates();
        try {
            long availableMemory = SystemUtils2.getAvailableMemory(this.context);
            ActivityManager activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
            if (!collectKillCandidates.isEmpty()) {
                for (String killBackgroundProcesses : collectKillCandidates) {
                    activityManager.killBackgroundProcesses(killBackgroundProcesses);
                }
            }
            f = ((float) (SystemUtils2.getAvailableMemory(this.context) - availableMemory)) / 1024.0f;
        } catch (Exception e) {
            Log.e(TAG, "cleanup, exception = " + e);
            f = 0.0f;
        }
        onCleaned(f, collectKillCandidates);
    }

    private List<String> collectKillCandidates() {
        List<String> candidates = new ArrayList<>();
        ArraySet<String> packages = new ArraySet<>();
        try {
            List<PackageInfo> installedPackages = this.context.getPackageManager().getInstalledPackages(0);
            if (installedPackages != null && !installedPackages.isEmpty()) {
                for (PackageInfo info : installedPackages) {
                    if (info != null) {
                        String packageName = info.packageName;
                        // only application uids, system processes are skipped
                        if (!TextUtils.isEmpty(packageName) && info.applicationInfo.uid >= 10000) {
                            packages.add(packageName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cleanup exception = " + e);
        }
        if (!packages.isEmpty()) {
            ArrayList<String> whiteList = getWhiteList();
            if (whiteList != null && !whiteList.isEmpty()) {
                packages.removeAll(whiteList);
            }
        }
        if (!packages.isEmpty()) {
            candidates.addAll(packages);
        }
        return candidates;
    }

    private ArrayList<String> getWhiteList() {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(this.context.getPackageName());
        if (!(this.whiteListHolder == null || this.whiteListHolder.getWhiteList() == null)) {
            arrayList.addAll(this.whiteListHolder.getWhiteList());
        }
        Set loadUserWhiteList = loadUserWhiteList();
        if (loadUserWhiteList != null && !loadUserWhiteList.isEmpty()) {
            arrayList.addAll(loadUserWhiteList);
        }
        return arrayList;
    }

    private Set<String> loadUserWhiteList() {
        Set<String> set = null;
        try {
            set = this.context.getSharedPreferences("clean", Context.MODE_PRIVATE).getStringSet("userWhiteList", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return set;
    }

    @Override
    public void onCleaned(float f, List<String> list) {
        Log.d(TAG, "recycleMemorySize = " + f + " KB, recyclePackages = " + list);
        CleanListener cleanListener = this.listener;
        if (cleanListener != null) {
            cleanListener.onCleaned((long) Math.round(f / 1024.0f));
        }
    }
}
