/*
 * A date filter spinner that first asks for a granularity before acting as a LibrarySpinner. While
 * modeSet is false, a click shows a list built from the dateModes array, handled by
 * DialogButtonListener with code 9; once modeSet is true, clicks open the inherited list or text
 * dialog.
 */
package com.elrelia.component.view;

import android.content.Context;
import android.util.AttributeSet;

import com.elrelia.component.activity.DialogButtonListener;
import com.tssystems.photomate3.R;
import alert.AlertParams;
import dialog.DialogBuilder;

public class LibrarySpinnerDates extends LibrarySpinner {

  /**
   * getMode returns the entry at modeIndex, which setFilterId stores without a range check, so an
   * index outside 0..2 makes getMode throw.
   */
  public final String[] modeNames = { "dateYear", "dateMonth", "dateDay" };

  public int modeIndex;
  public Runnable modeListener;
  public boolean modeSet = false;

  public LibrarySpinnerDates (Context context, AttributeSet attribs) {
    super(context, attribs);
  }

  public void setModeSet(boolean val) {
    this.modeSet = val;
  }

  public String getMode() {
    return modeNames[modeIndex];
  }

  public void setOnModeChoosenListener (Runnable listener) {
    modeListener = listener;
  }

  public void setFilterId (int id) {
    modeIndex = id;
  }

  @Override
  public final void showDialog(boolean[] checked) {
    if (modeSet)
      super.showDialog(checked);
    else {
      LibrarySpinnerDates view = LibrarySpinnerDates.this;
      DialogBuilder dialog = new DialogBuilder(getContext());
      dialog.setTitle(R.string.dateMode);
      DialogButtonListener listener = new DialogButtonListener(view, 9);
      AlertParams cfg = (AlertParams) dialog.params;
      cfg.items = cfg.context.getResources().getTextArray(R.array.dateModes);
      cfg.clickListener = listener;
      dialog.show();
    }
  }

  @Override
  public final boolean performClick() {
    if (!modeSet)
      showDialog(null);
    else
      super.performClick();
    return true;
  }

}
