package com.elrelia.component.activity;

import android.view.View;
import android.widget.AdapterView;

import com.elrelia.component.persistence.DatabasePreference;
import com.elrelia.component.persistence.ExportPreference;
import com.tssystems.photomate3.R;

/**
 * Long-press on an export preset offers to delete it.
 */
public final class ExportPresetLongClickListener implements AdapterView.OnItemLongClickListener {
    public final ExportActivity activity;
    public final ExportPreference[] presets;

    public ExportPresetLongClickListener(ExportActivity exportActivity, ExportPreference[] presets) {
        this.activity = exportActivity;
        this.presets = presets;
    }

    @Override // android.widget.AdapterView.OnItemLongClickListener
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long j) {
        DatabasePreference preferences = this.presets[position];
        // Presets without a name cannot be deleted, and false lets the long press go unhandled.
        if (preferences.getName() == null) {
            return false;
        }
        k6.b_2 build = new k6.b_2(this.activity.context);
        String name = preferences.getName();
        f.b_2 params = (f.b_2) build.b;
        params.d = name;
        params.m = true;
        build.A(R.string.cancel, null);
        build.y(new String[]{this.activity.getString(R.string.delete)}, new DialogActionListener2(this, 3, preferences));
        build.q();
        return true;
    }
}
