package com.dalrira.news.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalrira.news.R;

import unnamed.NewsBrowserFragment;

/**
 * The news article page: a bar with back and the page title over NewsBrowserFragment. The
 * fragment's arguments are the intent's extras (url, title, contentAd, identity...), as
 * launch and the "/view" deep link give them. Back goes back in the page first, then closes.
 */
public class NewsBrowserActivity extends FragmentActivity {
    private NewsBrowserFragment fragment;

    public static void launch(Context context, Bundle args, Bundle options) {
        Intent intent = new Intent(context, NewsBrowserActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qk_news_sdk_activity_news_browser);
        Bundle args = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        final TextView title = findViewById(R.id.news_browser_title);
        title.setText(args.getString("title"));
        findViewById(R.id.news_browser_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        fragment = NewsBrowserFragment.embed(this, R.id.news_browser_container, args);
        fragment.setTitleListener(new NewsBrowserFragment.TitleListener() {
            @Override
            public void onTitleReceived(String text) {
                title.setText(text);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (fragment == null || !fragment.tryGoBack()) {
            super.onBackPressed();
        }
    }
}
