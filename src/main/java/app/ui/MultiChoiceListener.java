/*
 * Copies each checkbox toggle from a multi-choice dialog into the spinner's savedSelection at the
 * clicked index; an index beyond that array throws.
 */
package app.ui;

import android.content.DialogInterface;

import com.elrelia.component.view.LibrarySpinner;

public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
   public final LibrarySpinner spinner;

   public MultiChoiceListener(LibrarySpinner spinner) {
      this.spinner = spinner;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which, boolean checked) {
      this.spinner.savedSelection[which] = checked;
   }
}
