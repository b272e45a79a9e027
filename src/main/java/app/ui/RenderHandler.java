/*
 * Handles messages on the looper of the thread that constructs it, in one of two modes. Mode 0
 * treats arg1 as a progress percentage for the view's progress bar; any other mode applies the
 * Matrix carried in obj to the image.
 */
package app.ui;

import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.renderer.NativeRenderer;

public final class RenderHandler extends Handler {
   public final ExtendedImageView imageView;
   public final int mode;

   public RenderHandler(ExtendedImageView view, int mode) {
      this.mode = mode;
      this.imageView = view;
   }

   @Override
   public final void handleMessage(Message message) {
      switch(this.mode) {
      case 0:
         // At 100 or above the work counts as finished; views whose viewType is 1 skip the
         // fallback check entirely.
         if (message.arg1 >= 100) {
            ExtendedImageView view = this.imageView;
            if (view.viewType != 1) {
               try {
                  int flags = view.getContext().getApplicationInfo().flags;
                  // Only debuggable builds report the runtime Vulkan fallback
                  if ((flags & 2) != 0 && NativeRenderer.consumeVulkanLatchOff()) {
                     Toast.makeText(view.getContext(), "Vulkan failed at runtime — disabled, using CPU", 1).show();
                  }
               } catch (Throwable ignored) {
               }
            }
         }

         // This runs even if the check above threw, since every Throwable there is swallowed. For
         // example, arg1 45 shows the bar (VISIBLE) and arg1 100 hides it (GONE).
         View progressView = this.imageView.progressBar;
         if (progressView != null) {
            byte visibility;
            if (message.arg1 < 100) {
               visibility = 0;
            } else {
               visibility = 8;
            }

            progressView.setVisibility(visibility);
         }
         break;
      default:
         ExtendedImageView target = this.imageView;
         target.clearAnimation();
         target.setImageMatrix((Matrix)message.obj);
      }

   }
}
