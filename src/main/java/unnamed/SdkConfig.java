package unnamed;

/**
 * What the app tells the search SDK when it starts it in the search process.
 */
public class SdkConfig {
    public boolean isAbroad;
    public String productName;
    public String channel;
}
