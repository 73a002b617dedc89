/*
 * Tells whichever of two launchers is present whether the user allows the card, by calling the
 * method "setUserAllowCard2" on that launcher's ".InterfaceProvider" content provider with a
 * "userAllowed" boolean in a Bundle. Every failure is logged and swallowed, so callers get no sign
 * of whether the call arrived.
 */
package unnamed;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

public class LauncherUserAllowUtil {
    public static void setUserAllowCard(Context context, boolean userAllowed) {
        // The provider authority depends on this check: if the named launcher package is installed
        // its own provider is called, otherwise the other launcher's provider is called.
        boolean isInstallWs = IconLoader.isPackageInstalled(context, "com.dalrira.android.launcher3");
        String uriStr = "content://" + (!isInstallWs ? "com.aurora.launcher" : "com.dalrira.android.launcher3") + ".InterfaceProvider";
        Bundle extra = new Bundle();
        extra.putBoolean("userAllowed", userAllowed);

        try {
            // From API 16 on, a ContentProviderClient is acquired so it can be released in the
            // finally block; older releases fall back to ContentResolver.call, which needs no
            // release.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(Uri.parse(uriStr));
                try {
                    // acquireContentProviderClient gives null when no provider matches the
                    // authority, so the call is skipped rather than failing.
                    if (client != null) {
                        client.call("setUserAllowCard2", null, extra);
                    }
                } catch (Throwable e1) {
                    Logger3.error("NetRequestBroadcaster", "allowStartCard, e1=" + e1);
                } finally {
                    if (client != null) {
                        client.release();
                    }
                }
            } else {
                ContentResolver resolver = context.getContentResolver();
                resolver.call(Uri.parse(uriStr), "setUserAllowCard2", null, extra);
            }
        } catch (Throwable e2) {
            Logger3.error("NetRequestBroadcaster", "allowStartCard, e2=" + e2);
        }
    }
}
