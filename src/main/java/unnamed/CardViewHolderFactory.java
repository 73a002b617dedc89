/*
 * Maps a card view type number to an inflated card layout wrapped in a CardViewHolder2, for use by
 * a RecyclerView adapter. Most listed types pair the layout with a plain CardHelper; type 1 adds a
 * SearchHolder2 to its helper, type 0 uses a TitleHolder instead of a CardHelper, and types 8 and
 * 9 share one layout. Types not listed go to FallbackViewHolderFactory.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrira.cardhostsdk.R;

public class CardViewHolderFactory {

	/**
	 * 根据viewType创建对应卡片的ViewHolder,无法识别的类型交给FallbackViewHolderFactory处理
	 */
	public static RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder holder = null;
		switch (viewType) {
		case 5:
			View view = inflater.inflate(R.layout.news_card, parent, false);
			holder = new CardViewHolder2(view, new CardHelper(view));
			break;
		case 23:
			View mView5 = inflater.inflate(R.layout.toolkit_card, parent, false);
			holder = new CardViewHolder2(mView5, new CardHelper(mView5));
			break;
		case 8:
			View mView6 = inflater.inflate(R.layout.operate_card, parent, false);
			holder = new CardViewHolder2(mView6, new CardHelper(mView6));
			break;
		case 9:
			View mView7 = inflater.inflate(R.layout.operate_card, parent, false);
			holder = new CardViewHolder2(mView7, new CardHelper(mView7));
			break;
		case 7:
			View mView8 = inflater.inflate(R.layout.healthy_card, parent, false);
			holder = new CardViewHolder2(mView8, new CardHelper(mView8));
			break;
		case 3:
			View mView9 = inflater.inflate(R.layout.app_suggest_card, parent, false);
			holder = new CardViewHolder2(mView9, new CardHelper(mView9));
			break;
		case 2:
			View mView_hotword = inflater.inflate(R.layout.hotword_card, parent, false);
			holder = new CardViewHolder2(mView_hotword, new CardHelper(mView_hotword));
			break;
		case 1:
			View mView0 = inflater.inflate(R.layout.search_card, parent, false);
			SearchHolder2 searchHolder1 = new SearchHolder2(mView0);
			// The search view gets its own SearchHolder2, which is handed to the CardHelper
			// together with a false flag.
			CardHelper cardHelper1 = new CardHelper(mView0, searchHolder1, false);
			holder = new CardViewHolder2(mView0, cardHelper1);
			break;
		case 0:
			View mView_info = inflater.inflate(R.layout.info_card, parent, false);
			TitleHolder titleHolder = new TitleHolder(mView_info);
			holder = new CardViewHolder2(mView_info, titleHolder);
			break;
		case 11:
			View mView_apps_show = inflater.inflate(R.layout.card_apps_show, parent, false);
			holder = new CardViewHolder2(mView_apps_show, new CardHelper(mView_apps_show));
			break;
		case 10:
			View mView_apps_pure_show = inflater.inflate(R.layout.card_apps_pure_show, parent, false);
			holder = new CardViewHolder2(mView_apps_pure_show, new CardHelper(
					mView_apps_pure_show));
			break;
		default:
			// Any unlisted type, such as 4 or 6, goes to the fallback factory, which returns null,
			// so callers must handle a null holder.
			holder = FallbackViewHolderFactory.createViewHolder(inflater, parent, viewType);
			break;
		}

		return holder;
	}

	/**
	 * 目前直接返回传入的viewType
	 */
	public static int normalizeViewType(int viewType) {
		// This is an identity mapping, e.g. 11 stays 11, so routing types through here changes
		// nothing.
		return viewType;
	}
}
