/*
 * Shows installed-app results as a four-column grid with scrolling turned off, inside a card. A
 * more/less title button appears only when there are more apps than one row holds. The grid is
 * created on the first setData and the adapter on the first bind that gets that far, and both are
 * reused later. The expanded flag survives rebinds and is handed to the adapter on each toggle.
 */
package com.qihoo.globalsearch.card.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.globalsearch.R;
import com.qihoo.globalsearch.card.AbstractCard;

import java.util.List;

import unnamed.AppInfo;
import unnamed.LocalAppResult;
import unnamed.ClickTracker;
import unnamed.DefaultItemAdapter;
import unnamed.BaseListAdapter;

public class AppCard extends AbstractCard<LocalAppResult> {

    private List<AppInfo> items;

    private RecyclerView recyclerView;
    private BaseListAdapter adapter;
    private GridLayoutManager layoutManager;
    private boolean expanded;
    /**
     * Columns per row, and also the item count above which the more button appears.
     */
    private static int spanCount = 4;

    public AppCard(Context context) {
        super(context);
    }

    public AppCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setData(int location, LocalAppResult data) {
        titleLeft.setText(R.string.local_app);
        titleRight.setText(expanded ? R.string.less : R.string.more);
        // Hidden on every bind and shown again only by showMoreButton, so a rebind with four or
        // fewer apps keeps it hidden.
        titleRight.setVisibility(View.GONE);

        // The app layout is inflated into this card once; later binds reuse it.
        if (recyclerView == null) {
            inflate(getContext(), R.layout.g_card_app, this);
            recyclerView = (RecyclerView) findViewById(R.id.rv_local_app);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);

            // Scrolling is turned off in both directions, which matches
            // setNestedScrollingEnabled(false) above.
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

        items = data.getApps();

        // For example, six apps exceed the four columns, so the button is shown, while exactly
        // four apps do not show it.
        if (items.size() > spanCount) {
            showMoreButton();
        }

        if (adapter == null) {
            adapter = new DefaultItemAdapter(items, spanCount);
            recyclerView.setAdapter(adapter);
            // Logged only when the adapter is first created, not on rebinds.
            ClickTracker.onLocalAppShow();
        } else {
            adapter.setItems(items);
        }
    }

    private void showMoreButton() {
        titleRight.setVisibility(VISIBLE);
        // Replaces the base class listener, so clicks on this title no longer reach
        // AbstractCard.onClick.
        titleRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpanded();
            }
        });
    }

    private void toggleExpanded() {
        if(!expanded){
            titleRight.setText(R.string.less);
            expanded = true;
        } else {
            titleRight.setText(R.string.more);
            expanded = false;
        }
        adapter.setUnlimited(expanded);
    }
}
