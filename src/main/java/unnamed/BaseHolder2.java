package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the news list's item holders.
 */
public abstract class BaseHolder2 extends RecyclerView.ViewHolder {

    public BaseHolder2(View itemView) {
        super(itemView);
    }

    /** The list recycles this holder: drop what ties it to its item. */
    protected void onRecycle() {
    }
}
