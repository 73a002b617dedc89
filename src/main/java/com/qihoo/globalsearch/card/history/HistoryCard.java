/*
 * Shows the search-history card. setData fills the title row, wires the clear action and rebuilds
 * one HistoryItem row for each stored word below the title. Each row reports taps back through
 * onHistoryClick, which posts the keyword on the event bus and records a click, so the card itself
 * never runs a search.
 */
package com.qihoo.globalsearch.card.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.globalsearch.R;
import com.qihoo.globalsearch.card.AbstractCard;

import java.util.List;

import unnamed.ClickTracker;
import unnamed.HistoryCard2;
import unnamed.HistoryClickEvent;
import unnamed.EventBus;

public class HistoryCard extends AbstractCard<HistoryCard2> implements HistoryItem.HistoryClickListener {
  public HistoryCard(Context context) { super(context);}

  public HistoryCard(Context context, AttributeSet attrs) {super(context, attrs);}

  public HistoryCard(Context context, AttributeSet attrs, int defStyleAttr) {super(context, attrs, defStyleAttr);}

  @Override
  public void setData(int location, final HistoryCard2 data) {
    setLocation(location);
    setDataId(data.getCardId());
    titleLeft.setText(R.string.search_history);
    titleRight.setText(R.string.clear);
    titleRight.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clearing tells the supporter first, then posts a wrapped reference to this card on the
        // event bus for any other listeners.
        supporter.onCardCleared(HistoryCard.this);
        EventBus.getDefault().post(AbstractCard.CardRef.wrap(HistoryCard.this));
      }
    });
    // Keep the first child (the title row), drop the previous history items
    for (int i = getChildCount() - 1; i > 0 ; i--) removeViewAt(i);

    List<String> list = data.getWords();
    for (int i = 0; i < list.size(); i++) {
      String item = list.get(i);
      HistoryItem history = new HistoryItem(getContext());
      // Only the final row gets isLast true, which hides its divider; with three words, index 2 is
      // the last row.
      history.setData(item, i == list.size() - 1, this);
      addView(history);
    }
    ClickTracker.trackHistoryShow();
  }

  @Override
  public void onHistoryClick(String keyword) {
    HistoryClickEvent event = new HistoryClickEvent();
    event.setKeyword(keyword);
    EventBus.getDefault().post(event);
    ClickTracker.trackHistoryClick();
  }
}
