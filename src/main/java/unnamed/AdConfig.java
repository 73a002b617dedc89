package unnamed;

/**
 * Settings of the op sources (qiku_op, qiku_op_ads). The op server's host is not in the tree: the
 * setting debug.cardmanager.op_url points it at a server; the factory options OP_BASE_URL,
 * OP_APP_ID and OP_SIGN_KEY replace the values.
 */
public class AdConfig {
    public static String baseUrl = SystemUtils.getSystemProperty("debug.cardmanager.op_url", "http://op.example/");
    public static String appId = "";
    public static String signKey = "";
    public static final String sdkVersion = "1";
    /** The mmtype of a video item. */
    public static final int configFlag = 2;

    static void loadConfig(StringMerger merger) {
        baseUrl = merger.merge("OP_BASE_URL", baseUrl);
        appId = merger.merge("OP_APP_ID", appId);
        signKey = merger.merge("OP_SIGN_KEY", signKey);
    }
}
