/*
 * Draws a vertical battery icon whose body fills from the bottom in proportion to the level, with
 * a charging bolt, the percentage number or a low-battery symbol on top. Setters store the level,
 * charging and percent flags and post an invalidate, and setBounds caches the size that draw lays
 * everything out from. Colors, thresholds, shape points and smoothing insets are read from
 * resources once in the constructor. The rects and paths are reused fields that each draw
 * rebuilds.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.dalrira.cardhostsdk.R;
import com.dalrira.cardhostsdk.util.DeviceUtils;

public class BatteryMeterDrawable extends Drawable {
    public static final String TAG = "bdk";

    private boolean charging;

    private boolean showPercent;

    private final Path boltPath = new Path();
    private final Path plusPath = new Path();
    private final RectF boltBounds = new RectF();
    private final RectF plusBounds = new RectF();

    private final RectF batteryBody = new RectF();
    private final RectF batteryCap = new RectF();
    private final Path fillPath = new Path();
    private final Path clipPath = new Path();
    private final Path textPath = new Path();
    private final Runnable invalidateTask = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
        }
    };

    /**
     * Flattened pairs from two parallel resource arrays: even indexes hold a level threshold, odd
     * indexes the color used up to that threshold.
     */
    private final int[] levelColors;
    private String lowSymbol;
    private final int lowThreshold;

    protected final Context context;
    protected final Paint outlinePaint;
    protected final Paint fillPaint;
    protected final Paint percentPaint;
    protected final Paint symbolPaint;
    protected final Paint boltPaint;
    protected final Paint glowPaint;

    /**
     * Shape outlines as x,y pairs scaled into 0..1 by loadPoints, later stretched over the bolt
     * bounds.
     */
    private final float[] boltPoints;
    private final float[] plusPoints;

    private int height;
    private int width;

    /**
     * -1 means no level has been set yet, and draw paints nothing until setBatteryLevel supplies
     * one.
     */
    private int level = -1;
    private int fallbackColor = 0xffffffff;

    private float scale = -1f;

    private float symbolAscent;
    private float textAscent;

    private final int intrinsicWidth;
    private final int intrinsicHeight;


    private int consumedColor;
    /**
     * Cap height as a fraction of the drawable height; the two smoothing values are pixel insets
     * trimmed from the cap and body edges.
     */
    private float buttonHeightFraction;
    private float smoothLeft;
    private float smoothRight;


    public BatteryMeterDrawable(Context context, int dark) {
        this.context = context;
        final Resources res = context.getResources();
        TypedArray levels = res.obtainTypedArray(R.array.batterymeter_color_levels);
        TypedArray colors = res.obtainTypedArray(R.array.batterymeter_color_values);

        final int N = levels.length();
        levelColors = new int[2 * N];
        // Threshold i is paired with the color at the same index; the TypedArrays are recycled
        // once their values are copied.
        for (int i = 0; i < N; i++) {
            levelColors[2 * i] = levels.getInt(i, 0);
            levelColors[2 * i + 1] = colors.getColor(i, 0);
        }
        levels.recycle();
        colors.recycle();

        lowSymbol = context.getString(R.string.battery_meter_very_low_overlay_symbol);

        // framework integer resource holding the low battery level
        lowThreshold = this.context.getResources().getInteger(17694756);

        // A base and pbase of 1 return the plain fraction value, unscaled.
        buttonHeightFraction = context.getResources()
                .getFraction(R.fraction.battery_button_height_fraction, 1, 1);

        smoothLeft = context.getResources()
                .getFraction(R.fraction.battery_subpixel_smoothing_left, 1, 1);
        smoothRight = context.getResources()
                .getFraction(R.fraction.battery_subpixel_smoothing_right, 1, 1);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(dark);
        outlinePaint.setDither(true);
        outlinePaint.setStrokeWidth(5);
        outlinePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setDither(true);
        fillPaint.setStrokeWidth(0);
        fillPaint.setStyle(Paint.Style.FILL);

        percentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        percentPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        percentPaint.setTextAlign(Paint.Align.CENTER);

        symbolPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        symbolPaint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        symbolPaint.setTextAlign(Paint.Align.CENTER);
        if (levelColors.length > 1) {
            symbolPaint.setColor(levelColors[1]);
        }

        consumedColor = DrawableUtils.getColor(this.context, R.color.meter_consumed_color);

        boltPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boltPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        boltPaint.setColor(dark);
        boltPoints = loadPoints(res, R.array.batterymeter_bolt_points);

        glowPaint = new Paint(boltPaint);

        plusPoints = loadPoints(res, R.array.batterymeter_plus_points);

        intrinsicWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.battery_width);
        intrinsicHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.battery_height);
    }

    /**
     * Divides every x by the largest x and every y by the largest y, so (0,0),(4,8),(2,4) becomes
     * (0,0),(1,1),(0.5,0.5). The array is read as x,y pairs, so it must hold an even count.
     */
    private static float[] loadPoints(Resources res, int pointArrayRes) {
        final int[] pts = res.getIntArray(pointArrayRes);
        int maxX = 0, maxY = 0;
        for (int i = 0; i < pts.length; i += 2) {
            maxX = Math.max(maxX, pts[i]);
            maxY = Math.max(maxY, pts[i + 1]);
        }
        final int N = pts.length;
        final float[] ptsF = new float[N];
        for (int i = 0; i < N; i += 2) {
            ptsF[i] = (float) pts[i] / maxX;
            ptsF[i + 1] = (float) pts[i + 1] / maxY;
        }
        return ptsF;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    public void setShowPercent(boolean show) {
        showPercent = show;
        postInvalidate();
    }

    public void setCharging(boolean val) {
        charging = val;
        postInvalidate();
    }

    public int getBatteryLevel() {
        return level;
    }

    public void setBatteryLevel(int level) {
        this.level = level;
        postInvalidate();
    }

    /**
     * Removing the pending task before rescheduling collapses several setter calls into one queued
     * invalidateSelf. Scheduling goes through the drawable's callback, so nothing is posted while
     * no callback is set.
     */
    protected void postInvalidate() {
        unscheduleSelf(invalidateTask);
        scheduleSelf(invalidateTask, 0);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        // The symbol is sized to three quarters of the height. Its ascent is negated because font
        // metrics report it as a negative offset above the baseline.
        height = bottom - top;
        width = right - left;

        symbolPaint.setTextSize(height * 0.75f);
        symbolAscent = -symbolPaint.getFontMetrics().ascent;
    }

    /**
     * Walks the pairs in order, stops at the first threshold at or above percent and takes that
     * pair's color. A stop on the last pair returns fallbackColor instead, and if no threshold is
     * reached the last pair's color remains. For pairs (15, A),(100, B): 10 gives A, and 50 stops
     * on the last pair and gives fallbackColor. With no pairs the result is 0.
     */
    private int colorForLevel(int percent) {
        int color = 0;
        int i = 0;
        for (i = 0; i < levelColors.length; i += 2) {
            color = levelColors[i + 1];
            if (percent <= levelColors[i]) {
                break;
            }
        }
        if (i == levelColors.length - 2) {
            return fallbackColor;
        }
        return color;
    }

    @Override
    public void draw(Canvas c) {
        if (level == -1) return;

        final float levelTop;

        float drawFrac = (float) level / 100f;

        // The body is 60% of the height wide and centered by px; bounds of 40x40 give a 24 px body
        // starting at x 8.
        int levelMini = (int) (height * 0.6f);

        int px = (this.width - levelMini) / 2;

        int buttonHeightSmooth = (int) (height * buttonHeightFraction);

        batteryBody.set(0, 0, levelMini, height);
        batteryBody.offset(px, 0);

        // The cap is a top strip narrowed by a quarter of the body width on each side, 6 px for a
        // 24 px body.
        batteryCap.set(
                batteryBody.left + Math.round(levelMini * 0.25f),
                batteryBody.top,
                batteryBody.right - Math.round(levelMini * 0.25f),
                batteryBody.top + buttonHeightSmooth);
        batteryCap.top += smoothLeft;
        batteryCap.left += smoothLeft;
        batteryCap.right -= smoothRight;

        // The body then starts below the cap. These insets must be applied before levelTop and the
        // paths are built, since both read the adjusted rects.
        batteryBody.top += buttonHeightSmooth;
        batteryBody.left += smoothLeft;
        batteryBody.top += smoothLeft;
        batteryBody.right -= smoothRight;
        batteryBody.bottom -= smoothRight;

        fillPaint.setColor(Color.parseColor("#33007AFF"));

        // Levels from 96 up show a full meter and levels at or below the low threshold an empty
        // one. The fill color above is fixed, so level colors only reach the percentage text.
        if (level >= 96) {
            drawFrac = 1f;
        } else if (level <= lowThreshold) {
            drawFrac = 0f;
        }

        // A full meter reaches the cap top. Otherwise, level 50 with a 30 px body puts levelTop 15
        // px below the body top.
        levelTop = drawFrac == 1f
                ? batteryCap.top
                : (batteryBody.top + (batteryBody.height() * (1f - drawFrac)));

        // define the battery shape
        fillPath.reset();
        // Traces the cap top, steps out to the body shoulders, runs around the body and returns,
        // so cap and body form one closed polygon.
        fillPath.moveTo(batteryCap.left, batteryCap.top);
        fillPath.lineTo(batteryCap.right, batteryCap.top);
        fillPath.lineTo(batteryCap.right, batteryBody.top);
        fillPath.lineTo(batteryBody.right, batteryBody.top);
        fillPath.lineTo(batteryBody.right, batteryBody.bottom);
        fillPath.lineTo(batteryBody.left, batteryBody.bottom);
        fillPath.lineTo(batteryBody.left, batteryBody.top);
        fillPath.lineTo(batteryCap.left, batteryBody.top);
        fillPath.lineTo(batteryCap.left, batteryCap.top);

        boolean pctOpaque = false;
        float pctX = 0, pctY = 0;
        String pctText = null;
        if (charging) {
            // draw the bolt
            final float bl = (batteryBody.left
                    + batteryBody.width() / 4f);
            // The bolt box is inset a quarter of the body width on each side, a sixth of the
            // height from the top and a tenth from the bottom.
            final float bt = (batteryBody.top + batteryBody.height() / 6f);
            final float br = (batteryBody.right - batteryBody.width() / 4f);
            final float bb = (batteryBody.bottom - batteryBody.height() / 10f);
            // The path is rebuilt only when that box changes, and the first point is appended
            // again to close the outline.
            if (boltBounds.left != bl || boltBounds.top != bt
                    || boltBounds.right != br || boltBounds.bottom != bb) {
                boltBounds.set(bl, bt, br, bb);
                boltPath.reset();
                boltPath.moveTo(
                        boltBounds.left + boltPoints[0] * boltBounds.width(),
                        boltBounds.top + boltPoints[1] * boltBounds.height());
                for (int i = 2; i < boltPoints.length; i += 2) {
                    boltPath.lineTo(
                            boltBounds.left + boltPoints[i] * boltBounds.width(),
                            boltBounds.top + boltPoints[i + 1] * boltBounds.height());
                }
                boltPath.lineTo(
                        boltBounds.left + boltPoints[0] * boltBounds.width(),
                        boltBounds.top + boltPoints[1] * boltBounds.height());
            }
            float boltPct = Math.min(Math.max(
                    (boltBounds.bottom - levelTop) / (boltBounds.bottom - boltBounds.top), 0f), 1f);
            c.drawPath(boltPath, boltPaint);
        } else if (level > lowThreshold && showPercent) {
            percentPaint.setColor(colorForLevel(level));
            // At 100, three digits use a 38% text size instead of 50%; pctY sets the baseline just
            // above the vertical middle.
            percentPaint.setTextSize(height *
                    (level == 100 ? 0.38f : 0.5f));
            textAscent = -percentPaint.getFontMetrics().ascent;
            pctText = String.valueOf(level);
            pctX = width * 0.5f;
            pctY = (height + textAscent) * 0.47f;
            // If the fill top lies below the baseline, the text is painted over the fill later.
            // Otherwise its glyph outlines are subtracted from the shape, leaving a text-shaped
            // hole in the fill.
            pctOpaque = levelTop > pctY;
            if (!pctOpaque) {
                textPath.reset();
                percentPaint.getTextPath(pctText, 0, pctText.length(), pctX, pctY, textPath);
                // cut the percentage text out of the overall shape
                fillPath.op(textPath, Path.Op.DIFFERENCE);
            }
        }

        // draw the battery shape background
        clipPath.reset();
        // Intersecting with the 4 dp rounded body rect drops the cap from the shape and rounds its
        // corners before it is stroked as the outline.
        clipPath.addRoundRect(batteryBody, DeviceUtils.dp2px(4), DeviceUtils.dp2px(4), Path.Direction.CCW);
        fillPath.op(clipPath, Path.Op.INTERSECT);
        c.drawPath(fillPath, outlinePaint);

        // draw the small terminal above the body
        RectF terminalRect = new RectF();
        // A separate terminal 8 dp wide and 3 dp tall sits directly above the body and is filled
        // with the bolt paint.
        terminalRect.set(batteryBody.centerX() - DeviceUtils.dp2px(4), batteryBody.top - DeviceUtils.dp2px(3),
                batteryBody.centerX() + DeviceUtils.dp2px(4), batteryBody.top);
        c.drawRoundRect(terminalRect, DeviceUtils.dp2px(4), DeviceUtils.dp2px(4), boltPaint);

        // clip and draw the inner fill
        batteryBody.top = levelTop;
        // batteryBody.top was just moved down to levelTop, so this clip keeps only the filled part
        // of the shape. The set call at the start of draw restores the rect on the next frame.
        clipPath.reset();
        clipPath.addRect(batteryBody, Path.Direction.CCW);
        fillPath.op(clipPath, Path.Op.INTERSECT);

        c.drawPath(fillPath, fillPaint);

        // Nothing is written while charging. Otherwise the percentage is drawn only when it was
        // not cut out, and the low symbol only at or below the threshold.
        if (!charging) {
            if (pctOpaque) {
                c.drawText(pctText, pctX, pctY, percentPaint);
            } else if (level <= lowThreshold) {
                c.drawText(lowSymbol, width * 0.5f, (height + symbolAscent) * 0.48f, symbolPaint);
            }
        }
    }

    /**
     * The filter is applied to the outline, fill, symbol, bolt and glow paints but not to
     * percentPaint, so the percentage keeps its level color.
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        outlinePaint.setColorFilter(cf);
        fillPaint.setColorFilter(cf);
        symbolPaint.setColorFilter(cf);
        boltPaint.setColorFilter(cf);
        glowPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

}
