package com.dalrira.cardmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.provider.Settings;

import org.robolectric.shadows.ShadowApplication;

import java.util.HashSet;
import java.util.Set;

/** The part of Android and of the device that Robolectric leaves out, for the start and the host tests. */
final class AndroidPart {
    private AndroidPart() {
    }

    /** The device has finished its setup, and its battery state is kept as the sticky battery broadcast. */
    static void device(Context context) {
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    /** The device's log system (version 129 and later) says that the user is no longer new (NoviceGuard). */
    static void userPastNoviceGuard(Context context) {
        PackageInfo logSystem = new PackageInfo();
        logSystem.packageName = "com.dalrira.logsystem";
        logSystem.versionCode = 129;
        logSystem.applicationInfo = new ApplicationInfo();
        logSystem.applicationInfo.packageName = logSystem.packageName;
        shadowOf(context.getPackageManager()).installPackage(logSystem);
        Settings.Secure.putInt(context.getContentResolver(), "at_closed", 1);
    }

    /**
     * A broadcast that names a component reaches that receiver only. Robolectric hands it to every registered
     * receiver whose filter has the action, so each card provider would answer every card's update. Each
     * manifest receiver is wrapped so that it takes only broadcasts that name no component or name it.
     */
    static void componentBroadcastsToTheirComponentOnly(Application app) throws PackageManager.NameNotFoundException {
        Set<String> declared = new HashSet<>();
        for (ActivityInfo receiver : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
            declared.add(receiver.name);
        }
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.broadcastReceiver;
            if (declared.contains(receiver.getClass().getName())) {
                wrapper.broadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getComponent() == null
                                || intent.getComponent().getClassName().equals(receiver.getClass().getName())) {
                            receiver.onReceive(context, intent);
                        }
                    }
                };
            }
        }
    }
}
