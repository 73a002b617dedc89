/*
 * Caches one process-wide network flag: once PermissionChecker says network use is allowed it
 * stays true, while a false answer or a thrown check is retried on each call.
 */
package unnamed;

import android.content.Context;

/**
 * 联网条件控制
 */
final class NetworkGate {
    private static boolean allowNetwork = false;

    static boolean checkAllowNetwork(Context context) {
        if (allowNetwork) {
            return true;
        }
        if (context == null) {
            return false;
        } else {
            try {
                allowNetwork = PermissionChecker.isNetAllowed(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return allowNetwork;
        }
    }
}
