/*
 * Binds a video feed item. findViews finds the cover image and the promotion label, and bindData
 * fills the title, origin, cover, tag, relative time and promotion text, taking the selected state
 * from isViewed. The cover is the first entry of the image set's big-image list.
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
 * 视频新闻占位
 */
class VideoNewsHolder extends NewsHolder {
    private ImageView image;
    private TextView promoteText;

    VideoNewsHolder(Context context, ViewGroup parent, int type) {
        super(context, R.layout.qk_news_sdk_item_news_video, parent, type);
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
        // The title text is picked by StringUtils3.firstNonEmpty from the title, the description
        // and an empty string, then trimmed and parsed with Html.fromHtml.
        textViews.title.setText(Html.fromHtml(title.trim()));
        TextViewUtils.setTextOrHide(textViews.origin, data.getOrigin());

        // With no big image, the loader is still called for this view with a null source.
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
