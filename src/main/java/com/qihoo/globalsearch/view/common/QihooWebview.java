package com.qihoo.globalsearch.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the search's web preview (MWebView configures it).
 */
public class QihooWebview extends WebView {
    public QihooWebview(Context context) {
        super(context);
    }

    public QihooWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
