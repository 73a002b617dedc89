package unnamed;

/**
 * Hears how far the list is pulled.
 */
public interface OverScrollListener {
    void onOverScrollUpdate(OverScrollHelper controller, int state, float offset);
}
