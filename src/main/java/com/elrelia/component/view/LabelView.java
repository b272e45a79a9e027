/*
 * Shows a strip of five colored segments for picking a text label, with the label names read from
 * preferences through XmpSidecar.loadLabels. Tapping a segment selects its label, and tapping the
 * selected one again clears it to an empty string; either change is reported to the listener and
 * redraws the strip. setLabel changes the label without notifying the listener.
 */
package com.elrelia.component.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.crop.XmpSidecar;

public class LabelView extends View {
  private final SharedPreferences preferences;
  
  public static abstract class onLabelChangeListener {
    public abstract void onLabelChange(String label);
  }
  
  private static final int NUMBER_COLORS = 5;
  private static final int[] COLORS = new int[] {
    Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA
  };
  
  /**
   * Keeps at most 0x88 of the color's alpha, e.g. Color.RED 0xFFFF0000 becomes 0x88FF0000; -1
   * means no label and gives transparent, while ids outside 0..4 throw.
   */
  public static int getColorForId(int id) {
    if (id == -1)
      return Color.TRANSPARENT;
    return COLORS[id] & 0x88FFFFFF;
  }

  private String label = "";
  private onLabelChangeListener changeListener = null;
  
  private final Paint paint = new Paint();
  private final Paint paintStroke = new Paint();
  
  public LabelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
    
    setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Only the initial press picks a label; other actions return false and are not consumed.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN)
          return false;
        
        // Segment width uses integer division: at width 503 each segment is 100 pixels, so x = 250
        // gives 2 and x = 502 gives 5, which the range check drops.
        int labelId = (int)(event.getX() / (getWidth() / NUMBER_COLORS));
        if (labelId < 0 || labelId >= NUMBER_COLORS)
          return true;
        
        String oldLabel = label;
        label = getLabelString(labelId);
        
        if (oldLabel.equals(label)) {
          label = "";
        }
        
        if (changeListener != null)
          changeListener.onLabelChange(label);
        
        invalidate();
        return true;
      }
    });
  }
  
  public String getLabel() {
    return label;
  }
  
  /**
   * Reloads the label array from preferences on every call, so each onDraw loads it five times.
   */
  public String getLabelString(int id) {
    return XmpSidecar.loadLabels(preferences)[id];
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    int width = getWidth() / NUMBER_COLORS;
    
    paintStroke.setColor(Color.WHITE);
    paintStroke.setStrokeWidth(2);
    paintStroke.setStyle(Paint.Style.STROKE);
    
    for (int i = 0; i < NUMBER_COLORS; i++) {
      paint.setColor(COLORS[i]);
      // setAlpha after setColor replaces the color's own alpha: 45 for an unselected fill, 150 for
      // the selected one, which also gets the white outline.
      paint.setAlpha(45);
      paint.setStyle(Paint.Style.FILL);
      
      boolean select = getLabelString(i).equals(label);
      
      if (select)
        paint.setAlpha(150);
      
      Rect rect = new Rect(width * i, 0, width * (i + 1), getHeight());
      canvas.drawRect(rect, paint);
      
      if (select)
        canvas.drawRect(rect, paintStroke);
      
      paint.setAlpha(100);
      // Reuses the same rect, cut to its top sixth, to draw a stronger band at alpha 100 over each
      // segment.
      rect.bottom = rect.top + getHeight() / 6;
      canvas.drawRect(rect, paint);
    }
  }
  
  public void setLabel(String newLabel) {
    label = newLabel;
    invalidate();
  }
  
  public void setOnLabelChangeListener(onLabelChangeListener listener) {
    this.changeListener = listener;
  }
}
