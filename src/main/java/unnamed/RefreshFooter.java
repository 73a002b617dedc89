/*
 * Drives the load-more footer of a list. createView inflates and styles it, startLoading shows the
 * loading row and spins its icon, stopLoading cancels the spin, and showResult swaps to a tips row
 * whose icon and message depend on a result code. The view may be created after callers have
 * already asked for loading or set a style, so those requests are kept in fields (pendingLoad,
 * textSize, textColor, backgroundColor) and replayed by createView. startLoading, showLoading and
 * showResult return early until createView sets attached.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.news.R;

public class RefreshFooter {
    private Context context;
    private View footerView;
    private ViewGroup refreshArea;
    private ImageView refreshImage;
    private TextView refreshText;
    private ViewGroup tipsArea;
    private ImageView tipsImage;
    private TextView tipsText;
    private ObjectAnimator animator;
    private boolean attached = false;
    /**
     * 0 means no size was configured, and createView then leaves the layout's text size alone.
     */
    private float textSize = 0f;
    private int textColor = Color.parseColor("#34000000");
    private int backgroundColor = 0x00000000;

    private boolean loading = false;
    // 视图创建前请求的加载，在创建视图时再开始
    private boolean pendingLoad = false;

    public RefreshFooter(Context context) {
        this.context = context;
    }

    public View createView(ViewGroup root) {
        footerView = LayoutInflater.from(context).inflate(R.layout.qk_news_sdk_view_refresh_footer, root, false);
        refreshArea = (ViewGroup) footerView.findViewById(R.id.areaRefresh);
        refreshImage = (ImageView) footerView.findViewById(R.id.imgRefresh);
        refreshText = (TextView) footerView.findViewById(R.id.txtRefresh);
        tipsArea = (ViewGroup) footerView.findViewById(R.id.areaTips);
        tipsImage = (ImageView) footerView.findViewById(R.id.imgTips);
        tipsText = (TextView) footerView.findViewById(R.id.txtTips);
        attached = true;

        if (pendingLoad) {
            startLoading();
        }

        refreshText.setTextColor(textColor);
        tipsText.setTextColor(textColor);

        footerView.setBackgroundColor(backgroundColor);

        if (textSize != 0f) {
            refreshText.setTextSize(textSize);
            tipsText.setTextSize(textSize);
        }
        return footerView;
    }

    public void startLoading() {
        // The request is recorded before the attached check, so a call made before createView is
        // replayed once createView runs.
        pendingLoad = true;
        if (!attached) {
            return;
        }
        // loading turns true only in onAnimationStart, so a second call while the spin runs
        // returns here instead of adding another listener.
        if (loading) {
            return;
        }
        LogUtils.log("RefreshFooter  startLoading");
        showLoading();
        // The animator is built once and reused. Each run turns the icon from 0 to 180 degrees in
        // 300 ms and then restarts; 100 repeats give 101 runs, about 30.3 seconds, unless
        // stopLoading cancels it first.
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(refreshImage, "rotation", 0f, 180f).setDuration(300);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(100);
        }
        // Each start adds a listener that removes itself on end or cancel, so finished runs do not
        // leave listeners on the shared animator.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                loading = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                loading = false;
                animation.removeListener(this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                loading = false;
                animation.removeListener(this);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Any exception from start is caught and ignored, and the loading row set by showLoading
        // stays shown.
        try {
            animator.start();
        } catch (Exception e) {
        }
    }

    public void stopLoading() {
        LogUtils.log("RefreshFooter  stopLoading");
        // Both flags are cleared, so neither a later startLoading check nor a later createView
        // replays the spin.
        loading = false;
        pendingLoad = false;
        if (animator != null) {
            LogUtils.log("RefreshFooter  objectAnimator onCancel");
            try {
                animator.cancel();
            } catch (Exception e) {
            }
        }
    }

    public void showLoading() {
        if (!attached) {
            return;
        }
        refreshArea.setVisibility(View.VISIBLE);
        tipsArea.setVisibility(View.GONE);
        refreshImage.setImageResource(R.drawable.news_sdk_ic_refresh_loading);
        refreshText.setText(context.getString(R.string.tips_refreshing2));
    }

    public void showResult(int show) {
        if (!attached) {
            return;
        }
        refreshArea.setVisibility(View.GONE);
        tipsArea.setVisibility(View.VISIBLE);
        // -2 shows the bad_net icon and message. 0 shows the bad_net icon with the no_new_news
        // message. -1 shows bad_request. A positive n is formatted into tips_refresh_success; for
        // example, 5 fills that string with 5. Values below -2 match no branch, so the tips row
        // appears with whatever it held last.
        if (show == -2) {
            tipsImage.setImageResource(R.drawable.news_sdk_ic_refresh_bad_net);
            tipsText.setText(ResUtils.getString(context, R.string.tips_refresh_bad_net));
        }
        if (show == 0) {
            tipsImage.setImageResource(R.drawable.news_sdk_ic_refresh_bad_net);
            tipsText.setText(ResUtils.getString(context, R.string.tips_no_new_news));
        }
        if (show == -1) {
            tipsImage.setImageResource(R.drawable.news_sdk_ic_refresh_bad_request);
            tipsText.setText(ResUtils.getString(context, R.string.tips_refresh_bad_request));
        }
        if (show > 0) {
            tipsImage.setImageResource(R.drawable.news_sdk_ic_refresh_success);
            tipsText.setText(ResUtils.getString(context, R.string.tips_refresh_success, show));
        }
    }

    /**
     * Stores the style even before createView, so createView can apply it later, then applies it
     * at once to whichever views already exist.
     */
    public void applyStyle(StyleConfig.TextStyle headerStyle) {
        if (headerStyle == null) {
            return;
        }

        textSize = headerStyle.getTextSize();
        textColor = headerStyle.getTextColor();

        if (refreshText != null) {
            refreshText.setTextSize(textSize);
            refreshText.setTextColor(textColor);
        }
        if (tipsText != null) {
            tipsText.setTextSize(textSize);
            tipsText.setTextColor(textColor);
        }

        backgroundColor = headerStyle.getBackgroundColor();

        if (footerView != null) {
            footerView.setBackgroundColor(backgroundColor);
        }
    }
}
