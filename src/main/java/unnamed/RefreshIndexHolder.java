/*
 * Row that shows a fixed refresh-position message, styled with the promote settings of the
 * StyleConfig; the feed data passed in is not used.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrira.news.R;
import com.dalrira.news.model.FeedData;

class RefreshIndexHolder extends ViewHolder {
    private TextView promoteText;

    RefreshIndexHolder(Context context, ViewGroup parent, int type) {
        super(context, R.layout.qk_news_sdk_item_news_refresh_index, parent, type);
        // Looked up after super() returns, so findViews, which the ViewHolder constructor calls,
        // has nothing left to find.
        promoteText = itemView.findViewById(R.id.txtPromote);
    }

    @Override
    public void findViews(View rootView) {
    }

    @Override
    public void bindData(FeedData data, int position, boolean prefetch, StyleConfig styleConfig) {
        promoteText.setText(R.string.tips_refresh_index);
        // Without a config, the text keeps its layout style; any -1 values are skipped by
        // ViewStyler.
        if (styleConfig == null) {
            return;
        }
        ViewStyler.applyBackgroundColor(promoteText, styleConfig.getPromoteBackgroundColor());
        ViewStyler.applyTextSize(promoteText, styleConfig.getPromoteTextSize());
        ViewStyler.applyTextColor(promoteText, styleConfig.getPromoteTextColor());
    }
}
