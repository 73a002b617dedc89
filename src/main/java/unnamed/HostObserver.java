package unnamed;

/**
 * Lets the news list read its host's state.
 */
public class HostObserver {
    private final NewsHost host;

    public HostObserver(NewsHost host) {
        this.host = host;
    }

    public boolean isFullScreen() {
        return host.isFullScreen();
    }
}
