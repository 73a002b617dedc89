/*
 * One message search result row with a cover image, title, content and date. bind unpacks an
 * SmsItem into bindData, which fills the views and stores the thread id. onClick later puts that
 * id into the intent that opens the thread in the messaging app. Each touch is first passed to a
 * shared helper before normal click handling.
 */
package com.qihoo.globalsearch.view;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.analytics.stats.StatsReporter;
import com.qihoo.globalsearch.R;
import com.qihoo.globalsearch.constants.Constants;
import com.qihoo.globalsearch.model.SmsItem;
import com.qihoo.globalsearch.util.CommonUtils;

public class SmsCard extends RelativeLayout implements View.OnClickListener {

    private ImageView coverView;
    private TextView titleView;
    private TextView contentView;
    private TextView dateView;

    /**
     * Set by bindData and read by onClick; it stays 0 until the card is bound.
     */
    private long threadId;
    private String address;

    public SmsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SmsCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SmsCard(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.sms_card, this);
        coverView = (ImageView) findViewById(R.id.cover);
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);
        dateView = (TextView) findViewById(R.id.date);
        setOnClickListener(this);
    }

    /**
     * A null item leaves the card unchanged. removeDivider is true for the last card in a list, so
     * that card has no trailing divider.
     */
    public void bind(SmsItem item, boolean removeDivider){
        if (item!=null){
            // Arguments are positional: item.content fills the third parameter, which is shown in
            // contentView and kept in the address field, and item.date fills the fourth, which is
            // shown in dateView.
            bindData(item.coverUri,item.title,item.content,item.date,item.threadId);
            if (removeDivider)
                findViewById(R.id.divider).setVisibility(GONE);
        }
    }
    /**
     * Each view is set only when its value is non-empty, so an empty value leaves the previous
     * text or image in place instead of clearing it.
     */
    public void bindData(String cover, String title, String address, String content, long threadId) {
        if (!TextUtils.isEmpty(cover)) {
            coverView.setImageURI(Uri.parse(cover));
        }
        if (!TextUtils.isEmpty(title))
            titleView.setText(title);
        if (!TextUtils.isEmpty(address))
            contentView.setText(address);
        if (!TextUtils.isEmpty(content))
            dateView.setText(content);

        this.threadId = threadId;
        this.address = address;
    }

    /**
     * Logs the click, then opens the thread through an explicit component in the system messaging
     * package. The id goes under two extra keys, both narrowed to int, so ids above
     * Integer.MAX_VALUE wrap.
     */
    @Override
    public void onClick(View v) {
        StatsReporter.onEvent(getContext(), Constants.EVENT_SMS_CLICK);

        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setComponent(new ComponentName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity"));
        it.putExtra("ThreadId", (int)threadId);
        it.putExtra("thread_id", (int)threadId);
        try {
            getContext().startActivity(it);
        } catch (ActivityNotFoundException e) {
            // The messaging activity is not present on this device; the click does nothing.
        }
    }

    /**
     * Calls the shared touch helper on every touch event, then returns the default result, so
     * clicks still reach onClick.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CommonUtils.handleTouch(getContext());
        return super.onTouchEvent(event);

    }
}
