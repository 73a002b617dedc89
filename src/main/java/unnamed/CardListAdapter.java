/*
 * Shows a CardQueue in a RecyclerView: each position's card gives its view type, the factory
 * builds a holder for that type, and binding hands the holder's container to the card. Until
 * setData is called the adapter reports no items, and refreshItem redraws the card found by its
 * type.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class CardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private CardQueue cardData;
	private LayoutInflater inflater;

	public CardListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replacing the queue does not notify the adapter, so callers must refresh it themselves.
	 */
	public void setData(CardQueue data) {
		cardData = data;
	}

	public void refreshItem(int type) {
		int pos = cardData.indexOfCard(type);
		notifyItemChanged(pos);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return CardViewHolderFactory.createViewHolder(inflater, parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int positon) {
		// Only CardViewHolder2 holders are bound; other holders stay as created.
		if (holder instanceof CardViewHolder2) {
			CardViewHolder2 v_hodler = (CardViewHolder2) holder;
			cardData.getCard(positon).bindView(v_hodler.getContainer());
		}
	}

	@Override
	public int getItemViewType(int position) {
		return cardData.getCard(position).getViewType();
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
	}

	@Override
	public int getItemCount() {
		return cardData == null ? 0 : cardData.getQueueSize();
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}
}
