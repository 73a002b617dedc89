/*
 * Creates and keeps one process-wide ReaperApi, built from a new ReaperEnvironment and the
 * BumpVersion value. init logs its caller and the process ids, and warns when the process uid
 * differs from the context's app uid. It then returns the stored instance if that instance is
 * still valid, and otherwise replaces it.
 */
package com.norrinix.loader;

import android.content.Context;
import android.util.Log;

import com.norrinix.common.log.Logger2;
import com.norrinix.reaper.BumpVersion;

import unnamed.ReaperEnvironment;

/**
 * Entrance for use Reaper Reaper Loader module.
 */
public class ReaperInit {
    private static final String TAG = "ReaperInit";
    /**
     * This is a compile-time true, so the stack trace and id logging in init always run.
     */
    private static final boolean DEBUG_REAPER_PATCH = true;
    /**
     * Stays null until init first runs, and both static methods share it.
     */
    private static ReaperApi sApi = null;

    /**
     * 获取ReaperApi
     * @return ReaperApi，未初始化时为null
     */
    public static ReaperApi getReaperApi() {
        return sApi;
    }

    /**
     * 初始化ReaperApi，已初始化且有效时直接返回已有的对象。
     *
     * @param appContext Context.
     */
    public static ReaperApi init(Context appContext) {
        int myUid = android.os.Process.myUid();
        int myPid = android.os.Process.myPid();
        int uid = appContext.getApplicationInfo().uid;
        if (DEBUG_REAPER_PATCH) {
            Logger2.debug(TAG, "Init Stack Trace: "
                    + Log.getStackTraceString(new Throwable()));
            Logger2.debug(TAG, "Init ReaperApi, myUid: " + myUid
                    + " myPid: " + myPid
                    + " uid: " + uid);
        }
        // A uid mismatch is only logged, and initialization still goes ahead.
        if (myUid != uid) {
            Logger2.errorUntagged("Init ReaperApi in uid different from context will cause some problems, myUid: "
                    + myUid + " uid: " + uid);
        }
        // An instance that reports itself invalid is not reused; a new one overwrites it below.
        if (null != sApi && sApi.isValid()) {
            Logger2.error(TAG, "already init, use : " + sApi);
            return sApi;
        }
        ReaperEnvironment env = new ReaperEnvironment();
        sApi = new ReaperApi(env, BumpVersion.value());
        return sApi;
    }
}
