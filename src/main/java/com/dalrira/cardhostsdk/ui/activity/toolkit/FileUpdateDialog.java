/*
 * An activity that only hosts an alert dialog offering an update; OK sends a stat that names the
 * file browser package, and any dismissal of the dialog finishes the activity. onDestroy clears
 * the dismiss listener before dismissing, so teardown does not call finish again.
 */
package com.dalrira.cardhostsdk.ui.activity.toolkit;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrira.cardhostsdk.R;

import unnamed.QkAlertDialog;
import unnamed.SystemUtils;

/**
 * Dialog for update filemanager to filebrowser
 */
public class FileUpdateDialog extends AppCompatActivity {
    private QkAlertDialog dialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.toolkit_dialog_update_tip);
        // Each new activity instance starts with a null field, so a dialog is built on every
        // creation, recreation included.
        if (dialog == null) {
            dialog = new QkAlertDialog.Builder(FileUpdateDialog.this)
                        .setTitle(R.string.toolkit_update_filebrowser_title)
                        .setMessage(R.string.toolkit_update_filebrowser_message)
                        .setNegativeButton(getString(android.R.string.cancel), null)
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the OK button adds work beyond closing the dialog; Cancel
                                // is given a null listener.
                                SystemUtils.sendStat(FileUpdateDialog.this , "com.dalrira.android.filebrowser" , "");
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        })
                        .create();
        }
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Clearing the listener first stops onDismiss from calling finish() on an activity that is
        // already being destroyed, and dismissing keeps the dialog window from outliving the
        // activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
