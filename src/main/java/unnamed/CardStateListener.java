package unnamed;

/**
 * Hears the news part of the card list: a refresh's result, and full-screen news on or off.
 */
public interface CardStateListener {
    void onRefresh(boolean success);

    default void onStateChanged(boolean fullScreen) {
    }
}
