/*
 * A meter drawn from full-size image layers stacked in a ConstraintLayout: a background, a ring
 * and one pointer image at a time. startAnimation disables the view and runs four rotations in
 * strict order. The end listeners of the first three swap which pointer image is attached, so the
 * pointer changes look as it spins. When the whole set ends, the optional callback is told and the
 * view is enabled again.
 */
package com.dalrira.cardhostsdk.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalrira.cardhostsdk.R;

public class SpeedUpMeterView extends ConstraintLayout {
    private ImageView greenBackground;
    private ImageView middleRing;
    private ImageView pointerOne;
    private ImageView pointerTwo;
    private ImageView pointerThree;
    private SpeedUpMeterView.AnimationCallback animationCallback;
    public SpeedUpMeterView(Context context) {
        this(context, null);
    }

    public SpeedUpMeterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedUpMeterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // pointerTwo and pointerThree are created here but are attached only by the animation
        // listeners, so at rest the view shows the background, the ring and pointerOne.
        greenBackground = new ImageView(context);
        middleRing = new ImageView(context);
        pointerOne = new ImageView(context);
        pointerTwo = new ImageView(context);
        pointerThree = new ImageView(context);

        greenBackground.setImageResource(R.drawable.onekey_clean_green_bg);
        middleRing.setImageResource(R.drawable.onekey_clean_middle);
        pointerOne.setImageResource(R.drawable.onekey_clean_pointer1);
        pointerTwo.setImageResource(R.drawable.onekey_clean_pointer2);
        pointerThree.setImageResource(R.drawable.onekey_clean_pointer3);
        addFullSizeView(greenBackground);
        addFullSizeView(middleRing);
        addFullSizeView(pointerOne);
    }

    /**
     * Every layer fills the parent, so each layer added later draws over the ones added before it.
     */
    private void addFullSizeView(ImageView view) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(view, lp);
    }

    public void startAnimation() {
        // The view stays disabled for the whole run and is enabled again only in the set's end
        // listener.
        this.setClickable(false);
        this.setEnabled(false);

        ObjectAnimator one = ObjectAnimator.ofFloat(pointerOne, "rotation", 0, 45);
        one.setDuration(500);
        one.setEvaluator(new FloatEvaluator());
        one.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hands over to the next pointer image, which the next animator in the chain then
                // rotates.
                removeView(pointerOne);
                addFullSizeView(pointerTwo);
            }
        });
        ObjectAnimator two = ObjectAnimator.ofFloat(pointerTwo, "rotation", 45, 90);
        two.setEvaluator(new FloatEvaluator());
        two.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeView(pointerTwo);
                addFullSizeView(pointerThree);
            }
        });
        two.setDuration(300);
        // Going from 90 to 3750 is 3660 degrees, which is ten full turns plus 60, and it ends at
        // 3750 mod 360 = 150, the angle where the fourth animator starts on pointerOne.
        ObjectAnimator three = ObjectAnimator.ofFloat(pointerThree, "rotation", 90, 3750);
        three.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeView(pointerThree);
                // Puts pointerOne back so the fourth animator has an attached view to turn back to
                // 0.
                addFullSizeView(pointerOne);
            }
        });
        three.setDuration(2000);
        three.setEvaluator(new FloatEvaluator());
        ObjectAnimator four = ObjectAnimator.ofFloat(pointerOne, "rotation", 150, 0);
        four.setDuration(800);
        // Each after() chains to the previous animator, giving one sequence of 500 + 300 + 2000 +
        // 800 = 3600 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(one);
        animatorSet.play(two).after(one);
        animatorSet.play(three).after(two);
        animatorSet.play(four).after(three);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The callback is optional; only the one most recently set is notified.
                if (animationCallback != null) {
                    animationCallback.onAnimationFinished();
                }
                SpeedUpMeterView.this.setClickable(true);
                SpeedUpMeterView.this.setEnabled(true);
            }
        });


    }

    /**
     * Replaces any earlier callback; passing null turns the notification off.
     */
    public void setAnimationCallback(AnimationCallback callback) {
        this.animationCallback = callback;
    }

    public interface AnimationCallback {
        void onAnimationFinished();
    }

}
