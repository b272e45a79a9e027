/*
 * Mutable focus point and zoom level bound to one ExtendedImageView instance.
 */
package app.ui;

import com.elrelia.component.view.ExtendedImageView;

public final class ZoomInfo {
   public float focusX;
   public float focusY;
   public float zoom;
   public final ExtendedImageView view;

   public ZoomInfo(ExtendedImageView view) {
      this.view = view;
   }
}
