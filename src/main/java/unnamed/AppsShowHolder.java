/*
 * Shows a card of apps as a grid. The holder inflates its card view, sets up a RecyclerView with a
 * GridLayoutManager and a divider decoration, and fills it through an inner adapter whose rows are
 * AppItemHolder instances. Callers pass a list to setData, may change the column count with
 * setSpanCount, and pick a display mode with setDisplayMode. The display mode belongs to the outer
 * instance, so every row shares it; it chooses the name text colour and which reporter records row
 * displays and clicks. Tapping a row tries a deep link first, then a redirect link, then a web
 * URL, and otherwise shows a toast.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrira.cardhostsdk.R;
import com.dalrira.cardhostsdk.ui.redirectwebview.AdvData;
import com.dalrira.cardhostsdk.ui.redirectwebview.LiteBrowserActivity;
import com.dalrira.cardhostsdk.ui.redirectwebview.RedirectBrowser;
import com.dalrira.cardmanagerutil.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用适配
 */
public class AppsShowHolder extends BaseCardHolder2 {

	/**
	 * This field is static, so a value stored by setSpanCount also becomes the starting column
	 * count for holders created afterwards; it starts at 5.
	 */
	private static int spanCount = 5;
	private Context context;
	private RecyclerView recyclerView;
	private AppsAdapter appsAdapter;
	/**
	 * Rows read this value; 1 selects black name text and AppsShowReporter, and any other value,
	 * including the default 0, selects AppspressReporter.
	 */
	private byte displayMode;

	public AppsShowHolder(final View itemView, final Object card) {
		super(itemView, card);
		Logger3.debug("AppsShowHolder", "AppsShowHolder");
		initView(itemView);
	}

	/**
	 * 创建AppsShowHolder并交给容器,视图创建失败时返回null
	 */
	public static AppsShowHolder create(LayoutInflater inflater, int viewType,
			final CardContainer2 container, final Object card) {

		Logger3.debug("AppsShowHolder", "create AppsShowHolder");

		// If inflate returns null, no holder is created or registered with the container, and the
		// caller gets null.
		View root = inflate(inflater, viewType, container.container);
		if (root != null) {
			AppsShowHolder suggestHolder = new AppsShowHolder(root, card);
			container.addHolder(suggestHolder);
			return suggestHolder;
		}
		return null;
	}

	private void initView(View itemView) {
		context = itemView.getContext();
		recyclerView = (RecyclerView) itemView
				.findViewById(R.id.card_apps_show_base_layout);
		ListDividerDecoration mDividerItemDecoration = new ListDividerDecoration(
				context, 2);
		// The divider size comes from the apps_show_divider dimension and is cut to whole pixels
		// by the int cast.
		mDividerItemDecoration
				.setDividerSize((int) (context.getResources().getDimension(
						R.dimen.apps_show_divider)));
		recyclerView.addItemDecoration(mDividerItemDecoration);
		appsAdapter = new AppsAdapter();
		// The grid starts with the current static spanCount as its column count.
		GridLayoutManager mLayoutManager = new GridLayoutManager(context, spanCount);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setAdapter(appsAdapter);
		Logger3.debug("AppsShowHolder", "initView");
	}

	/**
	 * A row's name colour is chosen when the row holder is constructed, while reporting checks the
	 * mode on each bind and click, so rows built before a change keep their old colour.
	 */
	public void setDisplayMode(byte displayMode) {
		this.displayMode = displayMode;
	}

	public void setSpanCount(int spanCount) {

		Logger3.debug("AppsShowHolder", "setSpanCount:" + spanCount);

		// A zero or negative count is ignored, since a grid needs at least one column.
		if (spanCount < 1) {
			return;
		}

		// A new layout manager is installed only when the count differs, e.g. 5 to 4; asking for
		// the current 5 again leaves the grid untouched.
		RecyclerView.LayoutManager current = recyclerView.getLayoutManager();
		if (current instanceof GridLayoutManager
				&& spanCount == ((GridLayoutManager) current).getSpanCount()) {
			return;
		}

		this.spanCount = spanCount;
		GridLayoutManager mLayoutManager = new GridLayoutManager(context, spanCount);

		recyclerView.setLayoutManager(mLayoutManager);
	}

	public void setData(List<AppShow> applist) {

		Logger3.debug("AppsShowHolder", "setData");

		// The adapter ignores a null list, so the previous rows stay on screen.
		if (null != appsAdapter) {
			appsAdapter.setItems(applist);
		}
	}

	//应用详细项Holder
	class AppItemHolder extends RecyclerView.ViewHolder {
		private ImageView iconView;
		private TextView nameView;
		private View itemLayout;
		private Context context;

		public AppItemHolder(View itemView) {
			super(itemView);
			context = itemView.getContext();
			itemLayout = itemView.findViewById(R.id.item_layout_apps_show);
			iconView = (ImageView) itemView.findViewById(R.id.item_iv_apps_show_app_icon);
			nameView = (TextView) itemView.findViewById(R.id.item_tv_apps_show_app_name);
			// Only mode 1 changes the text colour; other modes keep the colour from the layout.
			if (displayMode == 1) {
				nameView.setTextColor(context.getResources().getColor(R.color.black));
			}
		}

		void bindItem(final AppShow item, final int position) {
			Logger3.debug("AppsShowHolder", "freshView:" + position);

			// This runs on every bind, so a row that scrolls back into view is reported again;
			// item.getPosition() is the item's own position value, and position is its index in
			// this grid.
			if (displayMode == 1) {
				AppsShowReporter.reportDisplay(context, String.valueOf(item.getPosition()),
						String.valueOf(position), item.getOperateId(), item.getProvider());
			} else {
				AppspressReporter.reportShow(context, String.valueOf(item.getPosition()),
						String.valueOf(position), item.getOperateId(), item.getProvider());
			}

			String appName = item.getAppName();
			Logger3.debug("AppsShowHolder", "freshView:appName " + appName);
			if (!TextUtils.isEmpty(appName)) {
				nameView.setText(appName);
			} else {
				nameView.setText("");
			}

			String iconUrl = item.getIconUrl();
			// The corner radius comes from a dimension resource, and default_app_icon is passed to
			// the loader as the fallback image.
			int round = (int) (iconView.getResources().getDimension(R.dimen.shortcut_round_radius));
			ImageLoadHelper.loadRoundedImage(iconView, iconUrl, R.mipmap.default_app_icon, round);

			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This stays "NULL" only if an exception escapes before any branch sets the
					// open type; the finally block still reports the click with that value.
					String openTypeTemp = "NULL";

					try {
						//执行DeepLink相关操作
						boolean activityValid = false;
						// A deep link is started only when SystemUtils finds an activity for it;
						// an exception while building or starting the intent is caught and printed
						// here.
						if (!TextUtils.isEmpty(item.getDeepLink())) {
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								intent.setData(Uri.parse(item.getDeepLink()));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								activityValid = SystemUtils.isActivityValid(context, intent);
								if (activityValid) {
									context.startActivity(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// The fallbacks run in order: redirect link, then web URL, then a toast.
						// If startActivity threw after the activity check passed, activityValid is
						// already true, so no fallback runs and the click is reported as DeepLink.
						if (!activityValid) {
							Logger3.debug("AppsShowHolder",
									"freshView:appName " + item.getAppName() + "    "
											+ GsonUtil.get().toJson(item));
							if (!TextUtils.isEmpty(item.getRedirectLink())) {//加载跳转链接
								openTypeTemp = "RedirectUrl";
								// The redirect browser gets the item's data source, its position
								// as the id, and the redirect URL, all inside one AdvData extra
								// named adv_data.
								AdvData advData = new AdvData();
								advData.setAdSource(item.getDataSource());
								advData.setId(String.valueOf(item.getPosition()));
								advData.setUrl(item.getRedirectLink());
								Intent intent = new Intent(context, RedirectBrowser.class);
								intent.putExtra("adv_data", advData);
								// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the
								// view's context is not an Activity.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							} else if (!TextUtils.isEmpty(item.getWebUrl())) {//加载极简模式显示的网页链接
								openTypeTemp = "WebUrl";
								LiteBrowserActivity.start(context, item.getWebUrl());
							} else {//提示无法打开
								openTypeTemp = "NONE";
								ToastHelper.show(context, R.string.apps_show_click_invalid);
							}
						} else {
							openTypeTemp = "DeepLink";
						}
					} finally {
						// The open type is copied into a final local before reporting, and the
						// report is sent whether the branches above finished or threw.
						final String openType = openTypeTemp;

						Logger3.debug("AppsShowHolder",
								"OpenType:appName " + item.getAppName() + "   openType:" + openType);
						if (displayMode == 1) {
							AppsShowReporter.reportClick(context, String.valueOf(item.getPosition()),
									String.valueOf(position), item.getOperateId(), openType,
									item.getProvider());
						} else {
							AppspressReporter.reportClick(context, String.valueOf(item.getPosition()),
									String.valueOf(position), item.getOperateId(), openType,
									item.getProvider());
						}
					}
				}
			});
		}
	}


	//应用列表Adapter
	class AppsAdapter extends RecyclerView.Adapter {
		/**
		 * setItems copies the caller's elements into this list, so later changes to the caller's
		 * list do not reach the grid until setItems is called again.
		 */
		private List<AppShow> items = new ArrayList<>();

		private AppsAdapter() {
		}

		public void setItems(List<AppShow> items) {
			if (items == null) {
				return;
			}
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View newItemView = inflater
					.inflate(R.layout.card_apps_show_item, parent, false);
			AppItemHolder appItemHolder = new AppItemHolder(newItemView);
			return appItemHolder;
		}


		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			AppItemHolder appItemHolder = (AppItemHolder) holder;
			// The cast would throw for a holder of another type rather than give null, so this
			// check only catches a null holder.
			if (null == appItemHolder) {
				return;
			}
			appItemHolder.bindItem(items.get(position), position);
		}


		@Override
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}
	}
}
