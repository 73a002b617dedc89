/*
 * Shows a hot-news list card and launches a search when an entry is tapped. setData inflates the
 * list layout on the first bind, creates one NewsAdapter that stays with the card, and hands it
 * the news list; the refresh action in the title asks that same adapter to reload. Taps come back
 * through onHotWordClicked, which hides the keyboard, opens the configured hot-search engine with
 * the keyword and records the click.
 */
package com.qihoo.globalsearch.card.news;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.globalsearch.R;
import com.qihoo.globalsearch.card.AbstractCard;
import com.qihoo.globalsearch.view.ListViewForScrollView;

import java.util.HashMap;

import unnamed.AppLauncher;
import unnamed.ClickTracker;
import unnamed.EngineConfig;
import unnamed.GlobalSearchConstants;
import unnamed.GlobalSearchSdk;
import unnamed.KeyboardUtils;
import unnamed.NewsAdapter;
import unnamed.NewsCard2;
import unnamed.SearchEngineManager;

public class NewsCard extends AbstractCard<NewsCard2> implements NewsAdapter.OnHotWordClickListener {
  private NewsAdapter adapter;

  public NewsCard(Context context) { super(context);}

  public NewsCard(Context context, AttributeSet attrs) { super(context, attrs);}

  public NewsCard(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr);}

  @Override
  public void setData(int location, NewsCard2 data) {
    // The list layout is inflated into this card once; later binds reuse it.
    if (adapter == null) inflate(getContext(), R.layout.g_card_news, this);

    titleLeft.setText(R.string.hot_news);
    titleRight.setText(R.string.refresh);
    titleRight.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reads the adapter field, which is set later in this same setData call, before any click
        // can reach this handler.
        adapter.refresh();
      }
    });
    ListViewForScrollView listView = (ListViewForScrollView) findViewById(R.id.hotword_listview);
    if (adapter == null) adapter = new NewsAdapter(getContext(), this);
    listView.setAdapter(adapter);
    adapter.setData(data.getNewsList());
    adapter.notifyDataSetChanged();
    ClickTracker.trackNewsShow();
  }

  @Override
  public void onHotWordClicked(String keyword) {
    KeyboardUtils.hideKeyboard(getContext());
    EngineConfig engine = SearchEngineManager.getInstance().getHotSearchEngine();
    // An empty or missing product name or channel falls back to the literal "default", so the
    // tracking map never holds an empty value for either.
    String project = !TextUtils.isEmpty(GlobalSearchSdk.getInstance().config.productName) ? GlobalSearchSdk.getInstance().config.productName : "default";
    String channel = !TextUtils.isEmpty(GlobalSearchSdk.getInstance().config.channel) ? GlobalSearchSdk.getInstance().config.channel : "default";
    HashMap<String, String> attrs = new HashMap<>();
    attrs.put(GlobalSearchConstants.ATTR_ENGINE_PROJECT, project);
    attrs.put(GlobalSearchConstants.ATTR_ENGINE_CHANNEL, channel);
    attrs.put(GlobalSearchConstants.ATTR_ENGINE_NAME, engine.name);
    attrs.put(GlobalSearchConstants.ATTR_CLICK_ON, "hotword");

    // The attribute map is used only for tracking; the launch itself gets just the keyword and the
    // engine.
    AppLauncher.launchSearchEngine(getContext(), keyword, engine);
    ClickTracker.trackHotWordSelected();
    ClickTracker.trackHotWordClick(attrs);
  }
}
