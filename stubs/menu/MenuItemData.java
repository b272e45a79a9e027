package menu;

import android.view.MenuItem;

/**
 * Stand-in for androidx.appcompat.view.menu.MenuItemImpl: hands on to the framework's MenuItem.
 */
public class MenuItemData {
    public final MenuItem item;

    public MenuItemData(MenuItem item) {
        this.item = item;
    }

    public boolean collapseActionView() {
        return this.item.collapseActionView();
    }

    public boolean isCheckable() {
        return this.item.isCheckable();
    }

    public boolean isChecked() {
        return this.item.isChecked();
    }
}
