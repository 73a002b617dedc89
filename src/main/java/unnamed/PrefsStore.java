/*
 * Reads and writes the host app and app channel strings in one private SharedPreferences file;
 * getters return an empty string when nothing was stored. Setters use apply, so the write reaches
 * disk asynchronously while reads in the same process see the new value at once.
 */
package unnamed;

import android.content.Context;

public final class PrefsStore {
    public static String getHostApp(Context context) {
        return context.getSharedPreferences("com.dalrira.news.prefer.PARAMS", Context.MODE_PRIVATE)
                .getString("host_app", "");
    }

    public static void setHostApp(Context context, String param) {
        context.getSharedPreferences("com.dalrira.news.prefer.PARAMS", Context.MODE_PRIVATE)
                .edit()
                .putString("host_app", param)
                .apply()
        ;
    }

    public static String getAppChannel(Context context) {
        return context.getSharedPreferences("com.dalrira.news.prefer.PARAMS", Context.MODE_PRIVATE)
                .getString("app_channel", "");
    }

    public static void setAppChannel(Context context, String param) {
        context.getSharedPreferences("com.dalrira.news.prefer.PARAMS", Context.MODE_PRIVATE)
                .edit()
                .putString("app_channel", param)
                .apply()
        ;
    }
}
