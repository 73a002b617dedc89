/*
 * Shows a MenuBuilder as a list in an AlertDialog2 and routes the dialog's events back to the
 * menu. show builds a ListMenuPresenter, feeds its adapter to the dialog, and registers this
 * object as the presenter's callback and as the dialog's click, key and dismiss listener. Taps run
 * performItemAction, MENU or BACK closes the menu and the dialog, other keys go to
 * performShortcut, and dismissal tells the presenter the menu closed. The presenter and the dialog
 * exist only after show.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.R;

class MenuPopupHelper implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener,
        DialogInterface.OnKeyListener, MenuView.Callback2 {
    /**
     * Recreated and added to the menu on every show.
     */
    ListMenuPresenter presenter;

    private MenuBuilder menu;

    private AlertDialog2 dialog;

    /**
     * Optional outer listener; close and submenu events are forwarded to it only when it is
     * non-null.
     */
    private MenuView.Callback2 callback;

    /**
     * 构造一个MenuPopupHelper
     *
     * @param menu 根MenuBuilder
     */
    public MenuPopupHelper(MenuBuilder menu) {
        this.menu = menu;
    }

    public void show(IBinder windowToken) {
        MenuBuilder menu = this.menu;
        // 创建alert dialog
        final AlertDialog2.Builder builder = new AlertDialog2.Builder(menu.getContext());

        // 使用ListMenuPresenter将菜单项添加到alert dialog中
        this.presenter = new ListMenuPresenter(builder.getContext(), R.layout.abc_list_menu_item_layout);
        presenter.setCallback(this);
        this.menu.addMenuPresenter(presenter);
        builder.setAdapter(presenter.getAdapter(), this);

        // 如果菜单有头视图，使用它；否则使用标题和图标
        View headerView = menu.getHeaderView();
        if (headerView != null) {
            // 自定义标题
            builder.setView(headerView);
        } else {
            builder.setIcon(menu.getHeaderIcon()).setTitle(menu.getHeaderTitle());
        }

        // 设置按键监听器，用于在菜单关闭时关闭该菜单
        builder.setOnKeyListener(this);

        // 创建显示该菜单alert dialog
        dialog = builder.create();
        dialog.setOnDismissListener(this);

        // 拿到dialog窗体，然后指定type
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // An attached dialog window sits over a parent window, which the token below identifies;
        // with no token the dialog's default is kept.
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

        // 如果有windowToken，设置窗体token
        if (windowToken != null) {
            lp.token = windowToken;
        }
        // On a focusable window this flag stops it from interacting with the input method.
        lp.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

        dialog.show();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // 允许用户按menu和back键取消菜单
        if (keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_BACK) {

            // Only the first down of a press starts tracking; auto-repeats, and downs with no
            // dispatcher state, fall through to performShortcut.
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getRepeatCount() == 0) {
                // 如果按下了，直接处理它
                Window window = this.dialog.getWindow();
                if (window != null) {
                    View decor = window.getDecorView();
                    if (decor != null) {
                        KeyEvent.DispatcherState ds = decor.getKeyDispatcherState();
                        if (ds != null) {
                            ds.startTracking(event, this);
                            return true;
                        }
                    }
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                // 按键弹起时处理
                Window window = this.dialog.getWindow();
                if (window != null) {
                    View decor = window.getDecorView();
                    if (decor != null) {
                        KeyEvent.DispatcherState ds = decor.getKeyDispatcherState();
                        // Closing only on an up whose down was tracked means a press begun outside
                        // the dialog does not close it.
                        if (ds != null && ds.isTracking(event)) {
                            menu.close(true);
                            dialog.dismiss();
                            return true;
                        }
                    }
                }
            }
        }

        // Any other key is tried as a menu shortcut with flags 0.
        return menu.performShortcut(keyCode, event, 0);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // presenter is set in show before this listener is registered, so it is non-null here.
        presenter.onCloseMenu(menu, true);
    }

    /**
     * The dialog is dismissed when all menus close or when this menu closes; a submenu closing
     * alone leaves it open, but the callback hears of every close.
     */
    @Override
    public void onMenuClosed(MenuBuilder menu, boolean allMenusAreClosing) {
        // 如果所有menu关闭，dismiss该菜单
        if (allMenusAreClosing || menu == this.menu) {
            dismiss();
        }

        // 通知回调所有menu关闭
        if (callback != null) {
            callback.onMenuClosed(menu, allMenusAreClosing);
        }
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        if (callback != null) {
            return callback.onOpenSubMenu(subMenu);
        }

        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row; the adapter's item at that row is cast to MenuItemImpl and run
        // with flags 0.
        menu.performItemAction((MenuItemImpl) presenter.getAdapter().getItem(which), 0);
    }
}
