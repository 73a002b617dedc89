/*
 * A WebView subclass that lets one listener object supply its page client, chrome client and
 * download listener, then tells that listener to reset its state before every load or reload and
 * passes every scroll change to it. setWebViewListener installs or removes those clients. Until a
 * listener is set, loads and scrolls go straight to the base WebView.
 */
package com.dalrira.news.view.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.Map;

import unnamed.WeakWebViewListener;

public class WeakWebView extends WebView {
    public static final String TAG = "WeakWebView";
    public static final int TARGET_DEFAULT = 0;
    public static final int TARGET_QIHOO = 1;
    private WeakWebViewListener webViewListener;
    protected Context context;

    public WeakWebView(Context context) {
        super(context);
        setContext(context);
    }

    public WeakWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public WeakWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only this three-argument constructor turns on the vertical scroll bar; the other two
        // leave the base default.
        setVerticalScrollBarEnabled(true);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }


    /**
     * Passing null while a listener is installed resets it and detaches all three clients; passing
     * null when none is installed does nothing. A non-null listener replaces any previous one
     * without resetting the old one. The target picks the chrome client: only TARGET_QIHOO gets
     * the progress chrome client, which is built around this view. Returns this so calls can be
     * chained.
     */
    public WeakWebView setWebViewListener(WeakWebViewListener listener, int target) {
        if (webViewListener != null && listener == null) {
            webViewListener.resetState();
            setWebViewClient(null);
            setWebChromeClient(null);
            setDownloadListener(null);
            webViewListener = null;
        } else if (listener != null) {
            webViewListener = listener;
            setWebViewClient(webViewListener.getWebViewClient());
            if (target != TARGET_QIHOO) {
                setWebChromeClient(webViewListener.getChromeClient());
            } else {
                setWebChromeClient(webViewListener.getProgressChromeClient(this));
            }
            setDownloadListener(webViewListener.getDownloadListener());
        }
        return this;
    }

    @Override
    public void loadUrl(String url) {
        // The reset runs before the base load, so the listener's state from the previous page is
        // cleared before the new load starts; the same order holds in each load and reload
        // override below.
        if (webViewListener != null)
            webViewListener.resetState();
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (webViewListener != null)
            webViewListener.resetState();
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        if (webViewListener != null)
            webViewListener.resetState();
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (webViewListener != null)
            webViewListener.resetState();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void reload() {
        if (webViewListener != null)
            webViewListener.resetState();
        super.reload();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener sees the scroll offsets before the base class handles them.
        if (webViewListener != null)
            webViewListener.onScrolled(l, t, oldl, oldt);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
