package com.dalrira.utils.update.tools;

/**
 * Watches the update library's own thread ("UpdateThread"). An uncaught exception there is
 * recorded and kept from taking the host app down; after that {@link #checkCrash()} is true and
 * the library no longer starts in this process. Exceptions of other threads go to the handler
 * that was installed before.
 */
public class CrashMonitor implements Thread.UncaughtExceptionHandler {
    private static final String WATCHED_THREAD = "UpdateThread";
    private static CrashMonitor instance;

    private final Thread.UncaughtExceptionHandler mPrevious;
    private volatile boolean mCrashed;

    private CrashMonitor() {
        mPrevious = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static synchronized CrashMonitor getInstance() {
        if (instance == null) {
            instance = new CrashMonitor();
        }
        return instance;
    }

    public boolean checkCrash() {
        return mCrashed;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        if (WATCHED_THREAD.equals(thread.getName())) {
            mCrashed = true;
            Logger.e("CrashMonitor", "update thread crashed: %s", error);
        } else if (mPrevious != null) {
            mPrevious.uncaughtException(thread, error);
        }
    }
}
