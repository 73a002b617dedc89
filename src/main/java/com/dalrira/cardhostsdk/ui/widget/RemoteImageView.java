/*
 * Image view that masks its loaded image to a rectangle, rounded rectangle or circle. XML
 * attributes set the shape mode and corner radius. onLayout builds a RoundRectShape sized to the
 * view. onDraw draws the content into an offscreen layer and then paints that shape with DST_IN,
 * so only pixels inside the shape remain. setImageUri loads a URL with a default icon, or takes a
 * separate path built from the icon alone when the URL is null.
 */
package com.dalrira.cardhostsdk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalrira.cardhostsdk.R;
import com.dalrira.cardhostsdk.util.HostLogger;

import java.util.Arrays;

public class RemoteImageView extends SimpleDraweeView {
    private static final String TAG = "CM-RemoteImageView";
    private static final int SHAPE_MODE_RECTANGLE = 0;
    private static final int SHAPE_MODE_ROUND_RECT = 1;
    private static final int SHAPE_MODE_CIRCLE = 2;

    /**
     * Only round-rect and circle modes mask; rectangle or any other value draws the content
     * unchanged.
     */
    private int mShapeMode = SHAPE_MODE_RECTANGLE;
    private Paint mMaskPaint;
    private float mRoundRadius = 0F;
    private Shape mRoundRectShape;

    public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
        if (isInEditMode()) {
            return;
        }
    }

    public RemoteImageView(Context context) {
        this(context, null);
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAttributes(AttributeSet attrs) {
        if(Build.VERSION.SDK_INT >= 11) {
            // A hardware layer gives the view its own buffer, so DST_IN clears only this view's
            // pixels. Below API 21, onDraw depends on this because it only calls save() rather
            // than saveLayer.
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RemoteImageView);
            mShapeMode = a.getInt(R.styleable.RemoteImageView_shape_mode, SHAPE_MODE_RECTANGLE);
            mRoundRadius = a.getDimension(R.styleable.RemoteImageView_round_radius, 0);
            a.recycle();
        }

        mMaskPaint = new Paint();
        mMaskPaint.setAntiAlias(true);
        mMaskPaint.setFilterBitmap(true);
        mMaskPaint.setColor(0xFF000000);
        // Opaque paint with DST_IN keeps the existing pixels where the shape is drawn and makes
        // everything outside it transparent.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            switch (mShapeMode) {
                case SHAPE_MODE_CIRCLE:
                    // A 120x120 view gets radius 60 and becomes a circle; a 200x120 view also gets
                    // 60, which gives a pill shape.
                    mRoundRadius = Math.min(getWidth(), getHeight()) / 2.0F;
                    break;
                default:
                    break;
            }

            // The shape is built once, so its corner radius is fixed at the first changed layout,
            // except in circle mode, where it is rebuilt so the radius follows the new size.
            // Otherwise later layouts only resize it.
            if (mRoundRectShape == null || mShapeMode == SHAPE_MODE_CIRCLE) {
                float[] radius = new float[8];
                Arrays.fill(radius, mRoundRadius);
                mRoundRectShape = new RoundRectShape(radius, null, null);
            }
            mRoundRectShape.resize(getWidth(), getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount;

        if (Build.VERSION.SDK_INT >= 21) {
            // Content and mask both land in this layer and are composited together at
            // restoreToCount.
            saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        } else {
            saveCount = canvas.getSaveCount();
            canvas.save();
        }

        //draw content
        super.onDraw(canvas);

        switch (mShapeMode) {
            case SHAPE_MODE_ROUND_RECT:
            case SHAPE_MODE_CIRCLE:
                // The shape stays null until the first changed layout, so a draw before then shows
                // unmasked content.
                if (mRoundRectShape != null) {
                    mRoundRectShape.draw(canvas, mMaskPaint);
                }
                break;
            default:
                break;
        }
        canvas.restoreToCount(saveCount);
    }

    public void setImageUri(String url, int defaultIcon) {
        if (HostLogger.DEBUG) {
            HostLogger.debug(TAG, "uri = " + url + ", defaultIcon = " + defaultIcon);
        }
        if (url == null) {
            // A null URL takes a separate branch built from defaultIcon alone and returns early,
            // skipping the URI call and its error handling below.
            com.facebook.imagepipeline.l.a_2 req = com.facebook.imagepipeline.l.b_2.a(defaultIcon).n();
            setController(((com.facebook.drawee.backends.pipeline.e) ((com.facebook.drawee.backends.pipeline.e) com.facebook.drawee.backends.pipeline.c.a()
                    .b(req)).a(getController())).k());
            return;
        }
        try {
            getHierarchy().a(defaultIcon);
            getHierarchy().c(defaultIcon);
            getHierarchy().b(defaultIcon);
            super.setImageURI(url);
        } catch (Exception e) {
            HostLogger.error(TAG, "setImageURL() failed. e: " + e.toString());
        }
    }
}
