/*
 * Runs one job of an ExtendedImageView off the UI thread, chosen by kind; only kind 10 does any
 * work.
 */
package app.tasks;

import com.elrelia.component.view.ExtendedImageView;

/**
 * Background thread of ExtendedImageView. Kind 10 (setXmpPreviewMode) renders the comparison
 * preview for the new mode; renderXmpPreview redraws the view when done.
 */
public final class ScanThread extends Thread {
   public final ExtendedImageView view;
   public final int kind;

   public ScanThread(ExtendedImageView view, int kind) {
      this.view = view;
      this.kind = kind;
   }

   @Override
   public final void run() {
      switch (kind) {
         case 10:
            // Without an XMP converter, or when the scaled bitmaps cannot be prepared at the
            // view's preview resolution, the preview is not redrawn.
            if (view.xmpConverter != null && ExtendedImageView.prepareScaledBitmaps(view, view.xmpResolution)) {
               ExtendedImageView.renderXmpPreview(view);
            }
            break;
         default:
            break;
      }
   }
}
