package menu;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Stand-in for androidx.appcompat.view.menu.MenuBuilder: hands on to the framework's Menu.
 */
public class MenuBuilder {
    public final Menu menu;
    /** Whether a popup shows the items' icons (setOptionalIconsVisible). */
    public boolean iconsVisible;

    public MenuBuilder(Menu menu) {
        this.menu = menu;
    }

    /** Runs the item's action; presenter is the library's menu presenter, unused here. */
    public boolean performItemAction(MenuItemData item, Object presenter, int flags) {
        return item != null && this.menu.performIdentifierAction(item.item.getItemId(), flags);
    }

    public MenuItem findItem(int id) {
        return this.menu.findItem(id);
    }
}
