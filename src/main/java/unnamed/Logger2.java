package unnamed;

/**
 * The logger that a cache hands its messages to ({@link LogAdapter} forwards them to {@link Logger3}).
 */
public interface Logger2 {
    void debug(String tag, String msg);

    void error(String tag, String msg, Throwable t);
}
