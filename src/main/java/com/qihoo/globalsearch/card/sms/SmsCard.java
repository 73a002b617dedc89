/*
 * Shows matching SMS messages as a vertical list inside the card that cannot scroll on its own.
 * initView inflates the layout and attaches a RecyclerView whose layout manager refuses both
 * scroll directions. setData refills the shared contacts list and installs a new adapter. setData
 * uses the recyclerView that initView creates, so initView must run first.
 */
package com.qihoo.globalsearch.card.sms;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.globalsearch.R;
import com.qihoo.globalsearch.card.AbstractCard;
import com.qihoo.globalsearch.view.common.DefaultItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.GlobalSearchConstants;
import unnamed.SmsData;
import unnamed.SmsData2;
import unnamed.SmsViewAdapter;

public class SmsCard extends AbstractCard<SmsData2> {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SmsViewAdapter adapter;
    /**
     * The card keeps a single list instance for its lifetime; setData clears and refills it, and
     * the new adapter receives that same list.
     */
    private List<SmsData> contacts = new ArrayList<>();

    public SmsCard(Context context) {
        super(context);
    }

    public SmsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmsCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        super.initView();
        inflate(getContext(), R.layout.g_card_contact, this);

        recyclerView = (RecyclerView) findViewById(R.id.rv_contact);
        // Tells RecyclerView that adapter content changes do not alter its own size, so it can
        // skip relayout on item updates.
        recyclerView.setHasFixedSize(true);
        // With nested scrolling off and the layout manager below refusing to scroll, touch
        // scrolling goes to the enclosing scroll container.
        recyclerView.setNestedScrollingEnabled(false);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };

        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void setData(int index, SmsData2 data) {
        titleLeft.setText(GlobalSearchConstants.SMS_LABEL);

        contacts.clear();
        contacts.addAll(data.getMessages());
        // A fresh adapter is created on every setData rather than notifying the old one.
        adapter = new SmsViewAdapter(contacts, 4);
        // No item listener is set.
        adapter.setItemListener((DefaultItem.ContactClickListener) null);
        recyclerView.setAdapter(adapter);

    }

}
