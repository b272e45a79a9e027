/*
 * Start button of the stacking setup screen. It builds an intent for StackingWorkerActivity and
 * copies whichever of the path, library filter and media store filter extras the setup screen was
 * launched with. It adds the align checkbox state and the mode, format and resolution spinner
 * positions, starts the worker and closes the setup screen.
 */
package com.elrelia.component.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

public final class StackingStartListener implements View.OnClickListener {
    public final StackingSetupActivity activity;
    public final CheckBox alignBox;
    public final Spinner formatSpinner;
    public final Spinner modeSpinner;
    public final Spinner resolutionSpinner;

    /**
     * The argument order is checkbox, then the mode, format and resolution spinners; swapping
     * spinners silently sends the wrong positions.
     */
    public StackingStartListener(StackingSetupActivity stackingSetupActivity, CheckBox checkBox, Spinner spinner, Spinner spinner2, Spinner spinner3) {
        this.activity = stackingSetupActivity;
        this.alignBox = checkBox;
        this.modeSpinner = spinner;
        this.formatSpinner = spinner2;
        this.resolutionSpinner = spinner3;
    }

    public final void onClick(View view) {
        Intent intent = new Intent(this.activity, StackingWorkerActivity.class);
        if (this.activity.getIntent().hasExtra("path")) {
            intent.putExtra("path", this.activity.getIntent().getStringExtra("path"));
        }
        if (this.activity.getIntent().hasExtra("libraryFilter")) {
            intent.putExtra("libraryFilter", this.activity.getIntent().getSerializableExtra("libraryFilter"));
        }
        if (this.activity.getIntent().hasExtra("mediaStoreFilter")) {
            intent.putExtra("mediaStoreFilter", this.activity.getIntent().getSerializableExtra("mediaStoreFilter"));
        }
        intent.putExtra("align", this.alignBox.isChecked());
        // Positions are sent as raw indexes, so the worker must read them against the same spinner
        // entry order.
        intent.putExtra("mode", this.modeSpinner.getSelectedItemPosition());
        intent.putExtra("format", this.formatSpinner.getSelectedItemPosition());
        intent.putExtra("resolution", this.resolutionSpinner.getSelectedItemPosition());
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
