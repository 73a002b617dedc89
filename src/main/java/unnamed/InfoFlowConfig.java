/*
 * Holds static, mutable settings shared across the process: the content API base URL, which a
 * system property may override at class load, and a reset interval in seconds, 7200 by default.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public class InfoFlowConfig {
    // 接口地址
    // The setting debug.cardmanager.news_url points the content and category API elsewhere.
    public static String baseUrl = SystemUtils.getSystemProperty("debug.cardmanager.news_url", "http://feeds.example/api/");

    // 重置时间间隔. 默认间隔为2小时
    public static long resetIntervalSeconds = TimeUnit.HOURS.toSeconds(2);

    public static String allInOneAction = "com.dalrira.news.prefer.ALL_IN_ONE_NEWS";

    /**
     * Overwrites both fields in place with the values merged under these keys.
     */
    static void applyConfig(StringMerger stringMerger) {
        baseUrl = stringMerger.merge("BASE_URL", baseUrl);
        InfoFlowConfig.resetIntervalSeconds = NumberParser.parseLongOrDefault(
                stringMerger.merge("RESET_INTERVAL", String.valueOf(InfoFlowConfig.resetIntervalSeconds)),
                TimeUnit.HOURS.toSeconds(2));
    }
}
