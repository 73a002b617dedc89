/*
 * Handles Handler messages that attach, show, slide and remove an overlay window stacked on a host
 * window token. Message 0 stores the context, layout params, token and caller id, and message 2
 * builds or reuses the OverlayActivity window in initWork. Message 3 prepares a drag and sets
 * state to 202; message 4 then turns each drag fraction into translation, alpha and navigation-bar
 * colour, and messages 5, 8 and 10 settle the drag. The state, progress, measuredWidth and
 * direction fields are shared across messages, and OverlayScrollController is kept in step with
 * the window, handler, shift and scroll range.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.dalrira.cardhostsdk.R;
import com.dalrira.cardhostsdk.model.CardModel;
import com.dalrira.cardmanager.cmengraft.OverlayBinder;

import java.util.HashMap;

public class OverlayCallback implements Handler.Callback {

    private Context context;
    /**
     * Supplied by message 0 and mutated and applied by initWork, so message 0 must be handled
     * before message 2 builds a window.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Null until the first window build, so computeWindowShift does nothing before then and
     * windowShift keeps its default of 0.
     */
    private Point screenSize;
    private OverlayActivity floatingWindow; // 悬浮窗中承载的内容对象
    /**
     * The Handler that delivered message 2; initWork needs it non-null and clears it when done.
     */
    private Handler handler;
    /**
     * Decor view width, updated on every layout; it stays 0 until the first layout, so message 4
     * translations are 0 before that.
     */
    private int measuredWidth;
    /**
     * Plus or minus the larger screen dimension, which places the window fully off-screen on the
     * side chosen by the slide direction.
     */
    private int windowShift;
    private OverlayBinder overlayBinder;
    /**
     * Compared with the values stored in HostUtils to detect that the host window or caller
     * changed between attachments.
     */
    private IBinder windowToken = null;
    private int callingUid = -1;
    /**
     * Starts at 200; initWork sets 201, message 3 sets 202, message 10 sets 203, message 5 sets
     * 204 and message 8 sets 205. Messages 4 and 5 act only at 202, and message 9 is ignored at
     * 205.
     */
    private int state = 200;
    /**
     * A value of 1 marks that direction as allowed, as logged by message 1; both start at -1.
     */
    private int leftDirection = -1;
    private int rightDirection = -1;
    /**
     * The "needInit" value from message 0; when true it forces initWork to rebuild the window,
     * after which it is cleared.
     */
    private boolean windowAttached = false;
    /**
     * Boxed so that null means no drag fraction has arrived yet; message 5 hands off the end of a
     * drag only when it is set.
     */
    private Float progress;
    float userProgress;
    /**
     * Created once on the first near-full alpha and reused; canceled when the window is removed.
     */
    private ValueAnimator alphaAnimator;

    /**
     * The binder supplies the client callback that receives every scroll fraction reported by this
     * class.
     */
    public OverlayCallback(OverlayBinder overlayBinder) {
        this.overlayBinder = overlayBinder;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every handled code, including the refused startup, returns true, so the message is
        // always consumed here.
        switch (msg.what) {
            case 0:
                Logger3.debug("OverlayCallback", "WINDOW_ATTACHED");
                PowerMasterBridge.getInstance().registerScreenOff();
                // Expects the keys "context", "params", "cuid" and "needInit"; unboxing a missing
                // "cuid" or "needInit" throws a NullPointerException.
                HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                context = (Context) map.get("context");
                layoutParams = (WindowManager.LayoutParams) map.get("params");
                windowToken = layoutParams.token;
                callingUid = (int) map.get("cuid");
                windowAttached = (boolean) map.get("needInit");
                break;

            case 12:
                // Removal runs inside try so that a failure, including a null floatingWindow,
                // still lets the animator be canceled and the reference cleared.
                try {
                    Logger3.debug("OverlayCallback", "WINDOW_DEATTACHED");
                    PowerMasterBridge.getInstance().unregisterScreenOff();
                    floatingWindow.windowManager.removeView(floatingWindow.contentView);
                    floatingWindow.window.setCallback(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (alphaAnimator != null) {
                    alphaAnimator.cancel();
                }
                floatingWindow = null;
                break;

            case 1:
                Logger3.debug("OverlayCallback", "allow the direction of sliding : arg1(left) = " + msg.arg1 + ", arg2(right) = " + msg.arg2);
                // arg1 is the left and arg2 the right permission; the shift is recomputed and a
                // window not yet entered is moved to it.
                leftDirection = msg.arg1;
                rightDirection = msg.arg2;
                adjustWindowLocation();
                break;

            case 2:

                // The check runs before the handler is captured, so a refused startup neither
                // builds the window nor resumes the card model.
                if (!isStartupAllowed()) {
                    Logger3.warn("OverlayCallback", "CircuitBreaker does not allow startup");
                    return true;
                }

                Logger3.debug("OverlayCallback", "ON_RESUME");
                handler = msg.getTarget();

                initWork();
                CardModel.getInstance().resume();
                break;

            case 11:
                Logger3.debug("OverlayCallback", "ON_PAUSE");
                if (floatingWindow != null) {
                    // Pausing happens only when a window exists, matching the resume done after
                    // initWork.
                    CardModel.getInstance().pause();
                }
                break;

            case 3:
                Logger3.debug("OverlayCallback", "START_SCROLL" + " mState = " + state + ", mMeasuredWidth = " + measuredWidth + ", mFloatingWindowContext = " + floatingWindow + ", mLeftDirection = " + leftDirection + ", mRightDirection = " + rightDirection);
                // Without a complete window the state stays unchanged, so later messages 4 and 5
                // are ignored.
                if (floatingWindow == null || floatingWindow.window == null || floatingWindow.windowManager == null || floatingWindow.contentView == null) {
                    break;
                }

                // In RTL the permissions are inverted: with leftDirection 1 and rightDirection -1,
                // LTR enables only left scrolling while RTL enables only right.
                if (OverlayScrollController.getInstance().isRtl()) {
                    OverlayScrollController.getInstance().setLeftScrollEnabled(leftDirection != 1);
                    OverlayScrollController.getInstance().setRightScrollEnabled(rightDirection != 1);
                } else {
                    OverlayScrollController.getInstance().setLeftScrollEnabled(leftDirection == 1);
                    OverlayScrollController.getInstance().setRightScrollEnabled(rightDirection == 1);
                }
                // Undoes the non-touchable, non-focusable flags set in initWork so the window can
                // take input during the drag.
                floatingWindow.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                OverlayScrollController.getInstance().setDecorView(floatingWindow.window.getDecorView());
                floatingWindow.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                WindowManager.LayoutParams layoutParams = floatingWindow.window.getAttributes();
                // Moves the window from its off-screen x back to 0; from here the slide is done by
                // translationX in message 4, and dropping NO_LIMITS keeps the window in screen
                // bounds.
                layoutParams.x = 0;
                layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                floatingWindow.window.setAttributes(layoutParams);
                state = 202;
                break;

            case 6:
                Logger3.debug("OverlayCallback", "USER_SCROLL" + " mState = " + state);
                break;

            case 7:
                Logger3.debug("OverlayCallback", "USER_CLOSE");
                // obj must be an Integer; type 1 goes to onBackPressed and any other type to
                // leave, and only when the window is entered.
                int closeType = (int) msg.obj;
                if (floatingWindow != null && floatingWindow.isEntered()) {
                    if (closeType == 1) {
                        OverlayScrollController.getInstance().onBackPressed(closeType);
                    } else {
                        OverlayScrollController.getInstance().leave();
                    }
                }
                break;

            case 9:
                userProgress = (float) msg.obj;
                Logger3.debug("OverlayCallback", "UPDATE_PROGRESS" + " userProgress = " + userProgress + ", mState = " + state);
                // After a completed quit, late progress updates no longer change alpha or notify
                // the client.
                if (state == 205) {
                    break;
                }
                try {
                    // The absolute value maps negative fractions from either slide direction to
                    // the 0 to 1 range.
                    updateWindowAlpha(Math.abs(userProgress));
                    overlayBinder.getClientCallback().overlayScrollChanged(Math.abs(userProgress));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 10:
                try {
                    // Reports the window as fully shown; alpha 1 also starts the navigation-bar
                    // fade-in in updateWindowAlpha.
                    overlayBinder.getClientCallback().overlayScrollChanged(1.0F);
                    updateWindowAlpha(1.0F);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                state = 203;
                break;

            case 8:
                try {
                    Logger3.debug("OverlayCallback", "QUIT_COMPLETE");
                    // Reports the window as fully hidden and clears both its alpha and the
                    // navigation-bar tint.
                    overlayBinder.getClientCallback().overlayScrollChanged(0);
                    updateWindowAlpha(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                state = 205;
                break;

            case 13:
                // Same teardown as message 12 without unregistering screen-off, and it also clears
                // the host binder, so the next initWork sees a token mismatch unless windowToken
                // is null too.
                Logger3.debug("OverlayCallback", "DISABLE...");
                try {
                    floatingWindow.windowManager.removeView(floatingWindow.contentView);
                    floatingWindow.window.setCallback(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (alphaAnimator != null) {
                    alphaAnimator.cancel();
                }
                floatingWindow = null;
                HostUtils.setHostBinder(null);
                break;

            case 50:
                OverlayScrollController.getInstance().onScrollTick();
                break;

            case 5:
                Logger3.debug("OverlayCallback", "END_SCROLL" + " mProgress = " + progress + ", mState = " + state);
                // Ends a drag only after message 3 started it and at least one fraction arrived;
                // the state moves to 204 before delegating, so a repeated message 5 does not hand
                // off twice.
                if (state == 202) {
                    if (progress != null) {
                        state = 204;
                        OverlayScrollController.getInstance().handleLauncherEndScroll(progress);
                    }
                }
                break;

            case 4:
                if (state == 202) {
                    if (floatingWindow == null || floatingWindow.contentView == null) {
                        break;
                    }
                    // obj must be a Float; this local shadows the field, which receives its
                    // absolute value below.
                    float progress = (float) msg.obj;
                    try {
                        Logger3.debug("OverlayCallback", "return the percentage to the desktop = " + progress);
                        overlayBinder.getClientCallback().overlayScrollChanged(Math.abs(progress));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.progress = Math.abs(progress);
                    updateWindowAlpha(this.progress);
                    // Above 0.8 of the way in the navigation-bar flag is set, so 0.85 gives true
                    // and 0.5 gives false.
                    if (this.progress >= 0.8) {
                        OverlayScrollController.getInstance().updateNavBarFlag(true);
                    } else {
                        OverlayScrollController.getInstance().updateNavBarFlag(false);
                    }
                    OverlayScrollController.getInstance().addSample(this.progress);
                    // With width 1080 and progress 0.25, left scrolling gives 1080 × -0.75 = -810
                    // (coming in from the left) and otherwise +810 (from the right); both reach 0
                    // at progress 1.
                    if (OverlayScrollController.getInstance().isLeftScrollEnabled()) {
                        floatingWindow.contentView.setTranslationX(measuredWidth * (this.progress - 1));
                    } else {
                        floatingWindow.contentView.setTranslationX(measuredWidth * (1 - this.progress));
                    }
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * 根据滑动方向调整窗口初始位置
     */
    private void adjustWindowLocation() {
        // The shift is computed even without a window so the value is ready for the next build.
        computeWindowShift();
        Logger3.debug("OverlayCallback", "adjustWindowDefaultLocation mWindowShift = " + windowShift);
        // An entered window is left where it is; only a hidden window is moved to the new
        // off-screen position.
        if (floatingWindow == null|| floatingWindow.window == null || floatingWindow.isEntered()) {
            return;
        }
        WindowManager.LayoutParams layoutParams = floatingWindow.window.getAttributes();
        layoutParams.x = windowShift;
        floatingWindow.window.setAttributes(layoutParams);
        OverlayScrollController.getInstance().setWindowShift(windowShift);
    }

    /**
     * 初始化悬浮窗
     */
    private void initWork() {
        if (handler == null) {
            return;
        }
        // True when the stored host binder or status differs from this attachment's token or
        // caller id, for example after message 0 reports a new token.
        boolean tokenChanged = !(HostUtils.getHostBinder() == windowToken && callingUid == HostUtils.getSdkStatus());
        Logger3.debug("OverlayCallback", "doInitWork tokenChanged is " + tokenChanged + ";currentWindowToken is " + windowToken + ", callingUid = " + callingUid + ", mWindowAttachedSign = " + windowAttached + ", mFloatingWindowContext = " + floatingWindow);
        // Stored so the next call compares against this attachment.
        HostUtils.setHostBinder(windowToken);
        HostUtils.setSdkStatus(callingUid);
        // Rebuilds when asked to, when no window exists or when the token changed; otherwise only
        // the state and handler are reset below.
        if (windowAttached || floatingWindow == null || tokenChanged) {
            if (floatingWindow != null) {
                // The old window is told to leave and is detached before its replacement is
                // created.
                OverlayScrollController.getInstance().leave();
                floatingWindow.windowManager.removeView(floatingWindow.window.getDecorView());
                floatingWindow.window.setCallback(null);
            }

            // 承载悬浮窗内容的容器
            floatingWindow = new OverlayActivity(context, R.style.Theme_HighContrastQpModuleLotic, R.style.Theme_SearchNowOverlayDialog);
            // Using the host token parents the overlay to the host's window; the component name
            // serves as the application token name and hardware acceleration is requested.
            floatingWindow.window.setWindowManager(null, windowToken, new ComponentName(floatingWindow, floatingWindow.getBaseContext().getClass()).flattenToShortString(), true);
            floatingWindow.windowManager = floatingWindow.window.getWindowManager();
            floatingWindow.handler = handler;
            // The window starts untouchable and unfocusable until message 3 clears those flags;
            // NO_LIMITS lets x place it off-screen.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.dimAmount = 0;     // 设置不改变窗口背景的黑暗度
            // getRealSize gives the full display size, which computeWindowShift needs, so it must
            // run before the shift is computed.
            screenSize = new Point();
            floatingWindow.windowManager.getDefaultDisplay().getRealSize(screenSize);
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            computeWindowShift();
            layoutParams.type = WindowManager.LayoutParams.TYPE_DRAWN_APPLICATION;
            layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            layoutParams.x = windowShift;
            Logger3.debug("OverlayCallback", "mLeftDirection = " + leftDirection + ", mWindowShift = " + windowShift);
            floatingWindow.window.setAttributes(layoutParams);
            floatingWindow.window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
            floatingWindow.window.getDecorView().setTranslationX(windowShift);

            CardHostProxy.registerHost(context, floatingWindow.window.getDecorView());

            int systemVisibility;
            CardModel instance = CardModel.getInstance();
            // Guards against a missing CardModel instance by treating it as full screen.
            boolean isHalfScreen = instance != null ? instance.isHalfScreen() : false;
            // Uses a light status bar only in half-screen mode with a style that is not dark and a
            // device that supports it.
            if (isHalfScreen && !StatusBarStyle.getInstance(context).isDarkStyle() && StatusBarStyle.getInstance(context).supportsLightStatusBar()) {
                // 浅色状态栏
                systemVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            } else {
                systemVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }
            floatingWindow.window.getDecorView().setSystemUiVisibility(systemVisibility);

            try {
                // A failed addView is only logged; setup continues and the controller still
                // receives the decor view.
                floatingWindow.windowManager.addView(floatingWindow.window.getDecorView(), floatingWindow.window.getAttributes());
            } catch (Exception e) {
                e.printStackTrace();
            }

            OverlayScrollController.getInstance().setDecorView(floatingWindow.window.getDecorView());
            // The decor view is the target of every later alpha and translation change.
            floatingWindow.contentView = floatingWindow.window.getDecorView();
            OverlayScrollController.getInstance().setOverlayWindow(floatingWindow);
            OverlayScrollController.getInstance().setHandler(floatingWindow.handler);
            OverlayScrollController.getInstance().setWindowShift(windowShift);

            // Each layout refreshes the width used as the scroll range and as the translation base
            // in message 4.
            floatingWindow.window.getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int to, int right, int wto, int oldLeft, int oldTop, int oldRight, int oldWto) {
                    if (floatingWindow == null) {
                        Logger3.debug("OverlayCallback", "onLayoutChange mFloatingWindowContext = null");
                        return;
                    }
                    if (floatingWindow.window == null) {
                        Logger3.debug("OverlayCallback", "onLayoutChange mFloatingWindowContext.mWindow = null");
                        return;
                    }
                    if (floatingWindow.window.getDecorView() == null) {
                        Logger3.debug("OverlayCallback", "onLayoutChange mFloatingWindowContext.mWindow.getDecorView() = null");
                        return;
                    }

                    measuredWidth = floatingWindow.window.getDecorView().getMeasuredWidth();
                    OverlayScrollController.getInstance().setScrollRange(measuredWidth);
                }
            });
            // Cleared so the next resume reuses this window unless the token or caller changes.
            windowAttached = false;
        }
        // Runs whether or not a window was rebuilt; clearing the handler means a new message 2
        // must supply it again.
        state = 201;
        handler = null;
    }

    /**
     * 根据屏幕滑动方向和屏幕尺寸算出窗口的偏移量
     */
    private void computeWindowShift() {
        if (screenSize == null) {
            return;
        }

        // Taking the larger dimension clears the screen in either orientation, so a 1080×2400
        // display gives 2400.
        int shift = Math.max(Math.abs(screenSize.x), Math.abs(screenSize.y));        // 获取当前屏幕w/h中最大的值
        // In LTR, leftDirection 1 gives -2400 and anything else +2400; RTL reverses the signs.
        if (OverlayScrollController.getInstance().isRtl()) {
            if (leftDirection == 1) {
                windowShift = Math.abs(shift);
            } else {
                windowShift = -Math.abs(shift);
            }
        } else {
            if (leftDirection == 1) {        // 用户向左滑动
                windowShift = -Math.abs(shift);
            } else {
                windowShift = Math.abs(shift);
            }
        }
    }

    /**
     * 实时更新窗口透明度
     */
    private void updateWindowAlpha(float progress) {
        if (floatingWindow == null || floatingWindow.contentView == null) {
            return;
        }
        // The drag fraction is used directly as the window alpha.
        floatingWindow.contentView.setAlpha(progress);

        // At 0.99 or above a 350 ms eased fade of the navigation-bar tint from 0 to 1 is started;
        // below it any running fade is canceled and the tint is cleared at once.
        if (progress >= 0.99f) {
            if (alphaAnimator == null) {
                alphaAnimator = ValueAnimator.ofFloat(0, 1f);
                alphaAnimator.setDuration(350);
                alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        setNavigationBarAlpha(value);
                    }
                });
                alphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            }
            alphaAnimator.start();
        } else {
            if (alphaAnimator != null && alphaAnimator.isRunning()) {
                alphaAnimator.cancel();
            }
            setNavigationBarAlpha(0);
        }
    }


    /**
     * 启动是否生效
     */
    public boolean isStartupAllowed() {
        // Startup is allowed only when CrashProtect reports it.
        return CrashProtect.getInstance().isAllowed();
    }

    /**
     * 导航栏透明度动画
     */
    public void setNavigationBarAlpha(float alpha) {
        // Scales 0 to 1 down to 0 to 0.2, so full alpha gives 20% black and 0.5 gives 10%.
        float translucentBlackAlpha = alpha / 5;    // 由0.0~1.0改为0.0~0.2
        // Color.argb with float components needs API 26, so older releases use toArgb.
        int colorTranslucentBlack = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Color.argb(translucentBlackAlpha, 0, 0.0f, 0) : toArgb(translucentBlackAlpha, 0, 0.0f, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Expects a live window; setNavigationBarColor exists from Lollipop, so older releases
            // get no tint.
            floatingWindow.window.setNavigationBarColor(colorTranslucentBlack);
        }
    }

    /**
     * Packs float channels into ARGB, rounding each to the nearest of 0 to 255: alpha 0.2 gives
     * 0.2 × 255 + 0.5 = 51.5, truncated to 51, so black becomes 0x33000000.
     */
    public static int toArgb(float alpha, float red, float green, float blue) {
        return (int) (alpha * 255.0f + 0.5f) << 24 |
                (int) (red   * 255.0f + 0.5f) << 16 |
                (int) (green * 255.0f + 0.5f) <<  8 |
                (int) (blue  * 255.0f + 0.5f);
    }

}
