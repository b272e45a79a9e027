/*
 * Whenever the export mode radio group changes, reads the selected mode from the export activity
 * instead of using the checked id, and applies it.
 */
package com.elrelia.component.activity;

import android.widget.RadioGroup;

public final class ExportModeChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final ExportActivity exportActivity;

    public ExportModeChangeListener(ExportActivity exportActivity) {
        this.exportActivity = exportActivity;
    }

    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        this.exportActivity.applyMode(this.exportActivity.getSelectedMode());
    }
}
