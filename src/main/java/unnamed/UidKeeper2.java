/*
 * Provides a per-install user id. The first call derives a name-based UUID from
 * DeviceUtils4.getUniqueId and stores it in SharedPreferences; later calls return the stored or
 * memoised value. getHashedUid memoises CryptoUtils.md5 of that id.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UidKeeper2 {
    private static String uid;
    private static String hashedUid;

    public static synchronized String getUid(Context context) {
        if (uid != null) {
            Logger3.debug("UidKeeper", "get currt uid= %s", uid);
            return uid;
        }
        SharedPreferences prefs = context.getSharedPreferences("com.dalrira.news.prefer.UID", Context.MODE_PRIVATE);
        uid = prefs.getString("uid", null);
        if (uid == null) {
            // nameUUIDFromBytes is deterministic, so the same device id yields the same UUID even
            // after the preferences are cleared.
            uid = UUID.nameUUIDFromBytes(DeviceUtils4.getUniqueId(context).getBytes()).toString();
            prefs.edit().putString("uid", uid).apply();
        }
        Logger3.debug("UidKeeper", "get currt uid= %s", uid);
        return uid;
    }

    public static synchronized String getHashedUid(Context context) {
        if (hashedUid == null) {
            hashedUid = CryptoUtils.md5(getUid(context));
        }
        return hashedUid;
    }
}
