/*
 * A GridLayout that gives every child the same width: the measured width, minus padding and the
 * horizontal gaps between columns, divided by the column count. onMeasure caches that width in a
 * field and exits early when it has not changed. Otherwise it writes the width into every child's
 * params and measures again. The single-argument addView places each new child by its index: it
 * gets a start margin unless it is in the first column, a top margin unless it is in the first
 * row, and the cached width.
 */
package com.dalrira.cardhostsdk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.dalrira.cardhostsdk.R;

import unnamed.Logger3;

public class ShortCutHorizontalLayout extends GridLayout {
    private float verticalSpacing;
    private float horizontalSpacing;
    private int columnWidth;

    public ShortCutHorizontalLayout(Context context) {
        super(context);
    }

    public ShortCutHorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The spacing attributes are read only here; the one- and three-argument constructors
        // leave both spacings at 0.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HorizontalEvenlyLayout);
        verticalSpacing = array.getDimension(R.styleable.HorizontalEvenlyLayout_verticalSpacing, 0);
        horizontalSpacing = array.getDimension(R.styleable.HorizontalEvenlyLayout_horizontalSpacing, 0);
        array.recycle();
    }

    public ShortCutHorizontalLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (Logger3.isDebugEnabled()) {
            Logger3.debug("Ui", "grid layout: " + getMeasuredWidth() + ", start: " + getPaddingStart() +
                ", end: " + getPaddingEnd());
        }

        int targetWidth = getMeasuredWidth() - getPaddingStart() - getPaddingEnd();
        int columnCount = getColumnCount();
        // For example, a measured width of 1000 with 20 of padding on each side, 4 columns and
        // spacing 16 gives a target of 960 and a column width of (960 - 48) / 4 = 228; the cast
        // drops any fraction.
        int columnWidth = (int) ((targetWidth - (columnCount - 1) * horizontalSpacing) / columnCount);

        // 保证计算出来的每列宽度与上次一致，否则会重复调用onMeasure。
        if (this.columnWidth == columnWidth) {
            return;
        }
        this.columnWidth = columnWidth;

        // The width has changed, so every existing child takes it before the second measure pass
        // below.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getLayoutParams().width = columnWidth;
        }

        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Only this one-argument overload applies the margins and width; views added through other
     * addView overloads keep their own params.
     */
    @Override
    public void addView(View child) {
        int childCount = getChildCount();
        int columnCount = getColumnCount();
        // A child without layout params gets the grid's defaults, since the width is written into
        // them below.
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            child.setLayoutParams(lp = generateDefaultLayoutParams());
        }
        // The child count before adding is the new child's index: index % columnCount is its
        // column and index / columnCount its row. With 4 columns, index 5 sits in column 1, row 1
        // and gets both margins, while index 0 gets neither.
        if (columnCount > 0) {
            if (childCount % columnCount > 0) {
                if (lp instanceof MarginLayoutParams) {
                    ((MarginLayoutParams)lp).setMarginStart((int) this.horizontalSpacing);
                }
            }

            if (childCount / columnCount >= 1) {
                if (lp instanceof MarginLayoutParams) {
                    ((MarginLayoutParams)lp).topMargin = (int)this.verticalSpacing;
                }
            }
        }

        // This is the width cached by the last measure, which is 0 before the first one; a later
        // measure that computes a different width rewrites it.
        lp.width = columnWidth;

        super.addView(child);
    }
}
