package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Always keeps exactly one row. Hiding shrinks it to 1 px instead of removing it, so no
 * insert/remove notifications are sent.
 */
public class FixedLoadingAdapter extends LoadingAdapter {
    @Override
    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            if (!this.visible) {
                setHeight(1);
            }
        }
    }

    @Override
    public void setHeight(int height) {
        // A height of 0 is turned into 1, matching the hidden size.
        super.setHeight(height == 0 ? 1 : height);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isVisible()) {
            setHeight(1);
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
