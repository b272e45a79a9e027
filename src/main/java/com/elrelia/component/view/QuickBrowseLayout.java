/*
 * A FrameLayout subclass whose only code is the constructor used when it is inflated from XML.
 */
package com.elrelia.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class QuickBrowseLayout extends FrameLayout {

  public QuickBrowseLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
