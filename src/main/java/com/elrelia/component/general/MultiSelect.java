/*
 * Extends a grid selection on long press: an unchecked item is checked together with every item
 * from the last checked one before it, or from 0 if none is checked. Example: with item 2 checked,
 * a long press on 5 checks 2 to 5.
 */
package com.elrelia.component.general;

import android.view.ActionMode;
import android.widget.GridView;

public class MultiSelect {

	public interface Adapter {		
		public boolean getChecked(int position);
		public void setChecked(int position, boolean select);
		public void setMultiSelectActionMode(ActionMode mode);
		public ActionMode getMultiSelectActionMode();
	}
	
	public static void multiSelectLongPress(GridView view, Adapter adapter, int position) {
		if (adapter.getChecked(position))
			return;
		int lastItem = 0;
		for (int i = 0; i < position; i++) {
			if (adapter.getChecked(i))
				lastItem = i;
		}

		for (int i = lastItem; i <= position; i++)
			adapter.setChecked(i, true);

		// Redraws the grid and refreshes the action mode so both reflect the new selection.
		view.invalidateViews();
		if (adapter.getMultiSelectActionMode() != null) 
			adapter.getMultiSelectActionMode().invalidate();
	}
}
