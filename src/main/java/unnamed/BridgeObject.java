package unnamed;

import android.content.Context;
import android.webkit.WebView;

/**
 * An object that the web preview hands to its page's JavaScript (InjectJsInterface). It is
 * injected only while enabled; it is enabled while it is available.
 */
public abstract class BridgeObject {
    protected Context context;
    protected WebView webView;

    public abstract boolean isAvailable();

    public boolean isEnabled() {
        return isAvailable();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }
}
