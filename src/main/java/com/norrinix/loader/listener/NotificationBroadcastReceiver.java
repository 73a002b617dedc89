/*
 * Handles a broadcast by cancelling notification 3. When the action is notification_clicked, it
 * also asks UpdateHelper to install the file named by the intent's directory and file-name extras.
 */
package com.norrinix.loader.listener;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrinix.common.log.Logger2;

import java.io.File;

import unnamed.UpdateHelper;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    private String TAG = "NotificationBroadcastReceiver";

    /**
     * These are the extra keys the sending intent fills; the file path is rebuilt from both of
     * them.
     */
    public static String DEST_FILE_DIR = "destFileDir";
    public static String DEST_FILE_NAME = "destFileName";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug(TAG, "onReceive");
        String intentAction = intent.getAction();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // This runs before the action check, so every received broadcast dismisses that
        // notification, whatever its action.
        notificationManager.cancel(3);
        if (intentAction != null && intentAction.equals("notification_clicked")) {
            String destDir = intent.getStringExtra(DEST_FILE_DIR);
            String destFilename = intent.getStringExtra(DEST_FILE_NAME);
            File destFileDir = new File(destDir);
            UpdateHelper.installApk(context, new File(destFileDir, destFilename), false);
        }
    }
}
