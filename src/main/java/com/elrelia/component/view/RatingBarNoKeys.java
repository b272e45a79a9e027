/*
 * An AppCompatRatingBar subclass whose only code is the two-argument constructor used for layout
 * inflation.
 */
package com.elrelia.component.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

public class RatingBarNoKeys extends AppCompatRatingBar {
  public RatingBarNoKeys(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }
}
