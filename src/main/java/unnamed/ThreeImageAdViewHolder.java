/*
 * Binds a native ad row with three images. It follows the same steps as the single-image holder
 * but loads the first three entries of the image set's small image list, each center-cropped. The
 * FeedData updates its content container first, and failures there are printed and ignored.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.news.R;
import com.dalrira.news.model.FeedData;

import java.util.Collection;
import java.util.List;

class ThreeImageAdViewHolder extends AdsViewHolder {

    private ViewGroup imageContent;

    private TextView descText;
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    private ImageView icon;
    private TextView actionButton;

    ThreeImageAdViewHolder(Context context, ViewGroup parent, int viewType) {
        super(context, R.layout.qk_news_sdk_item_ad_native_3_image, parent, viewType);
    }

    @Override
    public void bindViews(View itemView) {
        imageContent = itemView.findViewById(R.id.adNativeContent);

        descText = itemView.findViewById(R.id.txtDesc);
        image1 = itemView.findViewById(R.id.image1);
        image2 = itemView.findViewById(R.id.image2);
        image3 = itemView.findViewById(R.id.image3);
        icon = itemView.findViewById(R.id.icon);
        actionButton = itemView.findViewById(R.id.btnAction);
    }

    @Override
    void setSelected(boolean selected) {
        itemView.setSelected(selected);
    }

    @Override
    public void bindData(FeedData data, int position, boolean selected, StyleConfig styleConfig) {
        // bind has already set this field; assigning it again keeps bindActionButton's field reads
        // correct if bindData is called directly.
        feedData = data;

        try {
            data.update(context, imageContent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The selection state follows whether the item was viewed, not the selected argument.
        itemView.setSelected(data.isViewed());

        bindActionButton(data, actionButton);

        // 标题
        String titles = StringUtils3.firstNonEmpty(data.getTitle(), null);
        TextViewUtils.setTextOrHide(itemHelper.title, titles);

        // 描述
        String desc = StringUtils3.firstNonEmpty(data.getDescription(), null);
        TextViewUtils.setTextOrHide(descText, desc);

        // 源
        String source = StringUtils3.firstNonEmpty(data.getOrigin(), null);
        TextViewUtils.setTextOrHide(itemHelper.origin, source);

        // 时间
        TextViewUtils.setTextOrHide(itemHelper.time, TimeUtils.friendlyTimeAgo(data.getTime()));

        // 图片
        List<FeedData.Image> smallImages = data.getImageSet().getSmallImageList();
        // With fewer than three small images, for example two, the method returns here. The three
        // image views and the icon keep what an earlier bind gave them, while the title,
        // description, origin, time and action button are already updated.
        if (CollectionUtils.isEmpty(smallImages) || CollectionUtils.sizeOf((Collection) smallImages) < 3) {
            return;
        }
        ImageLoader2.getInstance().displayCenterCrop(smallImages.get(0).getSrc(), image1);
        ImageLoader2.getInstance().displayCenterCrop(smallImages.get(1).getSrc(), image2);
        ImageLoader2.getInstance().displayCenterCrop(smallImages.get(2).getSrc(), image3);

        // Icon
        int iconRes = data.getIconRes();
        // Reached only when three images were present; an icon id of 0 hides the icon view.
        if (iconRes != 0) {
            this.icon.setVisibility(View.VISIBLE);
            this.icon.setImageResource(iconRes);
        } else {
            this.icon.setVisibility(View.GONE);
        }
    }
}
