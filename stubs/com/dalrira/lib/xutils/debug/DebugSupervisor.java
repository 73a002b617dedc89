// Stand-in for the maker's debug library (com.dalrira.lib.xutils), which no registry serves.
// Logger3.LogConfig.attach hands it the app context; the stand-in keeps nothing and turns on no
// extra debugging.
package com.dalrira.lib.xutils.debug;

import android.content.Context;

public final class DebugSupervisor {

    private DebugSupervisor() {
    }

    public static void a(Context context) {
    }
}
