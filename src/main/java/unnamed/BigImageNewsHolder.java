/*
 * Binds one feed item that has a single large picture into its row: findViews looks up the picture
 * and the promotion label, and bindData fills the title, origin, picture, tag, relative time and
 * promotion text from FeedData. The row's selected state follows whether the item was viewed.
 * bindData sets it on every bind, and setItemSelected can also set it directly.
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
 * 单大图新闻占位
 */
class BigImageNewsHolder extends NewsHolder {
    private ImageView image;
    private TextView promoteText;

    BigImageNewsHolder(Context context, ViewGroup parent, int type) {
        super(context, R.layout.qk_news_sdk_item_news_1_image_big, parent, type);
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
        // Selected state is set from isViewed at the start of every bind, so a recycled row does
        // not keep the state of the item it showed before.
        itemView.setSelected(data.isViewed());
        String title = StringUtils3.firstNonEmpty(data.getTitle(), data.getDescription(), "");
        textViews.title.setText(Html.fromHtml(title.trim()));
        TextViewUtils.setTextOrHide(textViews.origin, data.getOrigin());

        // Only the first entry of the big-image list is shown. When the list is empty, the loader
        // is still called for this view with a null source.
        if (!CollectionUtils.isEmpty(data.getImageSet().getBigImageList())) {
            ImageLoader2.getInstance().displayCenterCrop(data.getImageSet().getBigImageList().get(0).getSrc(), image);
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
