package unnamed;

/**
 * Stand-in for the statistics SDK's server set (upload, config and crash hosts); nothing is sent
 * to them in this app.
 */
public final class StatServerConfig {
    private final String uploadUrl;
    private final String configUrl;
    private final String crashUrl;

    public StatServerConfig(String uploadUrl, String configUrl, String crashUrl) {
        this.uploadUrl = uploadUrl;
        this.configUrl = configUrl;
        this.crashUrl = crashUrl;
    }

    @Override
    public String toString() {
        return uploadUrl + "," + configUrl + "," + crashUrl;
    }
}
