/*
 * Static app key, secret and base URL with defaults, each replaceable by option name through
 * loadConfig's StringMerger.
 */
package unnamed;

public class PangolinConfig {
    public static String appKey = "YOUR_APP_KEY";
    public static String appSecret = "YOUR_APP_SECRET";
    public static String baseUrl = "https://open.snssdk.com/";

    public static void loadConfig(StringMerger merger) {
        appKey = merger.merge("APP_KEY", appKey);
        appSecret = merger.merge("APP_SECRET", appSecret);
        baseUrl = merger.merge("BASE_URL", baseUrl);
    }
}
