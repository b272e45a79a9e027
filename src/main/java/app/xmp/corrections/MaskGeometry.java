/*
 * Geometry contract for corrections: a freeform flag, getting and setting a flat control-point
 * array, and creating an overlay drawer.
 */
package app.xmp.corrections;

import app.compat.MaskLayer;

import com.elrelia.component.view.ExtendedImageView;

public interface MaskGeometry {
  boolean isFreeform();

  float[] getControlPoints();

  MaskLayer createDrawer(ExtendedImageView imageView);

  void setControlPoints(float[] points);
}
