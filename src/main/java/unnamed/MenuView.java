package unnamed;

import android.content.Context;
import android.os.Parcelable;

public interface MenuView {

    void initForMenu(Context context, Menu2 menu);

    void updateMenuView(boolean cleared);

    void setCallback(Callback2 callback);

    boolean onSubMenuSelected(SubMenu subMenu);

    int getId();

    Parcelable onSaveInstanceState();

    void onRestoreInstanceState(Parcelable state);

    boolean flagActionItems();

    boolean expandItemActionView(Menu2 menu, ActionItem item);

    boolean collapseItemActionView(Menu2 menu, ActionItem item);

    void onCloseMenu(Menu2 menu, boolean allMenusAreClosing);

    /**
     * Type passed to setCallback(). It is told when a submenu opens and when a menu closes,
     * including whether all menus are closing.
     */
    public interface Callback2 {

        boolean onOpenSubMenu(Menu2 subMenu);

        void onMenuClosed(Menu2 menu, boolean allMenusAreClosing);

    }

}
