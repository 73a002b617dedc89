/*
 * Turns horizontal drags on the overlay root into scroll input for the shared
 * OverlayScrollController, and registers itself with that controller on construction.
 * dispatchTouchEvent resets the controller's scroller on each down. onInterceptTouchEvent takes
 * over the gesture once movement is mostly horizontal beyond the touch slop, or while an animation
 * is running. onTouchEvent then feeds horizontal offsets to handleMove and the release velocity to
 * handleUp. The static mIntercept flag carries the take-over decision across these methods and
 * across every instance.
 */
package com.dalrira.cardmanager.cmengraft;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import unnamed.Logger3;
import unnamed.OverlayScrollController;

public class OverlayRelativeLayout extends RelativeLayout {

    public static final String TAG = "OverlayRelativeLayout";
    private VelocityTracker velocityTracker;
    /**
     * Static, so a drag claimed by one instance counts as claimed in all. It is set on take-over
     * and cleared only on up or cancel, once the scroller has finished.
     */
    public static boolean mIntercept;
    public int mMaximumVelocity;
    /**
     * Holds -1 until init replaces it with the scaled slop; every constructor chains to the
     * four-argument one, so init always runs.
     */
    private int touchSlop = -1;
    private float initialX;
    private float initialY;
    private OverlayScrollController overlayController;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OverlayRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public OverlayRelativeLayout(Context context) {
        this(context, null);
    }

    public OverlayRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }


    private void init() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        overlayController = OverlayScrollController.getInstance();
        overlayController.setOverlayLayout(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger3.debug(TAG, "dispatchTouchEvent.ACTION_DOWN");
                // Runs before the intercept and touch handlers see the down event, so initScroller
                // is called before anything else reacts to the gesture.
                overlayController.initScroller();

                break;
            case MotionEvent.ACTION_MOVE:
                Logger3.debug(TAG, "dispatchTouchEvent.ACTION_MOVE");
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Logger3.debug(TAG, "dispatchTouchEvent.ACTION_UP");
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (overlayController.getDecorView() == null) {
            // Without a decor view nothing is intercepted, and children receive every event.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger3.debug(TAG, "onInterceptTouchEvent.ACTION_DOWN");
                initialX = event.getX();
                initialY = event.getY();
                // A touch while the scroller is still animating takes the gesture at once, so the
                // finger catches the moving overlay.
                if (overlayController.getScroller() != null && !overlayController.getScroller().isFinished()) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Logger3.debug(TAG, "onInterceptTouchEvent.ACTION_CANCEL");
                if (mIntercept) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Logger3.debug(TAG, "onInterceptTouchEvent.ACTION_MOVE");
                int x = (int) Math.abs(event.getX() - initialX);
                int y = (int) Math.abs(event.getY() - initialY);
                if (mIntercept) {
                    return true;
                }
                Logger3.debug(TAG, "xDiff = " + x + ", mTouchSlop = " + touchSlop + ", yDiff = " + y);
                // A drag counts as horizontal only when its x travel beats both the slop and the y
                // travel. With a slop of 16, a move of 20 px across and 5 px down is taken, while
                // 20 across and 25 down is left to the children.
                if (x > touchSlop && x > y) {
                    mIntercept = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger3.debug(TAG, "onTouchEvent");
        // Every event is recorded before the switch, so the tracker already exists when the up
        // branch reads it.
        trackVelocity(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger3.debug(TAG, "onTouchEvent.ACTION_DOWN");

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Logger3.debug(TAG, "onTouchEvent.ACTION_UP mIntercept = " + mIntercept);
                // A tap with nothing intercepted and progress at 0 ends here, without a fling.
                if (!mIntercept && overlayController.getProgress() == 0) {
                    break;
                }
                if (overlayController.getScroller() != null && overlayController.getScroller().isFinished()) {
                    mIntercept = false;
                    // Velocity is in pixels per second (units of 1000 ms), capped at
                    // mMaximumVelocity, and reaches handleUp only when no animation is running.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    float velX = velocityTracker.getXVelocity();
                    overlayController.handleUp(velX);
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (overlayController.getScroller() != null
                        && !overlayController.getScroller().isFinished()) {
                    // A drag during an animation stops the animation where it is, then shifts the
                    // start point by the distance already scrolled, progress times range. With
                    // progress 0.4, range 1000 and right scrolling enabled, a start of 700 becomes
                    // 300.
                    overlayController.setScrollStatus(-1);
                    overlayController.getScroller().forceFinished(true);
                    mIntercept = true;
                    if (overlayController.isRightScrollEnabled()) {
                        initialX = initialX - Math.abs(overlayController.getProgress() * overlayController.getScrollRange());
                    } else if (overlayController.isLeftScrollEnabled()) {
                        initialX = initialX + Math.abs(overlayController.getProgress() * overlayController.getScrollRange());
                    }
                }
                // Positive when the finger is left of its start point; a start of 300 with a
                // current x of 250 gives 50.
                float offset = initialX - event.getX();
                Logger3.debug(TAG, "onTouchEvent.ACTION_MOVE --- mIntialX = " + initialX + ", xDiff = " + offset);
                overlayController.handleMove(offset);
                break;
            default:
                break;
        }


        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    public void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
