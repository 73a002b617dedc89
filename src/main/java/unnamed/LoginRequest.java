/*
 * Builds the parameter list for a login call and exposes it to the HTTP layer through the
 * ApiClient. The constructor adds the username, the MD5 of the password, fixed sec_type and
 * keep-alive values, head_type, and optionally the ignore_captcha and sc/uc pairs. It then appends
 * the client's common parameters for "UserIntf.login". getParams runs that list through
 * buildParams on every call.
 */
package unnamed;

import android.content.Context;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginRequest implements RequestParams {
    private final CaptchaCode credentials;
    private final String username;
    private final String password;
    private final ArrayList<NameValuePair> params;
    private final Context context;
    private final ApiClient source;

    public LoginRequest(Context ctx, ApiClient source, CaptchaCode code, String username, String password, boolean needKcGuide, String head_type) {
        this.context = ctx;
        this.source = source;
        this.credentials = code;
        this.username = username;
        this.password = password;
        this.params = new ArrayList<>();
        this.params.add(new BasicNameValuePair("username", this.username));
        // Only the MD5 string of the password goes into the list, never the plain text.
        this.params.add(new BasicNameValuePair("password", Md5Utils.md5String(this.password)));
        this.params.add(new BasicNameValuePair("sec_type", "data"));
        this.params.add(new BasicNameValuePair("head_type", head_type));
        this.params.add(new BasicNameValuePair("is_keep_alive", "1"));
        // ignore_captcha=1 is sent only when needKcGuide is true; otherwise the key is left out
        // entirely rather than sent as 0.
        if (needKcGuide) {
            this.params.add(new BasicNameValuePair("ignore_captcha", "1"));
        }
        // A CaptchaCode always holds non-empty sc and uc, so passing null credentials is the only
        // way to leave the pair out.
        if (this.credentials != null) {
            this.params.add(new BasicNameValuePair("sc", this.credentials.sc));
            this.params.add(new BasicNameValuePair("uc", this.credentials.uc));
        }
        // The common parameters are added last, after the login-specific pairs.
        this.source.addCommonParams(this.context, "UserIntf.login", this.params);
    }

    @Override // unnamed.RequestParams
    public URI getUri() {
        // Any exception from the URI lookup becomes a null URI.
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
        return null;
    }

    @Override // unnamed.RequestParams
    public String getHeader(String name) {
        return this.source.getHeader(name);
    }
}
