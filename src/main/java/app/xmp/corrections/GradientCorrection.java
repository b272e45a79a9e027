/*
 * Linear gradient correction stored under crs:GradientBasedCorrections. Its geometry is two
 * points, crs:ZeroX/ZeroY and crs:FullX/FullY, exposed as a four-float control array in that
 * order, and setControlPoints writes the same order back. createDrawer installs a
 * ClipboardManager2 draw listener built from this correction and invalidates the view so it
 * redraws. It has no clone offset or smoothness.
 */
package app.xmp.corrections;

import app.compat.MaskLayer;

import app.crop.RawSettings;

import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

import org.w3c.dom.Node;

import image.tools.OverlayLayer;

import app.core.ClipboardManager2;

/**
 * A linear gradient filter.
 */
public final class GradientCorrection extends LocalCorrection implements MaskGeometry {
  @Override
  public final boolean isFreeform() {
    return false;
  }

  @Override
  public final float[] getControlPoints() {
    return new float[]{
        readFloat("crs:ZeroX"), readFloat("crs:ZeroY"),
        readFloat("crs:FullX"), readFloat("crs:FullY")};
  }

  @Override public final int getNameResource() {
    return R.string.gradientName;
  }

  @Override public final String getTag() {
    return "crs:GradientBasedCorrections";
  }

  @Override public final MaskLayer createDrawer(ExtendedImageView imageView) {
    MaskLayer maskLayer = new OverlayLayer(4, false);
    maskLayer.imageView = imageView;
    imageView.setOnDrawListener(new ClipboardManager2(
            this,
            23,
            imageView,
            false));
    imageView.invalidate();
    return maskLayer;
  }

  @Override public final void setControlPoints(float[] points) {
    // Needs at least four values. Because the indices follow getControlPoints, reading the points
    // and setting them back rewrites the same fields unchanged.
    writeFloat("crs:ZeroX", points[0]);
    writeFloat("crs:ZeroY", points[1]);
    writeFloat("crs:FullX", points[2]);
    writeFloat("crs:FullY", points[3]);
  }

  public GradientCorrection(RawSettings rawSettings, Node node) {
    super(rawSettings, node);
  }
}
