/*
 * Sends requestBody gzipped with POST to the given hosts, then decompresses the reply and parses
 * it with parseResponse. Compression comes first: if it fails, code is set to 4007 and the method
 * returns before reset, so the other fields keep their earlier values. After reset, the callback
 * fills code, body and bodyString. It sets 4008 when the reply cannot be decoded, and 3000 when
 * postToHosts reports failure.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PostAgent extends HttpAgent {
    private String requestBody = null;

    public PostAgent(Uri uri, String[] hosts, String requestBody) {
        super(uri, hosts);
        this.requestBody = requestBody;
    }

    @Override
    public void toJsonString() {

        HttpTransporter transporter = HttpTransporter.getInstance();
        Map<String, String> header = new HashMap<String, String>();
        header.put("Accept-Encoding", "gzip");
        header.put("Content-Type", "application/octet-stream");
        header.put("Charset", "UTF-8");
        byte [] request = null;
        // An empty requestBody is sent as a null request.
        if (!TextUtils.isEmpty(requestBody)) {
            if ((request = gzip(requestBody)) == null) {
                UacLog.error("PostAgent", "[reqb:" + requestBody + "] zip failed");
                code = 4007;
                return;
            }
        }
        reset();
        final String url = uri.toString();
        final boolean result = transporter.postToHosts(hosts, url, header,
            request, new HttpTransporter.ResultCallback() {
                @Override
                public void onResult(int rCode, byte[] respBody ) {
                    code = rCode;
                    if (!(code == 0 && respBody != null)) {
                        return;
                    }
                    body = respBody;
                    bodyString = unzipToString(body);
                    if (bodyString != null) {
                        UacLog.debug(
                            "PostAgent",
                            "[url:" + url + "] https(post) body:\n"
                                + bodyString
                        );
                        // parseResponse can replace the transport's code 0 with the server's
                        // rtncode, so success after this point means the server said 0.
                        parseResponse(bodyString);
                    } else {
                        UacLog.error(
                            "PostAgent",
                            "[url:" + url + "] https(post) unzip body failed"
                        );
                        code = 4008;
                    }
                }
            }
       );

        // A false result overrides whatever code the callback set.
        if (!result) {
            code = 3000;
        }
        return;
    }
}
