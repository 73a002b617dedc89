package unnamed;

public interface MenuItemViews {
  void initialize(MenuBuilder menu);

  public static interface ItemView
  {
    MenuItemImpl getItemData();

    void initialize(MenuItemImpl itemData, int menuType);

    boolean prefersCondensedTitle();
  }
}
