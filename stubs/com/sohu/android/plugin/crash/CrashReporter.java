/*
 * Stand-in for the news plugin SDK (com.sohu.android.plugin, not served on Maven Central): its crash reporter. Here it logs an uncaught exception under the given tag and hands it on
 * to the handler that was set before.
 */
package com.sohu.android.plugin.crash;

import android.content.Context;
import android.util.Log;

public class CrashReporter {
    public static void init(Context context, final String tag) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Log.e(tag, "crash in " + thread.getName(), e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }
}
