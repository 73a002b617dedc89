package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrira.news.model.FeedData;

import java.util.List;

/**
 * The news page's list: one row per feed item, its holder chosen by the item's type and images,
 * and the load-more footer as the last row. A tap opens the item (the refresh-index row asks for
 * a reload instead); a bound item is reported as shown.
 */
public class FeedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FOOTER = 0;
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_SMALL_IMAGE = 2;
    private static final int TYPE_BIG_IMAGE = 3;
    private static final int TYPE_THREE_IMAGE = 4;
    private static final int TYPE_VIDEO = 5;
    private static final int TYPE_REFRESH_INDEX = 6;
    private static final int TYPE_VIEW = 7;
    private static final int TYPE_AD_TEXT = 8;
    private static final int TYPE_AD_SINGLE_IMAGE = 9;
    private static final int TYPE_AD_THREE_IMAGE = 10;
    private static final int TYPE_AD_VIDEO = 11;

    public interface OnReloadListener {
        void onReload();
    }

    private final Context context;
    private List<FeedData> feeds;
    private ViewFactory.Creator footerCreator;
    private OnReloadListener reloadListener;
    private StyleConfig style;
    private boolean footerShown;
    /** While hidden the list has no rows, so its views can go. */
    private boolean hidden;

    public FeedListAdapter(List<FeedData> feeds, Context context) {
        this.feeds = feeds;
        this.context = context;
    }

    public void setFeeds(List<FeedData> feeds) {
        this.feeds = feeds;
        notifyDataSetChanged();
    }

    public void setViewFactory(ViewFactory.Creator creator) {
        footerCreator = creator;
    }

    /** The footer row shows once a view factory for it is set. */
    public void init() {
        footerShown = footerCreator != null;
    }

    public void setOnReloadListener(OnReloadListener listener) {
        reloadListener = listener;
    }

    public void setStyle(StyleConfig style) {
        this.style = style;
        notifyDataSetChanged();
    }

    /** Hides (true) or shows again (false) the rows; true when that changed the state. */
    public boolean setAttached(boolean hidden) {
        if (this.hidden == hidden) {
            return false;
        }
        this.hidden = hidden;
        notifyDataSetChanged();
        return true;
    }

    public boolean isEmpty() {
        return CollectionUtils.isEmpty(feeds);
    }

    public int getFeedCount() {
        return CollectionUtils.sizeOf(feeds);
    }

    /** A load-more starts: the footer row is shown again. */
    public void resetLoadMore() {
        footerShown = footerCreator != null;
        if (!isEmpty()) {
            notifyItemChanged(getFeedCount());
        }
    }

    @Override
    public int getItemCount() {
        if (hidden || isEmpty()) {
            return 0;
        }
        return getFeedCount() + (footerShown ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= getFeedCount()) {
            return TYPE_FOOTER;
        }
        FeedData data = feeds.get(position);
        if (data.isTypeToolRefresh()) {
            return TYPE_REFRESH_INDEX;
        }
        if (data.isHasView() && data.getView() != null) {
            return TYPE_VIEW;
        }
        if (isAd(data)) {
            if (data.isVideoNews()) {
                return TYPE_AD_VIDEO;
            }
            if (data.getImageSet().getSmallImageList().size() >= 3) {
                return TYPE_AD_THREE_IMAGE;
            }
            // An ad that draws itself (reaper) goes into the single-image holder's ad container.
            return data.isHasView() || !data.getImageList().isEmpty() ? TYPE_AD_SINGLE_IMAGE : TYPE_AD_TEXT;
        }
        if (data.isVideoNews()) {
            return TYPE_VIDEO;
        }
        if (data.getImageSet().getSmallImageList().size() >= 3) {
            return TYPE_THREE_IMAGE;
        }
        if (!data.getImageSet().getBigImageList().isEmpty()) {
            return TYPE_BIG_IMAGE;
        }
        if (!data.getImageList().isEmpty()) {
            return TYPE_SMALL_IMAGE;
        }
        return TYPE_TEXT;
    }

    /** An ad item, or an item of an ad source that serves no content (the op ads). */
    private static boolean isAd(FeedData data) {
        AdEventListener source = data.getOnHandleListener();
        return data.isTypeAd() || source instanceof AbstractAdFactory && !((AbstractAdFactory<?, ?>) source).isContentSource();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_FOOTER:
                return new RecyclerView.ViewHolder(footerCreator.createView(parent)) {
                };
            case TYPE_REFRESH_INDEX:
                return new RefreshIndexHolder(context, parent, viewType);
            case TYPE_VIEW:
                FrameLayout container = new FrameLayout(context);
                container.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(container) {
                };
            case TYPE_AD_VIDEO:
                return new VideoAdViewHolder(context, parent, viewType);
            case TYPE_AD_THREE_IMAGE:
                return new ThreeImageAdViewHolder(context, parent, viewType);
            case TYPE_AD_SINGLE_IMAGE:
                return new SingleImageAdViewHolder(context, parent, viewType);
            case TYPE_AD_TEXT:
                return new ImageAdViewHolder(context, parent, viewType);
            case TYPE_VIDEO:
                return new VideoNewsHolder(context, parent, viewType);
            case TYPE_THREE_IMAGE:
                return new ThreeImageNewsHolder(context, parent, viewType);
            case TYPE_BIG_IMAGE:
                return new BigImageNewsHolder(context, parent, viewType);
            case TYPE_SMALL_IMAGE:
                return new SmallImageNewsHolder(context, parent, viewType);
            default:
                return new TextNewsHolder(context, parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            return;
        }
        final FeedData data = feeds.get(position);
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bind(data, position, false, style);
        } else if (holder instanceof AdsViewHolder) {
            ((AdsViewHolder) holder).bind(data, position, false, style);
        } else {
            ViewGroup container = (ViewGroup) holder.itemView;
            View view = data.getView();
            if (view.getParent() != container) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.removeAllViews();
                container.addView(view);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(holder, data, v);
            }
        });
        if (!data.isTypeToolRefresh() && !data.isShowed()) {
            data.setPosition(position);
            if (holder instanceof AdsViewHolder) {
                ((AdsViewHolder) holder).showFeed();
            } else {
                data.show(context, holder.itemView, 100);
            }
        }
    }

    private void onItemClick(RecyclerView.ViewHolder holder, FeedData data, View view) {
        if (data.isTypeToolRefresh()) {
            if (reloadListener != null) {
                reloadListener.onReload();
            }
            return;
        }
        data.setViewed(true);
        if (holder instanceof NewsHolder) {
            ((NewsHolder) holder).setItemSelected(true);
        } else if (holder instanceof AdsViewHolder) {
            ((AdsViewHolder) holder).setSelected(true);
        }
        data.open(context, view);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof BaseHolder2) {
            ((BaseHolder2) holder).onRecycle();
        }
    }
}
