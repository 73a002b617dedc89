/*
 * A titled, rounded panel holding a non-scrolling four-column grid of contacts or apps, with an
 * optional "more" text button. The first non-empty list passed to setContactData or setAppData
 * chooses and creates the adapter; later non-empty lists only replace its items. For apps, more
 * than four items shows the button, which then toggles the adapter between limited and unlimited
 * display. setJumpContactListener instead makes the same button open the contacts screen;
 * whichever of the two listeners is set last handles the click.
 */
package com.qihoo.globalsearch.view.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Contacts;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.globalsearch.R;

import java.util.List;

import unnamed.AppItem;
import unnamed.ContactData;
import unnamed.DimenUtils;
import unnamed.DefaultItemAdapter;
import unnamed.BaseListAdapter;
import unnamed.ContactItemAdapter;

public class DefaultListView extends RelativeLayout {
    /**
     * Column count for the grid and the item count above which setAppData shows the more button.
     */
    private static int spanCount = 4;
    /**
     * The 9 initializer is overwritten by the first initViews with 3dp in pixels; being static,
     * all instances share the last computed value.
     */
    private static int bottomPadding = 9;
    private RecyclerView recyclerView;
    private BaseListAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private TextView titleView;
    private TextView moreView;
    private boolean expanded;

    public DefaultListView(Context context) {
        super(context);
        initViews();
    }

    public DefaultListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DefaultListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        bottomPadding = DimenUtils.dp2px(getContext(),3.0F);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottomPadding);
        inflate(getContext(), R.layout.g_default_list_view, this);
        recyclerView = (RecyclerView) findViewById(R.id.default_item_parent);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Both scroll directions are disabled so the grid never scrolls itself and its full height
        // is laid out inside the enclosing parent.
        gridLayoutManager = new GridLayoutManager(getContext(), spanCount, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(gridLayoutManager);
        titleView = (TextView) findViewById(R.id.tv_left_title);
        moreView = (TextView) findViewById(R.id.more);
        setBackgroundResource(R.drawable.container_corner);
    }

    public void setTitle(int titleId){
        titleView.setText(titleId);
    }
    /**
     * Null or empty lists are ignored and keep the current items; the listener is only applied
     * when the adapter is first created, so listeners from later calls are dropped.
     */
    public void setContactData(List<ContactData> datas, DefaultItem.ContactClickListener listener) {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        if (adapter == null) {
            ContactItemAdapter contactItemAdapter = new ContactItemAdapter(datas, spanCount);
            contactItemAdapter.setItemListener(listener);
            adapter = contactItemAdapter;
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(datas);
        }
    }
    /**
     * Null or empty lists leave the panel unchanged. A shorter later list does not hide the more
     * button, since only the show path exists here.
     */
    public void setAppData(List<AppItem> appItems) {
        if (appItems == null || appItems.isEmpty()) {
            return;
        }
        // 超过spanCount个，显示更多按钮，并拦截点击事件
        if(appItems.size() > spanCount) {
            showMoreButton();
        }
        if (adapter == null) {
            adapter = new DefaultItemAdapter(appItems,spanCount);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(appItems);
        }
    }

    public void setMoreVisible(int visibility) {
        moreView.setVisibility(visibility);
    }
    /**
     * The toggle only acts when the adapter is a DefaultItemAdapter, so with a contact adapter the
     * button does nothing; this listener replaces one set by setJumpContactListener.
     */
    private void showMoreButton(){
        moreView.setVisibility(View.VISIBLE);
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter instanceof DefaultItemAdapter) {
                   toggleExpanded();
                }
            }
        });
    }
    /**
     * Flips expanded, labels the button "less" while expanded and "more" otherwise, and passes the
     * new state to adapter.setUnlimited.
     */
    private void toggleExpanded() {
        if (!expanded) {
            moreView.setText(R.string.less);
            expanded = true;
        } else {
            moreView.setText(R.string.more);
            expanded = false;
        }
        adapter.setUnlimited(expanded);
    }
    /**
     * Replaces any toggle listener with one that opens the legacy People content URI via
     * ACTION_VIEW; it does not make the button visible, which setMoreVisible controls.
     */
    public void setJumpContactListener(){
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Contacts.People.CONTENT_URI);
                getContext().startActivity(intent);
            }
        });
    }
}
