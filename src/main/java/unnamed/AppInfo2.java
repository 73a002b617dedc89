package unnamed;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Facts about the app and the device that the news code reads.
 */
public class AppInfo2 {

    /** True when the lock screen can be passed without a PIN, pattern or password. */
    public static boolean isKeyguardDismissable(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard == null || !keyguard.isKeyguardSecure();
    }
}
