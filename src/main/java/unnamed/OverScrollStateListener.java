package unnamed;

/**
 * Hears when a pull starts (0 to 1) and when it is released (1 to 0).
 */
public interface OverScrollStateListener {
    void onOverScrollStateChange(OverScrollHelper controller, int oldState, int newState);
}
