package unnamed;

import com.norrinix.common.log.Logger2;
import com.norrinix.wrapper.ISDKWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad platforms the reaper can reach: each platform name of the server config and the wrapper
 * class that serves it. A platform whose wrapper is not in the app has none.
 */
public class ReaperEnvironment {
    public static final Map<String, String> WRAPPERS = new HashMap<>();

    static {
        WRAPPERS.put("facebook", "com.norrinix.wrapper.FacebookAdWrapper");
        WRAPPERS.put("google", "com.norrinix.wrapper.GoogleAdWrapper");
        WRAPPERS.put("inmobi", "com.norrinix.wrapper.InMobiAdWrapper");
        WRAPPERS.put("mopub", "com.norrinix.wrapper.MoPubAdWrapper");
    }

    /** A new wrapper for the platform, or null when the app has none for it. */
    public ISDKWrapper createWrapper(String platform) {
        String className = WRAPPERS.get(platform);
        if (className == null) {
            return null;
        }
        try {
            return (ISDKWrapper) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Throwable t) {
            Logger2.error("ReaperEnvironment", "no wrapper for " + platform + ": " + t);
            return null;
        }
    }
}
