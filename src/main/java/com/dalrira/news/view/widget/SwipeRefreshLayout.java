package com.dalrira.news.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Pull-down refresh around one list: pulling the list down from its top moves the header view in
 * (progress in degrees, 0 to 180), and letting go past the header's height starts a refresh. When
 * the refresh ends the header shows the result for a moment, then slides out.
 */
public class SwipeRefreshLayout extends FrameLayout {
    private static final long RESULT_DURATION = 800;

    public interface OnPullDownRefreshListener {
        void onRefresh();

        void onProgress(int progress);

        void onResult();

        void onFinish();
    }

    private final int touchSlop;
    private View headerView;
    private OnPullDownRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private int offset;

    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            setOffset(0);
            if (listener != null) {
                listener.onFinish();
            }
        }
    };

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View view) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = view;
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOffset(offset);
    }

    public void setHeaderBackgroundColor(int color) {
        if (headerView != null) {
            headerView.setBackgroundColor(color);
        }
    }

    public void setOnPullDownRefreshListener(OnPullDownRefreshListener listener) {
        this.listener = listener;
    }

    /** The header's text size changed: it is measured again and put back in place. */
    public void resetHeader(float textSize) {
        if (headerView != null) {
            headerView.requestLayout();
            setOffset(refreshing ? getHeaderHeight() : 0);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** true shows the header as refreshing; false ends a refresh, showing its result first. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            removeCallbacks(finishTask);
            this.refreshing = true;
            setOffset(getHeaderHeight());
        } else {
            stopRefreshing(true);
        }
    }

    /** Ends a refresh; with showResult the header shows the result before it goes. */
    public void stopRefreshing(boolean showResult) {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        removeCallbacks(finishTask);
        if (showResult) {
            if (listener != null) {
                listener.onResult();
            }
            postDelayed(finishTask, RESULT_DURATION);
        } else {
            finishTask.run();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || headerView == null || canTargetScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || headerView == null) {
            return false;
        }
        int headerHeight = getHeaderHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int pull = (int) Math.max(0, (ev.getY() - downY - touchSlop) / 2);
                setOffset(Math.min(pull, headerHeight * 2));
                if (listener != null && headerHeight > 0) {
                    listener.onProgress(Math.min(180, offset * 180 / headerHeight));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset > 0 && offset >= headerHeight) {
                    refreshing = true;
                    setOffset(headerHeight);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    finishTask.run();
                }
                return true;
            default:
                return true;
        }
    }

    private int getHeaderHeight() {
        if (headerView == null) {
            return 0;
        }
        if (headerView.getMeasuredHeight() == 0) {
            headerView.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 0), MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        return headerView.getMeasuredHeight();
    }

    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != headerView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private boolean canTargetScrollUp() {
        View target = getTarget();
        return target != null && target.canScrollVertically(-1);
    }

    /** Moves the list down by offset pixels and the header with it, just above the list. */
    private void setOffset(int offset) {
        this.offset = offset;
        View target = getTarget();
        if (target != null) {
            target.setTranslationY(offset);
        }
        if (headerView != null) {
            headerView.setTranslationY(offset - getHeaderHeight());
        }
    }
}
