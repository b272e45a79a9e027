/*
 * Dialog button handler for the spinner whose behaviour is fixed by action. Action 0 commits the
 * choice and notifies the filter listener; 1 clears the filter text and reopens the dialog; 2
 * unchecks everything and reopens; any other value checks everything and reopens.
 */
package app.ui;

import android.content.DialogInterface;

import com.elrelia.component.view.LibrarySpinner;

import java.util.Arrays;

public final class SpinnerClickListener implements DialogInterface.OnClickListener {
   public final int action;
   public final LibrarySpinner spinner;

   public SpinnerClickListener(LibrarySpinner spinner, int action) {
      this.action = action;
      this.spinner = spinner;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      boolean[] selection;
      StringArrayListener listener;
      LibrarySpinner target;
      switch(this.action) {
      case 0:
         target = this.spinner;
         String text = target.filterText;
         // When filter text is present it is applied as text; otherwise the saved checkbox state
         // becomes the selection, and the count and label are refreshed.
         if (text != null) {
            target.setIsText(text);
         } else {
            target.selected = target.savedSelection;
            LibrarySpinner.updateCount(target);
            which = target.items.length;
            target.updateLabel(null);
         }

         // Both branches notify the listener, but only when one is set.
         listener = target.filterListener;
         if (listener != null) {
            listener.onStringsReady(LibrarySpinner.getSelectedValues(target));
         }
         break;
      case 1:
         target = this.spinner;
         target.filterText = "";
         target.showDialog(null);
         break;
      case 2:
         target = this.spinner;
         Arrays.fill(target.savedSelection, false);
         target.showDialog(target.savedSelection);
         break;
      default:
         which = 0;

         while(true) {
            target = this.spinner;
            selection = target.savedSelection;
            // With no items the fill never runs and the dialog simply reopens with the current
            // state.
            if (which >= target.items.length) {
               target.showDialog(selection);
               break;
            }

            Arrays.fill(selection, true);
            ++which;
         }
      }

   }
}
