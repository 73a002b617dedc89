/*
 * Shows a card of recommended apps: initView sets the title pair and binds the "more" action, and
 * setData rebuilds one RecommendView row per app. The moreUrl field is the state the two share.
 * setData stores it, and the click listener reads it only when clicked, so the link always follows
 * the most recent data.
 */
package com.qihoo.globalsearch.card.recommand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.globalsearch.R;
import com.qihoo.globalsearch.card.AbstractCard;

import java.util.List;

import unnamed.AppItem2;
import unnamed.AppLauncher;
import unnamed.RecommendData;

public class RecommendCard extends AbstractCard<RecommendData> {

    private String moreUrl;

    public RecommendCard(Context context) {
        super(context);
    }

    public RecommendCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        super.initView();
        titleLeft.setText(R.string.recommand_app);
        titleRight.setText(R.string.more);
        // The listener reads moreUrl at click time rather than capturing it here, so later setData
        // calls change where it goes.
        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLauncher.openUrl(getContext(), moreUrl, true);
            }
        });

    }

    @Override
    public void setData(int index, RecommendData data) {
        titleLeft.setText(R.string.recommand_app);
        titleRight.setText(R.string.more);

        moreUrl = data.getMoreUrl();
        // remove pre-view
        for (int i = getChildCount() - 1; i > 0; i--) {
            removeViewAt(i);
        }
        List<AppItem2> infos = data.getApps();
        LinearLayout.LayoutParams params;
        for (int i = 0; i < infos.size(); i++) {
            AppItem2 item = infos.get(i);
            RecommendView view = new RecommendView(getContext());
            // Only the final row gets isLast true, which hides its divider; with three apps, only
            // i = 2 qualifies.
            view.setData(item, i == infos.size() - 1);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each row uses the margins held by the base card, so rows line up with the card's
            // other content.
            params.setMargins(leftMargin, 0, rightMargin, 0);
            addView(view, params);
        }

    }
}
