/*
 * Non-freeform correction stored under crs:CircularGradientBasedCorrections. Its shape is the
 * rectangle crs:Left/Top/Right/Bottom, scaled by crs:ScaleFactor about its center. The control
 * points are the midpoints of the unscaled rectangle's four edges. createDrawer builds two canvas
 * rectangles, the scaled one and a copy moved by the clone offset and then scaled, and passes both
 * to a CircleOverlayListener set on the image view.
 */
package app.xmp.corrections;

import android.graphics.Matrix;
import android.graphics.RectF;

import app.compat.MaskLayer;

import app.crop.RawSettings;

import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

import org.w3c.dom.Node;

import image.tools.OverlayLayer;

import render.CircleOverlayListener;

public final class CircularGradientCorrection extends LocalCorrection implements CloneOffsetAccessor, Smoothable, MaskGeometry {
  @Override public final boolean isFreeform() {
    return false;
  }

  @Override public final boolean hasCloneOffset() {
    return Math.abs(readFloat("crs:CloneOffsetX")) + Math.abs(readFloat("crs:CloneOffsetY")) > 0.00001f;
  }

  @Override public final void setSmoothness(float v) {
    writeFloat("crs:Smoothness", v);
  }

  @Override public final float[] getControlPoints() {
    // The order is left-middle, top-middle, right-middle, bottom-middle. For example, (0.2, 0.3,
    // 0.6, 0.7) gives [0.2, 0.5, 0.4, 0.3, 0.6, 0.5, 0.4, 0.7].
    RectF rect = getRect(false);
    return new float[] {
        rect.left, rect.centerY(),
        rect.centerX(), rect.top,
        rect.right, rect.centerY(),
        rect.centerX(), rect.bottom
    };
  }

  @Override public final void setCloneOffsetY(float v) {
    writeFloat("crs:CloneOffsetY", v);
  }

  @Override public final int getNameResource() {
    return R.string.circularGradientName;
  }

  @Override public final String getTag() {
    return "crs:CircularGradientBasedCorrections";
  }

  @Override
  public final MaskLayer createDrawer(ExtendedImageView imageView) {
    MaskLayer maskLayer = new OverlayLayer(4, false);
    maskLayer.imageView = imageView;
    RectF rect = getRect(true);
    // originalRect is the stored rectangle moved by the clone offset before scaling. For example,
    // Left 0.2 with CloneOffsetX 0.1 gives 0.3.
    float left = readFloat("crs:CloneOffsetX") + readFloat("crs:Left");
    float top = readFloat("crs:CloneOffsetY") + readFloat("crs:Top");
    float right = readFloat("crs:CloneOffsetX") + readFloat("crs:Right");
    float bottom = readFloat("crs:CloneOffsetY") + readFloat("crs:Bottom");
    RectF originalRect = new RectF(left, top, right, bottom);
    applyScale(originalRect);

    Matrix currentXMPMatrix = imageView.getCurrentXMPMatrix();
    // Transform to canvas
    rect.left *= imageView.getXMPBitmap().getWidth();
    rect.right *= imageView.getXMPBitmap().getWidth();
    rect.top *= imageView.getXMPBitmap().getHeight();
    rect.bottom *= imageView.getXMPBitmap().getHeight();
    currentXMPMatrix.mapRect(rect);

    Matrix currentXMPMatrix2 = imageView.getCurrentXMPMatrix();
    // Transform to canvas
    originalRect.left *= imageView.getXMPBitmap().getWidth();
    originalRect.right *= imageView.getXMPBitmap().getWidth();
    originalRect.top *= imageView.getXMPBitmap().getHeight();
    originalRect.bottom *= imageView.getXMPBitmap().getHeight();
    currentXMPMatrix2.mapRect(originalRect);

    imageView.setOnDrawListener(new CircleOverlayListener(
            imageView,
            rect,
            this,
            originalRect,
            false));

    imageView.invalidate();
    return maskLayer;
  }

  public final RectF getRect(boolean applyScale) {
    RectF rect = new RectF(
        readFloat("crs:Left"),
        readFloat("crs:Top"),
        readFloat("crs:Right"),
        readFloat("crs:Bottom"));
    if (applyScale) {
      applyScale(rect);
    }
    return rect;
  }

  public final void applyScale(RectF originalRect) {
    // Scales in place about the rectangle's own center. For example, (0.2, 0.3, 0.6, 0.7) with
    // factor 1.5 has center (0.4, 0.5) and becomes (0.1, 0.2, 0.7, 0.8).
    float scaleFactor = readFloat("crs:ScaleFactor");
    Matrix scaleMatrix = new Matrix();
    float centerX = originalRect.left + (originalRect.right - originalRect.left) / 2F;
    float centerY = originalRect.top + (originalRect.bottom - originalRect.top) / 2F;
    scaleMatrix.postScale(scaleFactor, scaleFactor, centerX, centerY);
    scaleMatrix.mapRect(originalRect);
  }

  @Override public final void   setControlPoints(float[] points) {
    // Indices 0, 3, 4 and 7 are the left x, top y, right x and bottom y in getControlPoints order,
    // and the other entries are ignored. Values are stored unscaled, as getControlPoints returns
    // them.
    writeFloat("crs:Left", points[0]);
    writeFloat("crs:Top", points[3]);
    writeFloat("crs:Right", points[4]);
    writeFloat("crs:Bottom", points[7]);
  }

  @Override public final float getCloneOffsetX() {
    return readFloat("crs:CloneOffsetX");
  }

  public CircularGradientCorrection(RawSettings rawSettings, Node node) {
    super(rawSettings, node);
  }

  @Override public final void setCloneOffsetX(float v) {
    writeFloat("crs:CloneOffsetX", v);
  }

  @Override public final float getSmoothness() {
    return readFloat("crs:Smoothness");
  }

  @Override public final float getCloneOffsetY() {
    return readFloat("crs:CloneOffsetY");
  }
}
