package ui.navigation;

import menu.MenuItemData;

/**
 * Stand-in for the navigation menu adapter of com.google.android.material.internal
 * .NavigationMenuPresenter: the checked item, and whether updates are suspended.
 */
public class NavigationMenuState2 {
    public boolean updateSuspended;
    public MenuItemData checkedItem;

    public void setCheckedItem(MenuItemData item) {
        // A non-checkable item is still checked here, while the library's adapter returns without
        // change for such an item.
        if (this.checkedItem != null && this.checkedItem != item) {
            this.checkedItem.item.setChecked(false);
        }
        this.checkedItem = item;
        if (item != null) {
            item.item.setChecked(true);
        }
    }
}
