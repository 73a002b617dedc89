package com.dalrira.cardhostsdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrira.cardhostsdk.R;

/**
 * The update alert at the bottom of the card list. Status 0 shows the new version with its two
 * buttons; status 1 shows the hint that the download would use mobile data.
 */
public class UpdateAlertView extends LinearLayout {
    private int status;

    public UpdateAlertView(Context context) {
        super(context);
    }

    public UpdateAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void switchStatusView(int alertStatus) {
        status = alertStatus;
        TextView message = findViewById(R.id.update_alert_message);
        if (message != null && alertStatus == 1) {
            message.setText(R.string.update_mobile_net_tip);
        }
    }

    /** A null data (status 1) keeps the buttons of the alert shown before. */
    public void setUpdateAlertData(AlertData data) {
        if (data == null) {
            return;
        }
        TextView title = findViewById(R.id.update_alert_title);
        TextView message = findViewById(R.id.update_alert_message);
        Button positive = findViewById(R.id.update_alert_positive);
        Button negative = findViewById(R.id.update_alert_negative);
        if (title != null) {
            title.setText(getContext().getString(R.string.update_alert_title, data.targetVerName, data.targetSize));
        }
        if (message != null && status == 0) {
            message.setText(data.description);
        }
        if (positive != null && data.positiveText != 0) {
            positive.setText(data.positiveText);
            positive.setOnClickListener(data.positiveListener);
        }
        if (negative != null && data.negativeText != 0) {
            negative.setText(data.negativeText);
            negative.setOnClickListener(data.negativeListener);
        }
    }

    /** The mobile-data hint is showing. */
    public boolean isShowMonetAlert() {
        return status == 1;
    }

    public static class AlertData {
        int targetVer;
        double targetSize;
        String targetVerName;
        String description;
        int positiveText;
        int negativeText;
        View.OnClickListener positiveListener;
        View.OnClickListener negativeListener;

        public AlertData setTargetVer(int targetVer) {
            this.targetVer = targetVer;
            return this;
        }

        public AlertData setTargetSize(double targetSize) {
            this.targetSize = targetSize;
            return this;
        }

        public AlertData setTargetVerName(String targetVerName) {
            this.targetVerName = targetVerName;
            return this;
        }

        public AlertData setDescription(String description) {
            this.description = description;
            return this;
        }

        public AlertData setPositiveButton(int text, View.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public AlertData setNegativeButton(int text, View.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }
    }
}
