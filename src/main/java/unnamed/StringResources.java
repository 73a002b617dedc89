package unnamed;

import android.content.Context;

/**
 * The account screens' texts, looked up by resource name in the app's string resources. A name
 * that is missing gives the name itself.
 */
public class StringResources {

    public static String getString(String name) {
        Context context = ContextUtils2.getContext();
        int id = context == null ? 0 : context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }

    public static String formatString(String name, Object... args) {
        return String.format(getString(name), args);
    }
}
