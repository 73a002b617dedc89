package unnamed;

import android.os.Bundle;

/**
 * The news engine's logger: a tag-bound instance for the config and feed loaders, and static calls
 * with an explicit tag. Everything goes to Logger3.
 */
public class NewsLogger {
    public static final boolean DEBUG = Logger3.isDebugEnabled();

    private final String tag;

    private NewsLogger(String tag) {
        this.tag = tag;
    }

    /** A logger for the tag; the flag is the callers' per-logger switch, which Logger3's level decides here. */
    public static NewsLogger create(String tag, boolean enabled) {
        return new NewsLogger(tag);
    }

    public static void debug(String tag, String format, Object[] args) {
        Logger3.debug(tag, format, args);
    }

    public static void error(String tag, String format, Object[] args) {
        Logger3.error(tag, format, args);
    }

    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder text = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            if (text.length() > 1) {
                text.append(", ");
            }
            text.append(key).append('=').append(bundle.get(key));
        }
        return text.append('}').toString();
    }

    public void verbose(String format, Object... args) {
        Logger3.verbose(tag, format, args);
    }

    public void debug(String format, Object... args) {
        Logger3.debug(tag, format, args);
    }

    public void info(String format, Object... args) {
        Logger3.info(tag, format, args);
    }

    public void warn(String format, Object... args) {
        Logger3.warn(tag, format, args);
    }

    public void warning(String format, Object... args) {
        warn(format, args);
    }
}
