package navigation;

import menu.MenuBuilder;
import ui.navigation.NavigationMenuState2;

/**
 * Stand-in for com.google.android.material.internal.NavigationMenuPresenter: the navigation
 * menu, its checked-item state and the refresh of its view.
 */
public class NavigationPresenter {
    public MenuBuilder menu;
    public NavigationMenuState2 menuState;
    public Runnable onUpdate;

    public void updateMenuView(boolean cleared) {
        if (this.onUpdate != null) {
            this.onUpdate.run();
        }
    }
}
