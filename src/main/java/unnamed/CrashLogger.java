package unnamed;

/**
 * Where the crash circuit breaker writes its messages.
 */
public interface CrashLogger {
    void log(String tag, String message);
}
