/*
 * Binds a feed item without pictures: title, origin, tag and relative time go into the shared text
 * views, and the row's selected state follows isViewed. findViews is empty because this layout
 * adds no views of its own.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.dalrira.news.R;
import com.dalrira.news.model.FeedData;

/**
 * 无图新闻占位
 */
class TextNewsHolder extends NewsHolder {

    TextNewsHolder(Context context, ViewGroup parent, int type) {
        super(context, R.layout.qk_news_sdk_item_news_0_image, parent, type);
    }

    @Override
    void setItemSelected(boolean selected) {
        itemView.setSelected(selected);
    }

    @Override
    public void findViews(View rootView) {

    }

    @Override
    public void bindData(FeedData data, int position, boolean prefetch, StyleConfig styleConfig) {
        itemView.setSelected(data.isViewed());
        String title = StringUtils3.firstNonEmpty(data.getTitle(), data.getDescription(), "");
        textViews.title.setText(Html.fromHtml(title.trim()));
        TextViewUtils.setTextOrHide(textViews.origin, data.getOrigin());
        TextViewUtils.setTextOrHide(textViews.tag, data.getTag());
        // A time of 0 hides the time view. Any other value is formatted by
        // TimeUtils.friendlyTimeAgo and passed to setTextOrHide.
        if (data.getTime() == 0) {
            textViews.time.setVisibility(View.GONE);
        } else {
            TextViewUtils.setTextOrHide(textViews.time, TimeUtils.friendlyTimeAgo(data.getTime()));
        }
    }
}
