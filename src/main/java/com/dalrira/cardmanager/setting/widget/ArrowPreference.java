/*
 * A settings row that inflates a fixed layout into itself and looks up its child views once, in
 * the constructor. Callers then fill in the title, subtitle, tips and icon through setters. A tap
 * on the content area starts the Intent most recently given to setIntent, and does nothing when
 * that Intent is null. The subtitle and tips setters make their views visible as they write text,
 * and the hide methods set the icon, tips or divider to GONE, so each view's visibility follows
 * whichever call came last.
 */
package com.dalrira.cardmanager.setting.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrira.cardmanagerservice.R;

public class ArrowPreference extends RelativeLayout implements View.OnClickListener {
    private View contentLayout;
    private TextView tips;
    private TextView subTitle;
    private TextView title;
    private ImageView iconLeft;
    private ImageView arrow;
    private View dividing;

    private Intent intent;

    public ImageView getIconLeft() {
        return iconLeft;
    }

    public ArrowPreference(Context context) {
        this(context, null);
    }

    public ArrowPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflating with this as the root attaches the layout's views to this row, and initViews
        // relies on that when it finds them by id.
        LayoutInflater.from(context).inflate(R.layout.view_arrow_preference, this);

        initViews();
    }

    private void initViews() {
        contentLayout = findViewById(R.id.contentLayout);
        iconLeft = findViewById(R.id.iconLeft);
        title = findViewById(R.id.txtTitle);
        subTitle = findViewById(R.id.txtSubTitle);
        tips = findViewById(R.id.txtTips);
        arrow = findViewById(R.id.imgArrow);
        dividing = findViewById(R.id.dividing);

        // Clicks are taken from the content area only, not from the row itself.
        contentLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (intent != null) {
            // The Intent is launched with this view's own context, exactly as it was passed to
            // setIntent.
            getContext().startActivity(intent);
        }
    }

    public void setIconRes(int res) {
        iconLeft.setImageResource(res);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setSubTitle(String title) {
        subTitle.setVisibility(VISIBLE);
        this.subTitle.setText(title);
    }

    public void setTitle(int res) {
        this.title.setText(res);
    }

    public void setSubTitle(int res) {
        subTitle.setVisibility(VISIBLE);
        this.subTitle.setText(res);
    }

    public void setTxtTips(String title) {
        tips.setVisibility(VISIBLE);
        tips.setText(title);
    }

    public void setTxtTips(int res) {
        tips.setVisibility(VISIBLE);
        tips.setText(res);
    }

    public void hideLeftIcon() {
        iconLeft.setVisibility(GONE);
    }

    public void hideTips() {
        tips.setVisibility(GONE);
    }

    public void withoutDividing() {
        dividing.setVisibility(GONE);
    }

    public Intent getIntent() {
        return intent;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public ArrowPreference setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }
}
