package com.elrelia.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elrelia.component.activity.DragHandler;

/**
 * Every constructor sets a DragHandler with argument 1 as drag listener, passing getParent() as it
 * is at construction time; once attached, the handler is set again with the parent it then has.
 */
public class ViewDragger extends ImageView {

  public ViewDragger(Context context) {
    super(context);
    setOnDragListener(new DragHandler((View) getParent(), 1));
  }

  public ViewDragger(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    setOnDragListener(new DragHandler((View) getParent(), 1));
  }

  public ViewDragger(Context context, AttributeSet attributeSet, int defStyle) {
    super(context, attributeSet, defStyle);
    setOnDragListener(new DragHandler((View) getParent(), 1));
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    setOnDragListener(new DragHandler((View) getParent(), 1));
  }
}
