/*
 * A bottom-sheet or centred dialog that is configured through chained setters, each storing one
 * value and returning this. mType packs three fields that are read back with getType(mask): the
 * content layout in bits 0–7, the gravity in bits 8–11 and the button style in bits 12–15.
 * onCreateView reads these fields to place the window, fill the content stub (only the icon grid
 * for TYPE_LOGIN_OR_SHARE) and fill the button stub with image, custom or text buttons. A
 * broadcast receiver for ACTION_DIALOG_CLOSE is registered from onCreate and show and removed in
 * onDismiss. All setters must be called before the view is built, because onCreateView reads the
 * stored values only once.
 */
package com.sohu.newsclientshare.utils;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import androidx.gridlayout.widget.GridLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.newsclientshare.R;
import com.sohu.newsclientshare.ShareControler;
import com.sohu.newsclientshare.core.inter.DialogListAdapter;

import java.util.List;

public class CommonDialogFragment extends DialogFragment {

	public static final int TYPE_CUSTOM = 1;
	public static final int TYPE_TEXT = 2;
	public static final int TYPE_IMAGE = 3;
	public static final int TYPE_LIST = 4;
	public static final int TYPE_LOGIN_OR_SHARE = 5;

	@Deprecated
	public static final int TYPE_AD = 6;

	public static final int TYPE_MUSIC = 7;

	/**
	 * 0xFF, the layout field. It holds the values 1 to 7 of the TYPE_ constants.
	 */
	public static final int MASK_LAYOUT = (1 << 8) - 1;

	public static final int GRAVITY_BOTTOM = 1 << 8;

	public static final int GRAVITY_CENTER = 1 << 9;

	/**
	 * 15 << 8 = 0xF00, the gravity field holding GRAVITY_BOTTOM (256) or GRAVITY_CENTER (512).
	 */
	public static final int MASK_GRAVITY = ((1 << 4) - 1) << 8;

	public static final int BUTTON_TEXT = 1 << 12;

	public static final int BUTTON_IMAGE = 1 << 13;

	/**
	 * 4096 + 8192 = 12288, both button bits set. getType(MASK_BUTTON) must equal this exact value
	 * to select the custom branch.
	 */
	public static final int BUTTON_CUSTOM = (1 << 12) + (1 << 13);

	/**
	 * 15 << 12 = 0xF000. Example: TYPE_LOGIN_OR_SHARE | GRAVITY_BOTTOM | BUTTON_TEXT = 5 + 256 +
	 * 4096 = 4357, and the three masks give back 5, 256 and 4096.
	 */
	public static final int MASK_BUTTON = ((1 << 4) - 1) << 12;

	/**
	 * Non-null only while registered. The null check in registerDialogCloseReciver relies on this
	 * so that the calls from both onCreate and show register the receiver only once.
	 */
	BroadcastReceiver dialogCloseReciverReceiver = null;

	public static final String ACTION_DIALOG_CLOSE = "com.sohu.newsclient.action.commondialog.close";


	private int mType;

	private String mDialogTitle;

	private String mDialogInfo;

	private String mDialogBody;

	private View mDialogView;

	private Bitmap mDialogBitmap;

	private int mDialogImage;

	private String mTextPositive;

	private String mTextNegative;

	private View.OnClickListener mPositiveListener;

	private View.OnClickListener mNegativeListener;

	private int mImagePositive;

	private int mImageNegative;

	private DialogInterface.OnDismissListener mDismissListener;

	private DialogInterface.OnClickListener mDialogInterfaceListener;

	private List<LayerEntity> mIconGrid;

	private DialogListAdapter mListAdapter;

	/**
	 * 是否横屏模式，默认为false
	 * 
	 * 不是屏幕的横向，而是图标排列的变化
	 */
	private boolean mLandscape = false;

	private View mDialogButtonView;

	private boolean mCancelable = true;

	/**
	 * 设置背景为透明，使用外部view
	 */
	private boolean mTransparentBg = false;




	public CommonDialogFragment() {
	}

	public static CommonDialogFragment newInstance() {
		return new CommonDialogFragment();
	}

	/**
	 * Masks out one field of mType. With mType 4357, getType(MASK_GRAVITY) returns 256.
	 */
	public int getType(int mask) {
		return mType & mask;
	}

	/**
	 * 转发给外部设置的回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded only when a callback was set through setOnActivityResultData;
		// otherwise they are dropped here.
		if (onActivityResultData != null) {
			onActivityResultData.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
		registerDialogCloseReciver();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View ret = null;

		try {
			// The inflater is cloned onto the share controller's resource context, so the dialog
			// layouts and drawables resolve from that context rather than from the host activity.
			LayoutInflater nLayoutInflater = inflater.cloneInContext(ShareControler.getInstance().getResContext());

			// mCancelable has to be applied here, before the key listeners are chosen below.
			setCancelable(mCancelable);

			if (!mCancelable) { // 不要用getCancelable来判断是否可取消
				getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Returning false lets every key pass on to the dialog, which is set not
						// cancelable just above.
						return false;
					}
				});
			} else {
				getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean consumed = false;
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							// 返回键作为取消处理
							if (mNegativeListener != null) {
								// The negative listener gets a null view on back, so any listener
								// set through setNegativeListener must accept null.
								mNegativeListener.onClick(null);
							}

							dismissAllowingStateLoss();
							// Returning true stops the dialog's own back handling from running
							// after this dismissal.
							consumed = true;
						}
						return consumed;
					}
				});
			}

			Window window = getDialog().getWindow();

			window.setBackgroundDrawableResource(R.drawable.transparentColor);

			// Any value other than GRAVITY_CENTER, including an unset field of 0, falls through to
			// the bottom case.
			switch (getType(MASK_GRAVITY)) {
			case GRAVITY_CENTER:
				window.setGravity(Gravity.CENTER);

				// 80 pixels of side padding with MATCH_PARENT width leaves the centred dialog
				// inset from both screen edges.
				window.getDecorView().setPadding(80, 0, 80, 0);

				WindowManager.LayoutParams lp = window.getAttributes();
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(lp);

				break;
			case GRAVITY_BOTTOM:
			default:
				// 底部弹出，带动画
				window.setGravity(Gravity.BOTTOM);

				window.setWindowAnimations(R.style.DialogAnimationStyle);

				window.getDecorView().setPadding(0, 0, 0, 0);

				lp = window.getAttributes();
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(lp);
			}

			ret = nLayoutInflater.inflate(R.layout.ncs_dialog_layout, container, false);

			ViewStub contentStub = (ViewStub) ret.findViewById(R.id.dialog_content_part);

			// Only TYPE_LOGIN_OR_SHARE fills the content stub. For every other type the stub stays
			// uninflated.
			switch (getType(MASK_LAYOUT)) {
			case TYPE_LOGIN_OR_SHARE:

				contentStub.setLayoutResource(R.layout.ncs_dialog_icon);

				View iconView = contentStub.inflate();

				// 分享的标题
				TextView tv_title = (TextView) iconView.findViewById(R.id.layer_title);
				if (mDialogTitle == null) {
					tv_title.setVisibility(View.GONE);
				} else {
					tv_title.setText(mDialogTitle);
				}

				ThemeSettingsHelper.setTextViewColor(ShareControler.getInstance().getResContext(), tv_title, R.color.gray3);

				GridLayout gLayout = (GridLayout) iconView.findViewById(R.id.sns_icon_list);

				// Three columns by default, five when setLandscape(true) was called or the current
				// configuration is landscape.
				int GRIDCOL = 3;

				if (mLandscape) {
					GRIDCOL = 5;
				} else {
					int nOrientation = getResources().getConfiguration().orientation;

					if (nOrientation == Configuration.ORIENTATION_LANDSCAPE) {
						GRIDCOL = 5;
					}
				}

				if (mIconGrid != null) {

					int n = mIconGrid.size();

					for (int i = 0; i < n; ++i) {

						LinearLayout item = createIconListItem(nLayoutInflater, mIconGrid.get(i));

						// Icons fill row by row. With 3 columns, index 6 lands in row 6 / 3 = 2
						// and column 6 % 3 = 0. A weight of 1 in each spec makes the columns share
						// the width evenly.
						GridLayout.LayoutParams lpItem = new GridLayout.LayoutParams(
								GridLayout.spec(i / GRIDCOL, GridLayout.CENTER, 1f),
								GridLayout.spec(i % GRIDCOL, GridLayout.CENTER, 1f));

						gLayout.addView(item, lpItem);
					}
				}

				break;

			}

			ViewStub buttonStub = (ViewStub) ret.findViewById(R.id.dialog_button_part);

			switch (getType(MASK_BUTTON)) {
			case BUTTON_IMAGE:
				buttonStub.setLayoutResource(R.layout.ncs_dialog_image_button);

				// A resource id of 0 means no button, so with both ids unset the whole button area
				// is hidden.
				if (mImagePositive == 0 && mImageNegative == 0) {
					buttonStub.setVisibility(View.GONE);
				} else {
					View view = buttonStub.inflate();

					// When buttons are shown, touching outside no longer cancels the dialog, so a
					// choice has to go through a button or the back key.
					getDialog().setCanceledOnTouchOutside(false);

					if (mImagePositive != 0) {
						ImageButton button = (ImageButton) view.findViewById(R.id.positive_btn);
						button.setVisibility(View.VISIBLE);
						ThemeSettingsHelper.setViewBackgroud(ShareControler.getInstance().getResContext(), button, R.drawable.ncs_dialog_clickable_bg);

						ThemeSettingsHelper.setImageViewSrc(ShareControler.getInstance().getResContext(), button, mImagePositive);

						button.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mPositiveListener != null) {
									mPositiveListener.onClick(v);
								}

								// The external listener runs first and the dialog is dismissed
								// afterwards, even when no listener was set.
								dismiss();
							}
						});
					}

					if (mImageNegative != 0) {
						ImageButton button = (ImageButton) view.findViewById(R.id.negative_btn);
						button.setVisibility(View.VISIBLE);
						ThemeSettingsHelper.setViewBackgroud(ShareControler.getInstance().getResContext(), button, R.drawable.ncs_dialog_clickable_bg);

						ThemeSettingsHelper.setImageViewSrc(ShareControler.getInstance().getResContext(), button, mImageNegative);

						button.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mNegativeListener != null) {
									mNegativeListener.onClick(v);
								}

								dismiss();
							}
						});
					}
				}

				break;
			case BUTTON_CUSTOM:
				buttonStub.setLayoutResource(R.layout.ncs_dialog_custom);

				ViewGroup container1 = (ViewGroup) buttonStub.inflate();

				if (mDialogButtonView != null) {
					// The caller's view goes in at index 0, ahead of whatever the custom layout
					// already holds, stretched to full width.
					container1.addView(mDialogButtonView, 0, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				

				break;
			case BUTTON_TEXT:
			// An unset button field (0) also lands here, so text buttons are the default style.
			default:
				buttonStub.setLayoutResource(R.layout.ncs_dialog_text_button);

				// A null text means no button. Both setters that take a resource id store null for
				// an id of 0 or below and for a missing resource, so such calls hide the button.
				if (mTextNegative == null && mTextPositive == null) {
					buttonStub.setVisibility(View.GONE);
				} else {
					View view = buttonStub.inflate();

					getDialog().setCanceledOnTouchOutside(false);

					if (mTextPositive != null) {
						Button button = (Button) view.findViewById(R.id.positive_btn);
						button.setVisibility(View.VISIBLE);
						ThemeSettingsHelper.setViewBackgroud(ShareControler.getInstance().getResContext(), button, R.drawable.ncs_dialog_clickable_bg);

						ThemeSettingsHelper.setButtonColor(ShareControler.getInstance().getResContext(), button, R.color.red1);

						button.setText(mTextPositive);

						button.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mPositiveListener != null) {
									mPositiveListener.onClick(v);
								}
								dismiss();
							}
						});
					}

					if (mTextNegative != null) {
						Button button = (Button) view.findViewById(R.id.negative_btn);
						button.setVisibility(View.VISIBLE);
						ThemeSettingsHelper.setViewBackgroud(ShareControler.getInstance().getResContext(), button, R.drawable.ncs_dialog_clickable_bg);

						ThemeSettingsHelper.setButtonColor(ShareControler.getInstance().getResContext(), button, R.color.text1);

						button.setText(mTextNegative);

						button.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mNegativeListener != null) {
									mNegativeListener.onClick(v);
								}
								dismiss();
							}
						});
					}
				}
			}

			
			// The background is chosen here, after both stubs have been handled.
			if (mTransparentBg) {
				ThemeSettingsHelper.setViewBackgroud(ShareControler.getInstance().getResContext(), 
						ret.findViewById(R.id.dialog_button_part), R.drawable.ncs_dialog_default_layer);
			} else {
				ThemeSettingsHelper.setViewBackgroud(ShareControler.getInstance().getResContext(), 
						ret, R.drawable.ncs_dialog_default_layer);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// On any failure while building, the view returned is null.
			ret = null;
		}

		return ret;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// The receiver is removed before the caller's dismiss listener runs, so a close broadcast
		// sent from that listener no longer reaches this dialog.
		unregisterDialogCloseReciver();

		if (mDismissListener != null) {
			mDismissListener.onDismiss(dialog);
		}
	}

	protected void registerDialogCloseReciver() {
		if (dialogCloseReciverReceiver == null) {
			dialogCloseReciverReceiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					// The action is checked again because the receiver object is held in a field.
					// isAdded guards against dismissing a fragment that is no longer attached. The
					// dismissal allows state loss so it still works after the host has saved its
					// state.
					if (ACTION_DIALOG_CLOSE.equals(intent.getAction())) {
						if (isAdded()) {
							dismissAllowingStateLoss();
						}
					}
				}
			};

			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_DIALOG_CLOSE);
			try {
				// If getActivity() is not yet available, as when this runs from show before the
				// fragment is attached, the exception clears the field so that the call from
				// onCreate can register it later.
				getActivity().registerReceiver(dialogCloseReciverReceiver, filter);
			} catch (Exception e) {
				dialogCloseReciverReceiver = null;
			}
		}
	}

	protected void unregisterDialogCloseReciver() {
		if (dialogCloseReciverReceiver != null) {
			try {
				getActivity().unregisterReceiver(dialogCloseReciverReceiver);
			} catch (Exception e) {
			}

			// The field is cleared even when unregistering failed, so a later register call starts
			// fresh.
			dialogCloseReciverReceiver = null;
		}
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// Skips a second add when the fragment is already attached. The receiver registration
		// below runs either way.
		if (!isAdded()) {
			try {
				super.show(manager, tag);
			} catch (IllegalStateException e) {
				// can not perform this action after onSavedInstanceState
			}
		}


		registerDialogCloseReciver();
	}

	private LinearLayout createIconListItem(final LayoutInflater nLayoutInflater, final LayerEntity entity) {

		LinearLayout layout = (LinearLayout) nLayoutInflater.inflate(R.layout.ncs_item_icontitle, null);
		ImageView icon = (ImageView) layout.findViewById(R.id.icontitle_icon);
		TextView title = (TextView) layout.findViewById(R.id.icontitle_title);

		// A null entry yields an invisible item that still takes up its grid cell, so the icons
		// after it keep their positions.
		if (entity == null) {
			layout.setVisibility(View.INVISIBLE);
			layout.setOnClickListener(null);
		} else {
			// The title comes from the string first, then from titleRes when it is positive, and
			// is left empty otherwise.
			if (!TextUtils.isEmpty(entity.title)) {
				title.setText(entity.title);
			} else {
				if (entity.titleRes > 0) {
					title.setText(entity.titleRes);
				} else {
					title.setText("");
				}
			}

			ThemeSettingsHelper.setTextViewColor(nLayoutInflater.getContext(), title, R.color.text2);

			if (entity.iconRes > 0) {
				ThemeSettingsHelper.setImageViewSrc(nLayoutInflater.getContext(), icon, entity.iconRes);
			} else {
				// because there is background,so remove it will make sure not
				// show
				icon.setImageDrawable(null);
			}

			layout.setTag(entity);

			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// clickListener must be non-null on every non-null entry, because it is called
					// without a check before the dialog is dismissed.
					entity.clickListener.onClick(v);

					dismiss();
				}
			});

		}
		return layout;
	}

	public CommonDialogFragment setDialogBitmap(Bitmap bm) {
		mDialogBitmap = bm;
		return this;
	}

	/**
	 * 设置气泡主体文案
	 * 
	 * @param body
	 * @return
	 */
	public CommonDialogFragment setDialogBody(String body) {
		mDialogBody = body;
		return this;
	}

	public CommonDialogFragment setDialogButtonView(View view) {
		mDialogButtonView = view;
		return this;
	}

	/**
	 * Takes effect only if called before onCreateView runs.
	 */
	public CommonDialogFragment setDialogCancelable(boolean cancelable) {
		mCancelable = cancelable;
		return this;
	}

	public CommonDialogFragment setDialogImage(int resId) {
		mDialogImage = resId;
		return this;
	}

	/**
	 * 设置气泡顶部文案
	 * 
	 * @param info
	 * @return
	 */
	public CommonDialogFragment setDialogInfo(String info) {
		mDialogInfo = info;
		return this;
	}

	public CommonDialogFragment setDialogInterfaceListener(DialogInterface.OnClickListener l) {
		mDialogInterfaceListener = l;
		return this;
	}

	/**
	 * 设置气泡标题
	 * 
	 * @param title
	 * @return
	 */
	public CommonDialogFragment setDialogTitle(String title) {
		mDialogTitle = title;
		return this;
	}

	/**
	 * 自定义View
	 * @param view
	 * @param transparentBg view是否透明，如右键飘窗等广告状态
	 * @return
	 */
	public CommonDialogFragment setDialogView(View view, boolean transparentBg) {
		mDialogView = view;
		mTransparentBg = transparentBg;
		return this;
	}

	public CommonDialogFragment setDismissListener(DialogInterface.OnDismissListener l) {
		mDismissListener = l;
		return this;
	}

	/**
	 * The list is read when the view is built; null entries become blank cells.
	 */
	public CommonDialogFragment setIconGrid(List<LayerEntity> list) {
		mIconGrid = list;
		return this;
	}

	public CommonDialogFragment setImageNegative(int imageNegative) {
		mImageNegative = imageNegative;
		return this;
	}

	public CommonDialogFragment setImagePositive(int imagePositive) {
		mImagePositive = imagePositive;
		return this;
	}

	//对横屏分享而设置
	public CommonDialogFragment setLandscape(boolean mLandscape) {
		this.mLandscape = mLandscape;
		return this;
	}

	public CommonDialogFragment setNegativeListener(View.OnClickListener l) {
		mNegativeListener = l;
		return this;
	}

	public interface OnActivityResultData {
		public void onActivityResult(int requestCode, int resultCode, Intent data);
	}
	private OnActivityResultData onActivityResultData;
	public CommonDialogFragment setOnActivityResultData(OnActivityResultData onActivityResultData){
		this.onActivityResultData = onActivityResultData;
		return this;
	}

	public CommonDialogFragment setPositiveListener(View.OnClickListener l) {
		mPositiveListener = l;
		return this;
	}

	public CommonDialogFragment setTextNegative(Context context, int resId) {
		try {
			if (resId > 0) {
				mTextNegative = context.getResources().getString(resId);
			} else {
				mTextNegative = null;
			}
		} catch (Resources.NotFoundException e) {
			mTextNegative = null;
		}

		return this;
	}

	public CommonDialogFragment setTextNegative(String textNegative) {
		mTextNegative = textNegative;
		return this;
	}

	public CommonDialogFragment setTextPositive(Context context, int resId) {
		try {
			if (resId > 0) {
				mTextPositive = context.getResources().getString(resId);
			} else {
				mTextPositive = null;
			}
		} catch (Resources.NotFoundException e) {
			mTextPositive = null;
		}

		return this;
	}

	public CommonDialogFragment setTextPositive(String textPositive) {
		mTextPositive = textPositive;
		return this;
	}

	/**
	 * With no mask, the whole mType is replaced, so this call also clears the gravity and button
	 * fields.
	 */
	public CommonDialogFragment setType(int type) {
		return setType(type, 0);
	}

	/**
	 * With a mask, only that field is cleared before type is ORed in. Example: mType 4357 with
	 * setType(GRAVITY_CENTER, MASK_GRAVITY) gives 4357 & ~3840 = 4101, then 4101 | 512 = 4613.
	 * type is not masked, so any bits it has outside the mask are set too.
	 */
	public CommonDialogFragment setType(int type, int mask) {
		if (mask > 0) {
			mType &= ~mask;
			mType |= type;
		} else {
			mType = type;
		}

		return this;
	}

	/**
	 * ListView对话框超过3项后用滑动方式处理并有向下滑动暗示
	 * @param listView
	 */
	private static void adjustListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int height = 0;
		int count = adapter.getCount();
		if (count <= 3) {
			count = count;
		} else {
			count = 3;
		}
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		if (adapter.getCount() > 3) {
			View item = adapter.getView(3, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight() / 2;
			height += listView.getDividerHeight() * count;
		} else {
			height += listView.getDividerHeight() * (count - 1);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height;
		listView.setLayoutParams(params);
		listView.requestLayout();
	}


}
