package widget;

import menu.MenuItemData;

/**
 * Stand-in for androidx.appcompat.widget.Toolbar's ExpandedActionViewMenuPresenter: the menu item
 * whose action view is expanded.
 */
public class ActionViewHolder {
    public MenuItemData currentItem;
}
