/*
 * Exposes a single call method, "bridgeEnabled", through a ContentProvider whose query, insert,
 * update, delete and getType do nothing. That call posts a bridge config request to the UI thread
 * and answers with a Bundle holding the current enabled flag under the same key. Any other method
 * name goes to the ContentProvider default.
 */
package com.dalrira.cardmanager.bridge;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.dalrira.cardmanagerutil.ThreadHandler;

import unnamed.BridgeConfigManager;
import unnamed.Logger3;

public class BridgeProvider extends ContentProvider
{
    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded; all work happens per call, so there is
        // nothing to prepare here.
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if("bridgeEnabled".equals(method)) {
            return checkBridgeEnabled();
        }

        return super.call(method, arg, extras);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(final Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Passes true as the second argument to BridgeConfigManager.tryRequestConfig, and is reached
     * only from the Runnable that checkBridgeEnabled posts.
     */
    private void enableBridge(final Context context) {
        BridgeConfigManager.tryRequestConfig(context, true);
    }

    public Bundle checkBridgeEnabled() {
        Logger3.info("Bridge", "check bridgeEnabled start.");

        final Context context = getContext();

        // getContext is null before the provider is attached, so in that case null is returned and
        // no request is posted.
        if(context == null) {
            Logger3.error("Bridge", "check bridgeEnabled with null context!!!");
            return null;
        }

        ThreadHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enableBridge(context);
            }
        });

        // Nothing here waits for the posted request, so the flag is whatever isBridgeEnabled
        // reports at this moment; an exception while building the Bundle is logged and yields
        // null.
        try {
            Bundle bundle = new Bundle();

            bundle.putBoolean(
                    "bridgeEnabled",
                    BridgeConfigManager.isBridgeEnabled(context));

            return bundle;
        } catch(Exception e) {
            Logger3.error("BridgeProvider", "check bridgeEnabled failed!", e);
        }

        return null;
    }

}
