package unnamed;

/**
 * The news SDK's short log calls; the output goes to LogUtils.
 */
public final class NewsLog {
    private NewsLog() {
    }

    public static void d(String tag, String format, Object... args) {
        LogUtils.debug(tag, format, args);
    }
}
