/*
 * Keeps a second image view in step with the first by replaying each matrix change onto it.
 */
package app.gesture;

import android.graphics.Matrix;

import com.elrelia.component.view.ExtendedImageView;

/**
 * Passes the pans and flings of one ExtendedImageView on to its syncMatrixView (the compare pane of
 * QuickView), so both images move together.
 */
public final class GestureHelper {
   public final ExtendedImageView view;

   public GestureHelper(ExtendedImageView view) {
      this.view = view;
   }

   /**
    * before and after are the view's matrix around one step. The same screen-space change
    * (after * before^-1) is applied to the synced view, if any.
    */
   public final void onMatrixChanged(Matrix before, Matrix after) {
      ExtendedImageView other = view.syncMatrixView;
      // A view synced to itself would receive its own change twice, so that case is skipped.
      if (other == null || other == view) {
         return;
      }
      Matrix delta = new Matrix();
      // A non-invertible matrix, such as a zero scale, gives no step to replay, so the sync is
      // skipped.
      if (!before.invert(delta)) {
         return;
      }
      // Example: before translates by 10 and after by 30. delta = before⁻¹ then after, which is a
      // translate by 20. That is added to the other view's current drawMatrix.
      delta.postConcat(after);
      Matrix moved = new Matrix(other.drawMatrix);
      moved.postConcat(delta);
      other.setImageMatrix(moved);
   }
}
