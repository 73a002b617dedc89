package unnamed;

/**
 * Hook that follows the host's resume and pause.
 */
public interface HostHook {
    void onResume();

    void onPause();
}
