/*
 * Wraps a search-history section with a title, a label list of past words and a clear control.
 * Tapping clear wipes stored history through HistoryStore and hides the whole section. setData
 * forwards the word list to the SuggestLabelView, and getLabelView lets callers attach their own
 * handling to it.
 */
package com.qihoo.globalsearch.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.globalsearch.R;
import com.qihoo.globalsearch.i.HistoryStore;

import java.util.List;

public class HistoryView extends LinearLayout {
	SuggestLabelView labelView;
	TextView titleView;
	TextView clearView;

	
	public HistoryView(Context context, AttributeSet attrs) {

		super(context, attrs);
		initView();

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public HistoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView(){
		inflate(getContext(), R.layout.history_view, this);
		labelView = (SuggestLabelView)findViewById(R.id.history_labels);
		titleView = (TextView)findViewById(R.id.title_textview);
		clearView = (TextView)findViewById(R.id.clear_textview);
		titleView.setText(R.string.search_history);
		clearView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Storage is cleared first, then the section is hidden. Nothing here empties
				// labelView, so showing the section again without calling setData would display
				// the old words.
				HistoryStore.clearHistory(getContext());
				HistoryView.this.setVisibility(GONE);
			}
		});
	}
	
	public SuggestLabelView getLabelView() {
		return labelView;
	}

	
	/**
	 * Leaves the title untouched; the title comes only from the string resource set in initView.
	 */
	public void setTitle(String text){
		
	}
	
	public void setData(List<String> list){
		labelView.setData(list);
	}

	
}
