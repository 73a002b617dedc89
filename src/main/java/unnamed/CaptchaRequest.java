/*
 * Describes the captcha HTTP request for the download task and delegates the URI, parameters and
 * headers to the shared ApiClient. The constructor registers the client's common parameters for
 * method "UserIntf.getCaptcha" once. getParams passes that stored list through buildParams on
 * every call.
 */
package unnamed;

import android.content.Context;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class CaptchaRequest implements RequestParams {
    private final ArrayList<NameValuePair> params;
    private final Context context;
    private final ApiClient source;

    public CaptchaRequest(Context ctx, ApiClient source) {
        this.context = ctx;
        this.source = source;
        this.params = new ArrayList<>();
        this.source.addCommonParams(this.context, "UserIntf.getCaptcha", this.params);
    }

    @Override // unnamed.RequestParams
    public URI getUri() {
        // Any exception from the client's URI lookup is swallowed and turned into a null URI.
        try {
            return this.source.getUri();
        } catch (Exception e) {
            return null;
        }
    }

    @Override // unnamed.RequestParams
    public List<NameValuePair> getParams() {
        return this.source.buildParams(this.params);
    }

    @Override // unnamed.RequestParams
    public String buildBody(Map<String, String> headers) {
        // Returns null, so no request body is built for this call.
        return null;
    }

    @Override // unnamed.RequestParams
    public String getHeader(String name) {
        return this.source.getHeader(name);
    }
}
