package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import com.dalrira.news.model.FeedData;

/**
 * A news item's holder: the shared text views (title, origin, time, tag), styled after binding.
 */
abstract class NewsHolder extends ViewHolder {
    protected ItemTextViews textViews;

    NewsHolder(Context context, int resId, ViewGroup parent, int type) {
        super(context, resId, parent, type);
        textViews = new ItemTextViews(itemView);
    }

    @Override
    void bind(FeedData feedData, int position, boolean prefetch, StyleConfig styleConfig) {
        super.bind(feedData, position, prefetch, styleConfig);
        textViews.applyStyle(styleConfig);
    }

    /** Marks the item as read. */
    abstract void setItemSelected(boolean selected);
}
