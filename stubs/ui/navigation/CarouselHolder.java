package ui.navigation;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import menu.MenuItemData;

/**
 * Stand-in for com.google.android.material.navigation.NavigationBarItemView: a framework
 * FrameLayout for one bar item, with its icon, badge anchor and menu item.
 */
public class CarouselHolder extends FrameLayout {
    public View iconView;
    public View anchorView;
    public MenuItemData itemData;
    /** The badge drawn over the anchor, the item's content view, and its sizing (label mode,
     * width mode -2 = wrap, the widest the item may grow, its horizontal padding). */
    public com.google.android.material.badge.BadgeDrawable badge;
    public View contentView;
    public int layoutMode;
    public int widthMode;
    public int maxWidth;
    public int padding;

    public CarouselHolder(Context context) {
        super(context);
    }

    public MenuItemData getItemData() {
        return this.itemData;
    }
}
