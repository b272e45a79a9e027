/*
 * Shows a sample photo with the current watermark settings. Each onDraw lets ExtendedImageView
 * draw the sample image, then wraps a blank bitmap the size of the canvas in BitmapData with
 * sample EXIF. It passes that bitmap and the watermark preference to Preferences.applyWatermark as
 * if for a file named Sample.jpg, and draws the result over the canvas at the origin.
 */
package com.elrelia.component.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.filebrowser.ExtendedFile;
import com.elrelia.component.activity.Preferences;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.persistence.WatermarkPreference;
import com.tssystems.photomate3.R;

public class WatermarkPreview extends ExtendedImageView {

  public final Bitmap sampleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sample_house);

  /**
   * Read in every onDraw, so a new value is used the next time the view draws.
   */
  public WatermarkPreference watermark;

  public WatermarkPreview(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.setImageBitmap(sampleBitmap);
  }

  @Override
  public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // A new full-canvas bitmap is allocated on every draw, so each frame costs memory in
    // proportion to the view size.
    Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
    BitmapData canvasData = new BitmapData(getContext(), bitmap, 1);
    canvasData.setExif(ExifLayout.getSampleExif());

    Preferences.applyWatermark(getContext(), new ExtendedFile(getContext(), "Sample.jpg"), canvasData, watermark);

    Paint paint = new Paint();
    paint.setColor(Color.WHITE);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(3);
    paint.setFilterBitmap(true);

    float scaleFactorBottomScreen = canvas.getWidth() / (float) sampleBitmap.getWidth();

    paint.setColor(Color.GRAY);
    canvas.drawBitmap(canvasData.getBitmap(), 0, 0, null);

  }


}
