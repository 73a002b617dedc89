package unnamed;

/**
 * A view that follows its screen's resume and pause.
 */
public interface Pausable {
    void onResume();

    void onPause();
}
