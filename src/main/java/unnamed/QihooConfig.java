/*
 * Static, mutable settings for the news API: credentials, package, scene, and the base and report
 * URLs. applyConfig replaces each one with the StringMerger's answer for its key, passing the
 * current value as the fallback.
 */
package unnamed;

public class QihooConfig {

    public static String appId = "YOUR_APP_ID";

    public static String appKey = "YOUR_APP_KEY";

    public static String appScene = "1";

    public static String appPackage = "YOUR_APP_PACKAGE";

    public static String appSecret = "YOUR_APP_SECRET";

    public static String baseUrl = "http://openapi.look.360.cn/v2/";

    public static String reportUrl = "http://openapi.look.360.cn/srv/c/";

    public static void applyConfig(StringMerger stringMerger) {
        appId = stringMerger.merge("APP_ID", appId);
        appKey = stringMerger.merge("APP_KEY", appKey);
        appPackage = stringMerger.merge("APP_PACKAGE", appPackage);
        appSecret = stringMerger.merge("APP_SECRET", appSecret);
        baseUrl = stringMerger.merge("BASE_URL", baseUrl);
        // The report URL is looked up under the key URL_REPORT_API, not REPORT_URL.
        reportUrl = stringMerger.merge("URL_REPORT_API", reportUrl);
        appScene = stringMerger.merge("APP_SCENE", appScene);
    }

}
