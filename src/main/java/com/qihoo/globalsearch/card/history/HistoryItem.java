/*
 * A single tappable history row. init inflates the row layout, finds its text view and makes the
 * whole row its own click listener. setData fills in the text and stores the listener that onClick
 * later calls with the row's current text.
 */
package com.qihoo.globalsearch.card.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.globalsearch.R;

public class HistoryItem extends RelativeLayout implements View.OnClickListener {
  TextView              titleView;
  private HistoryClickListener clickListener;

  public HistoryItem(Context context) {
    super(context);
    init(context);
  }

  public HistoryItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public HistoryItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public void init(Context context) {
    inflate(context, R.layout.g_view_history_item, this);
    titleView = (TextView) findViewById(R.id.history_word);
    setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (clickListener != null) {
      clickListener.onHistoryClick(titleView.getText().toString());
    }
  }

  public void setOnHistoryClickListener(HistoryClickListener clickListener) {
    this.clickListener = clickListener;
  }

  public void setParams(String title) {
    titleView.setText(title);
  }

  /**
   * A null word leaves the row untouched, with no text, no listener and its divider still showing,
   * so taps on it do nothing.
   */
  public void setData(String history, boolean isLast, HistoryClickListener listener) {
    if (history != null) {
      setParams(history);
      setOnHistoryClickListener(listener);
      // Nothing in this class makes the divider visible again once it is hidden.
      if (isLast) findViewById(R.id.divider).setVisibility(View.GONE);
    }
  }

  public interface HistoryClickListener {
    void onHistoryClick(String query);
  }
}
