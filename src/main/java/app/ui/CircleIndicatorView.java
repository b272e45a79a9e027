/*
 * Draws a filled circle in the chosen color with a thin outline, centred in the view and sized
 * from its width alone.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.e9_2;

public final class CircleIndicatorView extends View {
   public int color;

   public CircleIndicatorView(Context context) {
      super(context);
   }

   @Override
   public final void onDraw(Canvas canvas) {
      Paint paint = new Paint();
      paint.setColor(this.color);
      // Fully opaque colors are softened to alpha 180; colors that already carry transparency keep
      // it.
      if (paint.getAlpha() == 255) {
         paint.setAlpha(180);
      }

      paint.setStyle(Paint.Style.FILL);
      paint.setAntiAlias(true);
      // Integer halving applies here: a 101px-wide view gets centre x 50 and radius 50. Height
      // only sets the vertical centre, so a view shorter than it is wide clips the circle.
      canvas.drawCircle((float)(this.getWidth() / 2), (float)(this.getHeight() / 2), (float)(this.getWidth() / 2), paint);
      // 1dp outline
      paint.setStrokeWidth(e9_2.a(this.getContext(), 1.0F));
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(1711276032);
      canvas.drawCircle((float)(this.getWidth() / 2), (float)(this.getHeight() / 2), this.getWidth() / 2.1F, paint);
      super.onDraw(canvas);
   }
}
