package unnamed;

import android.view.ViewGroup;

import com.qihoo.globalsearch.card.AbstractCard;

/**
 * Makes the card for one view type of the card flow, and its holder. (The card host's
 * CardCreator is another thing.)
 */
public abstract class SearchCardCreator {

    public abstract AbstractCard createCard(ViewGroup parent);

    public SearchCardViewHolder createViewHolder(AbstractCard card) {
        return new SearchCardViewHolder(card);
    }
}
