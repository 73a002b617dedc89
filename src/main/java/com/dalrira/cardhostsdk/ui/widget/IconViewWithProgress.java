/*
 * Draws a progress pie over an image loaded by RemoteImageView, uncovering the icon clockwise from
 * the top. setProgress stores a value and schedules a redraw. onSizeChanged works out the pie
 * bounds and an overlay path covering the view minus a padded circle. onDraw darkens that overlay
 * and the unfinished wedge while progress is 0 to 99, using SRC_ATOP so only pixels the image
 * already drew are tinted.
 */
package com.dalrira.cardhostsdk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;

public class IconViewWithProgress extends RemoteImageView {

    private Xfermode xfermode;
    private int progress = -1;
    private Paint paint = new Paint();
    private Path path = new Path();
    private RectF viewBounds = new RectF();
    private RectF arcBounds = new RectF();
    /**
     * Clear gap in pixels between the pie and the overlay; with radius 50 the hole has radius 60.
     */
    private int ringWidth = 10;
    int overlayColor = 0xB3000000;

    public IconViewWithProgress(Context context) {
        super(context);
        initXfermode();
    }

    public IconViewWithProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initXfermode();
    }

    public IconViewWithProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initXfermode();
    }

    private void initXfermode() {
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int cX = w / 2;
        int cY = h / 2;

        // The radius comes from width only: a 200x200 view gets centre (100,100), radius 50 and
        // arcBounds from 50 to 150 on both axes.
        int radius = cX / 2;

        viewBounds.set(0, 0, w, h);
        arcBounds.set(cX - radius, cY - radius, cX + radius, cY + radius);

        Path path = new Path();
        path.addCircle(cX, cY, radius + ringWidth, Path.Direction.CW);
        path.close();

        // Overlay covers the whole view except a ring-padded circle around the arc
        this.path.reset();
        this.path.addRect(viewBounds, Path.Direction.CW);
        this.path.op(this.path, path, Path.Op.DIFFERENCE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Below 0 (the initial -1) or at 100 and above, the plain image shows with no overlay.
        if (progress < 0 || progress >= 100) {
            return;
        }

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(overlayColor);
        paint.setXfermode(xfermode);
        canvas.drawPath(path, paint);
        // At progress 25 the wedge starts at 0 degrees (three o'clock) and sweeps 270, leaving the
        // twelve-to-three quarter uncovered; useCenter true fills it as a pie.
        canvas.drawArc(arcBounds, -90 + (float) progress / 100 * 360, 360 - (float) progress / 100 * 360, true, paint);

        paint.setXfermode(null);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }
}
