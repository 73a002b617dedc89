/*
 * A settings row with a radio button, built by inflating a fixed layout into itself and looking up
 * its child views once, in the constructor. The button keeps one permanently installed change
 * listener, which forwards each change to the listener most recently set through
 * setOnCheckedChangeListener. That target can be swapped or cleared without touching the button.
 * Setting the subtitle also makes it visible, and the icon and divider can be hidden.
 */
package com.dalrira.cardmanager.setting.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrira.android.widget.QkRadioButton;
import com.dalrira.cardmanagerservice.R;

public class RadioPreference extends RelativeLayout {
    /**
     * The listener that button changes are forwarded to. While it is null, changes are dropped.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    private ImageView iconLeft;
    private TextView title;
    private TextView subTitle;
    private QkRadioButton radioButton;
    private View dividing;

    public RadioPreference(Context context) {
        this(context, null);
    }

    public RadioPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.view_radio_preference, this);

        initViews();
    }

    private void initViews() {
        iconLeft = findViewById(R.id.iconLeft);
        title = findViewById(R.id.txtTitle);
        subTitle = findViewById(R.id.txtSubTitle);
        radioButton = findViewById(R.id.radioButton);
        dividing = findViewById(R.id.dividing);

        // The caller's listener is not registered on the button directly. Forwarding through the
        // field keeps the button's listener fixed while the target can change at any time, even
        // after construction.
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(compoundButton, isChecked);
                }
            }
        });
    }

    public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
        return checkedChangeListener;
    }

    /**
     * Returns this for chaining. Passing null stops the forwarding.
     */
    public RadioPreference setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
        return this;
    }

    public void setIconRes(int res) {
        iconLeft.setImageResource(res);
    }

    public ImageView getIconLeft() {
        return iconLeft;
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setSubTitle(String title) {
        subTitle.setVisibility(VISIBLE);
        this.subTitle.setText(title);
    }

    public void hideLeftIcon() {
        iconLeft.setVisibility(GONE);
    }

    public void withoutDividing() {
        dividing.setVisibility(GONE);
    }

    public void setChecked(boolean isChecked) {
        radioButton.setChecked(isChecked);
    }
}
