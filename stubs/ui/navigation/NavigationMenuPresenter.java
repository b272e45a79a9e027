package ui.navigation;

import menu.MenuBuilder;

/**
 * Stand-in for com.google.android.material.navigation.NavigationBarPresenter: the bar's menu.
 */
public class NavigationMenuPresenter {
    public MenuBuilder menu;
}
