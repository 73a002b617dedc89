/*
 * Keeps one process-wide application context behind a weak reference. setContext stores it, and
 * only the first store while no reference exists also initializes UacConfig and DebugDetector.
 * getContext hands the context back, or returns null with a warning when nothing was set or the
 * referent was collected.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;

public class ContextUtils2 {
    private static WeakReference<Context> contextRef;

    public static Context getContext() {
        Context context = null;
        if (contextRef != null) {
            context = contextRef.get();
        }
        if (context == null) {
            UacLog.warn("ContextUtils", "[pid:" + android.os.Process.myPid() + "] get applicaton context failed");
        }
        return context;
    }

    public static synchronized void setContext(Context c) {
        if (c != null) {
            // Initialization runs only while no reference exists yet. Later calls swap in a
            // different application context without re-initializing, even when the earlier
            // referent was collected.
            if (contextRef == null) {
                Context tempContext = c.getApplicationContext();
                UacConfig.getInstance().init(tempContext);
                DebugDetector.initDebug();
                UacLog.info("ContextUtils", "[appctx:" + tempContext + "][old:null] set application context");
                contextRef = new WeakReference<>(tempContext);
            } else {
                Context old = contextRef.get();
                Context tempContext = c.getApplicationContext();
                if (old != tempContext) {
                    UacLog.info("ContextUtils", "[appctx:" + tempContext + "][old:" + old + "] replace application context");
                    contextRef = new WeakReference<>(tempContext);
                }
            }
        }
    }
}
