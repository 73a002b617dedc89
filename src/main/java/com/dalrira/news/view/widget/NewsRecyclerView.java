/*
 * Adds an upward pull-at-end gesture to a RecyclerView and calls onStop or onStart on the shared
 * ImageLoader2 instance as the list scrolls. onTouchEvent records where a move began and whether
 * the list is at its end, then on release reports a long enough upward drag to the
 * OnBottomPullUpListener. Scroll state changes call onStop while dragging or settling and onStart
 * when idle, and a slow drag also calls onStart. Every touch is still passed on to RecyclerView.
 */
package com.dalrira.news.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import unnamed.ImageLoader2;

/**
 * @describe - 扩展 RecyclerView，可监听底部上拉
 */
public class NewsRecyclerView extends RecyclerView {

    /**
     * Whether the latest move found the list at its end; it is read on release and cleared
     * afterwards.
     */
    private boolean atBottom;
    /**
     * Y of the first move in a gesture; 0 means not yet recorded.
     */
    private float touchStartY;
    private VelocityTracker velocityTracker;
    private ViewConfiguration viewConfiguration;
    private ImageLoader2 loadMoreHelper = ImageLoader2.getInstance();
    private OnBottomPullUpListener bottomPullUpListener;

    public NewsRecyclerView(Context context) {
        this(context, null);
    }

    public NewsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        atBottom = false;
        viewConfiguration = ViewConfiguration.get(context);
        // One tracker is kept for the view's lifetime and cleared after each gesture.
        velocityTracker = VelocityTracker.obtain();
        addOnScrollListener(new ScrollStateListener(true, true));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_UP:
                // Fires only for an upward drag: with a touch slop of 24 px, the finger must rise
                // at least 74 px from the first move, and the list must have been at its end on
                // the latest move.
                if (e.getY() < touchStartY && touchStartY - e.getY() >= viewConfiguration.getScaledTouchSlop() + 50
                        && atBottom) {
                    if (bottomPullUpListener != null) {
                        bottomPullUpListener.onPullUp();
                    }
                }

                velocityTracker.clear();
                resetTouchState();
                break;
            case MotionEvent.ACTION_MOVE:
                // 记录touchY
                if (touchStartY == 0) {
                    touchStartY = e.getY();
                }

                // 记录是否到底
                atBottom = isAtBottom();
                velocityTracker.addMovement(e);
                // Units of 100 give pixels per 100 ms, so the check below passes only for a drag
                // slower than 100 px per 100 ms.
                velocityTracker.computeCurrentVelocity(100);
                float velocity = velocityTracker.getYVelocity();
                if (getScrollState() == SCROLL_STATE_DRAGGING && Math.abs(velocity) < 100) {
                    loadMoreHelper.onStart(); //尝试恢复加载
                }
                break;
            // A cancelled gesture resets the same state as a release but never reports a pull-up.
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.clear();
                resetTouchState();
                break;
        }

        return super.onTouchEvent(e);
    }

    private void resetTouchState() {
        touchStartY = 0;
        atBottom = false;
    }

    /**
     * True only once the list cannot scroll down further and the layout manager's last position is the
     * final index. Any other layout manager, or an empty linear list, gives false.
     */
    private boolean isAtBottom() {
        if (canScrollVertically(1)) {
            return false;
        }

        LayoutManager lm = getLayoutManager();
        int itemCount = lm.getItemCount();

        if (lm instanceof LinearLayoutManager && itemCount > 0) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            int lastChildPos = llm.findLastVisibleItemPosition();

            if (lastChildPos == itemCount - 1) {
                return true;
            }
        } else if (lm instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager slm = (StaggeredGridLayoutManager) lm;
            // Reads the last visible position for each of two spans and compares the larger one
            // with the final index.
            int[] lastChildPos = new int[2];
            slm.findLastVisibleItemPositions(lastChildPos);
            int bottomPos = Math.max(lastChildPos[0], lastChildPos[1]);

            if (bottomPos == itemCount - 1) {
                return true;
            }
        }

        return false;
    }

    public OnBottomPullUpListener getOnBottomPullUpListener() {
        return bottomPullUpListener;
    }

    public NewsRecyclerView setOnBottomPullUpListener(OnBottomPullUpListener listener) {
        bottomPullUpListener = listener;
        return this;
    }

    class ScrollStateListener extends OnScrollListener {

        private final boolean loadOnDragging;
        private final boolean loadOnSettling;

        public ScrollStateListener(boolean loadOnDragging, boolean loadOnSettling) {
            // The listener is built with both flags true, so dragging and settling each call
            // onStop.
            this.loadOnDragging = loadOnDragging;
            this.loadOnSettling = loadOnSettling;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case SCROLL_STATE_IDLE:
                    loadMoreHelper.onStart(); //尝试恢复加载
                    break;
                case SCROLL_STATE_DRAGGING:
                    if (loadOnDragging) {
                        loadMoreHelper.onStop(); //暂停加载
                    }
                    break;
                case SCROLL_STATE_SETTLING:
                    if (loadOnSettling) {
                        loadMoreHelper.onStop(); //暂停加载
                    }
                    break;
            }
        }
    }

    public interface OnBottomPullUpListener {
        void onPullUp();
    }
}
