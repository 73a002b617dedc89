/*
 * Declares a menu view initialized from a menu builder, and the contract for the item views inside
 * it.
 */
package unnamed;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

public interface MenuItemViews {
  void initialize(MenuBuilder menu);

  public static interface ItemView
  {
    MenuItemImpl getItemData();

    void initialize(MenuItemImpl itemData, int menuType);

    boolean prefersCondensedTitle();
  }
}
