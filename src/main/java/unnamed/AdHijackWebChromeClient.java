package unnamed;

import android.app.Activity;
import android.webkit.WebView;

/**
 * The chrome client for the portal's own pages: progress and title count only when they come
 * from the browser's WebView, not from a window a page script opens.
 */
public class AdHijackWebChromeClient extends DefaultChromeClient {
    private final WebView webView;

    public AdHijackWebChromeClient(Activity activity, WeakWebViewListener listener, WebView webView) {
        super(activity, listener);
        this.webView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (view == webView) {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (view == webView) {
            super.onReceivedTitle(view, title);
        }
    }
}
