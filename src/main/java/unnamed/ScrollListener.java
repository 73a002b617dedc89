/*
 * Callback given one scroll step's horizontal and vertical deltas plus the scroll offsets before
 * that step.
 */
package unnamed;

public interface ScrollListener {
    void onScrolled(int dx, int dy, int oldScrollX, int oldScrollY);
}
