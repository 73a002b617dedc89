/*
 * Holds static settings for the MSN feed request, each with a built-in default. loadConfig lets a
 * StringMerger replace each value by option name, and a RESET_INTERVAL that fails to parse falls
 * back to two hours.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public class MSNConfig {
    public static String selectFields = "sourceid,url,provider,title,images,"
            + "publishedDateTime,categories";
    public static boolean msnOnly = true;
    public static String ocid = "YOUR_OCID";

    public static String feedName = "myFeed";
    public static String baseUrl = "https://api.msn.com/";
    public static String apiKey = "YOUR_MSN_API_KEY";
    /**
     * Two hours in seconds, i.e. 7200. MSNFeedFactory converts it to milliseconds before comparing
     * it with the time since the offset was saved.
     */
    public static long resetIntervalSec = TimeUnit.HOURS.toSeconds(2);
    public static String prefsName = "com.dalrira.news.prefer.MSN_NEWS";

    public static void loadConfig(StringMerger merger) {
        baseUrl = merger.merge("BASE_URL", baseUrl);
        selectFields = merger.merge("SELECT", selectFields);
        msnOnly = Boolean.parseBoolean(merger.merge("MSN_ONLY",
                    String.valueOf(msnOnly)));
        ocid = merger.merge("OCID", ocid);
        apiKey = merger.merge("API_KEY", apiKey);
        resetIntervalSec = NumberParser.parseLongOrDefault(merger.merge("RESET_INTERVAL",
                    String.valueOf(resetIntervalSec)), TimeUnit.HOURS.toSeconds(2));
    }
}
