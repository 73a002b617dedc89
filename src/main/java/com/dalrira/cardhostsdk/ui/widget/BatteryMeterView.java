/*
 * An ImageView that shows a battery gauge by hosting a BatteryDrawable, with the percentage label
 * turned off and a fixed charge color; the level and charging setters forward to that drawable.
 * The nested drawable reports its intrinsic width and height from dimension resources, and the
 * ImageView uses that size when measured with wrap_content.
 */
package com.dalrira.cardhostsdk.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalrira.cardhostsdk.R;

import unnamed.BatteryMeterDrawable;

public class BatteryMeterView extends ImageView {
    BatteryDrawable batteryDrawable;

    public BatteryMeterView(Context context) {
        this(context, null);
    }

    public BatteryMeterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryMeterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        batteryDrawable = new BatteryDrawable(context, Color.parseColor("#007AFF"));
        batteryDrawable.setShowPercent(false);
        setImageDrawable(batteryDrawable);
    }

    public int getBatteryLevel() {
        return batteryDrawable.getBatteryLevel();
    }

    public void setBatteryLevel(int level) {
        batteryDrawable.setBatteryLevel(level);
    }

    public void setCharging(boolean charging) {
        batteryDrawable.setCharging(charging);
    }

    /**
     * Overrides only the intrinsic size, leaving drawing and level state to BatteryMeterDrawable;
     * both sizes are read once at construction.
     */
    public static class BatteryDrawable extends BatteryMeterDrawable {
        private final int intrinsicWidth;
        private final int intrinsicHeight;

        public BatteryDrawable(Context context, int chargeColor) {
            super(context, chargeColor);
            Resources res = context.getResources();
            intrinsicWidth = res.getDimensionPixelSize(R.dimen.battery_meter_width);
            intrinsicHeight = res.getDimensionPixelSize(R.dimen.battery_meter_height);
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
