package ui.navigation;

import android.content.Context;
import android.widget.LinearLayout;

import menu.MenuItemData;

/**
 * Stand-in for com.google.android.material.navigation.NavigationBarMenuView: a framework
 * LinearLayout with the bar's presenter, menu state and checked item.
 */
public class CheckableNavigationView extends LinearLayout {
    public NavigationMenuPresenter presenter;
    public NavigationMenuState2 menuState;

    public CheckableNavigationView(Context context) {
        super(context);
    }

    public void setCheckedItem(MenuItemData item) {
        if (this.menuState != null) {
            this.menuState.setCheckedItem(item);
        }
    }
}
