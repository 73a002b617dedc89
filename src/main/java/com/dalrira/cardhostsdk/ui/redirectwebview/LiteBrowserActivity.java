package com.dalrira.cardhostsdk.ui.redirectwebview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URISyntaxException;

import unnamed.SystemUtils;

/**
 * A plain in-app browser for card links. It opens the extra "url" (set by {@link #start}, by the
 * deep-link route /browser?url= and by the operate card's web link, action
 * com.dalrira.cardmanager2.WebViewActivity with the extras "url" and "title"). Web pages load in
 * the page; a link of any other scheme (market:, intent:, an app's own scheme) goes to the app it
 * points to.
 */
public class LiteBrowserActivity extends AppCompatActivity {
    private static final String TAG = "LiteBrowser";

    protected WebView webView;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, LiteBrowserActivity.class);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return openInApp(request.getUrl().toString());
            }
        });
        setContentView(webView);

        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        String url = getUrl();
        if (TextUtils.isEmpty(url)) {
            finish();
        } else if (!openInApp(url)) {
            webView.loadUrl(url);
        }
    }

    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    /**
     * Returns false for a web page, which the page loads itself. Any other link is handed to the
     * app that answers it, if one does, and is not loaded in the page.
     */
    protected boolean openInApp(String url) {
        String scheme = Uri.parse(url).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            Intent intent = "intent".equalsIgnoreCase(scheme)
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (SystemUtils.isActivityValid(this, intent)) {
                startActivity(intent);
            } else {
                Log.w(TAG, "no app for " + url);
            }
        } catch (URISyntaxException e) {
            Log.w(TAG, "bad link " + url, e);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
