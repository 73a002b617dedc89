package com.dalrira.utils.update;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.dalrira.utils.update.compon.Constants;
import com.dalrira.utils.update.tools.AndroidUtils;

/**
 * Update provider, authority {@code com.dalrira.cardmanager2.Update}. The overlay's update alert
 * reads the pending user-decided task here ({@link #query}) and hands the user's choice back
 * through {@code call("updateArrange", {type, net})}, which goes to
 * {@link UpdateAgent#weakUpdateTask}.
 */
public class UpdateProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * One row with the target version, size, version name and notes while a user-decided task
     * for a newer version is stored; no row otherwise.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{Constants.KEY_TARGET_VERSION,
                Constants.KEY_TARGET_SIZE, Constants.KEY_TARGET_VERSION_NAME, Constants.KEY_DESCRIPTION});
        Context context = getContext();
        synchronized (Constants.PREF_TOKEN) {
            SharedPreferences pref = context.getSharedPreferences(Constants.UPDATE_TASK_SHARED_PREF, Context.MODE_PRIVATE);
            int targetVer = pref.getInt(Constants.KEY_TARGET_VERSION, 0);
            if (pref.getInt(Constants.KEY_UPDATE_MODE, Constants.UPDATE_MODE_SILENT) == Constants.UPDATE_MODE_USER_DECIDE
                    && pref.getBoolean(Constants.KEY_TASK_EXIST, false)
                    && AndroidUtils.getVersionCode(context) < targetVer) {
                cursor.addRow(new Object[]{targetVer, pref.getFloat(Constants.KEY_TARGET_SIZE, 0f),
                        pref.getString(Constants.KEY_TARGET_VERSION_NAME, ""),
                        pref.getString(Constants.KEY_DESCRIPTION, "")});
            }
        }
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (Constants.METHOD_UPDATE_ARRANGE.equals(method) && extras != null) {
            UpdateAgent.getInstance().weakUpdateTask(extras.getInt(Constants.KEY_USER_DECIDE_TYPE),
                    extras.getInt(Constants.KEY_NET_TYPE));
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
