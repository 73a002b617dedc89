/*
 * Binds a text-only ad row; every view it fills comes from the shared ItemTextViews helper, so
 * bindViews has nothing to look up.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.dalrira.news.R;
import com.dalrira.news.model.FeedData;

class ImageAdViewHolder extends AdsViewHolder {

    ImageAdViewHolder(Context context, ViewGroup parent, int viewType) {
        super(context, R.layout.qk_news_sdk_item_ads_0_image, parent, viewType);
    }

    @Override
    void setSelected(boolean selected) {
        itemView.setSelected(selected);
    }

    @Override
    public void bindViews(View itemView) {
    }

    @Override
    public void bindData(FeedData data, int position, boolean selected, StyleConfig styleConfig) {
        itemView.setSelected(data.isViewed());

        // The title falls back to the description and then to an empty string, so trim never sees
        // null. It is rendered as HTML, and a time of 0 hides the time view.
        String txt = StringUtils3.firstNonEmpty(data.getTitle(), data.getDescription(), "");
        itemHelper.title.setText(Html.fromHtml(txt.trim()));

        TextViewUtils.setTextOrHide(itemHelper.origin, data.getOrigin());

        if (data.getTime() == 0) {
            itemHelper.time.setVisibility(View.GONE);
        } else {
            TextViewUtils.setTextOrHide(itemHelper.time, TimeUtils.friendlyTimeAgo(data.getTime()));
        }
    }
}
