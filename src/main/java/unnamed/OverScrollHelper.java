package unnamed;

/**
 * A list's pull (over-scroll) past its top, and who hears of it.
 */
public interface OverScrollHelper {
    /** Idle: no pull. */
    int STATE_IDLE = 0;
    /** The list is pulled down past its top. */
    int STATE_DRAG_START_SIDE = 1;

    void setOverScrollListener(OverScrollListener listener);

    void setOverScrollStateListener(OverScrollStateListener listener);
}
