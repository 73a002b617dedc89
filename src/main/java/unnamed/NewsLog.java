package unnamed;

/**
 * Short-named log calls of the news feed's ad code, written to the app's logger (Logger3).
 */
public class NewsLog {

    public static void d(String tag, String format, Object... args) {
        Logger3.debug(tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        Logger3.warn(tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        Logger3.error(tag, format, args);
    }
}
