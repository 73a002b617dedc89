/*
 * Turns finger drags and launcher scroll ends into sideways motion of the overlay's decor view,
 * followed by an enter or leave of the overlay window. During a drag, addSample records positions
 * and handleMove sets the translation straight from the motion, reporting progress as handler
 * message 9. On release, handleUp or handleLauncherEndScroll picks a start, a distance and a
 * status code, then posts message 50. Each onScrollTick then copies the scroller's x into the
 * translation until it reaches the end. Window, handler, range and decor view must be set first.
 * leave drops the decor view and scroller, so both must be provided again.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.dalrira.cardmanager.cmengraft.OverlayRelativeLayout;

/**
 * Singleton that drives the overlay's decor view during a drag and its settle animation. Each
 * animation stores a status code, and onScrollComplete uses that code to choose enter or leave.
 */
public class OverlayScrollController {
    /**
     * Read once when the class loads. When true, onBackPressed does nothing.
     */
    public static final boolean monkeyLogEnabled = Boolean.parseBoolean(SystemUtils.getSystemProperty("log.tag.pa_monkey", "false"));
    /**
     * Optional; used only after a settle animation ends, to release its velocity tracker.
     */
    private OverlayRelativeLayout overlayLayout;
    /**
     * Null after leave; handleMove, handleUp, handleLauncherEndScroll and onBackPressed start no
     * motion while it is null.
     */
    private View decorView;

    // 放在右边屏幕上的数据
    private boolean rightScrollEnabled = false;
    // 放在左边屏幕上的数据
    private boolean leftScrollEnabled = false;

    // 首次滑动的数值大小
    private float firstValue = 0.0f;
    // 首次滑动的时间
    private long firstTime = 0;
    // 倒数第二次滑动的数值大小
    private float penultimateValue = 0.0f;
    // 最后滑动的数值大小
    private float lastValue = 0.0f;
    // 最后滑动的时候
    private long lastTime = 0;

    // 滑屏状态
    private int scrollStatus = -1;
    // 滑屏移动进度
    private float progress = 0.0f;

    // 最大的滑屏的距离大小
    private int scrollRange;
    /**
     * Used by leave as both the decor view's translation and the window's x position.
     */
    private int windowShift;

    /**
     * onScrollTick uses its current x directly as the decor translation, so every start and
     * distance passed to startScroll is in translation pixels.
     */
    private Scroller scroller;

    /**
     * Message codes used: 9 carries a progress value as its object, 50 requests the next tick, 10
     * follows enter and 8 follows leave.
     */
    private Handler handler;
    /**
     * Supplies the scroller's context, the layout direction, and the window, window manager and
     * content view that enter and leave act on.
     */
    private OverlayActivity overlayWindow;
    // 是否已经设置导航栏标志
    private boolean navFlagSet = false;

    /**
     * Quintic ease-out: (t-1)^5 + 1 maps 0 to 0 and 1 to 1, and 0.5 to 0.96875, so most of the
     * motion happens early.
     */
    private static final Interpolator quinticInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t*t*t*t*t + 1;
        }
    };

    /**
     * The instance is built when Holder is first initialised, which happens on the first
     * getInstance call; class initialisation runs only once.
     */
    static class Holder {
        private static final OverlayScrollController instance = new OverlayScrollController();
    }

    /**
     * Private, so getInstance is the only way to reach the controller.
     */
    private OverlayScrollController() {

    }

    public static synchronized OverlayScrollController getInstance() {
        return Holder.instance;
    }

    /**
     * Keeps the first non-zero sample with its time, plus the last two samples; a zero sample
     * never becomes the first one. For example, samples 0, 0.2, 0.5 leave first 0.2, penultimate
     * 0.2 and last 0.5. isFastFling reads first and last, and handleLauncherEndScroll compares
     * last with penultimate to get the final direction.
     */
    public void addSample(float num) {
        if (firstValue == 0.0f) {
            firstValue = num;
            firstTime = System.currentTimeMillis();
        }
        penultimateValue = lastValue;
        lastValue = num;
        lastTime = System.currentTimeMillis();
    }

    public void setOverlayWindow(OverlayActivity overlayWindow) {
        this.overlayWindow = overlayWindow;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * A null view throws at setVisibility. leave clears this field, so it must be set again
     * before the next drag.
     */
    public void setDecorView(View decorView) {
        this.decorView = decorView;
        this.decorView.setVisibility(View.VISIBLE);
    }

    public void setScrollRange(int scrollRange) {
        this.scrollRange = scrollRange;
    }

    public void setWindowShift(int windowShift) {
        this.windowShift = windowShift;
    }

    public void setOverlayLayout(OverlayRelativeLayout overlayLayout) {
        this.overlayLayout = overlayLayout;
    }

    public void setRightScrollEnabled(boolean rightScrollEnabled) {
        this.rightScrollEnabled = rightScrollEnabled;
    }

    public void setLeftScrollEnabled(boolean leftScrollEnabled) {
        this.leftScrollEnabled = leftScrollEnabled;
    }

    public void setScrollStatus(int scrollStatus) {
        this.scrollStatus = scrollStatus;
    }

    public synchronized View getDecorView() {
        return decorView;
    }

    public boolean isRightScrollEnabled() {
        return rightScrollEnabled;
    }

    public boolean isLeftScrollEnabled() {
        return leftScrollEnabled;
    }

    public  Scroller getScroller() {
        return scroller;
    }

    public int getScrollRange() {
        return scrollRange;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Uses overlayWindow as the context, so setOverlayWindow must come first. leave drops the
     * scroller, and the next call builds a new one.
     */
    private void createScrollerIfNeeded() {
        if (scroller == null) {
            scroller = new Scroller(overlayWindow, new DecelerateInterpolator());
        }
    }

    /**
     * Must run before handleUp, whose animation branches use the scroller without creating it.
     */
    public void initScroller() {
        createScrollerIfNeeded();
    }

    /**
     * scrollRange turns the drag offset into a signed progress, so it must be non-zero; a zero
     * range makes the float division give infinity or NaN.
     */
    public synchronized void handleMove(float mMotionX) {
        if (decorView == null) {
            return;
        }

        progress = mMotionX / scrollRange;
        Logger3.debug("OverlayScrollHandle", "handleEventMove >>> progress = " + progress
                + ", mDecorView.getTranslationX() = " + decorView.getTranslationX()
                + ", mArightScrollEnable = " + rightScrollEnabled + ", mAleftScrollEnable = " + leftScrollEnabled);
        // The nav bar flag is refreshed only while the view is already translated, judged before
        // this move applies; within 20% of the range counts as entering.
        if(decorView.getTranslationX() != 0) {
            if (Math.abs(progress) <= 0.2) {
                updateNavBarFlag(true);
            } else {
                updateNavBarFlag(false);
            }
        }

        // Right side: only negative progress is allowed, the view moves right by
        // -scrollRange*progress, and reaching -1 leaves. For example, range 1000 and mMotionX -300
        // give progress -0.3, translation 300 and message value -0.7.
        if (rightScrollEnabled) {
            if (progress > 0) {                                 // right scroll error not slide to the right
                progress = 0;
            }
            if (progress > -1) {
                decorView.setTranslationX(-scrollRange * progress);
            } else {
                leave();
            }

            // Sent even when the branch above has called leave; the value is the share of the
            // range still to go, negated on this side.
            handler.obtainMessage(9, -(1 + progress)).sendToTarget();
        } else if (leftScrollEnabled) {
            if (progress < 0) {                                 // left scroll error not slide to the left
                progress = 0;
            }
            if (progress < 1) {
                decorView.setTranslationX(-scrollRange * progress);
            } else {
                leave();
            }

            handler.obtainMessage(9, 1 - progress).sendToTarget();
        } else {
            // With neither side enabled nothing moves and progress is zeroed, so a slow handleUp
            // afterwards calls enter at once.
            progress = 0;
        }
    }



    /**
     * A speed above 100 in either sign counts as a fling, and a positive speed moves toward +x.
     * The progress comes from handleMove. Each branch stores a status code, and onScrollComplete
     * uses that code to decide between enter and leave.
     */
    public synchronized void handleUp(float velocity) {
        Logger3.debug("OverlayScrollHandle", "velocity = "+ velocity + ", progress = " + progress
                + ", mAleftScrollEnable = " + leftScrollEnabled + ", mArightScrollEnable = " + rightScrollEnabled
                + "\n mDecorView = " + decorView);
        if (decorView == null) {
            if (decorView != null) {
                leave();
            }

            // With no view there is nothing to settle; going back to idle lets onBackPressed act
            // again.
            scrollStatus = -1;
            return;
        }

        if (Math.abs(velocity) > 100) {
            if (velocity > 0) {
                if (rightScrollEnabled) {
                    // 收到可以向右的速度和标志，开始动画跳转至正常屏幕
                    scrollStatus = 69;
                    // Fling out to the right: progress -0.3 with range 1000 runs x from 300 by 700
                    // to 1000, and status 69 then leaves.
                    scroller.startScroll((int)Math.abs(progress * scrollRange), 0, (int) ((1 - Math.abs(progress)) * scrollRange), 0);
                } else if (progress >= 0 && progress < 1) {
                    // Left-side view flung back: progress 0.3 runs x from -300 to 0, and status 68
                    // enters.
                    scrollStatus = 68;
                    int tempStep = (int)(Math.abs(progress) * scrollRange);
                    scroller.startScroll(-tempStep, 0, tempStep, 0);
                } else {
                    // Progress outside [0, 1) is not animated here; the overlay enters at once.
                    enterFromScroll();
                }
            } else {
                if (leftScrollEnabled) {
                    // 收到可以向左的速度和标志，开始动画跳转至正常屏幕
                    scrollStatus = 67;
                    int tempStep = (int)Math.abs(progress * scrollRange);
                    // Fling out to the left: progress 0.3 with range 1000 runs x from -300 by -700
                    // to -1000, and status 67 leaves.
                    scroller.startScroll(-tempStep, 0, -(scrollRange - tempStep), 0);
                } else if (progress <= 0 && progress > -1) {
                    // Right-side view flung back: progress -0.3 runs x from 300 to 0, and status
                    // 70 enters.
                    scrollStatus = 70;
                    scroller.startScroll((int)Math.abs(progress * scrollRange), 0, (int)-Math.abs(progress * scrollRange), 0);
                } else {
                    enterFromScroll();
                }
            }
        } else {
            // Slow release with positive progress: past 0.9 the view finishes leaving to the left;
            // otherwise it springs back to 0 and enters.
            if (progress > 0) {
                if(Math.abs(progress) > 0.9) {
                    // 收到没有速度但是位移大于90%，向左移出屏幕
                    scrollStatus = 72;
                    int tempStep = (int)(Math.abs(progress) * scrollRange);
                    scroller.startScroll(-tempStep, 0, -(scrollRange - tempStep), 0);
                } else if (leftScrollEnabled) {
                    scrollStatus = 73;
                    // tempStep is negative here, so progress 0.3 runs x from -300 up to 0.
                    int tempStep = -(int)(Math.abs(progress) * scrollRange);
                    scroller.startScroll(tempStep, 0, -tempStep, 0);
                } else if (rightScrollEnabled) {
                    scrollStatus = 49;
                    scroller.startScroll((int)Math.abs(progress * scrollRange), 0, (int)-Math.abs(progress * scrollRange), 0);
                } else {
                    enterFromScroll();
                }
            } else if (progress < 0) {
                // Slow release with negative progress: under 0.9 it returns to 0 and enters. At
                // 0.9 or more, for example -0.95 with range 1000, x runs from 950 to 1000 and
                // status 74 leaves.
                if(Math.abs(progress) < 0.9) {
                    // 收到没有速度但是位移小于90%，回退位移动画
                    scrollStatus = 71;
                    scroller.startScroll((int)Math.abs(progress * scrollRange), 0, (int)-Math.abs(progress * scrollRange), 0);
                } else {
                    scrollStatus = 74;
                    scroller.startScroll((int)Math.abs(progress * scrollRange), 0, (int)(scrollRange - Math.abs(progress * scrollRange)), 0);
                }
            } else {
                enterFromScroll();
            }
        }
        // Starts the tick loop for the animation set up above.
        postScrollRefresh();

        Logger3.debug("OverlayScrollHandle", "handleEventUp scrollReslutStatus = " + scrollStatus);
    }

    private void enterFromScroll() {
        enter();
    }

    /**
     * Message 50 has no payload; onScrollTick posts it again until the scroller reaches its final
     * x, so each animation step is one handler message.
     */
    private void postScrollRefresh() {
        Message.obtain(handler, 50, null).sendToTarget();
    }

    /**
     * Settles after the launcher ends its own scroll, using the launcher's progress rather than
     * the field. The view starts (1-|progress|)*scrollRange from rest, on the enabled side. A fast
     * fling follows the last sample's direction; a slow one shows at progress 0.1 or more and
     * returns otherwise. RTL and LTR branches produce the same motion but different codes, which
     * change the offset in updateProgressToLauncher.
     */
    public synchronized void handleLauncherEndScroll(float progress) {
        // Created here, so this path needs no earlier initScroller call.
        createScrollerIfNeeded();

        Logger3.debug("OverlayScrollHandle", "handleLauncherEndScroll progress = " + progress
                + ", mDecorView = " + decorView);
        if (decorView == null) {
            return;
        }

        // Left side: showing runs x from -tempStep up to 0 and enters, while returning runs it
        // down to -scrollRange and leaves. For example, progress 0.4 with range 1000 gives
        // tempStep 600, so show runs -600 to 0 and return runs -600 to -1000.
        if (leftScrollEnabled) {
            if (isFastFling()) {
                if (isRtl()) {
                    // Samples still rising at the end mean a finish toward +x, which shows the
                    // left-side view.
                    if (lastValue > penultimateValue) {
                        Logger3.debug("OverlayScrollHandle", "反向布局，显示在左边，向右快速，向右显示");
                        int tempStep = (int)((1 - Math.abs(progress)) * scrollRange);
                        scroller.startScroll(-tempStep, 0, tempStep, 0);
                        scrollStatus = 64;
                    } else {
                        Logger3.debug("OverlayScrollHandle", "反向布局，显示在左边，向左快速，向左返回");
                        int tempStep2 = (int)((1 - Math.abs(progress)) * scrollRange);
                        scroller.startScroll(-tempStep2, 0, -(scrollRange - tempStep2), 0);
                        scrollStatus = 65;
                    }
                } else {
                    if (lastValue > penultimateValue) {
                        Logger3.debug("OverlayScrollHandle", "正常布局，显示在左边，向右快速，向右显示");
                        int tempStep = (int)((1 - Math.abs(progress)) * scrollRange);
                        scroller.startScroll(-tempStep, 0, tempStep, 0);
                        scrollStatus = 56;
                    } else {
                        Logger3.debug("OverlayScrollHandle", "正常布局，显示在左边，向左快速，向左返回");
                        int tempStep = (int)((1 - Math.abs(progress)) * scrollRange);
                        scroller.startScroll(-tempStep, 0, -(scrollRange - tempStep), 0);
                        scrollStatus = 57;
                    }
                }
            } else {
                if (isRtl()) {
                    // A slow release shows once the launcher progress reaches 0.1: 0.25 shows,
                    // while 0.05 returns.
                    if (progress >= 0.1F) {
                        Logger3.debug("OverlayScrollHandle", "反向布局，显示在左边，慢速，向右显示");
                        scrollStatus = 63;
                        int tempStep = (int)((1 - Math.abs(progress)) * scrollRange);
                        scroller.startScroll(-tempStep, 0, tempStep, 0);
                    } else {
                        Logger3.debug("OverlayScrollHandle", "反向布局，显示在左边，慢速，向左返回");
                        scrollStatus = 66;
                        int tempStep = (int)((1 - Math.abs(progress)) * scrollRange);
                        scroller.startScroll(-tempStep, 0, -(scrollRange - tempStep), 0);
                    }
                } else {
                    if (progress >= 0.1F) {
                        Logger3.debug("OverlayScrollHandle", "正常布局，显示在左边，慢速，向右显示");
                        scrollStatus = 55;
                        int tempStep = (int)((1 - Math.abs(progress)) * scrollRange);
                        scroller.startScroll(-tempStep, 0, tempStep, 0);
                    } else {
                        Logger3.debug("OverlayScrollHandle", "正常布局，显示在左边，慢速，向左返回");
                        scrollStatus = 54;
                        int tempStep = (int)((1 - Math.abs(progress)) * scrollRange);
                        scroller.startScroll(-tempStep, 0, -(scrollRange - tempStep), 0);
                    }
                }
            }
        } else {
            // Right side mirrors it: showing runs x from tempStep down to 0 and enters, while
            // returning runs it up to scrollRange and leaves, for example 600 to 0 or 600 to 1000.
            if (isFastFling()) {
                if (isRtl()) {
                    // Here rising samples show the right-side view.
                    if (lastValue > penultimateValue) {
                        Logger3.debug("OverlayScrollHandle", "反向布局，显示在右边，快速，向左显示");
                        scrollStatus = 53;
                        int tempStep = (int)((1 - Math.abs(progress)) * scrollRange);
                        scroller.startScroll(tempStep, 0, -tempStep, 0);
                    } else {
                        Logger3.debug("OverlayScrollHandle", "反向布局，显示在右边，快速，向右返回");
                        scrollStatus = 58;
                        int tempStep = (int)((1 - Math.abs(progress)) * scrollRange);
                        scroller.startScroll(tempStep, 0, scrollRange - tempStep, 0);
                    }
                } else {
                    if (lastValue > penultimateValue) {
                        Logger3.debug("OverlayScrollHandle", "正常布局，显示在右边，快速，向左显示");
                        scrollStatus = 59;
                        int tempStep = (int)((1 - Math.abs(progress)) * scrollRange);
                        scroller.startScroll(tempStep, 0, -tempStep, 0);
                    } else {
                        Logger3.debug("OverlayScrollHandle", "正常布局，显示在右边，快速，向右返回");
                        scrollStatus = 61;
                        int tempStep = (int)((1 - Math.abs(progress)) * scrollRange);
                        scroller.startScroll(tempStep, 0, scrollRange - tempStep, 0);
                    }
                }
            } else {
                if (isRtl()) {
                    if (progress >= 0.1F) {
                        Logger3.debug("OverlayScrollHandle", "反向布局，显示在右边，慢速，划过一半要显示");
                        scrollStatus = 52;
                        int tempStep = (int)((1 - Math.abs(progress)) * scrollRange);
                        scroller.startScroll(tempStep, 0, -tempStep, 0);
                    } else {
                        Logger3.debug("OverlayScrollHandle", "反向布局，显示在右边，慢速，划过不到一半要返回");
                        scrollStatus = 51;
                        int tempStep = (int)((1 - Math.abs(progress)) * scrollRange);
                        scroller.startScroll(tempStep, 0, scrollRange - tempStep, 0);
                    }
                } else {
                    if (progress >= 0.1F) {
                        Logger3.debug("OverlayScrollHandle", "正常布局，显示在右边，慢速，划过一半要显示");
                        scrollStatus = 62;
                        int tempStep = (int)((1 - Math.abs(progress)) * scrollRange);
                        scroller.startScroll(tempStep, 0, -tempStep, 0);
                    } else {
                        Logger3.debug("OverlayScrollHandle", "正常布局，显示在右边，慢速，划过不到一半要返回");
                        scrollStatus = 60;
                        int tempStep = (int)((1 - Math.abs(progress)) * scrollRange);
                        scroller.startScroll(tempStep, 0, scrollRange - tempStep, 0);
                    }
                }
            }
        }
        postScrollRefresh();
    }

    /**
     * Compares only the first and last samples. No first sample means slow, and equal values mean
     * fast. Otherwise the rate is ||last|-|first|| * 1e6 / elapsed ms, fast above 500: 0.1 to 0.4
     * in 300 ms gives 1000, which is fast, and in 1000 ms gives 300, which is slow. Equal times
     * with different values give an infinite rate, which counts as fast.
     */
    private boolean isFastFling() {
        Logger3.debug("OverlayScrollHandle", "mFirstNum = " + firstValue + ", mFirstNumTime + " + firstTime
                + "\n mPenultimateNum = " + penultimateValue + "\n mLastNum = " + lastValue + ", mLastNumTime = " + lastTime);
        if (Math.abs(firstValue) <= 0.0f) {
            return false;
        }
        if (lastValue == firstValue) {
            return true;
        }
        float velocity = Math.abs(Math.abs(lastValue) - Math.abs(firstValue)) * 1000000.0f / (lastTime - firstTime);
        Logger3.debug("OverlayScrollHandle", "velocity = " + velocity);
        return velocity > 500.0f;
    }

    /**
     * Acts only while idle with a view present; mBackMode is only logged. A view that is not on
     * the left moves out to scrollRange (status 48), and a left-only view moves to -scrollRange+1
     * (status 47). Both codes leave in onScrollComplete; with both sides enabled it leaves at
     * once.
     */
    public synchronized void onBackPressed(int mBackMode) {
        Log.d("OverlayScrollHandle", "onBackPressed() called with: mBackMode = [" + mBackMode + "]");
        if (scrollStatus == -1 && decorView != null && !monkeyLogEnabled) {
            createScrollerIfNeeded();
            if (!leftScrollEnabled) {
                Logger3.debug("OverlayScrollHandle", "aright back");
                scroller.startScroll(0, 0, scrollRange, 0);
                scrollStatus = 48;
                postScrollRefresh();
                return;
            } else if (!rightScrollEnabled) {
                Logger3.debug("OverlayScrollHandle", "aleft back");
                // With range 1000 the final x is -999.
                scroller.startScroll(0, 0, (scrollRange * -1) + 1, 0);
                scrollStatus = 47;
                postScrollRefresh();
                return;
            } else {
                leave();
            }
        }
    }

    /**
     * One animation step. It ends through onScrollComplete when the scroller is done or lands on
     * its final x, and leaves at once if x passes scrollRange. Otherwise it applies x as the
     * translation, reports progress and posts the next step.
     */
    public synchronized void onScrollTick() {
        if (scroller == null || scrollStatus == -1) {
            return;
        }
        Logger3.debug("OverlayScrollHandle", "mScroller = " + scroller + ", scrollReslutStatus = " + scrollStatus
                + ", mScroller.getCurrX() = " + scroller.getCurrX());
        // computeScrollOffset advances the current x; false means the animation had already ended.
        if (!scroller.computeScrollOffset() || scroller.isFinished()) {
            onScrollComplete();
            return ;
        }

        if (scroller.getCurrX() > Math.abs(scrollRange) && scroller.getCurrX() > Math.abs(scrollRange)) {    //  to leave
            // leave drops the scroller, so later ticks stop at the first check.
            leave();
            return;
        }
        // Progress here takes the sign of x, so x 300 of 1000 gives 0.3, the opposite sign to
        // handleMove for the same translation.
        progress = ((float)scroller.getCurrX()) / scrollRange;

        // Only these codes refresh the nav bar flag, using the same 20% threshold as handleMove.
        if (55 == scrollStatus ||
                56 == scrollStatus || 70 == scrollStatus ||
                63 == scrollStatus || 71 == scrollStatus ||
                64 == scrollStatus || 62 == scrollStatus ||
                59 == scrollStatus || 72 == scrollStatus ||
                53 == scrollStatus || 73 == scrollStatus ||
                69 == scrollStatus) {
            if (Math.abs(progress) <= 0.2) {
                updateNavBarFlag(true);
            } else {
                updateNavBarFlag(false);
            }
        }

        decorView.setTranslationX(scroller.getCurrX());
        updateProgressToLauncher(progress);

        // Ending on an exact match with the final x finishes on the step that lands there, with no
        // extra message.
        if (scroller.getCurrX() == scroller.getFinalX()) {
            onScrollComplete();
        } else {
            postScrollRefresh();
            Logger3.debug("OverlayScrollHandle", "perform refresh");
        }

    }

    /**
     * Forcing the finish makes later computeScrollOffset calls report done. A status matching
     * neither list triggers neither enter nor leave, but is still reset to -1.
     */
    private void onScrollComplete() {
        Logger3.debug("OverlayScrollHandle", "scrollComplete() ---> end of the scroll");
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        // Zeroed so getProgress reads 0 once settled.
        progress = 0.0f;

        // Each code fixes its end: for example, 69 from a right fling in handleUp leaves, and 68
        // enters.
        switch (scrollStatus) {
            case 52:
            case 53:
            case 56:
            case 68:
            case 73:
            case 62:
            case 59:
            case 71:
            case 64:
            case 70:
            case 49:
            case 63:
            case 55:
                {
                    enter();
                }
                break;

            case 51:
            case 54:
            case 69:
            case 72:
            case 58:
            case 65:
            case 61:
            case 57:
            case 66:
            case 60:
            case 67:
            case 74:
            case 48:
            case 47:
                {
                    leave();
                }
                break;
        }

        if(overlayLayout != null) {
            overlayLayout.releaseVelocityTracker();
        }

        scrollStatus = -1;
    }

    /**
     * Puts the view back at rest and gives focus to the content view; decorView and overlayWindow
     * must be set. Unlike leave, it keeps the scroller and the view.
     */
    private synchronized void enter() {
        resetVelocity();
        decorView.setTranslationX(0);
        overlayWindow.contentView.requestFocus();
        CardHostProxy.notifyHost("enter");
        overlayWindow.enter();
        handler.obtainMessage(10).sendToTarget();
        Logger3.debug("OverlayScrollHandle", "enter()");
    }

    /**
     * Shifts view and window by windowShift and makes the window ignore touch and focus. Failures
     * in that block are only logged, so message 8 and the release still happen.
     */
    public synchronized void leave() {
        resetVelocity();
        CardHostProxy.notifyHost("leave");

        overlayWindow.leave();

        try {
            Logger3.debug("OverlayScrollHandle", "mWindowShift = " + windowShift);
            if (decorView != null) {
                decorView.setTranslationX(windowShift);
            }
            // Changing x through updateViewLayout moves the whole window, not just the decor view.
            WindowManager.LayoutParams attributes1 = overlayWindow.window.getAttributes();
            attributes1.x = windowShift;
            overlayWindow.windowManager.updateViewLayout(overlayWindow.contentView, attributes1);
            // FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE pass touches and keys to what lies behind;
            // FLAG_LAYOUT_NO_LIMITS lets the window sit partly off screen at that x.
            overlayWindow.window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            Logger3.debug("OverlayScrollHandle", "", e);
        }

        handler.obtainMessage(8).sendToTarget();

        // From here, drag and settle calls start no motion until setDecorView and a new scroller
        // are provided.
        releaseScroller();
        Logger3.debug("OverlayScrollHandle", "leave()");
    }

    private void releaseScroller() {
        scroller = null;
        decorView = null;
    }

    /**
     * Turns the tick's progress into the value handleMove would send for the same translation,
     * chosen by status code and layout direction. For LTR status 59 with x 300 of 1000, progress
     * 0.3 sends -0.7, matching a right drag of -300. Status 55 with x -300 sends -0.3 + 1 = 0.7.
     * Codes outside both lists send the raw progress.
     */
    private void updateProgressToLauncher(float value) {
        Logger3.debug("OverlayScrollHandle", "updateProgressToLauncher scrollReslutStatus = " + scrollStatus + ", value = " + value);
        if (isRtl()) {
            switch (scrollStatus) {
                case 69:
                case 70:
                case 71:
                case 51:
                case 52:
                case 53:
                case 74:
                case 48:
                    {
                        handler.obtainMessage(9, value - 1).sendToTarget();
                    }
                    break;

                case 72:
                case 66:
                case 68:
                case 65:
                case 47:
                case 67:
                case 63:
                case 73:
                case 64:
                    {
                        handler.obtainMessage(9, value + 1).sendToTarget();
                    }
                    break;

                default:
                    {
                        Logger3.debug("OverlayScrollHandle", "isRTL unprocessed scrollReslutStatus = "
                                + scrollStatus + ", value = " + value);
                        handler.obtainMessage(9, value).sendToTarget();
                    }
                    break;
            }
        } else {
            switch (scrollStatus) {
                case 55:
                case 57:
                case 68:
                case 47:
                case 56:
                case 67:
                case 72:
                case 73:
                case 54:
                    {
                        handler.obtainMessage(9, value + 1).sendToTarget();
                    }
                    break;

                case 59:
                case 71:
                case 70:
                case 69:
                case 62:
                case 60:
                case 48:
                case 74:
                    {
                        handler.obtainMessage(9, value - 1).sendToTarget();
                    }
                    break;
                default:
                    Logger3.debug("OverlayScrollHandle", "unprocessed state scrollReslutStatus = " + scrollStatus + ", value = " + value);
                    handler.obtainMessage(9, value).sendToTarget();
                    break;
            }
        }
    }

    /**
     * A layout direction of 1 is right-to-left; any failure, such as no window being set, counts
     * as left-to-right.
     */
    public boolean isRtl() {
        int direction = 0;
        boolean isRtl = false;
        try {
            direction = overlayWindow.getResources().getConfiguration().getLayoutDirection();
            isRtl = (direction == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger3.debug("OverlayScrollHandle", "layout direction. isRtl = " + isRtl);
        return isRtl;
    }

    /**
     * Does nothing without a navigation bar. On enter it sets navFlagSet when the window lacks
     * FLAG_TRANSLUCENT_NAVIGATION; a later non-enter call clears it if set. Failures are logged.
     */
    public void updateNavBarFlag(boolean isEnter) {
        if(overlayWindow == null) {
            Log.w("OverlayScrollHandle", "optNanBar is enter:" + isEnter + ", context is null");
            return;
        }
        try {
            boolean hasNavBar = HostUtils.hasNavigationBar(HostUtils.getAppContext());
            Logger3.debug("OverlayScrollHandle", "optNanBar hasNavBar = " + hasNavBar + ", isEnter = " + isEnter);
            if(hasNavBar) {
                if (isEnter) {
                    if ((overlayWindow.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) == 0) {
                        Logger3.debug("OverlayScrollHandle", "add flag");
                        navFlagSet = true;
                    }

                } else {
                    if(navFlagSet) {
                        Logger3.debug("OverlayScrollHandle", "clear flag");
                        navFlagSet = false;
                    }
                }
            }
        } catch (Exception e) {
            Logger3.error("OverlayScrollHandle", "", e);
            e.printStackTrace();
        }
    }

    /**
     * Clears the samples so the next addSample begins a new first point for isFastFling; called by
     * both enter and leave.
     */
    private void resetVelocity() {
        firstValue = 0.0f;
        firstTime = 0;
        penultimateValue = 0.0f;
        lastValue = 0.0f;
        lastTime = 0;
    }

}
