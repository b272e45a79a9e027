/*
 * Freeform local correction stored under crs:BrushBasedCorrections. Its stroke points live in
 * crs:Points as floats joined by ";", and these same points are its control points. createDrawer
 * scales the normalized points, an offset copy of them and the brush size up to the bitmap's
 * pixels, maps them through the image view's current matrix, and installs a PointCircleDrawer as
 * the view's draw listener. The clone offset and smoothness are plain float fields read and
 * written through LocalCorrection.
 */
package app.xmp.corrections;

import android.graphics.Matrix;

import app.compat.MaskLayer;

import app.crop.RawSettings;
import app.crop.XmpLabels;

import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

import org.w3c.dom.Node;

import image.tools.PointCircleDrawer;
import image.tools.OverlayLayer;

public class BrushCorrection extends LocalCorrection implements CloneOffsetAccessor, Smoothable, MaskGeometry {
  @Override public final boolean isFreeform() {
    return true;
  }

  @Override public final boolean hasCloneOffset() {
    // Counts as offset only when |x| + |y| is above 0.00001. For example, 0.000003 and -0.000004
    // sum to 0.000007, which gives false.
    return Math.abs(readFloat("crs:CloneOffsetX")) + Math.abs(readFloat("crs:CloneOffsetY")) > 0.00001f;
  }

  @Override public final void setSmoothness(float v) {
    writeFloat("crs:Smoothness", v);
  }

  @Override public final float[] getControlPoints() {
    return getPoints();
  }

  @Override public final void setCloneOffsetY(float v) {
    writeFloat("crs:CloneOffsetY", v);
  }

  @Override public int getNameResource() {
    return R.string.brushName;
  }

  @Override public final String getTag() {
    return "crs:BrushBasedCorrections";
  }

  @Override public final MaskLayer createDrawer(ExtendedImageView imageView) {
    MaskLayer maskLayer = new OverlayLayer(4, false);
    maskLayer.imageView = imageView;

    float[] points = getPoints();
    float[] offsetPoints = translatePoints(this, points);
    Matrix currentXMPMatrix = imageView.getCurrentXMPMatrix();
    int i = 0;
    // Even indices are x and scale by the bitmap width; odd indices are y and scale by the height.
    // The bounds check stops an odd-length array from reading past its end.
    while (i < points.length) {
      // Denormalize because mapPoints() expects pixel values
      points[i] *= imageView.getXMPBitmap().getWidth();
      if (i + 1 < points.length) {
        points[i + 1] *= imageView.getXMPBitmap().getHeight();
      }
      i += 2;
    }
    // mapPoints changes the array in place. points and offsetPoints are mapped separately, each
    // through its own fetched matrix.
    currentXMPMatrix.mapPoints(points);
    Matrix currentXMPMatrix2 = imageView.getCurrentXMPMatrix();
    i = 0;
    while (i < offsetPoints.length) {
      // Denormalize because mapPoints() expects pixel values
      offsetPoints[i] *= imageView.getXMPBitmap().getWidth();
      if (i + 1 < offsetPoints.length) {
        offsetPoints[i + 1] *= imageView.getXMPBitmap().getHeight();
      }
      i += 2;
    }
    currentXMPMatrix2.mapPoints(offsetPoints);
    // Since the inner square is never negative, the outer square and root cancel, giving (s /
    // 200)^2 + 0.001 with Size s truncated to an int. For example, Size 100 gives 0.25 + 0.001 =
    // 0.251.
    float sizeLog = (float) Math.pow((float) Math.pow(
        (float) Math.pow((int) readFloat("crs:Size") / 200F, 2) + 0.001F, 2), 0.5);
    // The factor is multiplied by the bitmap's diagonal. For example, a 3000 by 4000 bitmap has a
    // diagonal of 5000, so Size 100 gives 1255 pixels.
    float properWidth = sizeLog * (float) Math.sqrt(Math.pow(imageView.getXMPBitmap()
        .getWidth(), 2) + Math.pow(imageView.getXMPBitmap().getHeight(), 2));
    Matrix currentXMPMatrix3 = imageView.getCurrentXMPMatrix();
    float[] fArr = new float[9];
    // Index 0 is the matrix's MSCALE_X entry, which brings the width to canvas scale.
    currentXMPMatrix3.getValues(fArr);

      imageView.setOnDrawListener(new PointCircleDrawer(
              points,
              properWidth * fArr[0],
              this,
              offsetPoints));
      imageView.invalidate();
    return maskLayer;
  }

  public final float[] getPoints() {
    String points = readString("crs:Points");
    // An empty or missing crs:Points string has no points to parse; a malformed one makes
    // parseFloat throw.
    if (points == null || points.isEmpty()) {
      return new float[0];
    }
    // For example, "0.1;0.2;0.3;0.4" parses to four floats in the same order.
    String[] pointStrings = points.split(";");
    float[] ret = new float[pointStrings.length];
    for (int i = 0; i < pointStrings.length; i++) {
      ret[i] = Float.parseFloat(pointStrings[i]);
    }
    return ret;
  }

  /**
   * Joins values with ";" in the format getPoints parses, then records the edit in
   * state.lastEdit.
   */
  public final void setPoints(float[] points) {
    // A float never prints as an empty string, so only the first value goes in without a leading
    // ";". For example, [0.5, 0.25] becomes "0.5;0.25".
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

  @Override public final float getCloneOffsetX() {
    return readFloat("crs:CloneOffsetX");
  }

  @Override public final void setControlPoints(float[] points) {
    setPoints(points);
  }

  public BrushCorrection(RawSettings rawSettings, Node node) {
    super(rawSettings, node);
  }

  public final void setBrushSize(float _value) {
    // Maps the given size back to the stored crs:Size value, clamped to 1..100.
    _value = ((float) Math.sqrt(_value - 0.001F < 0 ? 0 : _value - 0.001F)) * 200F;
    // This reverses the formula in createDrawer. For example, 0.251 gives sqrt(0.25) * 200 = 100,
    // while 0.0005 puts 0 under the root and rounds to 0, which is then raised to 1.
    int value = Math.round(_value);
    if (value < 1) {
      value = 1;
    } else if (value > 100) {
      value = 100;
    }
    writeFloat("crs:Size", value);
  }

  @Override public final float getSmoothness() {
    return readFloat("crs:Smoothness");
  }

  @Override public final float getCloneOffsetY() {
    return readFloat("crs:CloneOffsetY");
  }

  @Override public final void setCloneOffsetX(float v) {
    writeFloat("crs:CloneOffsetX", v);
  }
}
