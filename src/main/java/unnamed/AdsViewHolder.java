/*
 * Base list item holder for feed ads. The constructors inflate or take a view, build the shared
 * ItemTextViews helper, and let the subclass look up its own views through bindViews. Each bind
 * stores the FeedData in a field, passes view filling to the subclass's bindData, and then applies
 * the style config. bindActionButton drives the call-to-action button in one of two ways: through
 * a DownloadStateBinder that follows the item's download state, or through a plain click listener.
 * onRecycle releases that binder. showFeed passes this holder's context, view and the item's
 * position to the bound FeedData's show.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrira.news.model.FeedData;

abstract class AdsViewHolder extends BaseHolder2 {

    protected Context context;

    protected FeedData feedData;

    private Loadable.Loader<FeedData.DownloadState> downloadListener;

    private int viewType = 1;

    protected ItemTextViews itemHelper = null;

    /**
     * bindViews runs inside this constructor, before any subclass field initializers execute, so
     * subclass view fields assigned there must be declared without initializers. context is still
     * null at that point.
     */
    AdsViewHolder(View itemView, int viewType) {
        super(itemView);

        this.viewType = viewType;
        itemHelper = new ItemTextViews(itemView);

        bindViews(itemView);
    }

    /**
     * The layout is inflated with attachToRoot false, so the parent is only used for layout
     * params. context is assigned only after the delegated constructor, including its bindViews
     * call, has finished.
     */
    AdsViewHolder(Context context, int resViewId, ViewGroup parent, int viewType) {
        this(LayoutInflater.from(context).inflate(resViewId, parent, false), viewType);
        this.context = context;
    }

    /**
     * 当广告数据被展示时,需要调用该方法
     */
    void showFeed() {
        FeedData data = this.feedData;
        if (data != null) {
            LogUtils.debug("AdsViewHolder", "show feed=%s", data);
            this.feedData.show(this.context, this.itemView, this.feedData.getPosition());
        }
    }

    /**
     * 子类通常不需要重写
     */
    void bind(FeedData data, int position, boolean selected, StyleConfig styleConfig) {
        // feedData is set before bindData because bindActionButton reads the field rather than its
        // argument. The style is applied last, so it overrides what bindData set on the shared
        // text views.
        feedData = data;

        bindData(data, position, selected, styleConfig);
        itemHelper.applyStyle(styleConfig);
    }

    void bindActionButton(FeedData data, final TextView actionButton) {
        if (actionButton == null) {
            return;
        }

        // 取消原来监听,以避免重复监听
        actionButton.setOnClickListener(null);
        actionButton.setClickable(false);

        // One binder is kept per holder and reused across binds, with only its listener swapped.
        // The current one has load called before rebinding. It is dropped when the new item has no
        // download state.
        if (downloadListener != null) {
            downloadListener.load();
        }

        Loadable.LoaderListener<FeedData.DownloadState> downloadState = data.getDownloadState();
        if (downloadState != null) {
            if (downloadListener == null) {
                downloadListener = new DownloadStateBinder(actionButton);
            }

            downloadListener.setListener(downloadState);
        } else {
            downloadListener = null;

            String actionTxt = StringUtils3.firstNonEmpty(data.getActionTxt(), null);
            TextViewUtils.setTextOrHide(actionButton, actionTxt);

            if (feedData.isComponentSupported(1)) {
                actionButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // feedData is read when the click happens, so the action always
                                // goes to whichever item is bound at that moment.
                                if (feedData != null) {
                                    feedData.onAction(context, actionButton, 1, -1, null);
                                }
                            }
                        });
            }
        }
    }

    abstract void bindViews(View itemView);

    @Override
    protected void onRecycle() {
        super.onRecycle();

        // Clearing the field here means the next bind of a download item creates a fresh
        // DownloadStateBinder.
        if (downloadListener != null) {
            downloadListener.load();

            downloadListener = null;
        }
    }

    abstract void setSelected(boolean selected);

    abstract void bindData(FeedData data, int position, boolean selected, StyleConfig styleConfig);

    @Override
    public String toString() {
        return "AdsViewHolder";
    }
}
