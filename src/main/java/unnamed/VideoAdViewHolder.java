/*
 * Binds a video-style ad row using the news video layout. Title, origin, time and tag come from
 * the shared ItemTextViews helper, and bindViews adds the cover image and the promote text. No
 * action button or download state is wired for this row.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.news.R;
import com.dalrira.news.model.FeedData;

class VideoAdViewHolder extends AdsViewHolder {

    private ImageView image;

    private TextView promoteText;

    VideoAdViewHolder(Context context, ViewGroup parent, int viewType) {
        super(context, R.layout.qk_news_sdk_item_news_video, parent, viewType);
    }

    @Override
    public void bindViews(View itemView) {
        image = itemView.findViewById(R.id.image);
        promoteText = itemView.findViewById(R.id.txtPromote);
    }

    @Override
    void setSelected(boolean selected) {
        itemView.setSelected(selected);
    }

    @Override
    public void bindData(FeedData data, int position, boolean selected, StyleConfig styleConfig) {
        itemView.setSelected(data.isViewed());

        // 标题
        String txt = StringUtils3.firstNonEmpty(data.getTitle(), data.getDescription(), "");
        itemHelper.title.setText(Html.fromHtml(txt.trim()));

        // 源
        TextViewUtils.setTextOrHide(itemHelper.origin, data.getOrigin());

        // 图片
        if (!CollectionUtils.isEmpty(data.getImageSet().getBigImageList())) {
            ImageLoader2.getInstance().displayCenterCrop(data.getImageSet().getBigImageList().get(0).getSrc(), image);
        } else {
            ImageLoader2.getInstance().displayCenterCrop(null, image);
        }

        // Tag
        if (TextUtils.isEmpty(data.getTag())) {
            TextViewUtils.setTextOrHide(itemHelper.tag, R.string.txt_ad);
        } else {
            TextViewUtils.setTextOrHide(itemHelper.tag, data.getTag());
        }

        // 时间
        if (data.getTime() == 0) {
            itemHelper.time.setVisibility(View.GONE);
        } else {
            TextViewUtils.setTextOrHide(itemHelper.time, TimeUtils.friendlyTimeAgo(data.getTime()));
        }

        //跳转
        TextViewUtils.setTextOrHide(promoteText, data.getPromoteTxt());
    }
}
