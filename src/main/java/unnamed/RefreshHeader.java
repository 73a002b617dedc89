/*
 * Controls the pull-to-refresh header, whose view is inflated and looked up in the constructor.
 * setPullProgress rotates the icon as the user drags, showPullToRefresh and showRefreshing set the
 * prompt text, startLoading and stopLoading spin or stop the icon, and showResult switches to the
 * tips row for a result code. There is no attached flag, because the views exist from
 * construction.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.news.R;

public class RefreshHeader {
    private Context context;
    private View headerView;
    private ViewGroup refreshArea;
    private ImageView refreshImage;
    private TextView refreshText;
    private ViewGroup tipsArea;
    private ImageView tipsImage;
    private TextView tipsText;
    private ObjectAnimator animator;

    public RefreshHeader(Context context) {
        this.context = context;
        // Inflated with a null parent, so the host that adds getView() decides the layout params.
        headerView = LayoutInflater.from(context).inflate(R.layout.qk_news_sdk_view_refresh_header, null);
        refreshArea = (ViewGroup) headerView.findViewById(R.id.areaRefresh);
        refreshImage = (ImageView) headerView.findViewById(R.id.imgRefresh);
        refreshText = (TextView) headerView.findViewById(R.id.txtRefresh);
        tipsArea = (ViewGroup) headerView.findViewById(R.id.areaTips);
        tipsImage = (ImageView) headerView.findViewById(R.id.imgTips);
        tipsText = (TextView) headerView.findViewById(R.id.txtTips);
    }

    public View getView() {
        return headerView;
    }

    /**
     * Becomes true only when the animator reports a start, and false on end, cancel or
     * stopLoading. While true, it blocks a second start and makes setPullProgress leave the icon
     * alone.
     */
    private boolean loading = false;

    public void startLoading() {
        if (loading) {
            return;
        }

        if (animator == null) {
            // Built once. Each run rotates the icon from 180 back to 0 degrees in 400 ms and
            // restarts; 100 repeats mean 101 runs, roughly 40.4 seconds, unless cancelled.
            animator = ObjectAnimator.ofFloat(refreshImage, "rotation", 180f, 0f).setDuration(400);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(100);
        }

        // Each start adds a listener that removes itself on end or cancel, so the shared animator
        // does not keep old listeners.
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

        try {
            animator.start();
        } catch (Exception e) {
        }
    }

    public void stopLoading() {
        loading = false;
        if (animator != null) {
            try {
                animator.cancel();
            } catch (Exception e) {
            }
        }
    }

    public void setPullProgress(int progress) {
        // Drag updates are ignored during the spin, so they and the animator do not both set the
        // rotation.
        if (loading) {
            return;
        }
        // progress is used directly as degrees; for example, a progress of 90 turns the icon a
        // quarter turn.
        refreshImage.setRotation(progress);
    }

    public void showRefreshing() {
        refreshArea.setVisibility(View.VISIBLE);
        tipsArea.setVisibility(View.GONE);
        refreshImage.setImageResource(R.drawable.news_sdk_ic_refresh_loading);
        refreshText.setText(context.getString(R.string.tips_refreshing));
    }

    public void showResult(int show) {
        refreshArea.setVisibility(View.GONE);
        tipsArea.setVisibility(View.VISIBLE);
        // Uses the same codes as the footer: -2 shows the bad_net icon and message, 0 the bad_net
        // icon with the no_new_news message, -1 bad_request, and a positive count fills the
        // success string. Values below -2 leave the previous tips content.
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

    public void showPullToRefresh() {
        refreshArea.setVisibility(View.VISIBLE);
        tipsArea.setVisibility(View.GONE);
        refreshImage.setImageResource(R.drawable.news_sdk_ic_refresh_loading);
        refreshText.setText(context.getString(R.string.tips_pull_to_refresh));
    }

    /**
     * A null style leaves the header as inflated. Otherwise it sets both text sizes, the refresh
     * text color and the header background.
     */
    public void applyStyle(StyleConfig.TextStyle headerStyle) {
        if (headerStyle == null) {
            return;
        }
        refreshText.setTextSize(headerStyle.getTextSize());
        tipsText.setTextSize(headerStyle.getTextSize());
        refreshText.setTextColor(headerStyle.getTextColor());
        headerView.setBackgroundColor(headerStyle.getBackgroundColor());
    }
}
