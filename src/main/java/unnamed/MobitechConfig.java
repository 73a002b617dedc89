/*
 * Static request settings with defaults. loadConfig replaces the base URL, key and API version by
 * option name through a StringMerger.
 */
package unnamed;

public class MobitechConfig {
    public static String baseUrl = "http://api.mobitech-content.xyz/";
    public static String key = "YOUR_MOBITECH_KEY";
    public static String apiVersion = "v1.1";

    public static void loadConfig(StringMerger merger) {
        baseUrl = merger.merge("BASE_URL", baseUrl);
        key = merger.merge("KEY", key);
        apiVersion = merger.merge("API_VER", apiVersion);
    }
}
