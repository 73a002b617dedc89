package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The card list as a drag host: the touches of the content view, the top check of the list.
 */
public class OverScrollAdapterWrapper implements DragHost {
    private final View contentView;
    private final RecyclerView recyclerView;

    public OverScrollAdapterWrapper(View contentView, RecyclerView recyclerView) {
        this.contentView = contentView;
        this.recyclerView = recyclerView;
    }

    @Override
    public View getView() {
        return recyclerView;
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public boolean isInAbsoluteStart() {
        return !recyclerView.canScrollVertically(-1);
    }
}
