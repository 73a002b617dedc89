package com.tengfei.modun.core;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.tengfei.modun.common.ICleanupCallback;
import com.tengfei.modun.common.ICleanupSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Plain stand-in for the clean-up service of the other app (com.tengfei.modun), which is not
 * rebuilt. It does that service's part for ModunManagerImpl: it stops the background processes
 * (less important than visible) whose packages are not in the keep list, and reports the memory
 * that became available, in KB, with the packages it stopped. On a phone the service is bound
 * from that app; a run or a test hands this service's binder to the bind.
 */
public class CleanupService extends Service {

    private final ICleanupSession.Stub session = new ICleanupSession.Stub() {
        @Override
        public void cleanup(int type, ICleanupCallback callback) throws RemoteException {
            cleanupWithList(type, null, callback);
        }

        @Override
        public void cleanupWithList(int type, List<String> keepRuns, ICleanupCallback callback)
                throws RemoteException {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo before = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(before);
            List<String> stopped = new ArrayList<>();
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                            || process.pkgList == null) {
                        continue;
                    }
                    List<String> packages = Arrays.asList(process.pkgList);
                    if (keepRuns != null && !Collections.disjoint(packages, keepRuns)) {
                        continue;
                    }
                    for (String pkg : packages) {
                        am.killBackgroundProcesses(pkg);
                        stopped.add(pkg);
                    }
                }
            }
            ActivityManager.MemoryInfo after = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(after);
            if (callback != null) {
                callback.onRecycled(Math.max(0, after.availMem - before.availMem) / 1024f, stopped);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return session;
    }
}
