package menu;

import android.view.MenuItem;

/**
 * Stand-in for androidx.appcompat.view.menu.MenuBuilder.Callback: told
 * when an item of the menu is selected and when the menu's display mode changes.
 */
public interface MenuSelectionCallback {
    boolean onItemSelected(MenuBuilder menu, MenuItem item);

    void onModeChanged(MenuBuilder menu);
}
