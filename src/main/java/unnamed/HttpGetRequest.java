/*
 * Runs an HTTP GET for a URI against a list of hosts and turns the gzip response into a parsed
 * result held in the HttpAgent base. toJsonString sends the request through the HttpTransporter
 * singleton. Its callback stores the status code, the raw body and the unzipped string, then hands
 * the string to parseResponse.
 */
package unnamed;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class HttpGetRequest extends HttpAgent {


    public HttpGetRequest(Uri uri, String[] hosts) {
        super(uri, hosts);
    }

    @Override
    public void toJsonString() {
        final HttpTransporter httpTransporter = HttpTransporter.getInstance();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Encoding", "gzip");
        headers.put("Content-Type", "application/octet-stream");
        headers.put("Charset", "UTF-8");
        // reset runs before the request is issued, so the callback's writes come after it.
        reset();
        final String url = uri.toString();
        boolean issued = httpTransporter.getFromHosts(hosts, uri.toString(), headers, new HttpTransporter.ResultCallback() {
            @Override
            public void onResult(int httpCode, byte[] body) {
                code = httpCode;
                // Only code 0 with a non-null body is unpacked; code 4008 marks a body that
                // unzipped to null.
                if (code == 0 && body != null) {
                    HttpGetRequest.this.body = body;
                    bodyString = unzipToString(body);
                    if (bodyString != null) {
                        UacLog.debug("GetAgent", "[url:" + url + "] https(get) body:\n" + bodyString);
                        parseResponse(bodyString);
                    } else {
                        UacLog.error("GetAgent", "[url:" + url + "] https(get) unzip body failed");
                        code = 4008;
                    }
                }
            }
        });
        // Code 3000 marks a request that the transporter reported as not issued.
        if (!issued) {
            code = 3000;
        }
    }

}
