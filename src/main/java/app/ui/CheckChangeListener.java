/*
 * Keeps the owner's selected list in step with one checkbox: checking appends the item, unchecking
 * removes it through removeSelected, and either way the owner then refreshes its list and then its
 * views.
 */
package app.ui;

import android.widget.CompoundButton;

import dialogs.EventBuilder;

import java.util.ArrayList;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
   public final String item;
   public final EventBuilder owner;

   public CheckChangeListener(EventBuilder owner, String item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean checked) {
      // ArrayList.add does not check for duplicates, so a repeated checked event appends the item
      // again.
      if (checked) {
         ((ArrayList)this.owner.selectedItems).add(this.item);
      } else {
         EventBuilder.removeSelected(this.owner, this.item);
      }

      this.owner.refreshList();
      this.owner.updateViews();
   }
}
