/*
 * Fetches raw bytes with GET from the given hosts and keeps them in body without decoding or
 * parsing them. The transport callback sets code from the result. If getFromHosts reports failure,
 * code becomes 3000 whatever the callback set.
 */
package unnamed;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class ImageAgent extends HttpAgent {
    public ImageAgent(Uri uri, String[] hosts) {
        super(uri, hosts);
    }

    @Override
    public void toJsonString() {
        HttpTransporter transporter = HttpTransporter.getInstance();
        Map<String, String> header = new HashMap<String, String>();
        header.put("Accept-Encoding", "gzip");
        header.put("Content-Type", "application/octet-stream");
        header.put("Charset", "UTF-8");

        // Clears code, message, bodyString and the parsed fields before the request.
        reset();
        final String url = uri.toString();
        final boolean result = transporter.getFromHosts(hosts, uri.toString(), header, new HttpTransporter.ResultCallback() {

            // A non-zero code or a null body returns early, so body is set only on a successful
            // reply that has content.
            @Override
            public void onResult(int rCode, byte[] respBody) {
                code = rCode;
                if (!(code == 0 && respBody != null)) {
                    return;
                }

                body = respBody;
                if (body != null) {
                    UacLog.debug("ImageAgent", "[url:" + url + "] https(get) body:\n");
                } else {
                    UacLog.error("ImageAgent", "[url:" + url + "] https(get) unzip body failed");
                    code = 4008;
                }
            }
        });
        // A false result overrides the callback's code with 3000.
        if (result) {
            return;
        } else {
            code = 3000;
            return;
        }
    }
}
