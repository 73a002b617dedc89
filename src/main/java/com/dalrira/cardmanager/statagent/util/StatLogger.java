package com.dalrira.cardmanager.statagent.util;

import android.content.Context;
import android.util.Log;

import com.dalrira.cardmanager.statagent.StatUploader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.Logger3;

/**
 * Logging of the stat agent, and the helpers its callers share: the app key, flag bits, and the
 * upload requests, which run one after another on the agent's upload thread.
 */
public final class StatLogger {
    private static final ExecutorService UPLOADS = Executors.newSingleThreadExecutor();

    private StatLogger() {
    }

    public static void log(String tag, String message) {
        Logger3.debug(tag, "%s", message);
    }

    public static void logError(String tag, String message, Throwable e) {
        Logger3.error(tag, "%s %s", message, Log.getStackTraceString(e));
    }

    /** The key under which this app's own records are sent: its package name. */
    public static String getAppKey(Context context) {
        return context.getPackageName();
    }

    public static boolean hasFlag(int flags, int bit) {
        return (flags & (1 << bit)) != 0;
    }

    public static String getStackTraceString(Throwable e) {
        return Log.getStackTraceString(e);
    }

    /** Uploads the cache: now, on the caller's thread, or later on the upload thread. */
    public static void requestUpload(Context context, boolean now) {
        final Context appContext = context.getApplicationContext();
        if (now) {
            StatUploader.upload(appContext);
            return;
        }
        UPLOADS.execute(new Runnable() {
            @Override
            public void run() {
                StatUploader.upload(appContext);
            }
        });
    }
}
