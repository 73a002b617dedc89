/*
 * A LinearLayoutManager whose smoothScrollToPosition runs a LinearSmoothScroller at its own fixed
 * speed, plus a scroll-enabled flag that callers can set and read.
 */
package com.dalrira.cardhostsdk.ui.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.Logger3;
import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * 支持全屏界面的列表滚动
 * <li>支持平滑滚动
 */
public class FullScreenLinearLayoutManager extends LinearLayoutManager {

    // 滚动状态，默认开启
    private boolean scrollEnabled = true;

    public FullScreenLinearLayoutManager(Context context) {
        super(context);
    }

    public FullScreenLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        if (Logger3.isVerbose()) {
            Logger3.verbose("Ui", "setScrollEnabled: " + scrollEnabled);
        }
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView rv, RecyclerView.State state, int position) {
        // The scroller asks this manager for the direction toward the target, so it follows the
        // manager's orientation and reverse-layout settings.
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(rv.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return FullScreenLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 90f / displayMetrics.densityDpi;
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
