package unnamed;

import android.content.Context;

/**
 * Resource reads of the news code.
 */
public class ResUtils {

    public static String getString(Context context, int id, Object... formatArgs) {
        return context.getResources().getString(id, formatArgs);
    }

    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id, context.getTheme());
    }
}
