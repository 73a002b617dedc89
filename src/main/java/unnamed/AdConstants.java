package unnamed;

/**
 * The dftoutiao_ad source's server and identity. ToutiaoAdFactory merges each value with its factory
 * options (option BASE_URL, QID or toutiao_qid, TYPE_ID or toutiao_typeid, ...), so a channel's
 * config points it at its server.
 */
public class AdConstants {
    public static String baseUrl = "http://ad-api.example/";
    /** The union cache's path under baseUrl (new API); the old API posts to "cacheads". */
    public static String AD_PATH = "cache";
    public static boolean USE_NEW_API = true;
    public static String QID = "YOUR_QID";
    public static String APP_TYPE_ID = "YOUR_TYPE_ID";
    public static String SOFT_TYPE = "news";
    public static String SOFT_NAME = "cardmanager";
    public static String SLOT_ID = "YOUR_SLOT_ID";
    public static String VERSION = "1.0";

    /** Replaces each value by what the merger gives for its name, with the current value as fallback. */
    public static void setStringMerger(StringMerger merger) {
        baseUrl = merger.merge("BASE_URL", baseUrl);
        AD_PATH = merger.merge("AD_PATH", AD_PATH);
        QID = merger.merge("QID", QID);
        APP_TYPE_ID = merger.merge("TYPE_ID", APP_TYPE_ID);
        SOFT_TYPE = merger.merge("SOFT_TYPE", SOFT_TYPE);
        SOFT_NAME = merger.merge("SOFT_NAME", SOFT_NAME);
        SLOT_ID = merger.merge("SLOT_ID", SLOT_ID);
        VERSION = merger.merge("VERSION", VERSION);
    }
}
