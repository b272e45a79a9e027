/*
 * Lays out bottom navigation items in one horizontal row. The constructor reads four width limits
 * from dimension resources. onMeasure records a width for each child in itemWidths, or sizes each
 * child directly, depending on icon gravity. onLayout then places the visible children side by
 * side using their measured widths, mirrored for right-to-left layouts. When items are shifting
 * and horizontal translation is enabled, the selected item gets a wider slot than the others.
 */
package app.navigation.bottom;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tssystems.photomate3.R;

import java.util.ArrayList;

import ui.navigation.CarouselHolder;
import navigation.NavigationItemContainer;

/**
 * Class used to create the bottom navigation menu.
 */
public final class NavigationMenuView extends NavigationItemContainer {

  /**
   * Only onMeasure reads this flag. The setter only stores it, so a change takes effect at the
   * next measure pass.
   */
  public boolean itemHorizontalTranslationEnabled;
  /**
   * Cleared and refilled on each measure, with one entry per child index. GONE children get 0, so
   * index i always matches getChildAt(i).
   */
  public final ArrayList<Integer> itemWidths = new ArrayList<>();
  public final int itemMaxWidth;
  public final int itemMinWidth;
  public final int activeItemMaxWidth;
  public final int activeItemMinWidth;

  public NavigationMenuView(Context context) {
    super(context);
    FrameLayout.LayoutParams layoutParams =
        new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.CENTER;
    setLayoutParams(layoutParams);

    Resources res = getResources();

    itemMaxWidth = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_max_width);
    itemMinWidth = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_min_width);
    activeItemMaxWidth =
        res.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_item_max_width);
    activeItemMinWidth =
        res.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_item_min_width);
  }

  @Override
  public final CarouselHolder createItemView(Context context) {
    return new DefaultNavigationItemView(context);
  }

  public void setItemHorizontalTranslationEnabled(boolean itemHorizontalTranslationEnabled) {
    this.itemHorizontalTranslationEnabled = itemHorizontalTranslationEnabled;
  }

  @Override
  public final void onLayout(boolean changed, int l, int t, int r, int b) {
    int count = getChildCount();
    int width = r - l;
    int height = b - t;
    int used = 0;
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        // used adds up the widths of visible children only, so GONE children take no space. For
        // example, a width of 300 and three children 100 wide gives x = 0, 100 and 200 left to
        // right, and in RTL the first child goes at 200 to 300.
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
          child.layout(width - used - child.getMeasuredWidth(), 0,
              width - used, height);
        } else {
          child.layout(used, 0, child.getMeasuredWidth() + used, height);
        }
        used += child.getMeasuredWidth();
      }
    }
  }

  @Override
  public final void onMeasure(int widthSpec, int heightSpec) {
    int width = MeasureSpec.getSize(widthSpec);
    int count = getCurrentVisibleContentItemCount();
    int itemCount = getChildCount();
    itemWidths.clear();

    // Children get the parent's height as an upper bound, so they may measure shorter than the
    // bar.
    heightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightSpec), MeasureSpec.AT_MOST);

    int totalWidth = 0;
    int height = 0;

    // Gravity 0 takes the width-distribution path. Any other value takes the per-child sizing path
    // further down.
    if (getItemIconGravity() == 0) {
      if (NavigationItemContainer.isShifting(getLabelVisibilityMode(), count)
          && itemHorizontalTranslationEnabled) {
        View activeChild = getChildAt(getSelectedItemPosition());
        int activeMinWidth = activeItemMinWidth;
        if (activeChild.getVisibility() != GONE) {
          // Make sure the initial width of the active item is at least as wide as the
          // minimum width.
          activeChild.measure(
              MeasureSpec.makeMeasureSpec(activeItemMaxWidth, MeasureSpec.AT_MOST),
              heightSpec);
          activeMinWidth = Math.max(activeMinWidth, activeChild.getMeasuredWidth());
        }
        // count comes from getCurrentVisibleContentItemCount, and the selected item is left out
        // only when it is visible.
        int inactiveCount = count - (activeChild.getVisibility() != GONE ? 1 : 0);
        // For example, with width 400, count 4, itemMinWidth 56, activeItemMaxWidth 168 and a
        // measured active width of 120, this gives min(400 - 168, min(120, 168)) = 120, leaving
        // widthLeft = 280.
        int activeMaxWidth =
            Math.min(width - itemMinWidth * inactiveCount, Math.min(activeMinWidth,
                activeItemMaxWidth));
        // The width left over to layout the inactive items.
        int widthLeft = width - activeMaxWidth;
        // Dividing by 1 when there are no inactive items avoids a division by zero. Continuing the
        // example with itemMaxWidth 96: min(280 / 3, 96) = 93, so extra = 280 - 279 = 1.
        int inactiveMinWidth =
            Math.min(widthLeft / (inactiveCount != 0 ? inactiveCount : 1), itemMaxWidth);
        int extra = widthLeft - inactiveCount * inactiveMinWidth;
        for (int i = 0; i < itemCount; i++) {
          int itemWidth;
          if (getChildAt(i).getVisibility() == GONE) {
            itemWidth = 0;
          } else {
            if (i == getSelectedItemPosition()) {
              itemWidth = activeMaxWidth;
            } else {
              itemWidth = inactiveMinWidth;
            }
            // Spread the remaining pixels over the first visible items.
            if (extra > 0) {
              itemWidth++;
              extra--;
            }
          }
          itemWidths.add(itemWidth);
        }
      } else {
        // Each item gets an equal share capped at activeItemMaxWidth. For width 400 and three
        // items, 133 each with extra 1 gives widths of 134, 133 and 133. When the cap applies,
        // extra can exceed the item count, but each item gets at most one added pixel, so any
        // remainder is left unused.
        int inactiveMaxWidth = Math.min(width / (count != 0 ? count : 1), activeItemMaxWidth);
        int extra = width - inactiveMaxWidth * count;
        for (int i = 0; i < itemCount; i++) {
          int itemWidth;
          if (getChildAt(i).getVisibility() == GONE) {
            itemWidth = 0;
          } else if (extra > 0) {
            itemWidth = inactiveMaxWidth + 1;
            extra--;
          } else {
            itemWidth = inactiveMaxWidth;
          }
          itemWidths.add(itemWidth);
        }
      }
      for (int i = 0; i < itemCount; i++) {
        View child = getChildAt(i);
        if (child.getVisibility() == GONE) {
          continue;
        }
        // Each visible child is forced to its stored width, and its layout params are then set to
        // the measured width.
        child.measure(MeasureSpec.makeMeasureSpec(itemWidths.get(i), MeasureSpec.EXACTLY),
            heightSpec);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        params.width = child.getMeasuredWidth();
        totalWidth += child.getMeasuredWidth();
        height = Math.max(height, child.getMeasuredHeight());
      }
    } else {
      // For example, width 400 and 3 slots gives wideActiveWidth = round(min(0.6, 0.9) * 400 / 3)
      // = 80 and standardActiveWidth = 133. A child is measured with at most 133, and re-measured
      // at exactly 80 if it comes out narrower. From 6 slots upward the factor stays at 0.9.
      int itemSlots = count == 0 ? 1 : count;
      int wideActiveWidth =
          Math.round(Math.min((itemSlots + 3) / 10f, 0.9f) * width / itemSlots);
      int standardActiveWidth = Math.round(width / (float) itemSlots);
      for (int i = 0; i < itemCount; i++) {
        View child = getChildAt(i);
        if (child.getVisibility() == GONE) {
          continue;
        }
        child.measure(MeasureSpec.makeMeasureSpec(standardActiveWidth,
            MeasureSpec.AT_MOST), heightSpec);
        if (child.getMeasuredWidth() < wideActiveWidth) {
          child.measure(MeasureSpec.makeMeasureSpec(wideActiveWidth,
              MeasureSpec.EXACTLY), heightSpec);
        }
        totalWidth += child.getMeasuredWidth();
        height = Math.max(height, child.getMeasuredHeight());
      }
    }

    // The width reported is the sum of the children's widths, not the width from the spec. The
    // height is at least the suggested minimum.
    setMeasuredDimension(totalWidth,
        Math.max(height, getSuggestedMinimumHeight()));
  }
}
