/*
 * A LinearLayout that rounds its corners by painting white over the four corner areas outside a
 * quarter circle, after its children draw. SRC_ATOP keeps that paint to pixels already drawn. The
 * radius comes from the operate_radius attribute or setRadius, and 0 leaves the corners untouched.
 */
package com.dalrira.cardhostsdk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalrira.cardhostsdk.R;

public class RoundLinearLayout extends LinearLayout {
    private Paint paint;
    private float radius = 0;

    public RoundLinearLayout(Context context) {
        this(context, null);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundLinearLayout);
            radius = a.getDimension(R.styleable.RoundLinearLayout_operate_radius, 0);
            a.recycle();
        }
        // 仅在已绘制的内容上覆盖四角
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * Takes effect at the next draw pass.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Here w holds the height and h the width, and the path coordinates use them that way.
        int w = this.getHeight();
        int h = this.getWidth();

        Path path = new Path();

        path.moveTo(0, radius);
        path.lineTo(0, 0);
        path.lineTo(radius, 0);
        // Each corner is one subpath: two edges meeting at the corner, then an arc back to the
        // start. Example with radius 20: the top-left arc on the oval 0..40 starts at (20, 0) and
        // sweeps -90 degrees to (0, 20), enclosing the area between corner and curve.
        path.arcTo(new RectF(0, 0, radius * 2, radius * 2), -90, -90);

        path.moveTo(h - radius, 0);
        path.lineTo(h, 0);
        path.lineTo(h, radius);
        path.arcTo(new RectF(h - radius * 2, 0, h, radius * 2), 0, -90);

        path.moveTo(0, w - radius);
        path.lineTo(0, w);
        path.lineTo(radius, w);
        path.arcTo(new RectF(0, w - radius * 2, radius * 2, w), 90, 90);

        path.moveTo(h - radius, w);
        path.lineTo(h, w);
        path.lineTo(h, w - radius);
        path.arcTo(new RectF(h - radius * 2, w - radius * 2, h, w), 0, 90);

        path.close();
        canvas.drawPath(path, paint);
    }
}
