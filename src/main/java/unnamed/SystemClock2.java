/*
 * Clock backed by wall-clock System.currentTimeMillis, so device time changes shift it.
 */
package unnamed;

public class SystemClock2 implements Clock {
    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}
