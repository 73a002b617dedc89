/*
 * Returns a per-install ID kept in memory and in private shared preferences; when absent, it is
 * derived as a name-based UUID from the device's unique ID, so the same input yields the same
 * value again.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;


import java.util.UUID;

public class UidKeeper {

    private static String uid = null;

    public static synchronized String getUid(Context context) {
        if (uid != null) {
            Logger3.debug("UidKeeper","get currt uid= %s", uid);
            return uid;
        }
        SharedPreferences sp = context.getSharedPreferences("com.dalrira.news.prefer.UID", Context.MODE_PRIVATE);
        uid = sp.getString("uid", null);
        if (uid == null) {
            uid = UUID.nameUUIDFromBytes(DeviceUtils4.getUniqueId(context).getBytes()).toString();
            sp.edit().putString("uid", uid).apply();
        }
        Logger3.debug("UidKeeper","get currt uid= %s", uid);
        return uid;
    }
}
