/*
 * Shows a news list. It inflates the news layout and configures the list view with the app's
 * channel, a keyword, supplier id "47", page titles shown and extras off, then starts loading.
 */
package com.dalrira.cardmanager.ui.newslist;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrira.cardmanagerservice.R;
import com.dalrira.news.view.NewsListView;

import unnamed.SystemUtils;
import unnamed.Logger3;
import unnamed.NewsConfig;

public class NewsListActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        NewsListView newsListView = findViewById(R.id.newsListView);
        NewsConfig config = new NewsConfig.Builder(this.getApplicationContext())
                .setCacheDuration(5000000L)
                .setChannel(SystemUtils.getChannelName(this))
                .setShowPageTitle(true)
                .addKeyword(Logger3.getKeyword())
                .addSupplierId("47")
                .setExtraEnabled(false)
                .build();
        // A Java assert is evaluated only when assertions are enabled, so otherwise loadNews is
        // reached without this check.
        assert newsListView != null;
        newsListView.loadNews(config);
    }
}
