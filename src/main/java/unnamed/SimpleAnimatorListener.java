package unnamed;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener whose callbacks do nothing; callers override the ones they need.
 */
public abstract class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
