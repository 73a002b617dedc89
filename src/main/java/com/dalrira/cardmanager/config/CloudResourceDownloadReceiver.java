package com.dalrira.cardmanager.config;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

/**
 * Records a finished icon download of CloudResourceManager: the download's title is the key it
 * was started for, and its local uri becomes the key's value.
 */
public class CloudResourceDownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager downloadMgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (id == -1 || downloadMgr == null) {
            return;
        }
        try (Cursor cursor = downloadMgr.query(new DownloadManager.Query().setFilterById(id))) {
            if (cursor != null && cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                String category = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                CloudResourceManager.getInstance(context.getApplicationContext()).onDownloadCompleted(category, localUri);
            }
        }
    }
}
