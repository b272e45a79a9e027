/*
 * Holds the paints and colors used to draw shadows. The constructor builds the clear and shadow
 * paints, sets the shadow colors from opaque black, and then builds a fill paint and a copy of it.
 * updateShadowColors derives three colors from one base color by passing 68, 20 and 0 to
 * ColorAlpha.withAlpha, and gives the strongest one to shadowPaint. The static color arrays have 3
 * and 4 slots, matching the lengths of their stop arrays.
 */
package app.drawing;

import android.graphics.Paint;
import android.graphics.Path;

public final class ShadowRenderer {

  public int shadowColorStrong;
  public int shadowColorMedium;
  public int shadowColorWeak;
  public final Path shadowPath = new Path();
  public final Paint clearPaint;
  public final Paint shadowPaint;
  public final Paint blurPaint;
  public final Paint blurPaintCopy;

  public ShadowRenderer() {
    this.clearPaint = new Paint();
    this.shadowPaint = new Paint();
    // shadowPaint must already exist here, because updateShadowColors sets its color.
    this.updateShadowColors(0xFF000000);
    this.clearPaint.setColor(0);
    this.blurPaint = new Paint(4);
    this.blurPaint.setStyle(Paint.Style.FILL);
    // The copy is made after the fill style is set, so it also starts as a fill paint.
    this.blurPaintCopy = new Paint(this.blurPaint);
  }

  public final void updateShadowColors(int shadowColorStrong) {
    this.shadowColorStrong = colors.ColorAlpha.withAlpha(shadowColorStrong, 68);
    this.shadowColorMedium = colors.ColorAlpha.withAlpha(shadowColorStrong, 20);
    this.shadowColorWeak = colors.ColorAlpha.withAlpha(shadowColorStrong, 0);
    this.shadowPaint.setColor(this.shadowColorStrong);
  }

  static {
    shadowColors = new int[3];
    shadowStops = new float[]{0.0F, 0.5F, 1.0F};
    ambientColors = new int[4];
    ambientStops = new float[]{0.0F, 0.0F, 0.5F, 1.0F};
  }

  public static final int[] shadowColors;
  public static final float[] shadowStops;
  public static final int[] ambientColors;
  public static final float[] ambientStops;
}
