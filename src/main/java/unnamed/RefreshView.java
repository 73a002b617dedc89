/*
 * Drives the icon and label of a refresh header. The icon tilts as the header is pulled (rotateTo)
 * and spins while loading (startRotation and stopRotation). animateOffset collapses the header
 * through a LoadingAdapter. The rotating flag stops a pull from overriding the spin and stops a
 * second spin from starting on top of the first.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.cardhostsdk.R;

/**
 *   功能描述：刷新组件
 */
public class RefreshView {
    private ImageView refreshIcon;
    private TextView refreshText;
    private ObjectAnimator rotateAnimator;
    /**
     * Set true by the animator's start callback and cleared by its end or cancel callbacks, and
     * also by stopRotation.
     */
    private boolean rotating = false;
    private AnimatorSet animatorSet;

    public RefreshView(View layout) {
        refreshIcon = layout.findViewById(R.id.imgRefresh);
        refreshText = layout.findViewById(R.id.txtRefresh);
    }

    public void setRefreshText(int id) {
        refreshText.setText(id);
    }

    public void setRefreshTextColor(int color) {
        refreshText.setTextColor(color);
    }

    public void setRefreshIcon(int res) {
        refreshIcon.setImageResource(res);
    }

    public void rotateTo(int angle) {
        if (!rotating) {
            // Maps the pull angle onto the icon: angle 0 gives a rotation of 180 degrees, and 180
            // gives 0. Ignored while the icon is spinning.
            refreshIcon.setRotation(180 - angle);
        }
    }

    public void startRotation() {
        if (!rotating) {
            animatorSet = new AnimatorSet();

            float fromValue = 0.0F;
            float toValue = -360.0F;
            // One counter-clockwise turn (0 to -360 degrees) every 300 ms at a constant speed,
            // repeated until canceled.
            rotateAnimator = ObjectAnimator.ofFloat(refreshIcon, "rotation", new float[]{fromValue, toValue}).setDuration(300L);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                }
            });
            rotateAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    rotating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    rotating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    rotating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // The set is what stopRotation checks before canceling; the animator itself is started
            // directly below.
            animatorSet.playTogether(new Animator[]{rotateAnimator});

            try {
                // If start throws, the exception is ignored and rotating stays false, so a later
                // call can try again.
                rotateAnimator.start();
            } catch (Exception e) {
            }

        }
    }

    public void stopRotation() {
        // The rotation and flag are reset first. Canceling then fires the cancel and end
        // callbacks, which set the flag false again.
        refreshIcon.setRotation(0.0F);
        rotating = false;
        if (animatorSet != null) {
            try {
                animatorSet.cancel();
                rotateAnimator.cancel();
            } catch (Exception e) {
            }
        }

    }



    public void animateOffset(final LoadingAdapter loading) {
        int newHeight = 0;
        // Animates from the header's measured height down to 0 over 200 ms, passing each value to
        // setHeight. Example: a 120 px header shrinks through intermediate heights to 0, then is
        // hidden.
        ValueAnimator animOffset = ObjectAnimator.ofInt(new int[]{loading.getHeaderMeasuredHeight(), newHeight});
        animOffset.setDuration(200L);
        animOffset.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                int newOffset = (Integer) anim.getAnimatedValue();
                loading.setHeight(newOffset);
            }
        });
        animOffset.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the header only if it is still visible when the collapse finishes.
                if (loading.isVisible()) {
                    loading.setVisible(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animOffset.start();
    }
}
