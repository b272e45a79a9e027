/*
 * Compares two strings by whether they are in the owner's selected list, falling back to a
 * lowercase comparison; each call scans that list twice.
 */
package app.ui;

import dialogs.EventBuilder;

import java.util.ArrayList;
import java.util.Comparator;

// Orders selected items first, then alphabetically ignoring case
public final class SelectionComparator implements Comparator {
   public final EventBuilder owner;

   public SelectionComparator(EventBuilder owner) {
      this.owner = owner;
   }

   @Override
   public final int compare(Object first, Object second) {
      String left = (String)first;
      String right = (String)second;
      EventBuilder builder = this.owner;
      boolean leftSelected = ((ArrayList)builder.selectedItems).contains(left);
      if (leftSelected != ((ArrayList)builder.selectedItems).contains(right)) {
         // For example, left "b" selected and right "A" not returns -1. When both are unselected,
         // "B" against "a" compares "b" to "a" and gives a positive result.
         return leftSelected ? -1 : 1;
      } else {
         return left.toLowerCase().compareTo(right.toLowerCase());
      }
   }
}
