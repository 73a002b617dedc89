/*
 * An ImageView hosting a MemoryDrawable driven by a percent value, with intrinsic size taken from
 * dimension resources. The view tracks whether it is attached to a window. Level changes are
 * animated only while it is attached and applied at once otherwise.
 */
package com.dalrira.cardhostsdk.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalrira.cardhostsdk.R;

import unnamed.MemoryUsageDrawable;

public class MemoryMeterView extends ImageView {
    MemoryDrawable memoryDrawable;
    private boolean attached = false;

    public MemoryMeterView(Context context) {
        this(context, null);
    }

    public MemoryMeterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MemoryMeterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        memoryDrawable = new MemoryDrawable(context, 0, 1);
        setImageDrawable(memoryDrawable);
    }

    /**
     * Animates from the drawable's current percent to the new level over 1000 ms. ObjectAnimator
     * resolves "MemoryLevel" to a setMemoryLevel(int) method on the drawable's class and calls it
     * on each frame.
     */
    public void setMemoryLevelWithAnim(int memoryLevel) {

        int curLevel = memoryDrawable.getPercent();
        if (attached) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(memoryDrawable,
                    "MemoryLevel", curLevel, memoryLevel);
            objectAnimator.setDuration(1000);
            objectAnimator.start();
        } else {
            setMemoryLevel(memoryLevel);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    public void setMemoryLevel(int memoryLevel) {
        memoryDrawable.setPercent(memoryLevel);
    }

    /**
     * Only the intrinsic size is overridden, read once from dimension resources at construction.
     */
    public static class MemoryDrawable extends MemoryUsageDrawable {
        private final int intrinsicWidth;
        private final int intrinsicHeight;

        public MemoryDrawable(Context context, int chargeColor, int smooth) {
            super(context, chargeColor, smooth);
            Resources res = context.getResources();
            intrinsicWidth = res.getDimensionPixelSize(R.dimen.memory_meter_width);
            intrinsicHeight = res.getDimensionPixelSize(R.dimen.memory_meter_height);
        }

        @Override
        public int getIntrinsicWidth() {
            return intrinsicWidth;
        }

        @Override
        public int getIntrinsicHeight() {
            return intrinsicHeight;
        }
    }
}
