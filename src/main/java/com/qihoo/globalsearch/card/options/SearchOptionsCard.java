/*
 * Offers two buttons that send the current keyword elsewhere: a web search and an app-store
 * search. initView inflates the buttons and routes both clicks to this card's onClick, which tells
 * them apart by view id; setData only stores the keyword those clicks use.
 */
package com.qihoo.globalsearch.card.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.globalsearch.R;
import com.qihoo.globalsearch.card.AbstractCard;

import unnamed.AppLauncher;
import unnamed.ClickTracker;
import unnamed.SearchOptionsData;
import unnamed.SystemUtils;

public class SearchOptionsCard extends AbstractCard<SearchOptionsData> {

  TextView webButton;
  TextView appStoreButton;
  private String keyword;

  public SearchOptionsCard(Context context) { super(context);}

  public SearchOptionsCard(Context context, AttributeSet attrs) { super(context, attrs);}

  public SearchOptionsCard(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr);}

  @Override
  public void initView() {
    setOrientation(LinearLayout.VERTICAL);
    inflate(getContext(), R.layout.g_card_options, this);
    webButton = (TextView) findViewById(R.id.search_web);
    appStoreButton = (TextView) findViewById(R.id.search_appstore);

    webButton.setOnClickListener(this);
    appStoreButton.setOnClickListener(this);
    // In default mode the app-store button is hidden, which leaves web search as the only option.
    if (SystemUtils.isDefaultMode(SystemUtils.getAppContext())) {
      appStoreButton.setVisibility(GONE);
    }
    this.setBackgroundResource(R.drawable.container_corner);
  }

  @Override
  public void setData(int location, SearchOptionsData data) {
    // Until setData runs, keyword is null, and a click passes that null on.
    keyword = data.getKeyword();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.search_web) {
      ClickTracker.trackWebSearch();
      AppLauncher.openWebSearch(getContext().getApplicationContext(), keyword);
    } else if (v.getId() == R.id.search_appstore) {
      // Unlike the web branch, this branch records no click.
      AppLauncher.launchAppStore(getContext().getApplicationContext(), keyword, false);
    }
  }

}
