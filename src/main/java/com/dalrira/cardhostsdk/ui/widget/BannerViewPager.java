/*
 * A ViewPager for banners that keeps a 3.8:1 width-to-height shape unless its height is exact,
 * lowers the pager's minimum fling velocity so slow flicks still turn the page, and coordinates
 * touch with its parent. setDataSize must be given the page count. With one page or none, touches
 * pass straight through. With more, each gesture first stops the parent from intercepting and
 * hands control back once its vertical travel exceeds its horizontal travel.
 */
package com.dalrira.cardhostsdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

import unnamed.Logger3;

public class BannerViewPager extends ViewPager {
    private static final String TAG = "BannerViewPager";
    private float lastX;
    private float lastY;
    private float xDistance;
    private float yDistance;
    private boolean isDrag = true;
    private int dataSize;

    public BannerViewPager(Context context) {
        super(context);
        dataSize = 0;
        setMinimumVelocity();
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        dataSize = 0;
        setMinimumVelocity();
    }

    /**
     * Uses reflection to set ViewPager's private mMinimumVelocity to 5, so a slow release still
     * counts as a fling; any failure, such as the field being absent, is printed and the default
     * value stays.
     */
    private void setMinimumVelocity() {
        try {
            Field mFirst = ViewPager.class.getDeclaredField("mMinimumVelocity");
            mFirst.setAccessible(true);
            mFirst.setInt(this, 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDataSize(int size) {
        this.dataSize = size;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dataSize <= 1) {
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                Logger3.debug(TAG, "down");
                yDistance = xDistance = 0f;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();

                // Distances are sums of absolute steps since DOWN, not net displacement: steps of
                // (dx 3, dy 1) then (dx 1, dy 5) give x 4 and y 6, so the parent may now
                // intercept; only the next DOWN blocks interception again.
                xDistance += Math.abs(curX - lastX);
                yDistance += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                Logger3.debug(TAG, "move isDrag = " + isDrag + ", xDistance = " + xDistance + ", yDistance = " + yDistance);
                if (yDistance > xDistance) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Logger3.debug(TAG, "up or cancel");
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = computeHeight(widthMeasureSpec, heightMeasureSpec);
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }

    /**
     * Example: an AT_MOST or UNSPECIFIED spec with width 1080 gives (int)(1080 / 3.8) = 284, which
     * onMeasure passes on as an AT_MOST limit, so content may end up shorter.
     */
    private int computeHeight(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
        // DIMENSION_RATIO: 3.8/1
        return heightMode == MeasureSpec.EXACTLY ? heightSize : (int) (screenWidth / 3.8);
    }
}
