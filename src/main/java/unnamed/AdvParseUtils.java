/*
 * Checks whether a string is an app-store link. A link passes when its scheme is market or its
 * host is play.google.com or market.android.com.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class AdvParseUtils {
    protected static final boolean logEnabled = Logger3.isDebugEnabled();

    public static boolean isValidUrl(String url){
        // Starts false, so null, empty or unparsable input, and any exception thrown while
        // parsing, all return false.
        boolean isValid = false;
        try {
            if(!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if(null != uri) {
                    String scheme = uri.getScheme();
                    String host = uri.getHost();
                    isValid = ("market".equals(scheme) || "play.google.com".equals(host)
                            || "market.android.com".equals(host));
                    if (logEnabled) {
                        Log.v("AdvParseUtils", "checkUrlValid isValid = " + isValid);
                    }
                }
            }
        } catch (Exception e){
            if (logEnabled) {
                Log.e("AdvParseUtils", "checkUrlValid e : " + e);
            }
        }
        return isValid;
    }
}
