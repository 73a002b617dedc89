package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class BatteryUtils {

	// -5: not checked yet, 1: granted, -1: denied
	private static int batteryStatsGranted = -5;

	/**
	 * Same tri-state cache as batteryStatsGranted.
	 */
	private static int secureSettingsGranted = -5;

	public static boolean hasBatteryStatsPermission(Context context) {

		// The result is cached statically, so a later grant or revoke is not seen in this process.
		if (batteryStatsGranted == -5) {
			if (checkPermission(context, Manifest.permission.BATTERY_STATS)) {
				batteryStatsGranted = 1;
			} else {
				batteryStatsGranted = -1;
			}
		}

		return batteryStatsGranted == 1;
	}

	/**
	 * Logs the permission name when it is denied.
	 */
	public static boolean checkPermission(Context context, final String permission) {

		boolean permissionGranted = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;

		if (!permissionGranted) {
			SdkLog.logError("sdkSpmUtil", "not permission:" + permission);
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
}
