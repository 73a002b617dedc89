/*
 * A LinearLayout that gives itself rounded corners by drawing its children into an offscreen layer
 * and then erasing a corner wedge at each corner with a destination-out paint. After the layer is
 * restored it may draw a shadow drawable stretched over the whole view, but only when the theme
 * style is enabled and the card model reports half-screen mode. init prepares both paints, the
 * radius in pixels and the drawable. dispatchDraw then runs, in order: layer, children, four
 * corner cutters, restore, optional shadow.
 */
package com.dalrira.cardhostsdk.qikumobile.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalrira.cardhostsdk.R;
import com.dalrira.cardhostsdk.model.CardModel;

import unnamed.StatusBarStyle;

public class CornerLayout extends LinearLayout {
    /**
     * The 24 is only a default, since init overwrites it with the corner_radius dimension in
     * pixels; a radius of 0 or less makes all four corner methods draw nothing.
     */
    private float            cornerRadius = 24;
    private Paint            fillPaint;
    private Paint            clearPaint;
    private Drawable shadowDrawable;
    private StatusBarStyle themeManager;
    
    public CornerLayout(Context context) {
        super(context);
        init(context);
    }
    public CornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public CornerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context){
        fillPaint = new Paint();  
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // With DST_OUT the white colour never shows: wherever this paint's shape is opaque, the
        // pixels already in the layer are erased, so only the shape matters.
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        
        clearPaint = new Paint();
        // No xfermode, so when restore composites the offscreen layer back onto the canvas it
        // blends normally.
        clearPaint.setXfermode(null);
        
        themeManager = StatusBarStyle.create(context);
        cornerRadius = context.getResources().getDimensionPixelOffset(R.dimen.corner_radius);
        shadowDrawable = context.getResources().getDrawable(R.drawable.qikumobile_corner_shadow_shape);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // draw children into an offscreen layer
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(),canvas.getHeight()), clearPaint, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        // cut the round corners out of the layer with PorterDuff.Mode.DST_OUT
        drawTopLeftCorner(canvas);
        drawTopRightCorner(canvas);
        drawBottomLeftCorner(canvas);
        drawBottomRightCorner(canvas);
        // Restore merges the corner-cut layer into the canvas; the shadow is drawn after it so the
        // corner cutting cannot erase it.
        canvas.restore();
        
        // Both conditions are checked again on every draw, so a change in either takes effect at
        // the next invalidate.
        if(themeManager.isEnabled() && CardModel.getInstance().isHalfScreen()){
            drawShadow(canvas);
        }
    }
    
    private void drawShadow(Canvas canvas) {
        if (shadowDrawable == null) {
            shadowDrawable = getResources().getDrawable(R.drawable.qikumobile_corner_shadow_shape);
        }
        // The copied bounds are fully overwritten, so the drawable always spans exactly the view's
        // current width and height.
        Rect outRect = new Rect(shadowDrawable.getBounds());
        outRect.left = 0;
        outRect.top = 0;
        outRect.right = getWidth();
        outRect.bottom = getHeight();
        shadowDrawable.setBounds(outRect);
        shadowDrawable.draw(canvas);
    }
    
    private void drawTopLeftCorner(Canvas canvas) {
        if (cornerRadius > 0) {
            Path path = new Path();
    
            // Example with cornerRadius 24: the path goes (0,24) to (0,0) to (24,0), then follows
            // the circle in the 48x48 box from -90° (the point (24,0)) counterclockwise 90° to
            // 180° (the point (0,24)); closing leaves just the sliver outside the quarter circle,
            // which fillPaint erases.
            path.moveTo(0, cornerRadius);
            path.lineTo(0, 0);
            path.lineTo(cornerRadius, 0);
            path.arcTo(new RectF(0, 0, cornerRadius * 2, cornerRadius * 2), -90, -90);
            path.close();
    
            canvas.drawPath(path, fillPaint);
        }
    }
    
    private void drawTopRightCorner(Canvas canvas) {
        if (cornerRadius > 0) {
            int w = getWidth();
    
            Path path = new Path();
            path.moveTo(w - cornerRadius, 0);
            path.lineTo(w, 0);
            path.lineTo(w, cornerRadius);
    
            // The path ends at (w, r), which is the 0° point of this oval, so the arc sweeps -90°
            // up to the top point (w - r, 0) and the closed shape is the top-right sliver.
            path.arcTo(new RectF(w - cornerRadius * 2, 0, w, cornerRadius * 2), 0, -90);
            path.close();
    
            canvas.drawPath(path, fillPaint);
        }
    }
    
    private void drawBottomLeftCorner(Canvas canvas) {
        if (cornerRadius > 0) {
            int h = getHeight();
    
            Path path = new Path();
            path.moveTo(0, h - cornerRadius);
            path.lineTo(0, h);
            path.lineTo(cornerRadius, h);
    
            // The arc starts at the oval's 90° point (r, h), where the line ended, and sweeps 90°
            // to 180° at (0, h - r).
            path.arcTo(new RectF(0, h - cornerRadius * 2, cornerRadius * 2, h), 90, 90);
            path.close();
    
            canvas.drawPath(path, fillPaint);
        }
    }
    
    private void drawBottomRightCorner(Canvas canvas) {
        if (cornerRadius > 0) {
            int h = getHeight();
            int w = getWidth();
    
            Path path = new Path();
            path.moveTo(w - cornerRadius, h);
            path.lineTo(w, h);
            path.lineTo(w, h - cornerRadius);
    
            // The arc starts at 0°, the point (w, h - r), where the line ended, and sweeps 90° to
            // the bottom point (w - r, h).
            path.arcTo(new RectF(w - cornerRadius * 2, h - cornerRadius * 2, w, h), 0, 90);
            path.close();
    
            canvas.drawPath(path, fillPaint);
        }
    }
    
}
