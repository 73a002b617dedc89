package unnamed;

/**
 * The news list's host: whether the news list fills the screen.
 */
public class NewsHost {
    private boolean fullScreen;

    public synchronized boolean isFullScreen() {
        return fullScreen;
    }

    public synchronized void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }
}
