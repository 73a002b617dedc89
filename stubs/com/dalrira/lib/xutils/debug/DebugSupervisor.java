// Stand-in for DebugSupervisor of the maker's xutils library (not served by any registry).
// Logger3.LogConfig.attach hands it the application context; it keeps that context and nothing more.
package com.dalrira.lib.xutils.debug;

import android.content.Context;

public class DebugSupervisor {
    private static Context context;

    public static void a(Context ctx) {
        context = ctx;
    }
}
