/*
 * Renders one SMS result row. setData passes the message fields to setParams, which fills the
 * cover, title, content and date and keeps the address in linkUrl. onClick records a click and
 * opens SMS with that address. The static StartActivity stands apart: it classifies a URL by
 * prefix and may try to start an intent parsed from it.
 */
package com.qihoo.globalsearch.card.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.globalsearch.R;

import unnamed.AppLauncher;
import unnamed.ClickTracker;
import unnamed.KeyboardUtils;
import unnamed.SmsData;

public class SmsView extends RelativeLayout implements View.OnClickListener {

	private ImageView coverView;
	private TextView titleView;
	private TextView contentView;
	private TextView dateView;
	private long timestamp;
	private String contentText;
	private String linkUrl;

	public SmsView(Context context) {
		super(context);
		initViews(context);
	}

	public SmsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public SmsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		KeyboardUtils.hideSoftInput(getContext());
		return super.onTouchEvent(event);
	}

	private void initViews(Context context) {
		inflate(context, R.layout.g_view_sms_item, this);
		coverView = (ImageView) findViewById(R.id.cover);
		titleView = (TextView) findViewById(R.id.title);
		contentView = (TextView) findViewById(R.id.content);
		dateView = (TextView) findViewById(R.id.date);
        setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
        ClickTracker.trackSmsClick();
		AppLauncher.openSms(getContext() , linkUrl);
	}
	/**
	 * Each view is set only for a non-empty value, so an empty value leaves earlier text in place.
	 * The title falls back to the link when the title is empty. The last three fields are stored
	 * unconditionally.
	 */
	public void setParams(String poster, String title, String content, String date, long timestamp, String link) {
		if (!TextUtils.isEmpty(poster)) {
			coverView.setImageURI(Uri.parse(poster));
		}
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		} else {
			if (!TextUtils.isEmpty(link)) {
				titleView.setText(link);
			}
		}
		
		if (!TextUtils.isEmpty(content)) {
			contentView.setText(content);
		}
		
		if (!TextUtils.isEmpty(date)) {
			dateView.setText(date);
		}
		this.timestamp = timestamp;
		this.contentText = content;
		this.linkUrl = link;
	}

	/**
	 * A null data is ignored entirely. The address field becomes the link that onClick opens.
	 */
	public void setData(SmsData data, boolean isLast) {
		if (data != null) {
			setParams(data.photoUri, data.title, data.content,
					data.date, data.timestamp, data.address);
			if (isLast)
				findViewById(R.id.divider).setVisibility(GONE);
		}
	}

	public static boolean StartActivity(Activity currentActivity,String url){
		if (url.startsWith("about:") || url.startsWith("http:") || url.startsWith("https://")
				|| url.startsWith("file")) {
			return false;
		}
		if (url.startsWith("intent:") || url.startsWith("content:")) {
			return true;
		}
		Intent intent = null;
		try {
			intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory("android.intent.category.BROWSABLE");
			intent.setComponent(null);
			try {
				// Returns true when the activity starts and also when the start throws; a parse
				// failure or an unstarted intent returns false.
				if (currentActivity.startActivityIfNeeded(intent, -1))
					return true;
			} catch (Exception ex) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}


}
