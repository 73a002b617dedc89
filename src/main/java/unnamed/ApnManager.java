/*
 * Finds the HTTP proxy to use when the device's network type name contains "wap". getWapProxy
 * checks the network type through getNetworkType. It then calls queryPreferredApn, which reads the
 * preferred APN row from the telephony content provider; when that row has no proxy, getProxyHost
 * picks a fixed host from the APN name. The result is an ApnProxy holding APN name, proxy host and
 * port, or null when no proxy applies.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Locale;

public class ApnManager {

    /**
     * Content URI of the preferred APN entry; it is queried with the columns apn, proxy and port.
     */
    private static Uri preferredApnUri = Uri.parse("content://telephony/carriers/preferapn");
    /**
     * Set once by create; getWapProxy and getNetworkType check it for null before using it.
     */
    private Context context = null;

    private ApnManager(Context context) {
        this.context = context;
    }

    public static ApnManager create(Context context) {
        return new ApnManager(context);
    }


    /**
     * Returns null for a null context, an empty type name or a name without "wap". For example, a
     * type name "Some_WAP" lowercases to "some_wap" and triggers the query.
     */
    public ApnProxy getWapProxy() {
        if (context == null) {
            UacLog.warn("APNManager", "get apn failed(null context)");
            return null;
        }
        String networkType = getNetworkType();
        ApnProxy proxy = null;
        if (StringUtils4.isEmpty(networkType)) {
            return null;
        }
        // Lowercasing first makes the "wap" match case-insensitive.
        boolean needQuery = networkType.toLowerCase(Locale.getDefault()).contains("wap");
        if (needQuery) {
            proxy = queryPreferredApn();
        }
        return proxy;
    }

    /**
     * Without a context this returns "unknown", which contains no "wap", so getWapProxy would
     * yield no proxy.
     */
    public String getNetworkType() {
        if (context == null) {
            UacLog.warn("APNManager", "get network type failed(null context)");
            return "unknown";
        }
        return NetworkTypes.getNetworkTypeName(context);
    }

    /**
     * Returns an ApnProxy built from the first row with a non-empty APN name. It returns null when
     * no such row exists, when that row gives no usable proxy, or when the query throws. Once the
     * try block is entered, finally closes the cursor.
     */
    public ApnProxy queryPreferredApn() {
        ApnProxy entry = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(preferredApnUri, new String[]{
                    "apn", /* col: 0 */
                    "proxy", /* col: 1 */
                    "port" /* col: 2 */}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String apn = cursor.getString(cursor.getColumnIndex("apn"));
                    String proxy = cursor.getString(cursor.getColumnIndex("proxy"));
                    String port = cursor.getString(cursor.getColumnIndex("port"));
                    // Rows with an empty APN name are skipped, so the loop moves on to the next
                    // row.
                    if (StringUtils4.isEmpty(apn)) {
                        continue;
                    }
                    // Rows without a proxy fall back to the carrier's default WAP gateway
                    if (StringUtils4.isEmpty(proxy)) {
                        proxy = getProxyHost(apn);
                    }
                    // If neither the row nor getProxyHost gives a proxy, entry stays null and the
                    // loop still ends at the break.
                    if (!StringUtils4.isEmpty(proxy)) {
                        entry = new ApnProxy();
                        entry.setApn(apn);
                        entry.setProxy(proxy);
                        // The port defaults to 80 when it is blank or not a valid int. For
                        // example, "8080" gives 8080, while "abc" or "99999999999" (too large for
                        // an int) give 80.
                        try {
                            if (StringUtils4.isEmpty(port)) {
                                entry.setPort(80);
                            } else {
                                entry.setPort(Integer.parseInt(port));
                            }
                        } catch (NumberFormatException e) {
                            entry.setPort(80);
                        } catch (Exception e) {
                            entry.setPort(80);
                        }
                    }
                    // Only the first row with an APN name is considered
                    break;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            UacLog.errorWithThrowable("APNManager", "get apn entry failed(Exception)", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entry;
    }

    /**
     * Maps an APN name to a fixed proxy host by case-insensitive substring match. The groups are
     * checked in order, so the first match wins, and the method returns null for an empty name or
     * no match.
     */
    public String getProxyHost(String apn) {
        String proxyHost = null;
        if (!StringUtils4.isEmpty(apn)) {
            String lowerApn = apn.toLowerCase(Locale.getDefault());
            if (lowerApn.contains("cmwap") || lowerApn.contains("uniwap") || lowerApn.contains("3gwap")) {
                proxyHost = "10.0.0.172";
            } else if (lowerApn.contains("ctwap")) {
                proxyHost = "10.0.0.200";
            }
        }
        return proxyHost;
    }


    /**
     * Plain holder filled by queryPreferredApn; port stays 0 until setPort is called.
     */
    public static class ApnProxy {
        private String apn = null;
        private String proxy = null;
        private int port = 0;

        public String getApn() {
            return apn;
        }

        public void setApn(String apn) {
            this.apn = apn;
        }

        public String getProxy() {
            return proxy;
        }

        public void setProxy(String proxy) {
            this.proxy = proxy;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

    }
}
