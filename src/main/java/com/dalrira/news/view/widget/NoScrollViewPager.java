package com.dalrira.news.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * @describe -
 * 可以动态设置是否允许滑动。
 */
public class NoScrollViewPager extends ViewPager {

    private boolean allowScroll = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置是否允许滑动
     *
     * @param allow true为允许，false为不允许
     */
    public void setAllowScroll(boolean allow) {
        this.allowScroll = allow;
    }

    /**
     * 切换是否允许滑动
     */
    public void toggleAllowScroll() {
        // Flips the flag. The change takes effect on the next touch event.
        this.allowScroll = !this.allowScroll;
    }

    /**
     * 获取是否允许滑动
     *
     * @return true为允许，false为不允许
     */
    public boolean isAllowScroll() {
        return allowScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is not allowed, the pager never intercepts, so it does not start a page
        // drag from touches its children receive.
        if (allowScroll) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When scrolling is not allowed, the pager does not handle touches itself either.
        if (allowScroll) {
            return super.onTouchEvent(ev);
        }
        return false;
    }
}
