/*
 * Shows recent contacts as a four-column grid with scrolling turned off, inside a card, and opens
 * the system contact screen when one is tapped. The grid is built on the first setData and the
 * adapter is reused afterwards, with this card registered as its click listener. A tap gets the
 * contact id either from a value cached on the clicked item or by matching its number against the
 * card's current list.
 */
package com.qihoo.globalsearch.card.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.globalsearch.R;
import com.qihoo.globalsearch.card.AbstractCard;
import com.qihoo.globalsearch.view.common.DefaultItem;

import java.util.List;

import unnamed.ContactData;
import unnamed.ContactCard;
import unnamed.ClickTracker;
import unnamed.AppLauncher;
import unnamed.BaseListAdapter;
import unnamed.ContactItemAdapter;

public class LatelyContactCard extends AbstractCard<ContactCard> implements DefaultItem.ContactClickListener {

    private RecyclerView recyclerView;
    private BaseListAdapter adapter;
    private GridLayoutManager layoutManager;
    private List<ContactData> contacts;
    /**
     * Columns in the grid, also passed to the adapter.
     */
    private static int spanCount = 4;

    public LatelyContactCard(Context context) {
        super(context);
    }

    public LatelyContactCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LatelyContactCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setData(int location, ContactCard data) {
        titleLeft.setText(R.string.contact);
        // Hidden on each bind, and nothing in this class shows it again.
        titleRight.setVisibility(View.GONE);

        // The layout is inflated into this card once; later binds reuse it.
        if (recyclerView == null) {
            inflate(getContext(), R.layout.g_card_lately_contact, this);
            recyclerView = (RecyclerView) findViewById(R.id.rv_lately_contact);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);

            layoutManager = new GridLayoutManager(getContext(), spanCount, GridLayoutManager.VERTICAL, false) {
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

        contacts = data.getContacts();

        if (adapter == null) {
            adapter = new ContactItemAdapter(contacts, spanCount);
            ((ContactItemAdapter)adapter).setItemListener(this);
            recyclerView.setAdapter(adapter);
            ClickTracker.onLatelyContactShow();
        } else {
            adapter.setItems(contacts);
        }

    }

    /**
     * Items without a number are ignored. A cached resolvedContactId opens the contact straight
     * away, and that path does not track the click.
     */
    @Override
    public void onClick(ContactData data) {
        if (TextUtils.isEmpty(data.number)) {
            return;
        }
        if (!TextUtils.isEmpty(data.resolvedContactId)){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Appends the id to the contacts content URI to address a single contact.
            intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(data.resolvedContactId)));
            AppLauncher.startActivity(getContext(), intent);
            return;
        }

        if (contacts == null || contacts.isEmpty()) {
            return;
        }

        // Takes the first contact in the current list whose number equals the clicked one and
        // caches its contactId on the clicked item, so the next tap skips this scan. For example,
        // a tapped item with number 123 matches the first listed entry with 123. If nothing
        // matches, nothing happens.
        int size = contacts.size();
        for (int i = 0; i < size; i++) {
            ContactData d = contacts.get(i);
            if (!TextUtils.isEmpty(d.number) && d.number.equals(data.number)) {
                data.resolvedContactId = d.contactId;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(data.resolvedContactId)));
                AppLauncher.startActivity(getContext(), intent);
                ClickTracker.onLatelyContactClick();
                return;
            }
        }


    }

}
