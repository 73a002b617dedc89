package com.dalrira.lib.xutils.debug;

import android.content.Context;

/**
 * Stand-in for the debug supervisor of the maker's xutils library, which is not part of this app.
 * {@code Logger3.LogConfig.attach} hands it the application context; this stand-in keeps it and does
 * nothing else.
 */
public final class DebugSupervisor {

    private static volatile Context appContext;

    private DebugSupervisor() {
    }

    public static void a(Context context) {
        appContext = context;
    }
}
