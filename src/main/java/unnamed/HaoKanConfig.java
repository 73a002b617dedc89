/*
 * Holds static settings for a second news source, plus a synchronized request counter.
 * applyOverrides replaces endpoint, secret, terminal and company ID from a StringMerger.
 * nextRequestId returns 1 through 9999999999, wrapping back to 1 after the ten-digit maximum.
 */
package unnamed;

/**
 * 好看新闻 配置信息
 */
public class HaoKanConfig
{

    static boolean debugMode = false;

    static String baseUrl = debugMode ? "http://srapi.gray.levect.com/" : "http://srapi.levect.com/";
    static String secretKey = "YOUR_SECRET_KEY";
    public static String terminal = "5";
    public static String companyId = "YOUR_COMPANY_ID";
    
    static long requestCounter = 0;

    static void applyOverrides(StringMerger merger) {
        baseUrl = merger.merge("BASE_URL", baseUrl);
        secretKey = merger.merge("SECRET_KEY", secretKey);
        terminal = merger.merge("TERMINAL", terminal);
        companyId = merger.merge("COMPANY_ID", companyId);
    }

    synchronized static long nextRequestId() {
        ++requestCounter;

        if( requestCounter > 9999999999L ) {
            requestCounter = 1;
        }

        return requestCounter;
    }

}
