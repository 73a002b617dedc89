/*
 * A vertical list of cards held in a RecyclerView inflated from a layout, separated by a drawable
 * divider. Each constructor runs the same setup, so the list, its divider and its layout manager
 * exist before any adapter is attached. The caller supplies the adapter through setCardFlowAdapter
 * and must later call onDestroy, which hands cleanup to the adapter and drops both references.
 */
package com.qihoo.globalsearch.view.cardflow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.globalsearch.R;

import unnamed.CardFlowAdapter;

public class CardFlow extends LinearLayout {
    private RecyclerView recyclerView;
    private CardFlowAdapter adapter;

    public CardFlow(Context context) {
        super(context);
        initViews();
    }

    public CardFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CardFlow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public CardFlow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * The orientation argument 1 equals DividerItemDecoration.VERTICAL, so a divider is drawn
     * between stacked rows.
     */
    private void initViews() {
        inflate(getContext(), R.layout.g_card_flow, this);
        recyclerView = (RecyclerView) findViewById(R.id.default_container);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), 1);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(),R.drawable.g_divider_line));
        // A zero change duration makes item-change updates apply at once instead of cross-fading
        // the old and new card.
        recyclerView.getItemAnimator().setChangeDuration(0L);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 
                LinearLayoutManager.VERTICAL, false));
    }

    /**
     * This adds a further decoration and does not remove the default divider from initViews, so
     * each call stacks one more divider between rows.
     */
    public void setCardDivider(Drawable drawable) {
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), 1);
        itemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(itemDecoration);
    }

    public void setCardFlowAdapter(CardFlowAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(this.adapter);
    }

    /**
     * Requires setCardFlowAdapter to have run first, because the adapter is dereferenced here;
     * afterwards the view cannot be reused, as recyclerView is null.
     */
    public void onDestroy() {
        adapter.destroyCards();
        recyclerView = null;
        adapter = null;
    }
}
