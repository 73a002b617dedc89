/*
 * Renders one contact row with avatar, name, number, and SMS and call buttons, and turns taps into
 * actions. The SMS and call buttons use the stored number, and the avatar or name opens the
 * contact by its id. setData or setParams must run before any tap so that the number and id are
 * set. Any touch on the row also hides the soft keyboard.
 */
package com.qihoo.globalsearch.card.contact;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.globalsearch.R;

import unnamed.GlobalSearchConstants;
import unnamed.ContactData;
import unnamed.ClickTracker;
import unnamed.AppLauncher;
import unnamed.KeyboardUtils;

public class ContactView extends RelativeLayout implements View.OnClickListener{

    ImageView avatar;
    TextView nameView;
    TextView phoneView;
    ImageView smsButton;
    ImageView callButton;

    String phoneNumber;
    String contactId;


    public ContactView(Context context) {
        super(context);
        init(context);
    }

    public ContactView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    public ContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public void init(Context context) {
        inflate(context, R.layout.g_view_contact_item, this);

        this.avatar = (ImageView) findViewById(R.id.imageview);
        this.nameView = (TextView) findViewById(R.id.detail_name);
        this.phoneView = (TextView) findViewById(R.id.detail_phone);
        this.smsButton = (ImageView) findViewById(R.id.sms);
        this.callButton = (ImageView) findViewById(R.id.call);

        smsButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        avatar.setOnClickListener(this);
        nameView.setOnClickListener(this);
    }

    /**
     * The click is tracked before dispatch, for whichever of the four views was tapped.
     */
    @Override
    public void onClick(View v) {
        ClickTracker.onContactItemClick();
        if (v == smsButton) {
            AppLauncher.sendSms(getContext(), phoneNumber);
        } else if (v == callButton) {
            AppLauncher.call(getContext(), phoneNumber);
        } else if (v == avatar || v == nameView) {
            AppLauncher.viewContact(getContext(), contactId);
        }
    }

    /**
     * Hides the keyboard on any touch that reaches this view, then leaves it to normal touch
     * handling to decide whether the event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        KeyboardUtils.hideKeyboard(getContext());
        return super.onTouchEvent(event);
    }

    /**
     * An empty photo, name or number leaves the matching view as it was, so a reused row keeps the
     * earlier value.
     */
    public void setParams(ContactData info){
        phoneNumber = info.number;
        contactId = info.contactId;

        if (!TextUtils.isEmpty(info.photoUri)) {
            avatar.setImageURI(Uri.parse(info.photoUri));
        }
        if (!TextUtils.isEmpty(info.displayName)) {
            nameView.setText(info.displayName);
            // The highlight end is inclusive: for the name Alice with start 1 and end 3,
            // substring(1, 4) gives lic. Both bounds must be set and in order, and a -1 on either
            // one skips the highlight.
            if (info.highlightStart != -1 && info.highlightEnd != -1 && info.highlightStart <= info.highlightEnd) {
                KeyboardUtils.highlightText(nameView, info.displayName.substring(info.highlightStart, info.highlightEnd + 1), Color.parseColor(GlobalSearchConstants.HIGHLIGHT_COLOR));
            }
        }
        if (!TextUtils.isEmpty(info.number)) {
            phoneView.setText(info.number);
        }

    }

    public void setData(ContactData content, boolean isLastRow){
        if(content != null) {
            setParams(content);
            // Only hides the divider, so rows that are not last leave its visibility unchanged,
            // and null content leaves the whole row untouched.
            if (isLastRow){
                findViewById(R.id.divider).setVisibility(View.GONE);
            }
        }
    }

}
