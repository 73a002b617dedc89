/*
 * A single grid cell showing a round image over a title, bound either to a contact or to an app.
 * setContactData shows the contact's name, or its number, and reports clicks to a listener;
 * setAppData hides unusable entries, highlights the matched part of the title, loads the icon and
 * launches the app on click. Both click handlers first record the click through ClickTracker and
 * hide the keyboard before acting. The cell only changes when a bind method gets non-null data, so
 * with null the previous content and click listener stay.
 */
package com.qihoo.globalsearch.view.common;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.globalsearch.R;

import unnamed.AppInfo;
import unnamed.GlobalSearchConstants;
import unnamed.ContactData;
import unnamed.ClickTracker;
import unnamed.ImageLoader;
import unnamed.AppLauncher;
import unnamed.KeyboardUtils;

public class DefaultItem extends LinearLayout {
    CircleImageView imageView;
    private TextView titleView;

    public DefaultItem(Context context) {
        super(context);
        initViews();
    }

    public DefaultItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DefaultItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(getContext(), R.layout.g_default_item_view, this);
        imageView = (CircleImageView) findViewById(R.id.imageview);
        titleView = (TextView) findViewById(R.id.textview);
    }

    public void setContactData(final ContactData contact, final ContactClickListener listener) {
        if (contact != null) {
            // Falls back to the phone number when no display name is set, so a contact is never
            // shown with an empty title just because the name is missing.
            if (!TextUtils.isEmpty(contact.displayName)) {
                titleView.setText(contact.displayName);
            } else {
                titleView.setText(contact.number);
            }
            // With an empty photo URI the image view is not touched, so whatever it already showed
            // remains.
            if (!TextUtils.isEmpty(contact.photoUri)) {
                imageView.setImageURI(Uri.parse(contact.photoUri));
            }
            // Each bind installs a fresh listener capturing this contact, replacing any earlier
            // one on the view.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClickTracker.trackResultContactClick();
                    KeyboardUtils.hideKeyboard(getContext());
                    if (listener != null) {
                        listener.onClick(contact);
                    }
                }
            });
        }
    }

    public void setAppData(final AppInfo appInfo) {
        // Entries with neither a title nor an icon, or whose title is the reserved system label in
        // the check, are hidden with GONE so they take no grid space.
        if (appInfo != null) {
            // 没标题&&没icon，不展示; 或者标题为"Android系统"，不展示
            if ((TextUtils.isEmpty(appInfo.title) && appInfo.iconBitmap == null)
                    || "Android\u7cfb\u7edf".equals(appInfo.title)) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
                titleView.setText(appInfo.title);
                // Highlighting needs both indices set (not -1) and start not after end; the end
                // index is inclusive.
                if (appInfo.highlightStart != -1 && appInfo.highlightEnd != -1 &&
                        appInfo.highlightStart <= appInfo.highlightEnd) {
                    // The end is inclusive, hence the +1: for title "Camera" with start 0 and end
                    // 2 the substring is "Cam", which is passed with the parsed highlight color to
                    // KeyboardUtils.highlightText.
                    String str = appInfo.title.substring(
                            appInfo.highlightStart, appInfo.highlightEnd + 1);
                    int H = Color.parseColor(GlobalSearchConstants.HIGHLIGHT_COLOR);
                    KeyboardUtils.highlightText(titleView, str, H);
                }
                // Clearing the old bitmap first keeps a previously bound icon from showing while
                // the new one is loaded.
                imageView.setImageBitmap(null);
                // A bitmap already held in memory is preferred; the icon URL is used only when
                // there is none.
                if (appInfo.iconBitmap != null) {
                    ImageLoader.load(imageView, appInfo.iconBitmap);
                } else {
                    ImageLoader.load(imageView, appInfo.iconUrl);
                }
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClickTracker.trackRecommendAppClick();
                        KeyboardUtils.hideKeyboard(getContext());
                        boolean launchSuccess = false;
                        // Launching by package bypasses the component path entirely, so
                        // launchSuccess stays false but is not read in this branch.
                        if (appInfo.launchByPackage) {
                            AppLauncher.startApp(getContext(), appInfo.packageName);
                        } else {
                            // An explicit component is tried only when both package and class
                            // names are present; otherwise launchSuccess stays false and the
                            // package fallback below runs.
                            if (!TextUtils.isEmpty(appInfo.className) &&
                                    !TextUtils.isEmpty(appInfo.packageName)) {
                                ComponentName com = new ComponentName(
                                        appInfo.packageName, appInfo.className);
                                launchSuccess = AppLauncher.launchComponent(getContext(), com);
                            }
                            if (!launchSuccess) {
                                AppLauncher.launchPackage(getContext(), appInfo.packageName);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Receives the exact ContactData bound in setContactData when that cell is clicked.
     */
    public interface ContactClickListener {
        void onClick(ContactData contact);
    }
}
