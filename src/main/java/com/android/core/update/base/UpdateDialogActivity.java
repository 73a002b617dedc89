package com.android.core.update.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.core.update.lib.R;

import unnamed.UpdateHelper;
import unnamed.UpdateInfo2;
import unnamed.UpdateLogger;
import unnamed.UpdateStateHolder;

/**
 * Shows one of three prompts, picked by the DIALOG_TYPE extra, and reports each button press to
 * the app as a broadcast.
 */
public class UpdateDialogActivity extends Activity implements View.OnClickListener {

    private View outsideView;
    private TextView contentView, cancelView, submitView, ignoreView;

    private String dialogType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_lib_custom_view);
        Intent intent = getIntent();
        if (intent == null) {
            UpdateLogger.log("UpdateDialogActivity", "intent == null");
            finish();
            return;
        }
        if (UpdateHelper.showOverLockScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        outsideView = findViewById(R.id.out_side);
        contentView = (TextView) findViewById(R.id.content);
        submitView = (TextView) findViewById(R.id.submit);
        submitView.setOnClickListener(this);
        cancelView = (TextView) findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);
        ignoreView = (TextView) findViewById(R.id.ignore);
        ignoreView.setOnClickListener(this);

        // Lets long update notes scroll inside the text view instead of being cut off.
        contentView.setMovementMethod(new ScrollingMovementMethod());
        contentView.setVerticalScrollBarEnabled(true);

        // The type is matched ignoring case, but onClick also uses it unchanged as the prefix of
        // the click type.
        dialogType = intent.getStringExtra("DIALOG_TYPE");
        if ("DIALOG_TYPE_UPDATE_TYPE".equalsIgnoreCase(dialogType)) {
            UpdateInfo2 response = UpdateStateHolder.Instance.getInstance().getResponse();
            if (response == null) {
                finish();
                return;
            }
            String content = response.updateContent;
            // The button offers install if the APK is already on disk, otherwise download.
            String submit = UpdateHelper.isApkReady(this, response) ? getString(R.string.update_now) : getString(R.string.download_now);
            // A forced update gets a leading tip line, and further down loses its cancel and
            // ignore buttons.
            if (response.isForce) {
                contentView.setText(getString(R.string.update_tips_1) + "\n" + content);
            } else {
                contentView.setText(content);
                cancelView.setText(getString(android.R.string.cancel));
                // Ignore gets text and becomes visible only for ignorable, non-forced updates.
                if (response.isIgnorable) {
                    ignoreView.setText(getString(R.string.update_ignore));
                }
                if (response.isIgnorable) {
                    ignoreView.setVisibility(View.VISIBLE);
                }
            }
            if (response.isForce) {
                cancelView.setVisibility(View.GONE);
                ignoreView.setVisibility(View.GONE);
            }
            submitView.setText(submit);
        } else if ("DIALOG_TYPE_WIFI_TYPE".equalsIgnoreCase(dialogType)) {
            contentView.setText(getString(R.string.to_download_in_wifi_tips));
        } else if ("DIALOG_TYPE_UNKNOWN_TYPE".equalsIgnoreCase(dialogType)) {
            contentView.setText(getString(R.string.has_no_install_permission));
            submitView.setText(getString(R.string.to_setting));
        } else {
            finish();
        }
        // mark that the tips dialog is being shown
        UpdateStateHolder.Instance.getInstance().getResponse().reservedFlag = true;
        UpdateLogger.log("UpdateDialogActivity", "set isTipsDialog true:" + UpdateStateHolder.Instance.getInstance().getResponse().reportId);
        UpdateLogger.log("UpdateDialogActivity", "showDialog");
        sendDialogClick("SHOW_DIALOG");
    }

    /**
     * setPackage limits delivery to receivers in this app; a failed send is printed and swallowed
     * so the dialog keeps running.
     */
    public final void sendDialogClick(String clickType) {
        try {
            Intent intent = new Intent("com.android.core.update.lib.intent.DIALOG_CLICK");
            intent.putExtra("com.android.core.update.lib.intent.DIALOG_CLICK_TYPE", clickType);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Click types join dialog type and action with no separator, e.g. "DIALOG_TYPE_WIFI_TYPE"
        // + "CONFIRM" gives "DIALOG_TYPE_WIFI_TYPECONFIRM".
        if (v.getId() == R.id.submit) {
            UpdateLogger.log("UpdateDialogActivity", "download");
            sendDialogClick(dialogType + "CONFIRM");
        } else if (v.getId() == R.id.cancel) {
            UpdateLogger.log("UpdateDialogActivity", "cancel");
            sendDialogClick(dialogType + "CANCEL");
        } else if (v.getId() == R.id.ignore) {
            UpdateLogger.log("UpdateDialogActivity", "ignore");
            sendDialogClick(dialogType + "IGNORE");
        }
        // Every button press closes the dialog after its broadcast.
        finish();
    }

}
