/*
 * Holds the news service endpoints and request identifiers as mutable static fields;
 * loadRemoteConfig replaces each default with whatever a StringMerger returns for that field's
 * key.
 */
package unnamed;

/**
 * 配置
 */
public class ToutiaoConfig {

    public static String baseUrl = "http://news-api.example";

    public static String getCodeUrl = "http://news-code.example/newskey/code";

    public static String webAdUrl = "https://report-log.example";

    /**
     * 签名秘钥
     */
    public static String keySalt = "YOUR_KEY_SALT";

    public static String qid = "YOUR_QID";

    public static String typeId = "YOUR_TYPE_ID";

    public static String defaultType = "toutiao";

    public static String webAdSite = "YOUR_WEB_AD_SITE";


    /**
     * Each field passes its current value to merge as the fallback, so a merger that returns the
     * given value leaves the field unchanged, and a repeated call merges over values already
     * merged.
     */
    public static void loadRemoteConfig(StringMerger merger) {
        baseUrl = merger.merge("BASE_URL", baseUrl);
        getCodeUrl = merger.merge("GET_CODE_URL", getCodeUrl);
        webAdUrl = merger.merge("WEB_AD_URL", webAdUrl);

        keySalt = merger.merge("KEY_SALT", keySalt);

        qid = merger.merge("QID", qid);
        typeId = merger.merge("TYPE_ID", typeId);
        defaultType = merger.merge("DEFAULT_TYPE", defaultType);

        webAdSite = merger.merge("WEB_AD_SITE", webAdSite);
    }
}
