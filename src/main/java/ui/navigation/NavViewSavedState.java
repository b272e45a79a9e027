/*
 * Saved state for a navigation view that adds a menu Bundle to its parent's state. The Parcel
 * constructor reads the Bundle after the superclass data, in the same order writeToParcel writes
 * it.
 */
package ui.navigation;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.SavedStateCreator;
import savedstate.NestedSavedState;

public final class NavViewSavedState
  extends NestedSavedState
{
  public static final Parcelable.Creator<NavViewSavedState> CREATOR = new SavedStateCreator(18);

  public Bundle menuState;

  public NavViewSavedState(Parcel source, ClassLoader loader)
  {
    super(source, loader);
    menuState = source.readBundle(loader);
  }

  @Override
  public final void writeToParcel(Parcel out, int flags)
  {
    super.writeToParcel(out, flags);
    out.writeBundle(menuState);
  }

  public NavViewSavedState(Parcelable superState)
  {
    super(superState);
  }
}
