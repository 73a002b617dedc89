/*
 * Singleton AccountStore that answers only host lookups. It reads the system setting
 * "persist.qiku.host" and parses it as a HostEntity, while every other AccountStore method keeps
 * its default null or false. The instance is created once, under double-checked locking on a
 * volatile field.
 */
package unnamed;

import android.content.Context;

public class SettingsProvider extends BaseProvider {

    private static volatile AccountStore instance = null;

    private Context context = null;

    private SettingsProvider(Context context) {
        this.context = context;
    }



    public static AccountStore getInstance(Context context) {
        if (instance == null) {
            // String literals are interned, so every caller locks the same object.
            synchronized ("SettingsProvider") {
                if (instance == null) {
                    instance = new SettingsProvider(context.getApplicationContext());
                }
            }
        }
        return instance;
    }



    @Override
    public HostEntity getHostEntity() {
        return HostEntity.parse(getHostString());
    }



    /**
     * Returns "" when reading the setting throws, and HostEntity.parse turns "" into null.
     */
    private String getHostString() {
        String host = "";
        try {
            host = SettingsUtils.getSystemSetting(context, "persist.qiku.host", "");
        } catch (Throwable e) {
            UacLog.error("SettingsProvider", "getHostString (Throwable)" + e);
        }
        return host;
    }

}
