package menu;

/**
 * Stand-in for androidx.appcompat.view.menu.MenuPresenter.Callback:
 * told when a menu closes and asked whether it handles opening a sub-menu.
 */
public interface MenuCloseCallback {
    void onMenuClosed(MenuBuilder menu, boolean allMenusAreClosing);

    boolean handleSubMenu(MenuBuilder subMenu);
}
