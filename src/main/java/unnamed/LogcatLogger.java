/*
 * Routes breaker log messages to Logger3 at debug level.
 */
package unnamed;

public class LogcatLogger implements CrashLogger {

    public LogcatLogger() {
    }

    @Override
    public void log(String tag, String message) {
        Logger3.debug(tag, message);
    }

}
