/*
 * Returns null for every view type, so any type that CardViewHolderFactory does not list gets no
 * holder.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 当库无法识别卡片类型时，用于提供解析接口
 */
public class FallbackViewHolderFactory {

	public static RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
		return null;
	}
}
