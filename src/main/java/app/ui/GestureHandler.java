/*
 * Base for pixel processors; reset and setThreshold default to doing nothing.
 */
package app.ui;

public abstract class GestureHandler {
   public void reset() {
   }

   public void setThreshold(float value) {
   }

   public abstract void applyPixels(int[] pixels, int count, float first, float second);
}
