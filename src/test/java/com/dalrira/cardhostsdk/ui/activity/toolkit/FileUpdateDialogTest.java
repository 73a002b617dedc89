package com.dalrira.cardhostsdk.ui.activity.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Toolkit card, tap on file clean with no cleaner app: the holder starts FileUpdateDialog. Its
 * prompt offers the file-browser update; OK sends the file browser's stat, both buttons close it.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUpdateDialogTest {

    @Test
    public void promptOkSendsTheStatAndCancelJustCloses() {
        // The stat shows in the app's log, which the app writes at debug level only.
        unnamed.Logger3.initialize(RuntimeEnvironment.getApplication()).setLevel(android.util.Log.VERBOSE);
        FileUpdateDialog activity = open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(com.dalrira.cardhostsdk.R.string.toolkit_update_filebrowser_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(1, statCount());

        FileUpdateDialog second = open();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(second.isFinishing());
        assertEquals(1, statCount());
    }

    private FileUpdateDialog open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileUpdateDialog.class);
        ActivityController<FileUpdateDialog> controller = Robolectric.buildActivity(FileUpdateDialog.class, intent);
        return controller.setup().get();
    }

    private long statCount() {
        return ShadowLog.getLogs().stream()
                .filter(log -> log.msg.contains("event stat") && log.msg.contains("com.dalrira.android.filebrowser"))
                .count();
    }
}
