/*
 * Exposes the step count through ContentProvider.call. Each call reads steps_value from the
 * private "step" SharedPreferences and returns it in a Bundle under the key "step". The method
 * name and arg are only logged, so every call returns the same stored value.
 */
package com.dalrira.cardmanager.healthyprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import unnamed.Logger3;
import unnamed.SystemUtils;

public class StepContentProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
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
    public int update(Uri uri,
                      ContentValues values,
                      String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Context context = SystemUtils.getAppContext();
        SharedPreferences sp = context.getSharedPreferences("step", Context.MODE_PRIVATE);
        // Falls back to 0 when no count has been stored.
        int value = sp.getInt("steps_value", 0);
        Logger3.debug("StepContentProvider", "---> method = " + method + ", value = " + value + ", arg = " + arg);
        Bundle bundle = new Bundle();
        bundle.putInt("step", value);
        return bundle;
    }

}
