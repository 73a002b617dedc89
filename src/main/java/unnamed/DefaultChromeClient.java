package unnamed;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands a page's load progress and title to the browser's WeakWebViewListener.
 */
public class DefaultChromeClient extends WebChromeClient {
    protected final Activity activity;
    protected final WeakWebViewListener listener;

    public DefaultChromeClient(Activity activity, WeakWebViewListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        listener.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        listener.onReceivedTitle(view, title);
    }
}
