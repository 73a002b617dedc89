package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the news list's holders; the adapter tells it when its view is recycled.
 */
public abstract class BaseHolder2 extends RecyclerView.ViewHolder {
    public BaseHolder2(View itemView) {
        super(itemView);
    }

    protected void onRecycle() {
    }
}
