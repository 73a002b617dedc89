/*
 * Joins several child RecyclerView adapters into one list, placing their rows one after another in
 * the order the children were added. Each child gets a mark, shared by all children of the same
 * class. Child view types are encoded as mark × 100000 plus the child's own type, so
 * onCreateViewHolder can route a type back to its child. Positions are translated by summing the
 * item counts of earlier children, and each child has a SubAdapterObserver that forwards its
 * change notifications shifted by that offset. Attach, detach and recycle callbacks are passed to
 * every child.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class SpliceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final String TAG = "SpliceAdapter";

	/**
	 * Holds one mark per adapter class; mark 0 is reserved for the class given to the constructor,
	 * and other classes get 1, 2, 3 in order of first appearance.
	 */
	private HashMap<Class<? extends RecyclerView.Adapter>, Integer> typeIndices =
			new HashMap<Class<? extends RecyclerView.Adapter>, Integer>();
	private int nextTypeIndex = 1;
	/**
	 * Children in display order; a child's index here is the sequence used to compute its offset.
	 */
	private ArrayList<AdapterItem> items = new ArrayList<AdapterItem>();

	/**
	 * 参数adapters为从开头开始按顺序从上往下排列 按adapters中的顺序对应layout中的子视图顺序
	 * 第一个设置的adapter对应布局中的最上面的子视图，以此类推
	 * 
	 * @param AdapterClassForVtIndex
	 *            表示vt标识
	 */
	public SpliceAdapter(
			Class<? extends RecyclerView.Adapter> AdapterClassForVtIndex,
			RecyclerView.Adapter<RecyclerView.ViewHolder>... adapters) {

		typeIndices.put(AdapterClassForVtIndex, 0);
		addAdapters(adapters);
	}

	public void addAdapters(
			RecyclerView.Adapter<RecyclerView.ViewHolder>... adapters) {
		Logger3.info(TAG, "addAdapter() start adapters size: " + items.size());
		if (Logger3.isDebugEnabled()) {
			int size = items.size();
			for (int i = 0; i < size; i++) {
				Logger3.debug(TAG, "pos: " + i + ", adapter: "
						+ items.get(i).adapter);
			}
		}

		//items中设置添加adapter对应到一个唯一的viewType,相同adapter的viewType一致
		for (RecyclerView.Adapter<RecyclerView.ViewHolder> adapter : adapters) {
			// The new child's index equals the current size, so its rows are announced as inserted
			// right after all earlier rows, e.g. after 3 + 4 = 7 rows.
			int sequence = items.size();
			SubAdapterObserver observer = new SubAdapterObserver(this,
					sequence);
			adapter.registerAdapterDataObserver(observer);
		       notifyItemRangeInserted(getItemCountBefore(sequence), adapter.getItemCount());
			int viewType;
			// Two adapters of the same class share a mark, so a holder created by one of them must
			// also be bindable by the other.
			if (typeIndices.containsKey(adapter.getClass())) {
				viewType = typeIndices.get(adapter.getClass()).intValue();
			} else {
				viewType = nextTypeIndex;
				nextTypeIndex += 1;
				typeIndices.put(adapter.getClass(), Integer.valueOf(viewType));
			}

			this.items.add(new AdapterItem(adapter, observer, viewType));
		}

		Logger3.info(TAG, "addAdapter() finish adapters size: " + items.size());
		if (Logger3.isDebugEnabled()) {
			int size = items.size();
			for (int i = 0; i < size; i++) {
				Logger3.debug(TAG,
						"pos: " + i + ", adapter: " + items.get(i).adapter
								+ ", mark: " + items.get(i).viewType);
			}
		}
	}

	public void removeAdaptersFrom(int position) {
		Logger3.info(TAG, "removeAdaptersAfter() start position: " + position
				+ ", childCount: " + getItemCount() + ", adapter size: "
				+ items.size());
		if (Logger3.isDebugEnabled()) {
			int size = items.size();
			for (int i = 0; i < size; i++) {
				Logger3.debug(TAG, "pos: " + i + ", adapter: " + items.get(i).adapter);
			}
		}
		// Walks from the last child down to position, so each removal's offset counts only the
		// children still in front of it; a position past the end removes nothing.
		for (int i = items.size() - 1; i >= position; i--) {
			RecyclerView.Adapter adapter = items.get(i).adapter;
			notifyItemRangeRemoved(getItemCountBefore(i),adapter.getItemCount());
			// Unregistering stops the removed child from sending further notifications to this
			// adapter.
			adapter.unregisterAdapterDataObserver(items.get(i).observer);
			items.remove(i);
		}

		Logger3.info(TAG, "removeAdaptersAfter() finish position: " + position
				+ ", childCount: " + getItemCount() + ", adapter size: "
				+ items.size());
		if (Logger3.isDebugEnabled()) {
			int size = items.size();
			for (int i = 0; i < size; i++) {
				Logger3.debug(TAG, "pos: " + i + ", adapter: " + items.get(i).adapter);
			}
		}
	}

	/**
	 * Sums the item counts of children 0 to sequence−1, so with counts 3 and 4, sequence 2 gives
	 * 7, which getItemCount uses as the total; a sequence larger than the child count is logged
	 * and gives −1.
	 */
	public int getItemCountBefore(int sequence) {
		if (sequence > items.size()) {
			Logger3.error(TAG, "wrong input while get item count before!! "
					+ sequence);
			return -1;
		}

		int count = 0;
		for (int i = 0; i < sequence; i++) {
			count += items.get(i).adapter.getItemCount();
		}
		Logger3.verbose(TAG, "getItemCountBefore. count: " + count
				+ ", sequence: " + sequence);
		return count;
	}

	/**
	 * @param adapter
	 *            参数为想要找出对应子类的起始位置
	 * @return 返回子类第一个子view所对应的数据的起始位置
	 */
	public int getStartPositionOf(RecyclerView.Adapter adapter) {
		boolean find = false;
		int startPos = 0;
		for (int i = 0, size = items.size(); i < size; i++) {
			if (items.get(i).adapter != adapter) {
				startPos += items.get(i).adapter.getItemCount();
			} else {
				find = true;
				break;
			}
		}
		// An adapter that is not a child also yields 0, the same result as the first child.
		if (!find) {
			startPos = 0;
		}

		return startPos;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Decodes the mark, e.g. 200005 / 100000 = 2 and 200005 − 200000 = 5; this holds only
		// while child types stay between 0 and 99999.
		int mark = viewType / 100000;
		int sequence = 0;
		// The first child with that mark creates the holder; if no child has it, child 0 is asked.
		for (int i = 0, size = items.size(); i < size; i++) {
			if (items.get(i).viewType == mark) {
				sequence = i;
				break;
			}
		}

		int pureType = viewType - mark * 100000;
		RecyclerView.ViewHolder holder = items.get(sequence).adapter
				.onCreateViewHolder(parent, pureType);

		if (holder == null && Logger3.isErrorEnabled()) {
			Logger3.error(TAG, "onCreateViewHolder failed. sequence: "
					+ sequence + ", viewType: " + viewType);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int sequence = 0;
		int startIndex = 0;
		int lastIndex = 0;
		// With child counts 3 and 4, position 5 passes the first child (5 is not below 3, so the
		// start becomes 3) and falls in the second at local position 2.
		for (int i = 0, size = items.size(); i < size; i++) {
			lastIndex += items.get(i).adapter.getItemCount();
			if (position < lastIndex) {
				sequence = i;
				position = position - startIndex;
				break;
			} else {
				startIndex = lastIndex;
			}
		}
		Logger3.verbose(TAG, "sequence: " + sequence + ", holder: " + holder
				+ ", position: " + position);
		// A position at or past the total leaves sequence 0 and the position unchanged, so child 0
		// receives it.
		items.get(sequence).adapter.onBindViewHolder(holder, position);
	}

	@Override
	public int getItemCount() {
		return getItemCountBefore(items.size());
	}

	@Override
	public int getItemViewType(int position) {
		int sequence = 0;
		int startIndex = 0;
		int lastIndex = 0;
		for (int i = 0, size = items.size(); i < size; i++) {
			lastIndex += items.get(i).adapter.getItemCount();
			if (position < lastIndex) {
				sequence = i;
				position = position - startIndex;
				break;
			} else {
				startIndex = lastIndex;
			}
		}
		int baseType = items.get(sequence).adapter.getItemViewType(position);
		// Encodes the child's mark above its own type, e.g. mark 2 and child type 5 give 200005.
		int pureType = baseType + items.get(sequence).viewType * 100000;

		return pureType;
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		// Every child sees each holder, not only the child that created it.
		for (AdapterItem adapterItem : items) {
			adapterItem.adapter.onViewDetachedFromWindow(holder);
		}
	}
	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		for (AdapterItem adapterItem : items) {
			adapterItem.adapter.onViewAttachedToWindow(holder);
		}
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		for (AdapterItem adapterItem : items) {
			adapterItem.adapter.onViewRecycled(holder);
		}
	}

	static class AdapterItem {
		private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
		private RecyclerView.AdapterDataObserver observer;
		private int viewType;

		private AdapterItem(
				RecyclerView.Adapter<RecyclerView.ViewHolder> adapter,
				RecyclerView.AdapterDataObserver observer,
				int viewType) {
			this.adapter = adapter;
			this.observer = observer;
			this.viewType = viewType;
		}
	}

	/**
	 * The index is fixed when the child is added; each notification adds the item count of the
	 * children in front of it, e.g. a change at local position 1 in child 1, after 3 rows, becomes
	 * position 4.
	 */
	static class SubAdapterObserver extends RecyclerView.AdapterDataObserver {
		private SpliceAdapter owner;
		private int adapterIndex;

		private SubAdapterObserver(SpliceAdapter owner, int adapterIndex) {
			this.owner = owner;
			this.adapterIndex = adapterIndex;
		}

		@Override
		public void onChanged() {
			super.onChanged();

			// A full change in one child is reported as a full change of the whole joined list.
			owner.notifyDataSetChanged();
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount) {
			super.onItemRangeChanged(positionStart, itemCount);
			owner.notifyItemRangeChanged(
					owner.getItemCountBefore(adapterIndex) + positionStart,
					itemCount);
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			super.onItemRangeInserted(positionStart, itemCount);
			owner.notifyItemRangeInserted(
					owner.getItemCountBefore(adapterIndex) + positionStart,
					itemCount);
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			super.onItemRangeRemoved(positionStart, itemCount);
			owner.notifyItemRangeRemoved(
					owner.getItemCountBefore(adapterIndex) + positionStart,
					itemCount);
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int itemCount,
				int toPosition) {
			super.onItemRangeMoved(fromPosition, itemCount, toPosition);
			int startIndex = owner.getItemCountBefore(adapterIndex);
			owner.notifyItemRangeChanged(startIndex + fromPosition, itemCount
					+ startIndex + toPosition);
		}
	}
}
