package unnamed;

/**
 * Build switches of the host.
 */
public final class BuildConfig2 {
    /** Build with the bridge container for every caller. */
    public static final boolean bridgeEnabled = false;

    private BuildConfig2() {
    }
}
