/*
 * A FrameLayout that measures each child's width by the normal rules but gives it an UNSPECIFIED
 * height, so a child may measure taller than the container. The container's own sizing and layout
 * are left to FrameLayout.
 */
package com.dalrira.cardhostsdk.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnspecifiedHeightContainer extends FrameLayout {
    public UnspecifiedHeightContainer(Context context) {
        super(context);
    }

    public UnspecifiedHeightContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnspecifiedHeightContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UnspecifiedHeightContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        // The cast works for FrameLayout's own params, which extend MarginLayoutParams.
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                mPaddingLeft + mPaddingRight + lp.leftMargin + lp.rightMargin
                        + widthUsed, lp.width);
        final int usedTotal = mPaddingTop + mPaddingBottom + lp.topMargin + lp.bottomMargin +
                heightUsed;
        int availableSpaceForChildWidth = 0;
        // On API 23 and up, the leftover height goes along as the hint. For example, a parent
        // height of 800, padding 10+10, margins 5+5 and nothing used give 770. Below API 23 the
        // value stays 0, and the clamp keeps it from going negative when the used space exceeds
        // the parent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Size hint taken from the parent's available height, less the space already used.
            availableSpaceForChildWidth = Math.max(0, MeasureSpec.getSize(parentHeightMeasureSpec) - usedTotal);
        }
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(availableSpaceForChildWidth, MeasureSpec.UNSPECIFIED);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }
}
