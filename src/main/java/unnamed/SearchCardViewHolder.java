package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.globalsearch.card.AbstractCard;

/**
 * Holds one search card in the card flow and binds the item at its position to it. (The card host
 * has its own CardViewHolder.)
 */
public class SearchCardViewHolder extends RecyclerView.ViewHolder {
    private final AbstractCard card;

    public SearchCardViewHolder(AbstractCard card) {
        super(card);
        this.card = card;
    }

    @SuppressWarnings("unchecked")
    public void bind(int position, DataItem item) {
        card.setData(position, item);
    }
}
