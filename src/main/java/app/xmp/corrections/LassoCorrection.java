/*
 * Freeform correction stored under crs:LassoBasedCorrections. Its outline lives in crs:Points as
 * floats joined by ";", in the same format as BrushCorrection, and these points are also its
 * control points. createDrawer sets an ig0 draw listener built from this correction, the view and
 * the result of e9_2.a with the view's context and 2.0F, then invalidates the view. The clone
 * offset and smoothness are plain float fields.
 */
package app.xmp.corrections;

import app.compat.MaskLayer;

import app.crop.RawSettings;
import app.crop.XmpLabels;

import com.google.android.gms.internal.ads.ig0;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.e9_2;
import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

import org.w3c.dom.Node;

import image.tools.OverlayLayer;

public final class LassoCorrection extends LocalCorrection implements CloneOffsetAccessor, Smoothable, MaskGeometry {
  @Override
  public final boolean isFreeform() {
    return true;
  }

  @Override
  public final boolean hasCloneOffset() {
    // Counts as offset only when |x| + |y| is above 0.00001, the same test used by the brush and
    // circular corrections.
    return Math.abs(readFloat("crs:CloneOffsetX")) + Math.abs(readFloat("crs:CloneOffsetY")) > 0.00001f;
  }

  @Override
  public final void setSmoothness(float v) {
    writeFloat("crs:Smoothness", v);
  }

  @Override
  public final float[] getControlPoints() {
    return getPoints();
  }

  @Override
  public final void setCloneOffsetY(float v) {
    writeFloat("crs:CloneOffsetY", v);
  }

  @Override
  public final int getNameResource() {
    return R.string.lassoName;
  }

  @Override
  public final String getTag() {
    return "crs:LassoBasedCorrections";
  }

  @Override
  public final MaskLayer createDrawer(ExtendedImageView imageView) {
    MaskLayer maskLayer = new OverlayLayer(4, false);
    maskLayer.imageView = imageView;
    float strokeWidth = e9_2.a(imageView.getContext(), 2.0F);
    imageView.setOnDrawListener(new ig0(
            this,
            imageView, strokeWidth));
    imageView.invalidate();
    return maskLayer;
  }

  public final float[] getPoints() {
    String points = readString("crs:Points");
    // An empty or missing crs:Points string has no points to parse.
    if (points == null || points.isEmpty()) {
      return new float[0];
    }
    // For example, "0.1;0.2;0.3" gives three floats, and a malformed entry makes parseFloat throw
    // NumberFormatException.
    String[] pointStrings = points.split(";");
    float[] ret = new float[pointStrings.length];
    for (int i = 0; i < pointStrings.length; i++) {
      ret[i] = Float.parseFloat(pointStrings[i]);
    }
    return ret;
  }

  /**
   * Writes the format getPoints reads back and records the change in state.lastEdit.
   */
  public final void setPoints(float[] points) {
    // Only the first value goes in without a leading ";". For example, [0.5, 0.25] becomes
    // "0.5;0.25".
    String text = "";
    for (float point : points) {
      if (!text.equals("")) {
        text += ";";
      }
      text += point;
    }
    Node node = getOrCreateNode(1, "crs:Points");
    node.setTextContent(text);
    state.lastEdit = new XmpLabels(getTypeTag(), "crs:Points", text);
  }

  @Override
  public final float getCloneOffsetX() {
    return readFloat("crs:CloneOffsetX");
  }

  @Override
  public final void setControlPoints(float[] points) {
    // Control points and crs:Points are the same data, so a get followed by a set gives back the
    // same text.
    setPoints(points);
  }

  public LassoCorrection(RawSettings rawSettings, Node node) {
    super(rawSettings, node);
  }

  @Override
  public final void setCloneOffsetX(float v) {
    writeFloat("crs:CloneOffsetX", v);
  }

  @Override
  public final float getSmoothness() {
    return readFloat("crs:Smoothness");
  }

  @Override
  public final float getCloneOffsetY() {
    return readFloat("crs:CloneOffsetY");
  }
}
