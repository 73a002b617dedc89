package unnamed;

/**
 * Where the circuit breaker writes its state messages (LogcatLogger sends them to Logger3).
 */
public interface CrashLogger {
    void log(String tag, String message);
}
