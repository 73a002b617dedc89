/*
 * A GridLayout that gives children equal widths across a row and separates them with gaps set by
 * attributes. addView sets each new child's start and top margins from its grid position.
 * onMeasure divides the padded width among the columns, rewrites every child's width and measures
 * again, but only when the computed width changes.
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

/**
 * 水平等分布局，支持设置水平及垂直间距，目前需显式指定列数
 */
public class HorizontalEvenlyLayout extends GridLayout {

    private float verticalSpacing;
    private float horizontalSpacing;

    private int itemWidth;

    public HorizontalEvenlyLayout(Context context) {
        super(context);
    }

    public HorizontalEvenlyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Spacing is read only in this constructor; the other constructors leave both gaps at 0.
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.HorizontalEvenlyLayout);
        verticalSpacing = attr.getDimension(R.styleable.HorizontalEvenlyLayout_verticalSpacing, 0);
        horizontalSpacing = attr.getDimension(R.styleable.HorizontalEvenlyLayout_horizontalSpacing, 0);
        attr.recycle();
    }

    public HorizontalEvenlyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        if (Logger3.isDebugEnabled()) {
            Logger3.debug("Ui", "grid layout: " + getMeasuredWidth()
                    + ", start: " + getPaddingStart() + ", end: " + getPaddingEnd());
        }

        int width = getMeasuredWidth() - getPaddingStart() - getPaddingEnd();
        int columnCount = getColumnCount();

        int childCount = getChildCount();
        int count = Math.min(columnCount, childCount);

        if (count <= 0) {
            return;
        }

        // Example: 1000 px of content, 4 columns and spacing 20 give (1000 - 60) / 4 = 235; with
        // only 2 children the count drops to 2 and each child gets (1000 - 20) / 2 = 490.
        int itemWidth = (int) ((width - (count - 1) * horizontalSpacing) / count);
        if (this.itemWidth == itemWidth) {
            return;
        } else {
           this.itemWidth = itemWidth;
        }

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.getLayoutParams().width = itemWidth;
        }

        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void addView(View child) {
        // 获取布局全局数据
        int childCount = getChildCount();
        int columnCount = getColumnCount();

        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            child.setLayoutParams(lp = generateDefaultLayoutParams());
        }
        // childCount is the index the new child will take: with 3 columns, index 4 is column 1 of
        // row 1, so it gets both margins. Only this one-argument addView overload applies margins
        // and width.
        if (columnCount > 0) {
            // 水平间距
            if (childCount % columnCount > 0) {
                // 非每行开始，有水平间距
                if (lp instanceof MarginLayoutParams) {
                    ((MarginLayoutParams) lp).setMarginStart((int) horizontalSpacing);
                }
            }

            if (childCount / columnCount >= 1) {
                // 第一行内容，无垂直间距
                if (lp instanceof MarginLayoutParams) {
                    ((MarginLayoutParams) lp).topMargin = (int) verticalSpacing;
                }
            }
        }

        // itemWidth is 0 until the first measure pass computes it; onMeasure then overwrites it.
        lp.width = itemWidth;

        super.addView(child);
    }
}
