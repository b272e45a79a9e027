/*
 * Deletes the local correction selected in a spinner and rebuilds the Develop view's correction
 * list. items must be in the same order as the spinner's entries, because the selected position
 * indexes it directly.
 */
package com.elrelia.component.activity;

import android.view.View;
import android.widget.Spinner;

import app.xmp.corrections.LocalCorrection;

import app.crop.XmpSidecar;

import java.util.ArrayList;

public final class SpinnerSelectListener implements View.OnClickListener {
    public final Develop developActivity;
    public final Spinner spinner;
    public final ArrayList items;
    public final XmpSidecar layer;

    public SpinnerSelectListener(Develop developActivity, Spinner spinner, ArrayList items, XmpSidecar layer) {
        this.developActivity = developActivity;
        this.spinner = spinner;
        this.items = items;
        this.layer = layer;
    }
    @Override
    public final void onClick(View view) {
        int[] panels = Develop.PANEL_IDS;
        Spinner spinner = this.spinner;
        // The selection listener is detached before the list changes, so the rebuild below does
        // not report a selection through it. It is not restored here.
        spinner.setOnItemSelectedListener(null);
        int position = spinner.getSelectedItemPosition();
        LocalCorrection c = (LocalCorrection) this.items.get(position);
        c.remove();
        // the layer list is built again without it
        this.developActivity.applyCorrection(this.layer, true, null);
    }
}
