package com.dalrira.uac.android.api.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.ContextUtils2;
import unnamed.StringResources;

/**
 * Shows one of the account web pages (register, find password) that the login screen links to:
 * the extra "url", under the title whose string name is the extra "title".
 */
public class AssistActivity extends Activity {

    public static Intent createIntent(Context context, String titleName, String url) {
        return new Intent(context, AssistActivity.class).putExtra("title", titleName).putExtra("url", url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextUtils2.setContext(this);
        setTitle(StringResources.getString(getIntent().getStringExtra("title")));
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
