/*
 * Handles a choice in a print dialog. It builds a PrintHandler for the host's QuickView, picks
 * fill or fit scaling from the mode, applies the handler to the given items through
 * AdapterState.applyAction, and then cancels the dialog.
 */
package app.gallery;

import android.app.AlertDialog;
import android.view.View;

import com.elrelia.component.activity.QuickView;

import app.filebrowser.ExtendedFile;
import quickview.AdapterState;
import print.PrintHandler;

public final class SelectionModeClickListener implements View.OnClickListener {
    public final AdapterState host;
    public final ExtendedFile[] items;
    public final AlertDialog dialog;

    /**
     * Only 0 is told apart. Every other value selects fit scaling.
     */
    public final int mode;

    public SelectionModeClickListener(AdapterState host, ExtendedFile[] items, AlertDialog dialog, int mode) {
        this.host = host;
        this.items = items;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        // Mode 0 prints the image cropped to fill the page, any other mode fits it whole; both
        // close the dialog afterwards.
        switch(mode) {
            case 0:
                PrintHandler quickAction = new PrintHandler((QuickView)host.quickView);
                quickAction.scaleMode = PrintHandler.SCALE_MODE_FILL;
                // The print action is applied before the dialog is cancelled, so the dialog stays
                // open while applyAction runs.
                AdapterState.applyAction(host, quickAction, items);
                dialog.cancel();
                break;
            default:
                PrintHandler defaultAction = new PrintHandler((QuickView)host.quickView);
                defaultAction.scaleMode = PrintHandler.SCALE_MODE_FIT;
                AdapterState.applyAction(host, defaultAction, items);
                dialog.cancel();
                break;
        }
    }
}
