/*
 * A RecyclerView that can be told to limit when it intercepts touches, and that notifies an
 * optional listener before each measure pass. In limited mode it intercepts only when friendly
 * scrolling is on and a downward drag from the touch-down point passes the touch slop, and the
 * news adapter does not report its scroll as locked. Otherwise interception is left to
 * RecyclerView.
 */
package com.dalrira.cardhostsdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrira.news.newslist.NewsListAdapter;

import unnamed.Logger3;

public class FullScreenRecyclerView extends RecyclerView {

    private OnMeasureListener measureListener;

    private boolean limitedScroll = false;
    private boolean friendlyScrollType = true;

    // 新闻列表适配器会决定是否容许RecyclerView拦截下拉
    private NewsListAdapter newsAdapter;

    // 滑动检测
    private int touchSlop;
    private float lastY;
    private int activePointerId = -1;

    public FullScreenRecyclerView(Context context) {
        super(context);
    }

    public FullScreenRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onAttachedToWindow() {
        // touchSlop stays 0 until the view is attached, so before that any downward movement
        // counts as a drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        super.onAttachedToWindow();
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // The listener runs before super.onMeasure with the same specs; an exception from either
        // is caught and printed rather than thrown to the parent.
        try {
            if (measureListener != null) {
                measureListener.onMeasure(widthSpec, heightSpec);
            }

            super.onMeasure(widthSpec, heightSpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * lastY is set only on DOWN, so yDiff is total travel since DOWN. Example: slop 24, DOWN at y
     * 100, MOVE to y 130 gives 30 > 24 and returns true unless the adapter is locked; upward moves
     * give a negative yDiff and never qualify.
     */
    private boolean shouldInterceptMove(MotionEvent ev) {
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);

                int activePointerIndex = ev.findPointerIndex(activePointerId);
                if (activePointerIndex >= 0) {
                    lastY = ev.getY(activePointerIndex);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (activePointerId == -1) {
                    break;
                }

                int pointerIndex = ev.findPointerIndex(activePointerId);

                if (pointerIndex >= 0) {
                    final float y = ev.getY(pointerIndex);

                    final float yDiff = y - lastY;

                    if (yDiff > touchSlop) {
                        return (newsAdapter == null || !newsAdapter.isScrollLocked());
                    }
                }
                break;
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Logger3.debug("Ui", "FullScreenRecyclerView mLimitedScroll: " + limitedScroll +
                ", mFriendlyScrollType: " + friendlyScrollType);

        // Because of short-circuit order, shouldInterceptMove and its DOWN bookkeeping run only
        // while limitedScroll and friendlyScrollType are both true; with friendlyScrollType false,
        // every event is refused.
        if (limitedScroll && (!friendlyScrollType || !shouldInterceptMove(ev))) {
            Logger3.debug("Ui", "FullScreenRecyclerView cardNews won't ignore this event.");
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void setLimitedScroll(boolean limitedScroll, boolean friendlyScrollType, NewsListAdapter newsAdapter) {
        this.limitedScroll = limitedScroll;
        this.friendlyScrollType = friendlyScrollType;
        this.newsAdapter = newsAdapter;
    }

    public void setOnMeasureListener(OnMeasureListener l) {
        if (Logger3.isErrorEnabled()) {
            Logger3.error("Ui", "setOnMeasureListener() listener: " + l);
        }
        measureListener = l;
    }

    public interface OnMeasureListener {
        void onMeasure(int widthSpec, int heightSpec);
    }
}
