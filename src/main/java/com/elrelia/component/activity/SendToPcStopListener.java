/*
 * Handles a click that, in mode 0, sets the cancelled flag on the send-to-PC transfer that is
 * currently running. Every other mode ignores the click.
 */
package com.elrelia.component.activity;

import android.view.View;

import com.elrelia.component.transfer.device.SendToPcService;

import transfer.TransferJobRunner;

public final class SendToPcStopListener implements View.OnClickListener {
    public final int mode;

    public SendToPcStopListener(int i) {
        this.mode = i;
    }

    private final void ignoreClick(View view) {}

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                TransferJobRunner transferJobRunner = SendToPcService.currentTransfer;
                // With no current transfer, the click does nothing.
                if (transferJobRunner != null) {
                    transferJobRunner.cancelled = true;
                    return;
                }
                return;
            default:
                return;
        }
    }
}
