/*
 * List adapter over a MenuBuilder's items that hides the menu's expanded item. updateExpandedIndex
 * finds that item's position among the non-action items. getCount then reports one fewer item, and
 * getItemAt shifts positions at or past it up by one. notifyDataSetChanged recomputes the index
 * before the list redraws, so the count and the mapping stay consistent.
 */
package unnamed;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.view.menu.ListMenuItemView;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

    MenuBuilder menu;

    /**
     * -1 means no item is hidden. Otherwise it is the hidden item's index in the menu's non-action
     * list.
     */
    private int expandedIndex = -1;

    private final boolean nonActionMode;

    private final LayoutInflater inflater;

    private final int itemLayoutRes;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public MenuAdapter(MenuBuilder menu, LayoutInflater inflater, boolean nonActionMode, int itemLayoutRes) {
        this.nonActionMode = nonActionMode;
        this.inflater = inflater;
        this.menu = menu;
        this.itemLayoutRes = itemLayoutRes;
        // Computed here so that getCount is correct before the first notifyDataSetChanged.
        updateExpandedIndex();
    }

    private boolean forceShowIcon;

    public void setForceShowIcon(boolean forceShow) {
        forceShowIcon = forceShow;
    }


    @Override
    public int getCount() {
        ArrayList<MenuItemImpl> items = nonActionMode ? menu.getNonActionItems() : menu.getVisibleItems();
        if (expandedIndex < 0) {
            return items.size();
        }
        return items.size() - 1;
    }

    public MenuBuilder getMenu() {
        return menu;
    }

    /**
     * 获取项。
     */
    public MenuItemImpl getItemAt(int index) {
        ArrayList<MenuItemImpl> items = nonActionMode ? menu.getNonActionItems() : menu.getVisibleItems();
        // Example: items A, B, C, D with expandedIndex 1 give count 3, and positions 0, 1, 2 map
        // to A, C, D.
        if (expandedIndex >= 0 && index >= expandedIndex) {
            index++;
        }
        return items.get(index);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(itemLayoutRes, parent, false);
        }
        int groupId = getItemAt(position).getGroupId();
        // Position 0 reuses its own group id, so the first row never gets a divider.
        int previousGroupId = (position - 1) >= 0 ? getItemAt(position - 1).getGroupId() : groupId;

        ListMenuItemView listItemView = (ListMenuItemView) view;
        // A divider is drawn only when the menu allows dividers and the group id differs from the
        // row above.
        listItemView.setGroupDividerEnabled(menu.isGroupDividerEnabled() && groupId != previousGroupId);
        androidx.appcompat.view.menu.MenuView.ItemView item = (androidx.appcompat.view.menu.MenuView.ItemView) view;
        // Only ever switches force-show on. A recycled view keeps whatever setting it already had.
        if (forceShowIcon) {
            listItemView.setForceShowIcon(true);
        }
        item.initialize (getItemAt(position), 0);
        return view;
    }

    void updateExpandedIndex() {
        // With no expanded item, or one not found in the non-action list, the index falls through
        // to -1.
        MenuItemImpl expandedItem = menu.getExpandedItem();
        if (expandedItem != null) {
            ArrayList<MenuItemImpl> items = menu.getNonActionItems();
            final int count = items.size();
            for (int i = 0; i < count; i++) {
                MenuItemImpl item = items.get(i);
                if (item == expandedItem) {
                    expandedIndex = i;
                    return;
                }
            }
        }

        expandedIndex = -1;
    }

    @Override
    public void notifyDataSetChanged() {
        updateExpandedIndex();
        super.notifyDataSetChanged();
    }

}
