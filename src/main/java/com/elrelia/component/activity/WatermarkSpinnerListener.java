/*
 * Reacts to the export screen's watermark spinner, whose positions index the watermarks array.
 * Position 0 disables the dependent view. A valid watermark enables that view and stores the
 * watermark's name in the export preference. An invalid one opens a dialog that offers the
 * preferences screen and puts the spinner back to position 0.
 */
package com.elrelia.component.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.elrelia.component.persistence.WatermarkPreference;
import com.tssystems.photomate3.R;

public final class WatermarkSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final View dependentView;
    public final ExportActivity activity;
    public final Spinner spinner;
    public final WatermarkPreference[] watermarks;

    public WatermarkSpinnerListener(ExportActivity context, View dependentView,
                             WatermarkPreference[] watermarks, Spinner spinner) {
        this.activity = context;
        this.dependentView = dependentView;
        this.watermarks = watermarks;
        this.spinner = spinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View view, int arg2,
                               long arg3) {
        // watermarks[0] is never read, and position 0 stores no name, so the earlier preference
        // value stays as it was.
        if(arg2 == 0) {
            dependentView.setEnabled(false);
            return;
        } else {
            if(!watermarks[arg2].isValid()) {
                AlertDialog.Builder dialog =
                        Preferences.createInvalidWatermarkDialog(activity, watermarks[arg2]);
                dialog.setNegativeButton(R.string.cancel, null);
                // The preferences button's listener receives this listener and the rejected
                // position.
                dialog.setPositiveButton(R.string.preferences, new ChoiceClickListener(this, arg2));
                dialog.show();
                // The selection is reset to 0, and the invalid watermark's name is not stored.
                spinner.setSelection(0);
                return;
            } else {
                dependentView.setEnabled(true);
            }
        }
        activity.exportPreference.setWatermark(watermarks[arg2].getName());
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {}
}
