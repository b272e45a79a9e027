package com.google.android.material.internal;

import android.content.Context;
import android.widget.FrameLayout;

import menu.MenuItemData;

/**
 * Stand-in for com.google.android.material.internal.NavigationMenuItemView: a framework
 * FrameLayout for one navigation drawer item, with its menu item.
 */
public class NavigationMenuItemView extends FrameLayout {
    public MenuItemData itemData;

    public NavigationMenuItemView(Context context) {
        super(context);
    }

    public MenuItemData getItemData() {
        return this.itemData;
    }
}
