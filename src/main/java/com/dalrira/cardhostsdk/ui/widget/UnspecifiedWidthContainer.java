/*
 * Mirrors the height container on the other axis: children get their height by the normal
 * FrameLayout rules and an UNSPECIFIED width, so a child may measure wider than the container.
 */
package com.dalrira.cardhostsdk.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnspecifiedWidthContainer extends FrameLayout {

    public UnspecifiedWidthContainer(Context context) {
        super(context);
    }

    public UnspecifiedWidthContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnspecifiedWidthContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UnspecifiedWidthContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        // Height follows the usual rules: the parent spec minus vertical padding, vertical margins
        // and heightUsed, combined with lp.height.
        final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                mPaddingTop + mPaddingBottom + lp.topMargin + lp.bottomMargin
                        + heightUsed, lp.height);
        final int usedTotal = mPaddingLeft + mPaddingRight + lp.leftMargin + lp.rightMargin + widthUsed;
        int availableWidth = MeasureSpec.getSize(parentWidthMeasureSpec);
        int availableSpaceForChildWidth = 0;
        // From API 23, the remaining width is passed as a hint inside the UNSPECIFIED spec; a
        // width of 600 with 16+16 padding and no margins gives 568. Older releases get 0, and
        // Math.max keeps the hint from going negative.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            availableSpaceForChildWidth = Math.max(0, availableWidth - usedTotal);
        }

        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(availableSpaceForChildWidth, MeasureSpec.UNSPECIFIED);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }
}
