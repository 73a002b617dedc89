package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Compat reads of resources and permissions.
 */
public class DrawableUtils {

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
