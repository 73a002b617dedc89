/*
 * Slides a top view from just below the tips bar back up to the top, then hides the tips bar.
 * startAnimation, or run when the controller is posted to its Handler, clears that Handler's
 * pending work and places topView at the measured tips height. It then animates the reflected
 * topViewMarginTop property to 0, so each frame passes through setTopViewMarginTop into
 * topView.setY.
 */
package com.dalrira.news.view.helper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;

import com.dalrira.news.annotation.KeepClass;

import unnamed.SimpleAnimatorListener;

/**
 * @describe - 资讯顶部刷新提示条动画控制器
 */
public class TipsAnimController implements Runnable {

    private int duration;
    private int topViewHeight;
    private float topViewMarginTop;
    private Handler handler;
    private View tipsView;
    private View topView;
    private ObjectAnimator hideAnimator;
    private ObjectAnimator slideAnimator;
    private TimeInterpolator interpolator;

    public TipsAnimController(Handler handler, View tipsView, View topView, int duration, TimeInterpolator interpolator) {
        this.handler = handler;
        this.tipsView = tipsView;
        this.topView = topView;
        this.duration = duration;
        this.interpolator = interpolator;
    }

    @KeepClass
    public float getTopViewMarginTop() {
        return topViewMarginTop;
    }

    @SuppressLint("AnimatorKeep")
    @KeepClass
    public TipsAnimController setTopViewMarginTop(float topViewMarginTop) {
        this.topViewMarginTop = topViewMarginTop;
        topView.setY(topViewMarginTop);
        return this;
    }

    public void startAnimation() {
        // Passing null removes every pending callback and message on this Handler, including a
        // delayed post of this Runnable, so a restart is not followed by a stale one.
        handler.removeCallbacksAndMessages(null);

        if (hideAnimator != null) {
            hideAnimator.cancel();
        }

        if (slideAnimator != null) {
            slideAnimator.cancel();
        }

        // Example: a tips bar measured at 120 px puts topView at Y 120. With a single end value of
        // 0, the animator starts from the getter's 120 and slides up to 0.
        topViewHeight = tipsView.getMeasuredHeight();
        setTopViewMarginTop(topViewHeight);
        // "topViewMarginTop" is resolved by reflection to the getter/setter above
        slideAnimator = ObjectAnimator.ofFloat(this, "topViewMarginTop", 0f);
        slideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tipsView.setVisibility(View.GONE);
            }
        });
        slideAnimator.setDuration(duration).setInterpolator(interpolator);
        slideAnimator.start();
    }

    @Override
    public void run() {
        startAnimation();
    }

}
