/*
 * Draws rating copies of a star, centred horizontally in a view always sized for five stars. The
 * constructor renders the star drawable once into a bitmap at its intrinsic size, and setRating
 * stores the rating and requests a redraw.
 */
package com.elrelia.component.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.tssystems.photomate3.R;

public class RatingView extends View {
  public final Bitmap starBitmap;

  public int rating;

  public RatingView(final Context context, AttributeSet attrs) {
    super(context, attrs);
    final Drawable drawable = context.getDrawable(R.drawable.ic_star);
    final Bitmap bitmap =
        Bitmap.createBitmap(
            drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
    drawable.draw(new Canvas(bitmap));
    starBitmap = bitmap;
  }

  public void setRating(final int rating) {
    this.rating = rating;
    invalidate();
  }

  @Override
  public final void onMeasure(final int widhtMeasureSpec, final int heightMeasureSpec) {
    final Bitmap bitmap = starBitmap;
    // The measure specs are ignored, so the size is always five stars wide and one star high.
    setMeasuredDimension(bitmap.getWidth() * 5, bitmap.getHeight());
  }

  @Override
  public final void onDraw(final Canvas canvas) {
    // With a width of 500, a star 100 wide and rating 3, the offset is (500 - 300) / 2 = 100, so
    // stars are drawn at x 100, 200 and 300.
    final int style = (canvas.getWidth() - starBitmap.getWidth() * rating) / 2;
    for (int i = 0; i < rating; i++) {
      canvas.drawBitmap(starBitmap, i * starBitmap.getWidth() + style, 0, null);
    }
  }
}
