/*
 * Shows one app entry: a rounded icon or, in its place, a view supplied from outside, plus a title
 * colored for the status-bar theme. A TouchableHolder on the same root records where each touch
 * went down and came up. A tap hands this holder, the view and that touch record to the
 * SuggestAppData set by setClickListener.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrira.cardhostsdk.R;

public class SuggestHolder extends AppIconHolder {
    private TouchableHolder clickableHolder;
    private SuggestAppData clickListener;

    private boolean rotateEnabled;
    private ViewGroup container;
    private StatusBarStyle themeHelper;

    private SuggestHolder(View root, Object item) {
        super(root, item);
        themeHelper = StatusBarStyle.getInstance(HostUtils.getAppContext());
        clickableHolder = new TouchableHolder(root, item);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.handleClick(SuggestHolder.this, v, clickableHolder);
                }
            }
        });
        // Returns false so the event still reaches the view's own click handling. Because DOWN and
        // UP are recorded here first, the touch record holds both ends of the tap by the time
        // onClick runs.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    TouchableHolder.TouchPoint point = new TouchableHolder.TouchPoint(event.getX(),
                            event.getY());
                    clickableHolder.setTouchPoint(point);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    TouchableHolder.TouchPoint point = clickableHolder.getTouchPoint();
                    // An UP with no recorded DOWN is ignored; each DOWN replaces the point with a
                    // new object.
                    if (point != null) {
                        point.setEndX(event.getX()).setEndY(event.getY());
                    }
                }
                return false;
            }
        });
    }

    /** Whether the suggestion rotates through the card's apps on each refresh. */
    public void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
    }

    /** The view an ad was drawn into (RotatingCardData.container): it shows in place of the icon. */
    public void setContainer(ViewGroup container) {
        this.container = container;
        if (container != null) {
            // The view is first removed from any current parent, because a view can have only one
            // parent and addView would otherwise throw.
            if (container.getParent() instanceof ViewGroup) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
            setCustomView(container);
        }
    }

    public void setClickListener(SuggestAppData listener) {
        clickListener = listener;
    }

    public void setText(String text) {
        title.setText(text);
        applyTextColor(title);
    }

    private void applyTextColor(TextView text) {
        // Dark and unrecognized themes both get white text; only the light theme gets black.
        if (themeHelper.isDark()) {
            text.setTextColor(Color.WHITE);
        } else if (themeHelper.isLight()) {
            text.setTextColor(Color.BLACK);
        } else {
            text.setTextColor(Color.WHITE);
        }
    }

    public void setTextRes(int res) {
        title.setText(res);
        applyTextColor(title);
    }

    public void setSubtext(String text) {

    }

    public void setCount(int count) {

    }

    /**
     * 设置icon
     *
     * @param url 图片url
     * @param def 默认图片
     */
    public void setIcon(String url, int def) {
        Logger3.d("SuggestHolder", "setIcon iconUri = " + url);
        // The radius comes from a dimension resource in pixels, truncated to int; the other two
        // icon setters use the same radius.
        int round = (int) (appIcon.getResources().getDimension(R.dimen.shortcut_round_radius));
        ImageLoadHelper.loadRoundedImage(appIcon, url, def, round);
    }

    public void setIconRes(int resId) {
        Drawable drawable = appIcon.getResources().getDrawable(resId);
        int round = (int) (appIcon.getResources().getDimension(R.dimen.shortcut_round_radius));
        ImageLoadHelper.loadDrawable(appIcon, drawable, round);
    }


    public void setIconDrawable(Drawable drawable) {
        int round = (int) (appIcon.getResources().getDimension(R.dimen.shortcut_round_radius));
        ImageLoadHelper.loadDrawable(appIcon, drawable, round);
    }


    public void setCustomView(View customView) {
        try {
            // Replaces the alternate container's contents with this single view. It does not
            // change which container is visible, which is left to showAdvIcon, and any exception
            // is swallowed.
            getAdvIconContainer().removeAllViews();
            getAdvIconContainer().addView(customView);
        } catch (Exception e) {
        }
    }

    public TouchableHolder getClickableHolder() {
        return clickableHolder;
    }

    /**
     * Returns null without registering anything when inflation gives no view.
     */
    public static SuggestHolder create(LayoutInflater inflater, int res, CardContainer2 parent, Object item) {
        View root = inflate(inflater, res, parent.container);
        if (root != null) {
            SuggestHolder holder = new SuggestHolder(root, item);
            parent.addHolder(holder);
            return holder;
        }

        return null;
    }
}
