package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A card row of the card list: the card's view and the holder its data binds into.
 */
public class CardViewHolder2 extends RecyclerView.ViewHolder {
    private final BaseHolder container;

    public CardViewHolder2(View itemView, BaseHolder container) {
        super(itemView);
        this.container = container;
    }

    public BaseHolder getContainer() {
        return container;
    }
}
