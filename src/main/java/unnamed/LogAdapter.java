/*
 * Implements Logger2 by forwarding debug and error calls unchanged to the static Logger3.
 */
package unnamed;

public class LogAdapter implements Logger2 {
    @Override
    public void debug(String tag, String msg) {
        Logger3.debug(tag, msg);
    }

    @Override
    public void error(String tag, String msg, Throwable t) {
        Logger3.error(tag, msg, t);
    }
}
