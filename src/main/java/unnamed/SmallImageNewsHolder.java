/*
 * Binds one feed item with a single small picture. findViews finds the picture and the promotion
 * label, and bindData fills the title, origin, picture, tag, relative time and promotion text,
 * setting the selected state from isViewed. The picture comes from getImageList rather than from
 * the image set that the big-image and three-image rows read.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.news.R;
import com.dalrira.news.model.FeedData;

/**
 * 单小图新闻占位
 */
class SmallImageNewsHolder extends NewsHolder {
    private ImageView image;
    private TextView promoteText;

    SmallImageNewsHolder(Context context, ViewGroup parent, int type) {
        super(context, R.layout.qk_news_sdk_item_news_1_image_small, parent, type);
    }

    @Override
    public void findViews(View rootView) {
        image = rootView.findViewById(R.id.image);
        promoteText = rootView.findViewById(R.id.txtPromote);
    }

    @Override
    void setItemSelected(boolean selected) {
        itemView.setSelected(selected);
    }

    @Override
    public void bindData(FeedData data, int position, boolean prefetch, StyleConfig styleConfig) {
        itemView.setSelected(data.isViewed());
        String title = StringUtils3.firstNonEmpty(data.getTitle(), data.getDescription(), "");
        // The chosen text is trimmed and parsed with Html.fromHtml, so markup in a title renders
        // as styling instead of appearing as tags.
        textViews.title.setText(Html.fromHtml(title.trim()));
        TextViewUtils.setTextOrHide(textViews.origin, data.getOrigin());

        // Only the first listed image is shown. For an empty list, the loader still gets this view
        // with a null source.
        if (!CollectionUtils.isEmpty(data.getImageList())) {
            ImageLoader2.getInstance().displayCenterCrop(data.getImageList().get(0).getSrc(), image);
        } else {
            ImageLoader2.getInstance().displayCenterCrop(null, image);
        }

        TextViewUtils.setTextOrHide(textViews.tag, data.getTag());

        if (data.getTime() == 0) {
            textViews.time.setVisibility(View.GONE);
        } else {
            TextViewUtils.setTextOrHide(textViews.time, TimeUtils.friendlyTimeAgo(data.getTime()));
        }

        TextViewUtils.setTextOrHide(promoteText, data.getPromoteTxt());
    }
}
