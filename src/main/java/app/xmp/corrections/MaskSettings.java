/*
 * Declares getters and setters for numeric mask parameters, paired curve and stroke data, enabled,
 * visible and inverted flags, and a drawer factory with the same signature as
 * MaskGeometry.createDrawer. The interface holds no state of its own; implementers decide how
 * values are stored.
 */
package app.xmp.corrections;

import app.compat.MaskLayer;

import app.curves.CurvePoint;

import com.elrelia.component.view.ExtendedImageView;

public interface MaskSettings {
  int getFeather();

  void setFeather(int i);

  int getDensity();

  float[][] getCurves(boolean isEditor);

  int getRadius();

  float getAmount();

  void setDensity(int i);

  int getStrokeCount();

  void setStrokeCount(int i);

  MaskLayer createDrawer(ExtendedImageView imageView);

  void setSoftness(int i);

  int getSoftness();

  void setInverted(boolean z);

  boolean isInverted();

  void setHardness(int i);

  void setTolerance(int i);

  int getHardness();

  void setSpacing(int i);

  int getSpacing();

  CurvePoint[][] getStrokes();

  void setTool(int i);

  boolean isVisible();

  void setStrokes(CurvePoint[][] strokes);

  void setOffset(int i);

  int getOffset();

  void setStrength(float f);

  int getTolerance();

  boolean isEnabled();

  int getAngle();

  void setAngle(int i);
}
