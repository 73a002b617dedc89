/*
 * Supplies the pages of a ViewPager banner carousel from a list of OperateData items. With two or
 * more items the count gains two, and each position is mapped so that position 0 shows the last
 * item and position size+1 shows the first, letting the pager wrap around; getEntity,
 * onItemClicked and loadBanner each repeat this mapping. instantiateItem either moves in an item's
 * own view or builds an ImageView that loads the item's image, records touch points on the item
 * and handles clicks. A click notifies the listener, then tries the item's own handler, then a
 * deep link, then the in-app web page. Each created view is kept weakly by position for
 * getCachedView.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.dalrira.cardhostsdk.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

	private static final String TAG = "OperateVpAdapter";
	private static final int ROUND_RADIUS = 10;

	private List<OperateData> entities = new ArrayList<>();
	/**
	 * Weak references let a page be garbage-collected after the pager drops it; every access
	 * synchronizes on the array itself.
	 */
	private final SparseArray<WeakReference<View>> viewCache = new SparseArray<>();
	private LayoutInflater inflater = null;
	private OnPositionChangedListener positionListener;
	private int currentPosition = 0;
	private int lastPosition = 0;
	private Context context;
	
	public BannerPagerAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public int getCount() {
		 // Example: three items give a count of 5, positions 0 to 4, where 0 and 4 are the
		 // wrap-around copies of items 2 and 0.
		 if (entities.size() > 1) {
			// +2 for endless scrolling
			 return entities.size() + 2;
		 }
		 return entities.size();
	}

	public OperateData getEntity( int position){
		try {
			// With zero or one item the position is the index itself; on an empty list get throws,
			// which is caught so the method returns null.
			if (entities == null || entities.size() <= 1) {
				return entities.get(position);
			}
			// With three items: position 0 gives item 2, position 4 gives item 0, and position 2
			// gives item 1.
			if (position == 0) {
				return entities.get(entities.size() - 1);
			} else if (position == entities.size() + 1) {
                return entities.get(0);
            } else {
				return entities.get(position - 1);
			}
		} catch (Exception e) {
			//ignore;
		}

		return null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Logger3.debug(TAG, "instantiateItem");
		OperateData entity = getEntity(position);
		View own = entity == null ? null : entity.getView();
		if (own != null) {
			// An item with its own view (an ad) shows it; a view has one parent, so it moves here.
			if (own.getParent() instanceof ViewGroup) {
				((ViewGroup) own.getParent()).removeView(own);
			}
			container.addView(own);
			synchronized (viewCache) {
				viewCache.put(position, new WeakReference<View>(own));
			}
			return own;
		}
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Returning false leaves the event unconsumed, so the click listener below still fires.
		// ACTION_DOWN stores a Transform holding the touch point on the item, and up or cancel
		// moves its pivot to the release point.
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						OperateData operateEntity = getEntity(position);
						if (operateEntity != null) {
							OperateData.Transform transform = operateEntity.getSize();
							if (transform != null) {
								transform.setPivotX(event.getX()).setPivotY(event.getY());
							}
						}
						break;
					case MotionEvent.ACTION_DOWN: {
						OperateData downEntity = getEntity(position);
						if (downEntity != null) {
							downEntity.setSize(new OperateData.Transform(event.getX(), event.getY()));
						}
						break;
					}
					default:
						break;
				}
				return false;
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClicked(position, v);
			}
		});
		loadBanner(imageView, position);
		container.addView(imageView);
		synchronized (viewCache) {
			viewCache.put(position, new WeakReference<View>(imageView));
		}
		return imageView;
	}

	public View getCachedView(int position) {
		synchronized (viewCache) {
			WeakReference<View> weakReference = viewCache.get(position);
			if(weakReference != null) {
				return weakReference.get();
			}
			return null;
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The viewCache entry is left in place; getCachedView returns null once the weakly held
		// view has been collected.
		container.removeView((View) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	/**
	 * The listener receives the raw pager position, including the wrap positions 0 and size+1, not
	 * the item index.
	 */
	private void onItemClicked(int position, View imageView) {
		if (positionListener != null) {
			positionListener.onPositionChanged(position);
		}
		OperateData operateEntity = null;
		if (entities != null && entities.size() > 1) {
			if (position == 0) {
				operateEntity = entities.get(entities.size() - 1);
			} else if (position == entities.size() + 1) {
				operateEntity = entities.get(0);
			} else {
				operateEntity = entities.get(position - 1);
			}
		} else {
			operateEntity = entities.get(position);
		}
		Logger3.debug(TAG, "Should be equal >>> position = " + position + ", operateEntity.position"
				+ operateEntity.position);
		// The item's own handler gets position plus one; only when it returns false is a deep link
		// tried, and only when that fails is the web page opened.
		if (!operateEntity.onItemClick(position + 1, imageView)) {
			if (!openDeeplink(imageView.getContext(), operateEntity)) {
				openH5Link(operateEntity);
			}
		}
	}

	/**
	 * Any exception, such as from an empty list, is printed and leaves the ImageView without an
	 * image.
	 */
	private void loadBanner(ImageView imageView, int position) {
		try {
			OperateData operateEntity = null;
			if (entities != null && entities.size() > 1) {
				if (position == 0) {
					operateEntity = entities.get(entities.size() - 1);
				} else if (position == entities.size() + 1) {
					operateEntity = entities.get(0);
				} else {
					operateEntity = entities.get(position - 1);
				}
			} else {
				operateEntity = entities.get(position);
			}
			Logger3.debug(TAG, "imagelink = " + operateEntity.imageLink);
			ImageLoadHelper.loadRoundedImage(imageView, operateEntity.imageLink, R.mipmap.default_banner, ROUND_RADIUS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setData(List<OperateData> list) {
		if(entities == null) {
			entities = new ArrayList<>();
		}
		entities.clear();
		// Notifying once on the empty list and again after filling makes the pager see both
		// changes; together with getItemPosition returning POSITION_NONE, all pages are rebuilt.
		notifyDataSetChanged();
		entities.addAll(list);
		Logger3.debug(TAG, "setData size = " + entities.size());
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE: items are recreated whenever the data changes
		return -2;
	}

	/**
	 * Returns true only when an activity resolves for the deep-link URI and was started, after
	 * logging an ImageClick event with OpenWay "Deeplink"; a parse or start failure returns false
	 * so the caller falls back to the web link.
	 */
	private boolean openDeeplink(Context context, OperateData operateEntity) {
		try {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setData(Uri.parse(operateEntity.deepLink));
			if (SystemUtils.isActivityValid(context, intent)) {
				Logger3.debug(TAG, "open by deeplink");
				context.startActivity(intent);
				HashMap map = new HashMap<>();
				map.put("Position", operateEntity.position);
				map.put("OpenWay", "Deeplink");
				map.put("Operate_id", operateEntity.operateId);
				Analytics.logEvent(context, "ImageClick", map);
				return true;
			}
		} catch (Exception e) {
			Logger3.error(TAG, "", e);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Passes the item's web link and title as the "url" and "title" extras; an exception stops the
	 * remaining steps, including the analytics event, and is only printed.
	 */
	private void openH5Link(OperateData operateEntity) {
		try {
			Intent intent = new Intent("com.dalrira.cardmanager2.WebViewActivity");
			Bundle bundle = new Bundle();
			bundle.putString("url", operateEntity.webLink);
			bundle.putString("title", operateEntity.title);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// resolve the web view activity inside this app only
			intent.setPackage(context.getPackageName());
			HostUtils.startIntentSafely(HostUtils.getAppContext(), intent);
			HashMap map = new HashMap<>();
			map.put("Position", operateEntity.position);
			map.put("OpenWay", "H5");
			map.put("Operate_id", operateEntity.operateId);
			Analytics.logEvent(HostUtils.getAppContext(), "ImageClick", map);
			Logger3.debug(TAG, "open by h5link === " + operateEntity.title);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOnPositionChangedListener(OnPositionChangedListener listener) {
		positionListener = listener;
	}

	public interface OnPositionChangedListener {
		void onPositionChanged(int position);
	}
}
