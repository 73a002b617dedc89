/*
 * Static helpers for permission checks and for turning a battery status broadcast into display
 * text. Each of the two permission checks caches its first answer in a static field, so that
 * answer holds for the life of the process and later contexts are ignored. checkPermission itself
 * is uncached and logs every denial.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.BatteryManager;

import com.dalrira.cardmanager.R;

public class BatteryUtils {

	// -5: not checked yet, 1: granted, -1: denied
	private static int batteryStatsGranted = -5;

	/**
	 * Same -5, 1 and -1 states as batteryStatsGranted, here for WRITE_SECURE_SETTINGS.
	 */
	private static int secureSettingsGranted = -5;

	public static boolean hasBatteryStatsPermission(Context context) {

		if (batteryStatsGranted == -5) {
			if (checkPermission(context, Manifest.permission.BATTERY_STATS)) {
				batteryStatsGranted = 1;
			} else {
				batteryStatsGranted = -1;
			}
		}

		return batteryStatsGranted == 1;
	}

	public static boolean checkPermission(Context context, final String permission) {

		boolean permissionGranted = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;

		if (!permissionGranted) {
			BatLog.logError("sdkSpmUtil", "not permission:" + permission);
			return false;
		} else {
			return true;
		}
	}

	public static boolean hasWriteSecureSettingsPermission(Context context) {
		if (secureSettingsGranted == -5) {
			if (checkPermission(context, Manifest.permission.WRITE_SECURE_SETTINGS)) {
				secureSettingsGranted = 1;
			} else {
				secureSettingsGranted = -1;
			}
		}

		return secureSettingsGranted == 1;
	}

	/**
	 * Battery level of a battery broadcast as a percentage text, e.g. level 45 of scale 100 gives "45%".
	 */
	public static String getBatteryInfo(Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Integer division truncates, e.g. level 45 of scale 200 gives "22%", and a scale of zero
		// or less gives "0%" instead of dividing by zero.
		return (scale > 0 ? level * 100 / scale : 0) + "%";
	}

	/**
	 * Charging state of a battery broadcast as a text.
	 */
	public static String getBatteryDesc(Resources res, Intent intent) {
		// A missing status extra defaults to unknown, so it and any status not listed map to the
		// unknown text.
		switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)) {
			case BatteryManager.BATTERY_STATUS_CHARGING:
				return res.getString(R.string.battery_status_charging);
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
				return res.getString(R.string.battery_status_discharging);
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				return res.getString(R.string.battery_status_not_charging);
			case BatteryManager.BATTERY_STATUS_FULL:
				return res.getString(R.string.battery_status_full);
			default:
				return res.getString(R.string.battery_status_unknown);
		}
	}
}
