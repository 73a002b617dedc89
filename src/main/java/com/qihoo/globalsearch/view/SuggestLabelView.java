/*
 * Lays out search suggestion strings as wrapping rows of rounded text labels and reports the
 * tapped label's text to a SuggestLabelListener. setData fills or reuses TextView children.
 * onMeasure and onLayout then both size labels with measureLabelWidth, so the measured height and
 * the placed positions use the same widths. The first row starts 45px further right than later
 * rows. onMeasure never measures the children; layoutChildren gives each one its width directly.
 */
package com.qihoo.globalsearch.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.globalsearch.R;
import com.qihoo.globalsearch.constants.Constants;
import com.qihoo.globalsearch.util.CommonUtils;

import java.util.List;

public class SuggestLabelView extends LinearLayout implements View.OnClickListener {

    /**
     * Caps the number of lines counted into the height by measureLabels.
     */
    private int maxLine = 3;

    private int cellWidth = 0;
    private int cellHeight = 0;
    /**
     * Serves as the wrap limit and as the cap on a label's width; it starts as the display width
     * and setLayoutTotalWidth can replace it.
     */
    int screenWidth = 0;

    int labelHMargin = 0;
    int labelVMargin = 0;
    private int greenColor = Color.parseColor("#14b428");
    private int purpleColor = Color.parseColor("#7777cc");
    private final int minLineNum;
    private boolean labelClickEnabled;
    private SuggestLabelListener suggestListener;

    public SuggestLabelView(Context context) {
        super(context);
        minLineNum = 1;
        labelClickEnabled = true;
        setOnClickListener(this);
        initDimens();
    }

    public SuggestLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        minLineNum = 1;
        labelClickEnabled = true;
        setOnClickListener(this);
        initDimens();
    }

    public void setSuggestLabelListener(SuggestLabelListener listener) {
        this.suggestListener = listener;
    }

    /**
     * Reads the margins and cell height once; setmCellHeight can override cellHeight later.
     */
    private void initDimens() {
        Resources ress = getResources();
        screenWidth = ress.getDisplayMetrics().widthPixels;
        labelHMargin = ress.getDimensionPixelSize(R.dimen.float_fragment_label_margin);
        labelVMargin = ress.getDimensionPixelSize(R.dimen.float_fragment_label_margin_h);
        cellHeight = ress.getDimensionPixelSize(R.dimen.float_fragment_label_height);
    }

    // Width of a label, based on at most its first ten characters and capped to the screen
    private int measureLabelWidth(View tv) {
        Paint paint = ((TextView) tv).getPaint();
        String text = ((TextView) tv).getText().toString();
        // Text longer than ten characters is measured as its first ten plus "...", so longer
        // labels do not widen the estimate.
        if (!TextUtils.isEmpty(text) && text.length() > 10) {
            text = text.substring(0, 10) + "...";
        }
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Example: 100px of text bounds with 12px padding on each side gives 100 + 24 + 40 = 164.
        int labelWidth = bounds.width() + tv.getPaddingLeft()
                + tv.getPaddingRight() + 40;

        // With a 16px margin and a 1080px screen, only a width above 1048 is capped; it then
        // becomes 1080 - 10 - 32 = 1038.
        if (labelWidth + labelHMargin * 2 > screenWidth)
            labelWidth = screenWidth - 10 - labelHMargin * 2;
        return labelWidth;
    }

    /**
     * Applied only to newly created labels: fixed text size, one line ending in an ellipsis, at
     * most 300px wide.
     */
    private void setTextViewParams(TextView tv) {
        Resources ress = tv.getResources();
        tv.setTextSize((float) 13.3);
        tv.setHeight(ress
                .getDimensionPixelSize(R.dimen.float_fragment_label_height));
        tv.setGravity(Gravity.CENTER);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setMaxWidth(300);
        tv.setPadding(ress.getDimensionPixelSize(R.dimen.float_fragment_label_padding_left),
                ress.getDimensionPixelSize(R.dimen.float_fragment_label_padding_top),
                ress.getDimensionPixelSize(R.dimen.float_fragment_label_padding_right),
                ress.getDimensionPixelSize(R.dimen.float_fragment_label_padding_bottom));
        tv.setMaxLines(1);
    }

    /**
     * Reuses existing children for the first entries and appends new TextViews for the rest. If
     * the list is shorter than the child count, the extra children are removed.
     */
    public void setData(List<String> list) {

        // Taken before any views are added, so it counts only the old children; the trim at the
        // end depends on that.
        final int count = getChildCount();
        int postotal = count;
        for (int i = 0; i < list.size(); i++) {
            TextView tv = null;
            if (i < postotal) {
                tv = (TextView) getChildAt(i);
            } else {
                tv = new TextView(getContext());
                tv.setTextColor(Color.WHITE);
                tv.setBackgroundResource(R.drawable.card_corner);
                setTextViewParams(tv);
            }

            String txt = list.get(i);
            tv.setText(txt);

            CommonUtils.highlightText(tv, "", Color.parseColor(Constants.LABEL_HIGHLIGHT_COLOR));
            tv.setOnClickListener(this);
            if (i >= postotal) {
                addView(tv);
            }
        }
        // Example: 5 existing children and a 3-item list reuse the first three and remove two
        // starting at index 3. An empty list removes every child.
        if (list.size() < count) {
            removeViews(list.size(), count - list.size());
        }
    }

    /**
     * The width is the first row's 45px indent plus each label with its margins, as layoutChildren
     * places them on one row. The height is lines ×
     * cellHeight + (lines + 1) × labelVMargin. For example, 2 lines of 60px with a 10px margin
     * give 120 + 30 = 150. With no children, the height is 0.
     */
    public void measureLabels(int width, int height) {
        int finalW = labelHMargin + 45, finalH = 0;
        int count = getChildCount();
        int labelHeight = 0;

        int lineNum = 1;
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            finalW += measureLabelWidth(v) + labelHMargin;
            labelHeight = this.cellHeight;
        }

        // The line count comes from getLineNum, which wraps at the layout total width, not at the
        // width spec.
        lineNum = getLineNum();

        if (lineNum > maxLine)
            lineNum = maxLine;

        if (count != 0) {
            int oldH = (lineNum * labelHeight);
            finalH = oldH + (lineNum + 1) * labelVMargin;
        }


        // resolveSize applies the parent's spec: an EXACTLY size wins, and an AT_MOST size caps
        // the computed value.
        setMeasuredDimension(resolveSize(finalW, width),
                resolveSize(finalH, height));
    }

    private int getLineNum() {
        int count = getChildCount();
        int allWidth = labelHMargin + 45;

        int lineNum = 1;
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);

            int labelW = measureLabelWidth(v);

            allWidth += labelW + labelHMargin;
            if (allWidth > getLayoutTotalWidth()) {
                lineNum++;
                allWidth = labelHMargin + labelW + labelHMargin;
            }
        }
        return lineNum;

    }

    /**
     * Places each child at explicit coordinates: rows after the first start at the margin, and
     * each new row moves down by cellHeight plus the vertical margin. Every child is placed, so
     * rows past maxLine fall below the measured height.
     */
    public void layoutChildren() {

        int childWidth = 0, childHeight = 0;
        int l = labelHMargin + 45, t = labelVMargin, r = 0, b = 0;

        int count = getChildCount();
        int w = getMeasuredWidth();

        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);

            childWidth = measureLabelWidth(v);

            childHeight = cellHeight;
            b = t + childHeight;
            r = l + childWidth;
            v.layout(l, t, r, b);
            l = r + labelHMargin;
            // Wrap to the next line when the next label would not fit
            if (i + 1 < count && l < getLayoutTotalWidth()
                    && l + measureLabelWidth(getChildAt(i + 1)) + labelHMargin > w) {
                l = labelHMargin;
                t += labelVMargin + childHeight;
            } else if (l > getLayoutTotalWidth()) {
                l = labelHMargin;
                t += labelVMargin + childHeight;
            }
        }
    }

    public int getLayoutTotalWidth() {
        return screenWidth;
    }

    public int getmCellHeight() {
        return cellHeight;
    }

    public int getmCellWidth() {
        return cellWidth;
    }

    /**
     * Only TextView children pass. The container also routes its own clicks here, and the
     * instanceof test drops them. Text is trimmed, and blank labels are not reported.
     */
    @Override
    public void onClick(View v) {
        if (v != null && v instanceof TextView && labelClickEnabled) {
            String label = ((TextView) v).getText().toString().trim();
            if (!TextUtils.isEmpty(label) && suggestListener != null) {
                suggestListener.onLabelClick(label);
            }
        }
    }

    /**
     * Ignores the given bounds; positions come only from layoutChildren.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    /**
     * measureLabels sets the measured dimension itself and does not measure the children.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureLabels(widthMeasureSpec, heightMeasureSpec);
    }

    public void setLabelBackgroundResource(int resId) {}

    public void setLabelTextColor(int color) {}

    /**
     * Changes both the wrap limit and the label width cap; it takes effect on the next measure and
     * layout pass.
     */
    public void setLayoutTotalWidth(int width) {
        screenWidth = width;
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
    }

    public void setmCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }

    public void setmCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    public interface SuggestLabelListener {
        void onLabelClick(String label);
    }
}
