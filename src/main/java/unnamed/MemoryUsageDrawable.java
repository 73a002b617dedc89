package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.dalrira.cardhostsdk.R;

/**
 * Open gauge arc showing a percentage, with the value drawn as text beneath the arc.
 */
public class MemoryUsageDrawable extends Drawable {
    private static final String TAG = "bds";

    private final Paint trackPaint;
    private final Paint progressPaint;
    private final Paint textPaint;

    private final RectF arcBounds = new RectF();
    private final RectF textBounds = new RectF();

    private int percent;
    private int startAngle = 135;
    /**
     * For 135, this gives 360 - 2*45 = 270 degrees, leaving a 90 degree gap centered at the
     * bottom.
     */
    private int sweepAngle = 360 - (startAngle - 90) * 2;
    private int progressSweep = 90;

    private int trackColor = Color.parseColor("#33000000");
    private int progressColor = Color.parseColor("#FF007AFF");
    private int warningColor =  Color.parseColor("#FFDA3A4D");

    private int height;
    private int width;

    private final Context context;

    private final int strokeWidth;

    private final int intrinsicWidth;
    private final int intrinsicHeight;

    /**
     * (1 + |cos 45°|) / 2 ≈ 0.854 of the width is used as the text band size.
     */
    private float textScale = (float) (1 + Math.abs(Math.cos(Math.toRadians(startAngle - 90))))/2;

    public MemoryUsageDrawable(Context context, int width, int height) {
        this.context = context;

        strokeWidth = 5;

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(trackColor);
        trackPaint.setDither(true);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        progressPaint.setDither(true);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setDither(true);
        textPaint.setColor(progressColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);

        intrinsicWidth = context.getResources().getDimensionPixelSize(R.dimen.memory_width);
        intrinsicHeight = context.getResources().getDimensionPixelSize(R.dimen.memory_height);
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
        scheduleRedraw();
    }

    @Override
    public int getIntrinsicHeight() {
        return this.intrinsicHeight;
    }

    protected void scheduleRedraw() {
        // Removing the pending task first collapses repeated setPercent calls into one pending
        // invalidate. Without a Callback set on the drawable, nothing is scheduled.
        unscheduleSelf(invalidateTask);
        scheduleSelf(invalidateTask, 0);
    }

    @Override
    public int getIntrinsicWidth() {
        return this.intrinsicWidth;
    }

    @Override
    public void draw(Canvas canvas) {
        int percent = this.percent;
        // Integer math: 50% of 270 gives 135 degrees.
        progressSweep = sweepAngle * percent / 100;
        float textSize = width * textScale;
        // For a 100x100 drawable, textSize is 85.4 and the arc is moved down by 14.6.
        float offsetY = height - textSize;

        // The arc is inset by the stroke width so the stroke is not clipped at the edges.
        arcBounds.set(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth);
        arcBounds.offset(0, offsetY);

        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, trackPaint);
        canvas.drawArc(arcBounds, startAngle, progressSweep, false, progressPaint);

        textPaint.setTextSize(textSize * 0.38f);
        // The baseline sits at 0.48 of the band height plus the font's ascent, measured down from
        // the shifted top.
        float textOffset = textSize + (-textPaint.getFontMetrics().ascent);
        canvas.drawText(percent + "%", width * 0.5f, offsetY + 0.48f * textOffset, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // width and height are cached for draw(). Drawing before setBounds uses 0 for both.
        height = bottom - top;
        width = right - left;
    }

    private final Runnable invalidateTask = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
        }
    };
}
