package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the items of a list or grid: orientation 0 puts them below each item, 1 to the
 * right, 2 on both sides.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private int dividerSize;

    public ListDividerDecoration(Context context, int orientation) {
        this.orientation = orientation;
    }

    public void setDividerSize(int size) {
        dividerSize = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int right = orientation == 0 ? 0 : dividerSize;
        int bottom = orientation == 1 ? 0 : dividerSize;
        outRect.set(0, 0, right, bottom);
    }
}
