/*
 * Watches battery-change broadcasts and calls one listener only when the battery texts built from
 * a broadcast differ from the last pair seen. The owner sets the listener and calls register,
 * which subscribes this receiver on the context given to the constructor. unregister must then be
 * called on that same receiver. The last two texts are kept in fields that persist across
 * broadcasts.
 */
package com.dalrira.cardmanager.toolkitprovider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import unnamed.BatteryUtils;

public class BatteryBroadcastReceiver extends BroadcastReceiver {

    private Context context;
    private String lastBatteryInfo;
    private String lastBatteryDesc;
    private BatteryListener listener;

    interface BatteryListener {
        void onBatteryChanged();
    }

    public BatteryBroadcastReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // With no listener set, the broadcast is dropped before hasBatteryChanged runs, so the
        // stored texts are not updated either.
        if (listener != null) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(action) && hasBatteryChanged(intent)) {
                listener.onBatteryChanged();
            }
        }
    }

    public void setListener(BatteryListener listener) {
        this.listener = listener;
    }

    public void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(this, intentFilter);
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    // Reports a change only when the derived battery texts differ from the last ones seen
    private boolean hasBatteryChanged(Intent intent) {
        boolean changed = false;
        if(null != intent) {
            String batteryInfo = BatteryUtils.getBatteryInfo(intent);
            String batteryDesc = BatteryUtils.getBatteryDesc(context.getResources(), intent);
            // On the first broadcast both stored texts are null, so equals returns false and a
            // change is reported. A later broadcast that yields the same two texts returns false.
            if(!batteryInfo.equals(lastBatteryInfo) || !batteryDesc.equals(lastBatteryDesc)) {
                changed = true;
                lastBatteryInfo = batteryInfo;
                lastBatteryDesc = batteryDesc;
            }
        }
        return changed;
    }
}
