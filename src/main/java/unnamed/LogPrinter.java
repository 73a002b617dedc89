/*
 * Single-method sink receiving a log priority and message parts.
 */
package unnamed;

public interface LogPrinter {

    void log(int priority, Object... msg);
}
