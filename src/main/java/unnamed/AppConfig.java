/*
 * Static, process-wide configuration: a public shared key set, value map and Bundle, the app id
 * stored through the UacConfig singleton under "appId" with an empty default, and fixed flags.
 */
package unnamed;

import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppConfig {
    public static Set<String> sharedKeys = new HashSet<String>();
    public static Map<String, String> sharedValues = new HashMap<String, String>();
    public static Bundle sharedBundle = new Bundle();
    /**
     * Private and never reassigned in this class, so isEnabled always returns true.
     */
    private static boolean enabled = true;

    public static String getAppId() {
        return UacConfig.getInstance().getString("appId", "");
    }

    public static void setAppId(String appId) {
        UacConfig.getInstance().setString("appId", appId);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isNetworkReady() {
        return SystemPropertiesUtil.isOperatorsAbroad();
    }
}
