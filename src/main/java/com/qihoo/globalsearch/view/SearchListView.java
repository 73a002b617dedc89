/*
 * A vertical card section that shows one category of search results (history, contacts, messages
 * or recommended apps) under a title row with an action link. Each setXxxData call writes the
 * category title, builds one card per list item and appends it, flagging the final item as last.
 * The title text then doubles as the section's state: onClick compares it with the known titles to
 * decide whether the link launches an app, calls the open-in-app listener or calls the
 * history-clean listener. A set call therefore has to come before any click for the link to act.
 */
package com.qihoo.globalsearch.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.analytics.stats.StatsReporter;
import com.qihoo.globalsearch.R;
import com.qihoo.globalsearch.bean.AppItem;
import com.qihoo.globalsearch.constants.Constants;
import com.qihoo.globalsearch.image.DisplayOptions;
import com.qihoo.globalsearch.model.ContactItem;
import com.qihoo.globalsearch.model.SearchItem;
import com.qihoo.globalsearch.model.SmsItem;
import com.qihoo.globalsearch.util.AppLauncher;
import com.qihoo.globalsearch.util.DensityUtil;

import java.util.List;

public class SearchListView extends LinearLayout implements View.OnClickListener {

    private HistoryCleanListener mHistoryCleanListener;
    private OpenInAppListener mOpenInAppListener;
    TextView title, openInApp;

    /**
     * Static, so every instance shares it; each init overwrites both with 3dp in pixels, so the
     * starting 9 only holds before the first view is built. Only recommended-app cards use these
     * margins.
     */
    static int marginLeft=9;
    static int marginRight=9;

    public SearchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchListView(Context context) {
        super(context);
        init();
    }

    /**
     * The layout is inflated into this view first so that the title and link views exist for
     * findViewById; the link's clicks come back to onClick here.
     */
    private void init() {
        inflate(getContext(), R.layout.vertical_listview, this);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.container_corner);
        title = (TextView) findViewById(R.id.title_textview);
        openInApp=(TextView)findViewById(R.id.open_in_app);
        openInApp.setOnClickListener(this);

        marginLeft= DensityUtil.dip2px(getContext(), 3.0F);
        marginRight=DensityUtil.dip2px(getContext(), 3.0F);
    }

    /**
     * Unlike the other setters, this one removes earlier cards, so calling it again replaces the
     * history list instead of growing it. The link text becomes the clear label, and its click
     * reaches cleanListener through onClick.
     */
    public void setHistoryData(List<String> keys, HistoryCard.HistoryClickListener listener, HistoryCleanListener cleanListener){
        title.setText(R.string.search_history);
        openInApp.setText(R.string.clear);
        Log.e("SearchListView", "count:" + getChildCount());
        setOnHistoryCleanListener(cleanListener);
        // Remove previously added cards, keeping the first two children
        for (int i = getChildCount() - 1; i > 1; i--)
            removeViewAt(i);
        // The boolean passed to bind is true only for the last key; an empty list adds no cards.
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            HistoryCard historyCard = new HistoryCard(getContext());
            historyCard.bind(key, (i == keys.size() - 1),listener);
            addView(historyCard);
        }
    }

    /**
     * Appends after any existing children without removing earlier cards; each item must be a
     * ContactItem or the cast throws ClassCastException.
     */
    public void setContactData(List<SearchItem> data){
        title.setText(Constants.CONTACTS_TITLE);
        for (int i = 0; i < data.size(); i++) {
            final ContactItem contactItem = (ContactItem) data.get(i);
            ContactCard contactCard = new ContactCard(getContext());
            contactCard.bind(contactItem, (i == data.size() - 1));
            addView(contactCard);
        }
    }

    /**
     * Each item must be an SmsItem; only the last card gets removeDivider true, which hides its
     * divider.
     */
    public void setSmsData(List<SearchItem> smsItems){
        title.setText(Constants.SMS_TITLE);
        for (int i = 0; i < smsItems.size(); i++) {
            SmsItem item = (SmsItem) smsItems.get(i);
            SmsCard smsCard = new SmsCard(getContext());
            smsCard.bind(item, (i == smsItems.size() - 1));
            addView(smsCard);
        }
    }

    /**
     * Hides the action link and gives each card the full width minus the shared side margins.
     */
    public void setAppStoreData(List<SearchItem> data){
        title.setText(R.string.recommand_app);
        openInApp.setVisibility(GONE);
        for (int i = 0; i < data.size(); i++) {
            AppItem appItem = (AppItem)data.get(i);
            RecommendCard appStore = new RecommendCard(getContext());
            appStore.bind(appItem, DisplayOptions.getDefault(), i == data.size() - 1);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(marginLeft,0,marginRight,0);
            addView(appStore,params);
        }
    }

    public void setOnHistoryCleanListener(HistoryCleanListener listener){
        mHistoryCleanListener=listener;
    }
    public void setOnOpenInAppListener(OpenInAppListener openInAppListener){
        mOpenInAppListener=openInAppListener;
    }

    public interface HistoryCleanListener {
        void onHistoryClean();
    }

    public interface OpenInAppListener {
        void onOpenInApp();
    }

    /**
     * Dispatch by title text. The contacts and messages titles log a stats event and launch the
     * matching app by package name. The recommended-apps and history titles forward to their
     * listeners, and with a null listener nothing happens, not even the stats event. A null or
     * empty title, or one matching none of these, leaves the click unhandled.
     */
    @Override
    public void onClick(View v) {
        if (title!=null&&!TextUtils.isEmpty(title.getText())){
            String type=title.getText().toString();
            if (type.equals(Constants.CONTACTS_TITLE)){
                StatsReporter.onEvent(getContext(), Constants.EVENT_OPEN_CONTACTS);
                AppLauncher.launchApp(getContext(), "com.dalrira.android.contacts");
            }else if (type.equals(Constants.SMS_TITLE)){
                StatsReporter.onEvent(getContext(), Constants.EVENT_OPEN_SMS);
                AppLauncher.launchApp(getContext(), "com.android.mms");
            }else if (type.equals(getResources().getString(R.string.recommand_app))){
                if (mOpenInAppListener!=null){
                    StatsReporter.onEvent(getContext(), Constants.EVENT_OPEN_APP_STORE);
                    mOpenInAppListener.onOpenInApp();
                }
            }else if (type.equals(getResources().getString(R.string.search_history))){
                if (mHistoryCleanListener!=null){
                    mHistoryCleanListener.onHistoryClean();
                }
            }
        }
    }


}
