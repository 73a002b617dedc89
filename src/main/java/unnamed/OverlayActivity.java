/*
 * Stands in for an Activity by acting as the Window.Callback of a Window taken from a Dialog.
 * Input events are passed to that window's view hierarchy. A BACK press the views leave unhandled
 * goes to OverlayScrollController, but only while enter has been called and not yet matched by
 * leave. Callers set contentView and windowManager directly. onWindowAttributesChanged then
 * applies new window attributes to that view through the WindowManager. The callbacks for menus,
 * panels, search and action modes do nothing, or decline by returning false or null.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

class OverlayActivity extends ContextThemeWrapper implements Window.Callback {

    public View contentView;
    public WindowManager windowManager;
    public Handler handler;
    private boolean entered = false;
    public Window window;

    public OverlayActivity(Context base, int theme, int themeId) {
        super(base, theme);
        // The Dialog exists only to supply a themed Window. setCallback routes that window's
        // events here instead of to the Dialog.
        window = new Dialog(base, themeId).getWindow();
        window.setCallback(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor and setNavigationBarColor take effect only with
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 21+ these translucent flags are added alongside the transparent bar colours
            // set above.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public void enter() {
        Logger3.debug("OverlayActivity", "enter");
        entered = true;
    }

    public void leave() {
        Logger3.debug("OverlayActivity", "leave");
        entered = false;
    }

    public boolean isEntered() {
        return entered;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The view hierarchy gets the key first. Only an unconsumed BACK ACTION_DOWN falls
        // through, while ACTION_UP just returns the hierarchy's answer.
        boolean b = window.superDispatchKeyEvent(event);
        Logger3.debug("OverlayActivity", "execute = " + b + ",keyEvent = " + event.getAction());
        if (!b) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                Logger3.debug("OverlayActivity", "onBackPressed");
                return handleBackPress();
            }
        }
        return b;
    }

    private boolean handleBackPress() {
        Logger3.debug("OverlayActivity", "onBackPressed");
        // With no decor view, returning false leaves the key unhandled.
        if (OverlayScrollController.getInstance().getDecorView() == null) {
            return false;
        }
        // While not entered, BACK is declined and the controller is not told.
        if (entered) {
            Logger3.debug("OverlayActivity", "click back and back to the desktop!!");
            OverlayScrollController.getInstance().onBackPressed(1);
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        Logger3.debug("OverlayActivity", "dispatchKeyShortcutEvent");
        return window.superDispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Logger3.debug("OverlayActivity", "dispatchTouchEvent: " + event.getAction());
        return window.superDispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        Logger3.debug("OverlayActivity", "dispatchTrackballEvent");
        return window.superDispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        Logger3.debug("OverlayActivity", "dispatchGenericMotionEvent");
        return window.superDispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Returning false adds no text to accessibility events for this window.
        return false;
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return null;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return false;
    }

    @Override
    public boolean onPreparePanel(int featureId, View v, Menu menu) {
        return false;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return false;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        Logger3.debug("OverlayActivity", "onWindowAttributesChanged");
        try {
            // Skips silently until both the view and the manager are set.
            if (contentView != null && windowManager != null) {
                // Exceptions are logged rather than thrown, for example when the view is not
                // currently attached to the WindowManager.
                windowManager.updateViewLayout(contentView, attrs);
            }
        } catch (Exception e) {
            Logger3.debug("OverlayActivity", "", e);
        }
    }

    @Override
    public void onContentChanged() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onDetachedFromWindow() {
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return false;
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        // Returning null lets no action mode start from this window.
        return null;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return null;
    }

}
