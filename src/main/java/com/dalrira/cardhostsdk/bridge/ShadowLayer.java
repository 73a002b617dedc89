/*
 * Sits in the activity's content FrameLayout and, once attached, passes every touch event it
 * receives to all other children of that layout, then reports the event as handled. The list of
 * siblings is taken once when the view is attached and cleared when it is detached; until the list
 * exists, touches go through normal view handling. The penetrate flag is only stored and read
 * back.
 */
package com.dalrira.cardhostsdk.bridge;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.HostUtils;

public class ShadowLayer extends View {
	
	private View[] siblings;
	private boolean canPenetrate = false;
	
	public ShadowLayer(Context context) {
		super(context);
		init();
	}
	
	public ShadowLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ShadowLayer(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ShadowLayer(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	private void init() {
		
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Activity activity = HostUtils.getCurrentActivity();
		if (activity == null) return;
		// The content view is cast to FrameLayout; if this view is not one of its direct children,
		// siblings stays null.
		FrameLayout contentLayout = (FrameLayout) activity.findViewById(android.R.id.content);
		final int total = contentLayout.getChildCount();
		if (total < 1) return;
		if (contentLayout.indexOfChild(this) < 0) return;
		// All children except this one, in their original order: with three children and this at
		// index 1, siblings holds children 0 and 2. Children added later are not included.
		siblings = new View[total - 1];
		for (int i = 0, j = 0; i < total; i++) {
			View child = contentLayout.getChildAt(i);
			if (child == this) {
				Log.v("ShadowLayer", "find myself at position:" + i);
				continue;
			}
			siblings[j++] = child;
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		siblings = null;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Log.d("ShadowLayer", "dispatchTouchEvent:" + event.getAction() + ",source:" + event.getSource());
		if (siblings == null) {
			Log.e("ShadowLayer", "dispatchTouchEvent:android.R.id.content is null");
			return super.dispatchTouchEvent(event);
		}
		// The same event object goes to each sibling in turn, and true is returned whatever they
		// return.
		for (View view : siblings) {
			view.dispatchTouchEvent(event);
		}
		return true;
	}
	
	public boolean getCanPenetrate() {
		return canPenetrate;
	}
	
	public void setCanPenetrate(boolean canPenetrate) {
		this.canPenetrate = canPenetrate;
	}

}
