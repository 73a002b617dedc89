/*
 * Draws the normal text and, while the cue flag is set, a filled red anti-aliased dot inside the
 * right padding. setCueVisibility stores the flag and invalidates, so the next onDraw shows or
 * drops the dot.
 */
package com.dalrira.news.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * @describe - 带红点提示的文字
 */
@SuppressLint("AppCompatCustomView")
public class CueTextView extends TextView {

    /**
     * Starts off, so no dot is drawn until setCueVisibility(true).
     */
    private boolean cueVisible = false;

    public CueTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CueTextView(Context context) {
        this(context, null);
    }

    public CueTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (cueVisible) {
            int w = getWidth();
            int h = getPaddingRight();
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // All maths here is integer and based on the right padding: with width 200 and padding
            // 30, the dot sits at (185, 15) with radius 10.
            canvas.drawCircle(w - getPaddingRight() / 2, h / 2, h / 3, paint);
        }
    }

    public boolean isCueVisible() {
        return cueVisible;
    }

    public void setCueVisibility(boolean cueVisible) {
        this.cueVisible = cueVisible;
        invalidate();
    }

}
