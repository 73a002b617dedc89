package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrira.cardhostsdk.R;

/**
 * Holds at most one row: a shared header view, present only while visible. The same header view is
 * moved into whichever container gets bound.
 */
public class LoadingAdapter extends RecyclerView.Adapter {

    View headerView;
    boolean visible = false;
    private int headerHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    private View containerView;

    public void setViews(View headerView, View containerView) {
        this.headerView = headerView;
        this.containerView = containerView;
    }

    public void setVisible(boolean visible) {
        // The adapter is notified only on an actual change, keeping the item count and the
        // insert/remove calls consistent.
        if (this.visible != visible) {
            this.visible = visible;
            if (this.visible) {
                notifyItemInserted(0);
            } else {
                notifyItemRemoved(0);
            }
        }
    }

    /**
     * The height is stored for later binds. It is applied now only if the container already has
     * layout params and a parent. setViews must have been called first.
     */
    public void setHeight(int height) {
        this.headerHeight = height;
        if (containerView.getLayoutParams() != null && containerView.getParent() != null) {
            ViewGroup.LayoutParams params = containerView.getLayoutParams();
            params.height = height;
            containerView.setLayoutParams(params);
        }
    }

    public int getHeaderMeasuredHeight() {
        if (headerView != null) {
            return headerView.getMeasuredHeight();
        }
        return 0;
    }

    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (Logger3.isLoggable()) {
            Logger3.verbose("Ui", "LoadingAdapter onCreateViewHolder: " + headerView);
        }
        ViewGroup containerView = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.container, parent, false);
        return new ContainerHolder(this, containerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ContainerHolder) holder).attachView(headerView);
    }

    @Override
    public int getItemCount() {
        return visible ? 1 : 0;
    }

    public static class ContainerHolder extends RecyclerView.ViewHolder {
        private ViewGroup container;
        private LoadingAdapter owner;

        public ContainerHolder(LoadingAdapter owner, ViewGroup itemView) {
            super(itemView);
            this.owner = owner;
            container = itemView;
        }

        public void attachView(View view) {
            // A View can have only one parent. addView throws if the header is still attached to
            // an earlier container.
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
            container.addView(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                // The stored height goes on the header view itself, not on the container.
                params.height = owner.headerHeight;
                view.setLayoutParams(params);
            }
        }
    }
}
