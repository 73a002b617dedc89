/*
 * Holds the mutable static settings for one news source: endpoint, credentials, content path, the
 * paging reset interval in seconds, and the preferences file name. applyOverrides replaces each
 * one from a StringMerger keyed by option name, passing the current value as the default.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

class CelltickConfig
{
    // 生产环境
    static String baseUrl = "https://contentapi.celltick.com/";
    static String apiKey = "YOUR_API_KEY";
    static String publisherId = "YOUR_PUBLISHER_ID";
    
    static String contentPath = "mediaApi/v1.0/content";

    /**
     * Two hours in seconds, i.e. 7200; loadData converts it to milliseconds before comparing.
     */
    static long resetInterval = TimeUnit.HOURS.toSeconds(2);
    
    static String prefsName = "com.dalrira.news.prefer.CELLTICK_NEWS";
    
    static void applyOverrides(StringMerger merger)
    {
        baseUrl = merger.merge("BASE_URL", baseUrl);
        apiKey = merger.merge("KEY", apiKey);
        publisherId = merger.merge("PUBLISHER_ID", publisherId);
        contentPath = merger.merge("API_CONTENT_LIST", contentPath);
        resetInterval = NumberParser.parseLongOrDefault(merger.merge("RESET_INTERVAL", String.valueOf(resetInterval)), TimeUnit.HOURS.toSeconds(2));
    }
}
