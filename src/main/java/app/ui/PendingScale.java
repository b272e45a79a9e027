/*
 * Immutable record of a deferred zoom: the view, the zoom factor, the focus point and the scale
 * type to replay once the view has been laid out.
 */
package app.ui;

import android.widget.ImageView;

import com.elrelia.component.view.ExtendedImageView;

/**
 * A zoom request made before the view's first draw: applyZoomAndScroll stores it in pendingFit,
 * and the first onDraw replays it once the view sizes are known.
 */
public final class PendingScale {
   public final ExtendedImageView view;
   public final float zoom;
   public final float focusX;
   public final float focusY;
   public final ImageView.ScaleType scaleType;

   public PendingScale(ExtendedImageView view, float zoom, float focusX, float focusY, ImageView.ScaleType scaleType) {
      this.view = view;
      this.zoom = zoom;
      this.focusX = focusX;
      this.focusY = focusY;
      this.scaleType = scaleType;
   }
}
