/*
 * Holds static app credentials and endpoint URLs; applyConfig replaces each one with the
 * StringMerger's answer for its key, passing the current value as the default.
 */
package unnamed;

final class ApiConfig {

    static String appId = "YOUR_APP_ID";
    static String appKey = "YOUR_APP_KEY";
    static String secret = "YOUR_SECRET";
    static String baseUrl = "http://api.look.360.cn/";
    static String reportUrl = "http://res.qhupdate.com/";

    public static void applyConfig(StringMerger sm) {
        appId = sm.merge("APP_ID", appId);
        appKey = sm.merge("APP_KEY", appKey);
        secret = sm.merge("SECRET", secret);
        baseUrl = sm.merge("BASE_URL", baseUrl);
        reportUrl = sm.merge("REPORT_URL", reportUrl);
    }
}
