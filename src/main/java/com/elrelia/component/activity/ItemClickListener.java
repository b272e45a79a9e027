/*
 * Handles list item clicks in one of two ways chosen by the constructor index. owner and data are
 * cast to the types each branch expects.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;

import com.elrelia.component.persistence.ExportPreference;

import alert.AlertParams;
import com.tssystems.photomate3.R;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int action;
    public final Object owner;
    public final Object data;

    public ItemClickListener(Object obj, int index, Object payload) {
        this.action = index;
        this.owner = obj;
        this.data = payload;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long j) {
        switch (this.action) {
            case 0:
                ExportActivity exportActivity = (ExportActivity) this.owner;
                // data must be the ExportPreference array backing the list, indexed by click
                // position. Picking a preset switches the destination to the template option and
                // recomputes it.
                exportActivity.exportPreference = ((ExportPreference[]) this.data)[position];
                ((RadioButton) exportActivity.findViewById(R.id.destFolderTemplateRadio)).setChecked(true);
                exportActivity.updateDestination();
                return;
            default:
                AlertParams params = (AlertParams) this.owner;
                // Forwards the clicked position to the dialog's own click listener, passing
                // controller.b as the dialog. Plain and single-choice lists then dismiss it, while
                // multi-choice lists stay open so several items can be toggled.
                DialogInterface.OnClickListener listener = params.clickListener;
                f.d_2 controller = (f.d_2) this.data;
                listener.onClick(controller.b, position);
                if (!params.multiChoice) {
                    controller.b.dismiss();
                    return;
                }
                return;
        }
    }
}
