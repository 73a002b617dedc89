/*
 * Contract for a view that presents an AppCompat MenuBuilder. The view is set up with initForMenu
 * and refreshed through updateMenuView. It saves and restores its state as a Parcelable, and it
 * reports submenu opening and menu closing through Callback2.
 */
package unnamed;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.SubMenuBuilder;

import android.content.Context;
import android.os.Parcelable;

public interface MenuView {

    void initForMenu(Context context, MenuBuilder menu);

    void updateMenuView(boolean cleared);

    void setCallback(Callback2 callback);

    boolean onSubMenuSelected(SubMenuBuilder subMenu);

    int getId();

    Parcelable onSaveInstanceState();

    void onRestoreInstanceState(Parcelable state);

    boolean flagActionItems();

    boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item);

    boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item);

    void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

    /**
     * Receiver registered through setCallback; it is told when a submenu opens and when menus
     * close.
     */
    public interface Callback2 {

        boolean onOpenSubMenu(MenuBuilder subMenu);

        void onMenuClosed(MenuBuilder menu, boolean allMenusAreClosing);

    }

}
