/*
 * Displays one history word as a clickable row and reports taps back with the word text. Callers
 * build the card with any constructor, then call bind to set the word, the listener and whether
 * the divider is shown. The card listens to its own clicks and forwards the displayed text to the
 * registered HistoryClickListener.
 */
package com.qihoo.globalsearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.globalsearch.R;

public class HistoryCard extends RelativeLayout implements View.OnClickListener{
	
	private HistoryClickListener clickListener;
	TextView wordView;
	public HistoryCard(Context context) {
		super(context);
		initView(context);
		
	}
	public HistoryCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		
	}
	public HistoryCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);

	}
	
	/**
	 * Registers the card itself as its click listener, so onClick below fires for a tap anywhere
	 * on the row.
	 */
	public void initView(Context context){
		inflate(context, R.layout.history_list_item, this);
		wordView = (TextView)findViewById(R.id.history_word);
		this.setOnClickListener(this);
	}
	
	public void bind(String word,boolean hideDivider,HistoryClickListener listener){
		// A null word leaves the card untouched, including its previous text, listener and divider
		// state.
		if(word==null){
			return;
		}
		setParams(word);
		setOnHistoryClickListener(listener);
		// Only hides the divider: passing false never makes a hidden divider visible again, so a
		// reused card keeps it hidden.
		if(hideDivider){
			View view = findViewById(R.id.divider);
			view.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		if(clickListener!=null){
			// Reports the text currently shown, so it follows the last setParams call rather than
			// the word first given to bind.
			clickListener.onHistoryClick(wordView.getText().toString());
		}
	}
	
	
	public void setOnHistoryClickListener(HistoryClickListener listener){
		this.clickListener = listener;
	}
	
	public interface HistoryClickListener{
		public void onHistoryClick(String text);
	}

	public void setParams(String word) {
		wordView.setText(word);
	}	

	
}
