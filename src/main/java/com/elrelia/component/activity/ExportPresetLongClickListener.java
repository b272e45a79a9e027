/*
 * Offers a delete option when an export preset in a list is long-pressed, using the preset's name
 * as the dialog title. The chosen item is handled by ItemClickHandler with action 3 and that
 * preset.
 */
package com.elrelia.component.activity;

import android.view.View;
import android.widget.AdapterView;

import com.elrelia.component.persistence.DatabasePreference;
import com.elrelia.component.persistence.ExportPreference;
import com.tssystems.photomate3.R;

import alert.AlertParams;
import dialog.DialogBuilder;

public final class ExportPresetLongClickListener implements AdapterView.OnItemLongClickListener {
    public final ExportActivity activity;
    public final ExportPreference[] presets;

    public ExportPresetLongClickListener(ExportActivity exportActivity, ExportPreference[] presets) {
        this.activity = exportActivity;
        this.presets = presets;
    }

    @Override // android.widget.AdapterView.OnItemLongClickListener
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long j) {
        // position indexes presets directly, so the array must be in the same order as the list's
        // adapter.
        DatabasePreference preferences = this.presets[position];
        if (preferences.getName() == null) {
            // An unnamed preset gets no dialog, and returning false leaves the long click
            // unconsumed.
            return false;
        }
        DialogBuilder build = new DialogBuilder(this.activity.context);
        String name = preferences.getName();
        AlertParams params = (AlertParams) build.params;
        params.title = name;
        params.cancelable = true;
        build.setNegativeButton(R.string.cancel, null);
        build.setItems(new String[]{this.activity.getString(R.string.delete)}, new ItemClickHandler(this, 3, preferences));
        build.show();
        return true;
    }
}
