package unnamed;

import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * Runs a group of Animator2 together. Settings are applied to each animator at start and can only
 * be changed while the set is not running.
 */
public class AnimSet {
    private long duration = -1;
    private Interpolator interpolator;
    AnimatorCallback callback;
    final ArrayList<Animator2> animators = new ArrayList<>();
    private boolean running;

    /**
     * One listener is shared by all animators. Start is reported once, for the first animator to
     * start. End is reported once, after every animator has ended.
     */
    private final AnimatorListener listener = new AnimatorListener() {
        private boolean started = false;
        private int endCount = 0;

        @Override
        public void onAnimationStart(View view) {
            if (started) return;
            started = true;
            if (callback != null) callback.onAnimationStart(null);
        }

        // Clears the counters and the running flag so the set can be started again.
        void reset() {
            endCount = 0;
            started = false;
            onAnimationFinished();
        }

        @Override
        public void onAnimationEnd(View view) {
            ++endCount;
            if (endCount == animators.size()) {
                if (callback != null) callback.onAnimationEnd(null);
                reset();
            }
        }
    };

    /**
     * Adds an animation to the set unless the set is running.
     *
     * @param item the animation to add to the set.
     */
    public AnimSet add(Animator2 item) {
        if(!running) {
            animators.add(item);
        }
        return this;
    }

    /**
     * Adds two animations, the second one starting after the first one's duration.
     *
     * @param items1 The animation that plays first.
     * @param items2 The animation that plays after the first one.
     */
    public AnimSet playSequentially(Animator2 items1, Animator2 items2) {
        animators.add(items1);
        items2.startAfter(items1.getDuration());
        this.animators.add(items2);
        return this;
    }

    public void start() {
        if (running) return;
        for (Animator2 animator : animators) {
            // A negative duration, such as the default -1, leaves each animator's own duration in
            // place.
            if (duration >= 0) animator.setDuration(duration);
            if (interpolator != null) animator.setInterpolator(interpolator);
            // The listener is always attached so that running is cleared when the set ends.
            animator.setListener(listener);
            animator.start();
        }
        running = true;
    }

    void onAnimationFinished() {
        running = false;
    }

    public void cancel() {
        if (!running) return;
        for (Animator2 animator : animators) {
            animator.cancel();
        }
        running = false;
    }

    public AnimSet setDuration(long duration) {
        if(!running) {
            this.duration = duration;
        }
        return this;
    }

    public AnimSet setInterpolator(Interpolator interpolator) {
        if(!running) {
            this.interpolator = interpolator;
        }
        return this;
    }

    public AnimSet setCallback(AnimatorCallback callback) {
        if(!running) {
            this.callback = callback;
        }
        return this;
    }
}
