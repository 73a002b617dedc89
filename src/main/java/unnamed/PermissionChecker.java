package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the user has allowed the app to use the network (the agreement or net-request view).
 * NetRequestProvider records the answer.
 */
public final class PermissionChecker {
    static final String PREFS = "net_permission";
    static final String KEY_ALLOWED = "allowConsumeNet";

    private PermissionChecker() {
    }

    public static boolean isNetAllowed(Context context) {
        return prefs(context).getBoolean(KEY_ALLOWED, false);
    }

    /** The app starts its services only after the user allowed the network. */
    public static boolean isAllowed(Context context) {
        return isNetAllowed(context);
    }

    /** Usage statistics are sent only after the user allowed the network. */
    public static boolean isGranted(Context context) {
        return isNetAllowed(context);
    }

    static void setNetAllowed(Context context, boolean allowed) {
        prefs(context).edit().putBoolean(KEY_ALLOWED, allowed).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
