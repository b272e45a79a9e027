/*
 * Handles a long press in the send-to-PC device list. It asks whether to forget the pressed
 * device, and the confirm button passes that device to ClickDispatcher action 12.
 */
package com.elrelia.component.activity;

import android.view.View;
import android.widget.AdapterView;

import com.tssystems.photomate3.R;

import java.util.ArrayList;

import alert.AlertParams;
import dialog.DialogBuilder;
import transfer.PcTransferItem;

public final class ForgetDeviceLongClickListener implements AdapterView.OnItemLongClickListener {
    public final SendToPcActivity activity;

    public ForgetDeviceLongClickListener(SendToPcActivity sendToPcActivity) {
        this.activity = sendToPcActivity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        SendToPcActivity sendToPcActivity = this.activity;
        ArrayList arrayList = sendToPcActivity.listItems;
        // Out-of-range positions and entries without a primary item return false, so the long
        // press is reported as not handled.
        if (i >= 0 && i < arrayList.size() && ((ServicePair) arrayList.get(i)).primary != null) {
            PcTransferItem primary = ((ServicePair) arrayList.get(i)).primary;
            DialogBuilder dialogBuilder = new DialogBuilder(sendToPcActivity);
            ((AlertParams) dialogBuilder.params).title = primary.name;
            dialogBuilder.setMessage(R.string.sendToPcForgetQuestion);
            dialogBuilder.setPositiveButton(R.string.sendToPcForget, new ClickDispatcher(sendToPcActivity, 12, primary));
            dialogBuilder.setNegativeButton(R.string.cancel, null);
            dialogBuilder.show();
            // Returning true marks the long press as handled once the dialog is shown.
            return true;
        }
        return false;
    }
}
