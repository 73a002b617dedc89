/*
 * Lazily created singleton that owns one CrashHandler and exposes its breaker's decision. init
 * must run before isAllowed, because the breaker exists only after the handler's init.
 */
package unnamed;

import android.content.Context;

public class CrashProtect {

    private CrashHandler crashHandler;

    private CrashProtect() {
    }

    public static synchronized CrashProtect getInstance() {
        return CrashProtect.CrashProtectHolder.INSTANCE;
    }

    public void init(Context context) {
        // A repeated init reuses the same handler, whose own guard ignores the second call.
        if (crashHandler == null) {
            crashHandler = new CrashHandler();
        }
        crashHandler.init(context);
    }

    public boolean isAllowed() {
        if (crashHandler.getCircuitBreaker().allowRequest()) {
            return true;
        } else {
            return false;
        }
    }

    static class CrashProtectHolder {
        public static final CrashProtect INSTANCE = new CrashProtect();
    }
}
