package unnamed;

/**
 * Logger interface, you can implement this interface with different output methods.
 * A logger instance can handle logs with different level and different module/tag (use tag to distinguish logs).
 */
public interface LogAppender {

    /**
     * ceil level of logs that need to be processed by Logger
     *
     * @param level log level
     */
    void setLevel(int level);

    /**
     * log
     *
     * @param tag         tag
     * @param level       levels：ERROR INFO DEBUG WARN
     * @param logs        log content
     */
    void log(String tag, String level, String logs);

    /**
     * log
     *
     * @param tag         tag
     * @param level       levels：ERROR INFO DEBUG WARN
     * @param logs        log content
     * @param throwable   throwable
     */
    void log(String tag, String level, String logs, Throwable throwable);

}
