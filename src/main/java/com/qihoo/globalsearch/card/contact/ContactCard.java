/*
 * Lists matched contacts in a card as a vertical list with scrolling turned off, under the contact
 * label. The list view is built once in initView. Each setData copies the contacts into a list the
 * card owns and installs a fresh adapter.
 */
package com.qihoo.globalsearch.card.contact;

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
import unnamed.ContactData;
import unnamed.ContactViewAdapter;

public class ContactCard extends AbstractCard<unnamed.ContactCard> {

    private List<ContactData> contacts = new ArrayList<>();

    private RecyclerView recyclerView;
    private ContactViewAdapter adapter;
    private LinearLayoutManager layoutManager;

    public ContactCard(Context context) {
        super(context);
    }
    public ContactCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ContactCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called from the base constructor, so it runs before this class's field initializers and must
     * not touch contacts, which is still null at that point.
     */
    @Override
    public void initView() {
        super.initView();
        inflate(getContext(), R.layout.g_card_contact, this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_contact);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void setData(int location, unnamed.ContactCard data) {
        titleLeft.setText(GlobalSearchConstants.CONTACT_LABEL);

        // Clearing and refilling keeps the same list instance, so the adapter reads the card's own
        // copy of the elements rather than the caller's list.
        contacts.clear();
        contacts.addAll(data.getContacts());
        adapter = new ContactViewAdapter(contacts, 4);
        // The cast selects the ContactClickListener overload for the null argument, which leaves
        // item clicks without a listener from the card.
        adapter.setItemListener((DefaultItem.ContactClickListener) null);
        recyclerView.setAdapter(adapter);
    }

}
