/*
 * Requests runtime permissions listed in the "permissions" extra, then finishes when the result
 * arrives. The static requestPermissions starts it in a new task only when needsRequest finds a
 * permission missing; onCreate checks again and finishes early when none is missing.
 */
package com.dalrira.news.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import java.util.Arrays;

import unnamed.AppInfo2;
import unnamed.DrawableUtils;
import unnamed.Logger3;
import unnamed.PermissionCompat;

/**
 * Fake Activity to request permissions.
 */
public class PermissionRequestActivity extends Activity {
	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	private static final int REQUEST_PERMISSION = 1;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				// Translucent status and navigation bars; failures are only printed.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String[] permissions = null;
		try {
			permissions = getIntent().getStringArrayExtra("permissions");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Finishes without a request when the extra is missing or empty.
		if (permissions == null || permissions.length == 0) {
			finish();
			return;
		}

		Logger3.d("PermissionRequest", "request permission : " + Arrays.toString(permissions));

		if (!needsRequest(this, permissions)) {
			finish();
			return;
		}

		if (AppInfo2.isKeyguardDismissable(this)) {
			// The window shows over the lock screen only when AppInfo2.isKeyguardDismissable
			// returns true.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}

		PermissionCompat.requestPermissions(this, permissions, REQUEST_PERMISSION);
	}

	public static void requestPermissions(Context context, String[] permissions) {
		try {
			if (!needsRequest(context, permissions)) {
				return;
			}

			// FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it.
			context.startActivity(new Intent(context, PermissionRequestActivity.class)
					.putExtra("permissions", permissions).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean needsRequest(Context context, String[] permissions)
	{
		try {
			// Below API 23, or when targeting below it, nothing is requested; any exception also
			// yields false.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
					|| context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
				return false;
			}

			for (String permission : permissions) {
				if (DrawableUtils.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		switch (requestCode) {
		case REQUEST_PERMISSION:
			// Finishes whatever was granted.
			finish();
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
