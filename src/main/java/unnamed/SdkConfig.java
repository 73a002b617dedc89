package unnamed;

/**
 * What the app tells the search SDK when it starts it in the search process.
 */
public class SdkConfig {
    public boolean isAbroad;
    public String productName;
    public String channel;
    /**
     * RC4 key of the recommended-apps partner API (NetworkCardSource). None is in the app, so
     * requests and answers are plain JSON.
     */
    public String partnerKey;
}
