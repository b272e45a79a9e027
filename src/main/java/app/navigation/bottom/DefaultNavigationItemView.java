/*
 * Supplies CarouselHolder with the bottom navigation margin dimension and item layout resource.
 * NavigationMenuView creates one of these for each menu item.
 */
package app.navigation.bottom;

import android.content.Context;

import com.tssystems.photomate3.R;

import ui.navigation.CarouselHolder;

/**
 * The default bottom navigation implementation of {@link CarouselHolder}.
 */
public final class DefaultNavigationItemView extends CarouselHolder {

  @Override
  public int getItemDefaultMarginResId() {
    return R.dimen.design_bottom_navigation_margin;
  }

  @Override
  public int getItemLayoutResId() {
    return R.layout.design_bottom_navigation_item;
  }

  public DefaultNavigationItemView(Context context) {
    super(context);
  }
}
