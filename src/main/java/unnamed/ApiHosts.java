/*
 * Two single-entry URL lists chosen by region, which ApiClient2 passes to SecureHttpClient when
 * the settings give no baseUrl.
 */
package unnamed;

public interface ApiHosts {
    public static final String[] defaultUrls = new String[]{
            "https://api.os.vendor.example"
    };

    public static final String[] overseasUrls = new String[] {
            "https://api-en.os.vendor.example"
    };

}
