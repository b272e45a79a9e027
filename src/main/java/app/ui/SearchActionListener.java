/*
 * Turns the IME "next" action on a search field into a keyword add on the owner, reading the text
 * from the stored EditText rather than the event's view.
 */
package app.ui;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import dialogs.EventBuilder;

public final class SearchActionListener implements TextView.OnEditorActionListener {
   public final EditText editText;
   public final EventBuilder owner;

   public SearchActionListener(EventBuilder owner, EditText editText) {
      this.owner = owner;
      this.editText = editText;
   }

   @Override
   public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      // 5 is the IME "next" action
      if (actionId != 5) {
         // Returning false leaves every other action to the default editor handling.
         return false;
      } else {
         this.owner.addKeywordFrom(this.editText);
         return true;
      }
   }
}
