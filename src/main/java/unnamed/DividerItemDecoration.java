/*
 * Draws dividers between RecyclerView children and reserves room for them in one of three modes: 0
 * puts a bar right of each child, 1 a bar under each child, and 2 a bar under each grid cell, only
 * with a GridLayoutManager. getItemOffsets adds dividerSize on the same side that onDraw paints,
 * so each bar falls in its own gap. The drawable is loaded from the platform transparent color
 * resource and no method here replaces it, while dividerSize can be changed at any time.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 自定义分割线
 * 基于RecyclerView的LinearLayoutManager和GridLayoutManager写的两个分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration { 
    /**
     * offset insets each bar from the parent or cell edges and drawLastDivider decides whether the
     * last item or grid row gets a bar; neither has a setter, so they stay 0 and false.
     */
    private int offset = 0;
    private boolean drawLastDivider = false;
    private int dividerSize = 1;

    private Drawable divider;

    private int orientation;
    private Context context;

    public DividerItemDecoration(Context context, int orientation) {
        this.context = context;
        divider = DrawableUtils.getDrawable(context, 
                android.R.color.transparent);
        setOrientation(orientation);
    }

    /**
     * 设置分隔线的尺寸
     * @param dividerSize 长度
     */
    public void setDividerSize(int dividerSize) {
        this.dividerSize = dividerSize;
    }

    /**
     * 此控制主要针对LinearLayoutManager中的布局方式
     *
     * @param orientation 0 水平, 1 垂直, 2 网格
     */
    public void setOrientation(int orientation) {
        // The constructor calls this, so an orientation other than 0, 1 or 2 makes construction
        // throw.
        if (orientation != 0 && orientation != 1 && orientation != 2) {
            throw new IllegalArgumentException("Invalid orientation.");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Uses the same mode switch as getItemOffsets, so the painted bar and the reserved gap
        // share a side.
        switch (orientation) {
            case 1: // vertical
                drawVertical(c, parent);
                break;
            case 0: // horizontal
                drawHorizontal(c, parent);
                break;
            case 2: // grid
                drawGrid(c, parent);
                break;
        }
    }

    protected void drawVertical(Canvas c, RecyclerView parent) {
        // Bars run the parent's full inner width between its padding, shortened by offset at each
        // end.
        final int left = parent.getPaddingLeft() + offset;
        final int right = parent.getWidth() - parent.getPaddingRight() - offset;

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            if (!drawLastDivider && parent.getChildAdapterPosition(child) == parent.getAdapter().getItemCount() - 1) {
                //最后一个子元素是否需要绘制分割线
                continue;
            }

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bar starts just below the child's bottom margin and moves with its translationY;
            // bottom 200, bottomMargin 8, translation 0 and dividerSize 1 paint from 208 to 209.
            final int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            final int bottom = top + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    protected void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop() + offset;
        final int bottom = parent.getHeight() - parent.getPaddingBottom() - offset;

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            if (!drawLastDivider && parent.getChildAdapterPosition(child) == parent.getAdapter().getItemCount() - 1) {
                //最后一个子元素是否需要绘制分割线
                continue;
            }

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The same rule for columns: the bar sits right of the child's right margin and
            // follows translationX.
            final int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
            final int right = left + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    protected void drawGrid(Canvas c, RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();

            // A span count below 1 draws nothing, which also keeps the modulo below from dividing
            // by zero.
            if (spanCount < 1) return;
            int itemTotalCount = parent.getAdapter().getItemCount();
            int remainCount = itemTotalCount % spanCount;

            // Counts the cells that get a bar: all items when drawLastDivider is set, otherwise
            // all but the last row. With 10 items and 3 spans the remainder 1 gives 9; with 9
            // items the remainder is 0, so the full last row of 3 is dropped, giving 6.
            int childCount = drawLastDivider ?
                    itemTotalCount :
                    remainCount != 0 ?
                            itemTotalCount - remainCount :
                            itemTotalCount - spanCount;

            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                if (child == null) {
                    // 未布局出来的子元素无需绘制
                    continue;
                }

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Each bar spans its own cell between its side margins, inset by offset, and sits
                // under the cell like the vertical mode.
                final int left = child.getLeft() + params.leftMargin + offset;
                final int right = child.getRight() - params.rightMargin - offset;
                final int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                final int bottom = top + dividerSize;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        switch (orientation) {
            case 1: // vertical
                // Vertical mode reserves dividerSize below every item and horizontal mode to the
                // right of every item, the last item included.
                outRect.set(0, 0, 0, dividerSize);
                break;
            case 0: // horizontal
                outRect.set(0, 0, dividerSize, 0);
                break;
            case 2: // grid
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();

                    if (spanCount < 1) return;
                    int itemTotalCount = parent.getAdapter().getItemCount();
                    int remainCount = itemTotalCount % spanCount;

                    int childCount = drawLastDivider ?
                    		itemTotalCount :
                            remainCount != 0 ?
                            		itemTotalCount - remainCount :
                            			itemTotalCount - spanCount;

                    // Uses the adapter position, so with 10 items and 3 spans positions 0 to 8 get
                    // dividerSize below and position 9 gets none; a child without a position (-1)
                    // leaves outRect as it was passed in.
                    int position = parent.getChildAdapterPosition(view);
                    if (position < 0) return;
                    if (drawLastDivider) {
                        outRect.set(0, 0, 0, dividerSize);
                    } else {
                        if (position >= childCount) {
                            outRect.set(0, 0, 0, 0);
                        } else {
                            outRect.set(0, 0, 0, dividerSize);
                        }
                    }
                }
                break;
        }
    }
}
