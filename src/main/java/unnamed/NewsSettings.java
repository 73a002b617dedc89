package unnamed;

/** Settings of the news requests that the host can set; the extra is sent with Toutiao's pages. */
public class NewsSettings {
    private static String requestExtra = "";

    public static String getRequestExtra() {
        return requestExtra;
    }
}
