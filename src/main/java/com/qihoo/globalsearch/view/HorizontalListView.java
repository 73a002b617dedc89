/*
 * Shows up to four result tiles in a row, filled either with calendar events or with text
 * messages, plus a title and a "more" control. The same four tile views serve both kinds of
 * result. setEventData and setSmsData decide from the list size how many tiles to fill and hide
 * the unused ones. Each filled tile goes to a bind method that writes its text and installs a
 * click listener that opens the item in the calendar or messaging app. List elements must be of
 * the matching subclass, since each is cast before binding.
 */
package com.qihoo.globalsearch.view;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.globalsearch.R;
import com.qihoo.globalsearch.e.EventResult;
import com.qihoo.globalsearch.e.SearchItem;
import com.qihoo.globalsearch.e.SmsItem;

import java.util.List;

public class HorizontalListView extends LinearLayout {
	/**
	 * The four tiles come from the inflated layout and share the child ids cover, title and
	 * content that the bind methods look up.
	 */
	private View firstItem;
	private View secondItem;
	private View thirdItem;
	private View fourthItem;
	private TextView titleView;
	private TextView moreView;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();

	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.horizontallistview, this);
		firstItem = (View) findViewById(R.id.item1);
		secondItem = (View) findViewById(R.id.item2);
		thirdItem = (View) findViewById(R.id.item3);
		fourthItem = (View) findViewById(R.id.item4);
		titleView = (TextView) findViewById(R.id.title_textview);
		moreView = (TextView) findViewById(R.id.more_textview);
	}

	/**
	 * The cover image is hidden for event tiles. Title and content are set only when non-empty, so
	 * an empty field leaves whatever the tile already showed.
	 */
	private void bindEventItem(final EventResult event, View view) {
		ImageView imageView = (ImageView) view.findViewById(R.id.cover);
		imageView.setVisibility(View.GONE);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView content = (TextView) view.findViewById(R.id.content);

		if (!TextUtils.isEmpty(event.title)) {
			title.setText(event.title);
		}
		String text = "";

		// Builds the time line from start and end times. When both are present it gives
		// "start-end", so "09:00" and "10:00" give "09:00-10:00". When only one is present it
		// gives that one alone, and when neither is, content is left unchanged.
		if (!TextUtils.isEmpty(event.startTime)) {
			text = event.startTime;
		}
		if (!TextUtils.isEmpty(event.endTime)) {
			if (!TextUtils.isEmpty(text)) {
				text = text + "-" + event.endTime;
			} else {
				text = event.endTime;
			}

		}
		if (!TextUtils.isEmpty(text)) {
			content.setText(text);
		}
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent eventIntent = new Intent(Intent.ACTION_VIEW);
				eventIntent
						.setComponent(new ComponentName(
								"com.android.calendar",
								"com.android.calendar.EventInfoActivity"));
				eventIntent.addCategory(Intent.CATEGORY_APP_CALENDAR);

				eventIntent.setData(Uri
						.parse("content://com.android.calendar/events/"
								+ event.eventId));
				getContext().startActivity(eventIntent);

			}
		});

	}

	private void bindSmsItem(final SmsItem sms, View view) {
		ImageView imageView = (ImageView) view.findViewById(R.id.cover);
		imageView.setVisibility(View.GONE);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView content = (TextView) view.findViewById(R.id.content);

		// The contact name is preferred and the raw address is the fallback; if both are empty the
		// title keeps its previous text.
		if (!TextUtils.isEmpty(sms.contactName)) {
			title.setText(sms.contactName);
		} else {
			if (!TextUtils.isEmpty(sms.address)) {
				title.setText(sms.address);
			}
		}
		
		if (!TextUtils.isEmpty(sms.body)) {
			content.setText(sms.body);
		}
		
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent messageIntent = new Intent(Intent.ACTION_VIEW);
				messageIntent
						.setComponent(new ComponentName(
								"com.android.mms",
								"com.android.mms.ui.ConversationComposer"));
				// The conversation is chosen only by the thread id extra on an explicit component.
				messageIntent.putExtra("thread_id", sms.threadId);
				try {
					getContext().startActivity(messageIntent);
				} catch (ActivityNotFoundException e) {
					// The messaging activity is not present on this device; the click does nothing.
				}
				
			}
		});

	}

	
	
	

	/**
	 * Tiles are filled in list order from the first; for a list of 2, the third and fourth tiles
	 * are hidden and the first two are bound. Only sizes one to four are handled, and any other
	 * size changes nothing. Tiles are hidden here but never made visible again.
	 */
	public void setEventData(List<SearchItem> list) {
		if (list.size() == 1) {
			secondItem.setVisibility(View.GONE);
			thirdItem.setVisibility(View.GONE);
			fourthItem.setVisibility(View.GONE);

			bindEventItem((EventResult) list.get(0), firstItem);
		} else if (list.size() == 2) {
			thirdItem.setVisibility(View.GONE);
			fourthItem.setVisibility(View.GONE);

			bindEventItem((EventResult) list.get(0), firstItem);
			bindEventItem((EventResult) list.get(1), secondItem);
		} else if (list.size() == 3) {
			fourthItem.setVisibility(View.GONE);
			bindEventItem((EventResult) list.get(0), firstItem);
			bindEventItem((EventResult) list.get(1), secondItem);
			bindEventItem((EventResult) list.get(2), thirdItem);

		} else if (list.size() == 4) {
			bindEventItem((EventResult) list.get(0), firstItem);
			bindEventItem((EventResult) list.get(1), secondItem);
			bindEventItem((EventResult) list.get(2), thirdItem);
			bindEventItem((EventResult) list.get(3), fourthItem);

		}

	}

	/**
	 * Installs the listener on the more control, replacing any previous one.
	 */
	public void setMoreLister(OnClickListener listener) {
		moreView.setOnClickListener(listener);
	}

	/**
	 * Uses the same size-driven layout as setEventData, casting each element to SmsItem.
	 */
	public void setSmsData(List<SearchItem> list) {
		if (list.size() == 1) {
			secondItem.setVisibility(View.GONE);
			thirdItem.setVisibility(View.GONE);
			fourthItem.setVisibility(View.GONE);

			bindSmsItem((SmsItem) list.get(0), firstItem);
		} else if (list.size() == 2) {
			thirdItem.setVisibility(View.GONE);
			fourthItem.setVisibility(View.GONE);

			bindSmsItem((SmsItem) list.get(0), firstItem);
			bindSmsItem((SmsItem) list.get(1), secondItem);
		} else if (list.size() == 3) {
			fourthItem.setVisibility(View.GONE);
			bindSmsItem((SmsItem) list.get(0), firstItem);
			bindSmsItem((SmsItem) list.get(1), secondItem);
			bindSmsItem((SmsItem) list.get(2), thirdItem);

		} else if (list.size() == 4) {
			bindSmsItem((SmsItem) list.get(0), firstItem);
			bindSmsItem((SmsItem) list.get(1), secondItem);
			bindSmsItem((SmsItem) list.get(2), thirdItem);
			bindSmsItem((SmsItem) list.get(3), fourthItem);

		}
	}

	public void setTitle(String text) {
		titleView.setText(text);
	}

	/**
	 * Looks up the tile's children and installs a click listener whose body does nothing, so a
	 * tile passed here takes clicks without acting on them.
	 */
	public void setViewData(View view) {
		ImageView imageView = (ImageView) view.findViewById(R.id.cover);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView content = (TextView) view.findViewById(R.id.content);

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

	}

}
