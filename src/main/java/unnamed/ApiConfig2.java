/*
 * Holds the API base URL and credentials; applyConfig replaces each through the merger, passing
 * the current value as default.
 */
package unnamed;

public class ApiConfig2 {
    static String baseUrl = "http://api.9idudu.com/v3/";
    static String appId = "YOUR_APP_ID";
    static String appSecret = "YOUR_APP_SECRET";

    static void applyConfig(StringMerger option) {
        baseUrl = option.merge("BASE_URL", baseUrl);
        appId = option.merge("APP_ID", appId);
        appSecret = option.merge("APP_SECRET", appSecret);
    }
}
