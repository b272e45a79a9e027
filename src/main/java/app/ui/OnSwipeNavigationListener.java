/*
 * Abstract callback an image view invokes when a horizontal swipe ends; subclasses implement
 * fling.
 */
package app.ui;

/**
 * Receives the end of a horizontal swipe on an ExtendedImageView: the travel since the press and
 * the horizontal velocity in pixels per second. A swipe that is given up reports (0, 0), so the
 * page springs back. holder is the DevelopHolder of the Develop screen whose pages are swiped.
 */
public abstract class OnSwipeNavigationListener {
   /**
    * Kept as an Object, so subclasses cast it to the holder type they expect.
    */
   public final Object holder;

   public OnSwipeNavigationListener(Object holder) {
      this.holder = holder;
   }

   public abstract void fling(float deltaX, float velocityX);
}
