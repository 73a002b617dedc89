/*
 * Shows toast-like banners by adding an inflated layout as an overlay window through
 * WindowManager, pinned to the top of the screen at full width, instead of using Toast itself. The
 * static factories fill and return one shared instance held in mInstance, reusing it while its
 * layout type matches and replacing it otherwise. createTitleToast instead builds a separate toast
 * that dismisses itself through its view tag. show() posts ACTION_SHOW to a main-looper Handler,
 * which adds the window or updates it if already added, and queues a delayed ACTION_DISMISS after
 * mDuration milliseconds; dismiss() and innerDismiss() replace that pending message with an
 * immediate one.
 */
package com.sohu.newsclientshare.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.newsclientshare.R;

public class CustomToast {

	/**
	 * Layout and show-path codes stored in mType; TYPE_TEXTCLICKABLE inflates toast_icontitle2
	 * with an extra text button, and every other code inflates toast_icontitle.
	 */
	private static final int TYPE_ICONTITLE = 1;
	private static final int TYPE_TEXTCLICKABLE = 2;

	/**
	 * Durations in milliseconds, passed to sendEmptyMessageDelayed for the automatic dismiss.
	 */
	public static final int DEFAULT_DURATION = 3000;
	public static final int DEFAULT_DURATION_LONG = 5000;
	public static final int DEFAULT_DURATION_SHORT = 2000;
	private TextView vTime;
	private TextView vContent;
	private TextView tvClick;

	private long mDuration;
	DisplayMetrics mDisplayMetrics;
	private View vToastLayout;
	private ImageView vArrow;
	/**
	 * Shared toast that the static factories reuse while its mType matches, and that dismiss()
	 * targets.
	 */
	private static CustomToast mInstance;
	private View vView;
	private ImageView vIcon;
	private TextView vTitle;
	private ImageView vClick;

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;

	// state
	private static final int ACTION_DISMISS = 0;
	/**
	 * ACTION_SHOW and ACTION_DISMISS serve both as Handler message codes and as values of mState,
	 * which records whether vView is currently added to the window manager.
	 */
	private static final int ACTION_SHOW = 1;
	/**
	 * Starts at 0, which equals ACTION_DISMISS, so the first ACTION_SHOW takes the addView branch.
	 */
	private int mState;

	private static final int PUSH_ARG = 2;
	/**
	 * Set true by show() as soon as the messages are queued, before the window is actually added;
	 * set false by the dismiss handler or when adding fails.
	 */
	private boolean mIsShowing;
	private int mType;
	private View tvNoInterest;
	private View tvShare;

	/**
	 * Suspend codes used by makeSusToast and show(); initToastView has no case for them, so they
	 * inflate toast_icontitle through its default branch.
	 */
	private static final int TYPE_SUSPEND_CLICKABLE = 4;
	private static final int TYPE_SUSPEND_CLICKABLE_GRAY = 5;
	private static final int TYPE_SUSPEND_EXPAND = 6;
	private static final int TYPE_SUSPEND_EXPAND_GRAY = 7;

	/**
	 * Inflates the view and prepares the window parameters for the given type; nothing is visible
	 * until show() is called.
	 */
	protected CustomToast(Context context, int type) {
		initToastView(context, type);
	}

	/**
	 * Always builds a new TYPE_ICONTITLE toast that is not stored in mInstance, so the static
	 * dismiss() does not reach it; its own click handlers and innerDismiss() close it. x and y
	 * become the window offset and replace the orientation-based default.
	 */
	public static CustomToast createTitleToast(Context context, int iconResId,
			String text, int type, OnClickListener clickAction, int length,
			int containerId, int x, int y) {
		CustomToast toast = new CustomToast(context, TYPE_ICONTITLE);
		toast.innerCreateToast(context, iconResId, text, type, clickAction,
				length, containerId, x, y);
		return toast;
	}

	/**
	 * Acts only on the shared instance; dropping pending dismiss messages first leaves just the
	 * immediate one queued.
	 */
	public static void dismiss() {
		if (mInstance != null) {
			mInstance.mHandler.removeMessages(ACTION_DISMISS);
			mInstance.mHandler.sendEmptyMessage(ACTION_DISMISS);
		}
	}

	/**
	 * Sets mType, inflates the matching layout and looks up its child views, then fills mParams:
	 * full width, wrap-content height, gravity TOP|FILL_HORIZONTAL, translucent, screen kept on
	 * while shown, and not focusable, so key input stays with the window beneath.
	 */
	private void initToastView(Context mContext, int type) {
		mType = type;
		switch (mType) {
		// Only this branch looks up tvClick; the other types leave it null.
		case TYPE_TEXTCLICKABLE:
			vView = LayoutInflater.from(mContext).inflate(
					R.layout.toast_icontitle2, null);
			vIcon = (ImageView) vView.findViewById(R.id.toast_icon);
			vTitle = (TextView) vView.findViewById(R.id.toast_title);
			vClick = (ImageView) vView.findViewById(R.id.toast_click);
			tvClick = (TextView) vView.findViewById(R.id.toast_text_click);
			break;
		case TYPE_ICONTITLE:
		default:
			vView = LayoutInflater.from(mContext).inflate(
					R.layout.toast_icontitle, null);
			vIcon = (ImageView) vView.findViewById(R.id.toast_icon);
			vTitle = (TextView) vView.findViewById(R.id.toast_title);
			vClick = (ImageView) vView.findViewById(R.id.toast_click);
			break;
		}

		if (mContext == null) {
			mContext = vView.getContext();
		}

		// Default of 3000 ms; makeToast and innerCreateToast overwrite it when they configure the
		// toast.
		mDuration = DEFAULT_DURATION;
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		mParams = new WindowManager.LayoutParams();
		// 0 dp converts to 0 px at any density.
		mParams.x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				0, mContext.getResources().getDisplayMetrics());

		// Portrait leaves a 25 dp gap at the top, e.g. 50 px at a density of 2.0; landscape uses
		// 0.
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mParams.y = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 0, mContext.getResources()
							.getDisplayMetrics());
		} else {
			mParams.y = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 25, mContext.getResources()
							.getDisplayMetrics());
		}

		mParams.width = LayoutParams.MATCH_PARENT;
		mParams.height = LayoutParams.WRAP_CONTENT;

		// From KitKat on, the window is added as TYPE_TOAST; earlier releases use
		// TYPE_SYSTEM_ALERT.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mParams.type = LayoutParams.TYPE_TOAST;
		} else {
			mParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		}

		mParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| LayoutParams.FLAG_KEEP_SCREEN_ON
				| LayoutParams.FLAG_NOT_FOCUSABLE;
		mParams.format = PixelFormat.TRANSLUCENT;
		// Enter and exit animation of the window; setAnimationResource can replace it before
		// show().
		mParams.windowAnimations = R.style.anim_toast;
		mParams.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;

	}

	/**
	 * Picks one of the four suspend types from showNormal and isExpand (normal and expanded gives
	 * TYPE_SUSPEND_EXPAND, neither gives TYPE_SUSPEND_CLICKABLE_GRAY) and reuses mInstance only
	 * when its type already matches. resId here only toggles the icon's visibility; no image is
	 * set.
	 */
	private static CustomToast makeSusToast(Context context, int resId,
			String text, String content, String time, boolean showNormal,
			boolean isExpand, final OnClickListener clickAction,
			final OnClickListener noInterestAction,
			final OnClickListener shareAction) {
		if (showNormal) {
			if (isExpand) {
				if (mInstance == null || TYPE_SUSPEND_EXPAND != mInstance.mType) {
					mInstance = new CustomToast(context, TYPE_SUSPEND_EXPAND);

				}
			} else {
				if (mInstance == null
						|| TYPE_SUSPEND_EXPAND_GRAY != mInstance.mType) {
					mInstance = new CustomToast(context,
							TYPE_SUSPEND_EXPAND_GRAY);
				}
			}
		} else {
			if (isExpand) {
				if (mInstance == null
						|| TYPE_SUSPEND_CLICKABLE != mInstance.mType) {
					mInstance = new CustomToast(context,
							TYPE_SUSPEND_CLICKABLE);
				}
			} else {
				if (mInstance == null
						|| TYPE_SUSPEND_CLICKABLE_GRAY != mInstance.mType) {
					mInstance = new CustomToast(context,
							TYPE_SUSPEND_CLICKABLE_GRAY);
				}
			}
		}

		if (resId > 0) {
			mInstance.vIcon.setVisibility(View.VISIBLE);
		} else {
			mInstance.vIcon.setVisibility(View.GONE);
		}

		// Null hides the title while an empty string still shows it; content and time have no else
		// branch, so null leaves their visibility as it was on a reused instance.
		if (text != null) {
			mInstance.vTitle.setVisibility(View.VISIBLE);
			mInstance.vTitle.setText(text);
		} else {
			mInstance.vTitle.setVisibility(View.GONE);
		}
		if (content != null) {
			mInstance.vContent.setVisibility(View.VISIBLE);
			mInstance.vContent.setText(content);
		}

		if (time != null) {
			mInstance.vTime.setVisibility(View.VISIBLE);
			mInstance.vTime.setText(time);
		}

		// Tapping anywhere on the banner dismisses the shared toast and then runs clickAction.
		mInstance.vView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (clickAction != null) {
					clickAction.onClick(v);
				}
			}
		});

		// The no-interest and share buttons get listeners only in the two normal variants.
		if (showNormal) {
			mInstance.tvNoInterest.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (noInterestAction != null) {
						noInterestAction.onClick(v);
					}
				}
			});

			mInstance.tvShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (shareAction != null) {
						shareAction.onClick(v);
					}
				}
			});
		}

		return mInstance;

	}

	/**
	 * Overload that keeps a matching shared instance instead of forcing a new one.
	 */
	private static CustomToast makeToast(Context context, int resId,
			String text, int icon, final OnClickListener clickAction,
			int length, int containerId, int x, int y) {
		return makeToast(context, resId, text, icon, clickAction, length,
				containerId, x, y, false);
	}

	/**
	 * Duration: Toast.LENGTH_SHORT (0) maps to 2000 ms and Toast.LENGTH_LONG (1) maps to 5000 ms;
	 * any other positive value is taken as milliseconds and anything else falls back to 3000, e.g.
	 * 4000 gives 4000 ms and -1 gives 3000 ms.
	 */
	private static CustomToast makeToast(Context context, int resId,
			String text, int icon, final OnClickListener clickAction,
			int length, int containerId, int x, int y, boolean newInstance) {
		// newInstance forces a fresh toast even when the type matches. If the replaced toast is
		// still showing, its own delayed dismiss still removes its window, and the dismiss handler
		// leaves the new mInstance alone because the references differ.
		if (mInstance == null || TYPE_ICONTITLE != mInstance.mType
				|| newInstance) {
			mInstance = new CustomToast(context, TYPE_ICONTITLE);
		}

		if (length == Toast.LENGTH_SHORT) {
			mInstance.mDuration = DEFAULT_DURATION_SHORT;
		} else if (length == Toast.LENGTH_LONG) {
			mInstance.mDuration = DEFAULT_DURATION_LONG;
		} else {
			mInstance.mDuration = length > 0 ? length : DEFAULT_DURATION;
		}

		// The top offset is recomputed on every call, so an earlier setTopPostion on a reused
		// instance is overwritten here; the orientation comes from the caller's context.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mInstance.mParams.y = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources()
							.getDisplayMetrics());
		} else {
			mInstance.mParams.y = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources()
							.getDisplayMetrics());
		}

		ThemeSettingsHelper.setViewBackgroudColor(context, mInstance.vView,
				R.color.toast_bg);
		if (resId > 0) {
			mInstance.vIcon.setVisibility(View.VISIBLE);
			ThemeSettingsHelper.setImageViewSrc(context, mInstance.vIcon, resId);
		} else {
			mInstance.vIcon.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(text)) {
			mInstance.vTitle.setVisibility(View.VISIBLE);
			mInstance.vTitle.setText(text);
			mInstance.vTitle.setTextAppearance(context, R.style.txt_G2C);
		} else {
			mInstance.vTitle.setVisibility(View.GONE);
		}

		// A positive icon id shows the trailing image and makes it a second tap target with the
		// same action as the whole banner.
		if (icon > 0) {
			mInstance.vClick.setVisibility(View.VISIBLE);
			ThemeSettingsHelper
					.setImageViewSrc(context, mInstance.vClick, icon);
			mInstance.vClick.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					if (clickAction != null) {
						clickAction.onClick(v);
					}
				}
			});
		} else {
			mInstance.vClick.setVisibility(View.GONE);
		}

		// Replaces any listener left from an earlier use of the reused view.
		mInstance.vView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (clickAction != null) {
					clickAction.onClick(v);
				}
			}
		});

		return mInstance;
	}

	/**
	 * TYPE_TEXTCLICKABLE variant: an optional trailing image bound to clickAction, an optional
	 * text button bound to textAction, and the banner itself also bound to textAction.
	 */
	private static CustomToast makeToast(Context context, int resId,
			String text, boolean showIcon, int icon,
			final OnClickListener clickAction, String clickText,
			final OnClickListener textAction, int length, int containerId,
			int x, int y, boolean newInstance) {
		if (mInstance == null || TYPE_TEXTCLICKABLE != mInstance.mType
				|| newInstance) {
			mInstance = new CustomToast(context, TYPE_TEXTCLICKABLE);
		}

		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mInstance.mParams.y = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources()
							.getDisplayMetrics());
		} else {
			mInstance.mParams.y = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources()
							.getDisplayMetrics());
		}
		ThemeSettingsHelper.setViewBackgroudColor(context, mInstance.vView,
				R.color.toast_bg);
		if (resId > 0) {
			mInstance.vIcon.setVisibility(View.VISIBLE);
			ThemeSettingsHelper.setImageViewSrc(context, mInstance.vIcon, resId);
		} else {
			mInstance.vIcon.setVisibility(View.GONE);
		}

		if (text != null) {
			mInstance.vTitle.setVisibility(View.VISIBLE);
			mInstance.vTitle.setText(text);
			mInstance.vTitle.setTextAppearance(context, R.style.txt_G2D);
		} else {
			mInstance.vTitle.setVisibility(View.GONE);
		}

		// Visibility follows showIcon alone; the value of icon is not checked.
		if (showIcon) {
			mInstance.vClick.setVisibility(View.VISIBLE);
			ThemeSettingsHelper
					.setImageViewSrc(context, mInstance.vClick, icon);
			mInstance.vClick.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					if (clickAction != null) {
						clickAction.onClick(v);
					}
				}
			});
		} else {
			mInstance.vClick.setVisibility(View.GONE);
		}

		// A null clickText hides the text button, while an empty string still shows it.
		if (clickText != null) {
			mInstance.tvClick.setVisibility(View.VISIBLE);
			ThemeSettingsHelper.setTextViewColor(context, mInstance.tvClick,
					R.color.blue1);
			mInstance.tvClick.setText(clickText);
			mInstance.tvClick.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					if (textAction != null) {
						textAction.onClick(v);
					}
				}
			});
		} else {
			mInstance.tvClick.setVisibility(View.GONE);
		}

		// A tap on the banner runs textAction, not clickAction.
		mInstance.vView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (textAction != null) {
					textAction.onClick(v);
				}
			}
		});

		return mInstance;
	}

	/**
	 * Success banner with favTitle as the title and favId as the text of the tappable button; both
	 * the button and a tap on the banner call listener.
	 */
	public static CustomToast showFavToast(Context context, String favTitle,
			String favId, OnClickListener listener) {
		return CustomToast.makeToast(context, R.drawable.ncs_toast_success,
				favTitle, false, 0, null, favId, listener,
				DEFAULT_DURATION, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0,
				false);
	}

	/**
	 * The showFinish, showLink, showMessage and showWarning helpers differ only in their leading
	 * icon, trailing icon and length, and each passes TOP|FILL_HORIZONTAL as containerId.
	 */
	public static CustomToast showFinish(Context context, int content) {
		return makeToast(context, R.drawable.ncs_toast_success,
				context.getString(content), R.drawable.ncs_toast_close, null,
				Toast.LENGTH_LONG, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
	}

	public static CustomToast showFinish(Context context, String json) {
		return makeToast(context, R.drawable.ncs_toast_success, json,
				R.drawable.ncs_toast_close, null, Toast.LENGTH_LONG,
				Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
	}

	/**
	 * The trailing link image runs clickAction, and so does a tap on the banner.
	 */
	public static CustomToast showLink(Context mContext,
			int netStateIconResId, int netStateResId,
			OnClickListener clickAction) {
		return makeToast(mContext, netStateIconResId,
				mContext.getString(netStateResId), R.drawable.ncs_toast_link,
				clickAction, Toast.LENGTH_LONG,
				Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
	}

	public static CustomToast showLink(Context mContext,
			int netStateIconResId, String json, OnClickListener clickAction) {
		return makeToast(mContext, netStateIconResId, json,
				R.drawable.ncs_toast_link, clickAction, Toast.LENGTH_LONG,
				Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
	}

	/**
	 * This overload uses LENGTH_SHORT, giving 2000 ms, while the String overload below uses
	 * LENGTH_LONG, giving 5000 ms.
	 */
	public static CustomToast showMessage(Context context, int content) {
		return makeToast(context, R.drawable.ncs_toast_message,
				context.getString(content), R.drawable.ncs_toast_close, null,
				Toast.LENGTH_SHORT, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
	}

	public static CustomToast showMessage(Context context, String json) {
		return makeToast(context, R.drawable.ncs_toast_message, json,
				R.drawable.ncs_toast_close, null, Toast.LENGTH_LONG,
				Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
	}

	public static CustomToast showWarning(Context context, int resId) {
		return makeToast(context, R.drawable.ncs_toast_warning,
				context.getResources().getString(resId),
				R.drawable.ncs_toast_close, null, Toast.LENGTH_LONG,
				Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
	}

	/**
	 * With newInstance true, the shared toast is discarded and a fresh one is built.
	 */
	public static CustomToast showWarning(Context context, int resId,
			boolean newInstance) {
		return makeToast(context, R.drawable.ncs_toast_warning,
				context.getString(resId), R.drawable.ncs_toast_close, null,
				Toast.LENGTH_LONG, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0,
				newInstance);

	}

	public static CustomToast showWarning(Context context, String json) {
		return makeToast(context, R.drawable.ncs_toast_warning, json,
				R.drawable.ncs_toast_close, null, Toast.LENGTH_LONG,
				Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
	}

	/**
	 * Configures this instance directly rather than mInstance and places the window at x, y. The
	 * order of the length tests matters: length <= 0 is checked first, so Toast.LENGTH_SHORT (0)
	 * gives 3000 ms here, LENGTH_LONG (1) gives 5000 ms, and any other value, e.g. 2500, is taken
	 * as milliseconds.
	 */
	public void innerCreateToast(Context context, int resId, String text,
			int icon, final OnClickListener clickAction, int length,
			int containerId, int x, int y) {
		mParams.x = x;
		mParams.y = y;
		isAutoHide = true;

		if (length <= 0) {
			mDuration = DEFAULT_DURATION;
		} else if (length == Toast.LENGTH_LONG) {
			mDuration = DEFAULT_DURATION_LONG;
		} else if (length == Toast.LENGTH_SHORT) {
			mDuration = DEFAULT_DURATION_SHORT;
		} else {
			mDuration = length;
		}

		ThemeSettingsHelper.setViewBackgroudColor(context, vView,
				R.color.toast_bg);
		if (resId > 0) {
			vIcon.setVisibility(View.VISIBLE);
			ThemeSettingsHelper.setImageViewSrc(context, vIcon, resId);
		} else {
			vIcon.setVisibility(View.GONE);
		}

		// resId 0 ends up INVISIBLE, which keeps the icon's space, while a negative id stays GONE
		// from the branch above.
		if (resId == 0) {
			vIcon.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(text)) {
			vTitle.setVisibility(View.VISIBLE);
			vTitle.setText(text);
			vTitle.setTextAppearance(context, R.style.txt_G2C);
		} else {
			vTitle.setVisibility(View.GONE);
		}

		if (icon > 0) {
			vClick.setVisibility(View.VISIBLE);
			ThemeSettingsHelper.setImageViewSrc(context, vClick, icon);
			// The tag carries the owning toast, so the listener dismisses this instance through
			// innerDismiss rather than the shared one.
			vClick.setTag(this);
			vClick.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Object tag = v.getTag();
					if (tag != null && tag instanceof CustomToast) {
						CustomToast toast = (CustomToast) tag;
						toast.innerDismiss();
					}
					if (clickAction != null) {
						clickAction.onClick(v);
					}
				}
			});
		} else {
			vClick.setVisibility(View.GONE);
		}

		vView.setTag(this);
		vView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if (tag != null && tag instanceof CustomToast) {
					CustomToast toast = (CustomToast) tag;
					toast.innerDismiss();
				}
				if (clickAction != null) {
					clickAction.onClick(v);
				}
			}
		});
	}

	/**
	 * Same as dismiss() but for this instance; the removal still runs on the main thread.
	 */
	public void innerDismiss() {
		if (mHandler != null) {
			mHandler.removeMessages(ACTION_DISMISS);
			mHandler.sendEmptyMessage(ACTION_DISMISS);
		}
	}

	// Adds, updates or removes the toast window on the main thread
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		// Runs on the main looper, so window changes happen on the UI thread whichever thread
		// called show or dismiss; any exception from the window manager is caught and printed.
		public void handleMessage(android.os.Message msg) {
			if (mWindowManager != null) {
				try {
					switch (msg.what) {
					case ACTION_SHOW:

						int action = msg.arg1;
						// A second show while the view is attached only pushes the current
						// mParams, e.g. a new y from setTopPostion, instead of adding the view
						// twice.
						if (ACTION_SHOW == mState) {
							mWindowManager.updateViewLayout(vView, mParams);
						} else {
							mWindowManager.addView(vView, mParams);
							// mState changes only after addView returns, so a failed add leaves it
							// at ACTION_DISMISS.
							mState = ACTION_SHOW;
						}

						break;

					case ACTION_DISMISS:
						// mState is set before removeView, so the toast still counts as dismissed
						// if the removal throws.
						mState = ACTION_DISMISS;
						mWindowManager.removeView(vView);
						mIsShowing = false;
						// Clears the shared instance when it is this toast, so the next factory call
						// builds a new toast instead of reusing a detached one.
						if (mInstance == CustomToast.this) {
							mInstance = null;
						}
						break;

					default:
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
					// A failed add leaves mState at ACTION_DISMISS and clears the mIsShowing that
					// show() set early; a failed update keeps both.
					if (mState != ACTION_SHOW) {
						mIsShowing = false;
					}
				}
			}
		};
	};

	public boolean isShowing() {
		return mIsShowing;
	}

	/**
	 * Centres the arrow and the toast body horizontally on directViewPos in pixels, clamped to
	 * keep the arrow at least 28 px and the body at least 23 px from each edge. Example: screen
	 * 1080, arrow 40, pos 1070 gives 1050; since 1050 + 40 exceeds 1052, the left margin becomes
	 * 1012. Returns at once if either view is null.
	 */
	void resetPos(int directViewPos) {
		if (vArrow == null || vToastLayout == null) {
			return;
		}
		if (mDisplayMetrics == null) {
			mDisplayMetrics = new DisplayMetrics();
		}
		mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
		int screenWidth = mDisplayMetrics.widthPixels;
		int vWidth = vArrow.getMeasuredWidth();
		// A width of 0 means the view has not been measured yet, so it is measured on the spot
		// before use; the body below does the same.
		if (vWidth == 0) {
			Log.e("dd", "error vWidth == 0");
			vArrow.measure(MeasureSpec.AT_MOST, MeasureSpec.AT_MOST);
			vWidth = vArrow.getMeasuredWidth();
		}
		int arrowLeft = directViewPos - vWidth / 2;
		if (arrowLeft < 28) {
			arrowLeft = 28;
		}

		if (arrowLeft + vWidth > screenWidth - 28) {
			arrowLeft = screenWidth - vWidth - 28;
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vArrow
				.getLayoutParams();
		params.setMargins(arrowLeft, params.topMargin, params.rightMargin,
				params.bottomMargin);
		vArrow.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) vToastLayout.getLayoutParams();
		vWidth = vToastLayout.getMeasuredWidth();
		if (vWidth == 0) {
			vToastLayout.measure(MeasureSpec.AT_MOST,
					MeasureSpec.AT_MOST);
			vWidth = vToastLayout.getMeasuredWidth();
		}
		int layoutLeft = directViewPos - vWidth / 2;
		if (layoutLeft < 23) {
			layoutLeft = 23;
		}

		if (layoutLeft + vWidth > screenWidth - 23) {
			layoutLeft = screenWidth - vWidth - 23;
		}
		params.setMargins(layoutLeft, params.topMargin, params.rightMargin,
				params.bottomMargin);
		vToastLayout.setLayoutParams(params);
	}

	/**
	 * Takes effect on the next addView or updateViewLayout, since mParams is only read then.
	 */
	public void setAnimationResource(int resouce) {
		mParams.windowAnimations = resouce;
	}

	boolean isAutoHide = true;

	public void setAutoHide(boolean isAutoHide) {
		this.isAutoHide = isAutoHide;
	}

	/**
	 * Waits for the next layout pass so the measured widths exist, and removes the listener so
	 * resetPos runs only once.
	 */
	public void setDirectViewPos(final int pos) {
		if (vView != null) {
			ViewTreeObserver vto = vView.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					vView.getViewTreeObserver().removeGlobalOnLayoutListener(
							this);
					resetPos(pos);

				}
			});
		}
	}

	public void setDirectViewVisible(int visibility) {
		if (vArrow != null)
			vArrow.setVisibility(visibility);
	}

	public void setText(int resId) {
		vTitle.setText(resId);
	}

	public void setText(String text) {
		vTitle.setText(text);
	}

	/**
	 * Sets mParams.y in pixels; the factories recompute y, so call this after them and before
	 * show().
	 */
	public void setTopPostion(int position) {
		mParams.y = position;
	}

	public void setViewToastBgColor(Context mContext, int resId) {
		ThemeSettingsHelper.setViewBackgroudColor(mContext, vView, resId);
	}

	/**
	 * Each branch drops any pending dismiss, posts the show message and schedules the dismiss
	 * mDuration ms later, so showing again restarts the timer: shown at 0 ms with 3000 ms and
	 * again at 2000 ms, the window goes at 5000 ms. The suspend types differ only in carrying
	 * PUSH_ARG as arg1.
	 */
	public void show() {

		switch (mType) {
		case TYPE_SUSPEND_EXPAND:
			mHandler.removeMessages(ACTION_DISMISS);
			Message msg = new Message();
			msg.what = ACTION_SHOW;
			msg.arg1 = PUSH_ARG;
			mHandler.sendMessage(msg);

			mHandler.sendEmptyMessageDelayed(ACTION_DISMISS, mDuration);
			break;

		case TYPE_SUSPEND_EXPAND_GRAY:
			mHandler.removeMessages(ACTION_DISMISS);
			msg = new Message();
			msg.what = ACTION_SHOW;
			msg.arg1 = PUSH_ARG;
			mHandler.sendMessage(msg);

			mHandler.sendEmptyMessageDelayed(ACTION_DISMISS, mDuration);
			break;

		case TYPE_SUSPEND_CLICKABLE:
			mHandler.removeMessages(ACTION_DISMISS);
			msg = new Message();
			msg.what = ACTION_SHOW;
			msg.arg1 = PUSH_ARG;
			mHandler.sendMessage(msg);

			mHandler.sendEmptyMessageDelayed(ACTION_DISMISS, mDuration);
			break;

		case TYPE_SUSPEND_CLICKABLE_GRAY:
			mHandler.removeMessages(ACTION_DISMISS);
			msg = new Message();
			msg.what = ACTION_SHOW;
			msg.arg1 = PUSH_ARG;
			mHandler.sendMessage(msg);

			mHandler.sendEmptyMessageDelayed(ACTION_DISMISS, mDuration);
			break;

		case TYPE_TEXTCLICKABLE:
			mHandler.removeMessages(ACTION_DISMISS);
			mHandler.sendEmptyMessage(ACTION_SHOW);

			mHandler.sendEmptyMessageDelayed(ACTION_DISMISS, mDuration);

			break;

		case TYPE_ICONTITLE:
		default:
			mHandler.removeMessages(ACTION_DISMISS);
			mHandler.sendEmptyMessage(ACTION_SHOW);

			mHandler.sendEmptyMessageDelayed(ACTION_DISMISS, mDuration);
			break;
		}

		// Set here, ahead of the handler adding the window; the handler's catch block resets it if
		// the add fails.
		mIsShowing = true;
	}

}
