/*
 * A settings row with a switch, built by inflating a fixed layout into this frame and looking up
 * its child views once, in the constructor. The row marks itself clickable. The switch's change
 * events pass through a permanently installed listener to the listener most recently set, so
 * callers can replace or clear it later. The title and subtitle accept either a string or a string
 * resource id, and the subtitle setters also make the subtitle visible. The icon and divider can
 * be hidden.
 */
package com.dalrira.cardmanager.setting.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.android.widget.QkSwitch;
import com.dalrira.cardmanagerservice.R;

public class SwitchPreference extends FrameLayout {

    private ImageView iconLeft;
    private TextView title;
    private TextView subTitle;
    private QkSwitch switchButton;
    private View dividing;

    /**
     * The target for forwarded switch changes. It stays null until set, and while it is null,
     * changes are ignored.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public ImageView getIconLeft() {
        return iconLeft;
    }

    public SwitchPreference(Context context) {
        this(context, null);
    }

    public SwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_switch_preference, this);

        initViews();
    }

    private void initViews() {
        // Marks the row itself as clickable so it gets the frame's click and press handling. No
        // click listener is attached here.
        setClickable(true);

        iconLeft = findViewById(R.id.iconLeft);
        title = findViewById(R.id.txtTitle);
        subTitle = findViewById(R.id.txtSubTitle);
        switchButton = findViewById(R.id.btnSwitch);
        dividing = findViewById(R.id.dividing);

        // The inner listener reads the field on every event, so a listener set after construction
        // still receives changes.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(compoundButton, isChecked);
                }
            }
        });
    }

    public void setIconRes(int res) {
        iconLeft.setImageResource(res);
    }

    public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
        return checkedChangeListener;
    }

    public SwitchPreference setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
        return this;
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setTitle(int id) {
        title.setText(id);
    }

    public void setSubTitle(String title) {
        subTitle.setVisibility(VISIBLE);
        this.subTitle.setText(title);
    }

    public void setSubTitle(int id) {
        subTitle.setVisibility(VISIBLE);
        this.subTitle.setText(id);
    }

    public void hideLeftIcon() {
        iconLeft.setVisibility(GONE);
    }

    public void withoutDividing() {
        dividing.setVisibility(GONE);
    }

    public void setChecked(boolean isChecked) {
        switchButton.setChecked(isChecked);
    }
}
