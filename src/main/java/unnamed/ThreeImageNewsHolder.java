/*
 * Binds a feed item shown with three pictures. findViews finds the three image views. bindData
 * sets the selected state from isViewed, then fills the title and origin, the first three entries
 * of the image set's small-image list in order, and finally the tag and relative time.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalrira.news.R;
import com.dalrira.news.model.FeedData;

import java.util.List;

/**
 * 三图新闻占位
 */
class ThreeImageNewsHolder extends NewsHolder {
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;

    ThreeImageNewsHolder(Context context, ViewGroup parent, int type) {
        super(context, R.layout.qk_news_sdk_item_news_3_image, parent, type);
    }

    @Override
    public void findViews(View rootView) {
        image1 = rootView.findViewById(R.id.image1);
        image2 = rootView.findViewById(R.id.image2);
        image3 = rootView.findViewById(R.id.image3);
    }

    @Override
    void setItemSelected(boolean selected) {
        itemView.setSelected(selected);
    }

    @Override
    public void bindData(FeedData data, int position, boolean prefetch, StyleConfig styleConfig) {
        itemView.setSelected(data.isViewed());
        String title = StringUtils3.firstNonEmpty(data.getTitle(), data.getDescription(), "");
        textViews.title.setText(Html.fromHtml(title.trim()));
        TextViewUtils.setTextOrHide(textViews.origin, data.getOrigin());
        // One list entry per image view: index 0 goes to image1, 1 to image2 and 2 to image3.
        List<FeedData.Image> images = data.getImageSet().getSmallImageList();
        // With an empty list, binding ends here, so tag and time are not set on this bind.
        if (CollectionUtils.isEmpty(images)) {
            return;
        }
        ImageLoader2.getInstance().displayCenterCrop(images.get(0).getSrc(), image1);
        ImageLoader2.getInstance().displayCenterCrop(images.get(1).getSrc(), image2);
        ImageLoader2.getInstance().displayCenterCrop(images.get(2).getSrc(), image3);
        TextViewUtils.setTextOrHide(textViews.tag, data.getTag());

        if (data.getTime() == 0) {
            textViews.time.setVisibility(View.GONE);
        } else {
            TextViewUtils.setTextOrHide(textViews.time, TimeUtils.friendlyTimeAgo(data.getTime()));
        }
    }
}
