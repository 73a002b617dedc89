package unnamed;

/**
 * The answer to a two-button prompt (AppStoreLauncher.launch).
 */
public interface DialogCallback {
    void onPositive();

    void onNegative();
}
