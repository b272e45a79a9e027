package app.gallery;

import android.app.AlertDialog;
import android.view.View;

import com.elrelia.component.activity.QuickView;

import app.filebrowser.ExtendedFile;
import quickview.AdapterState;
import tasks.QuickViewAction;

public final class SelectionModeClickListener implements View.OnClickListener {
    public final AdapterState host;
    public final ExtendedFile[] items;
    public final AlertDialog dialog;

    public final int mode;

    public SelectionModeClickListener(AdapterState host, ExtendedFile[] items, AlertDialog dialog, int mode) {
        this.host = host;
        this.items = items;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        // Mode 0 runs a type-2 quick-view action, and any other mode runs type 1; both close the
        // dialog afterwards.
        switch(mode) {
            case 0:
                QuickViewAction quickAction = new QuickViewAction((QuickView)host.quickView);
                quickAction.type = 2;
                AdapterState.applyAction(host, quickAction, items);
                // The dialog is closed only after applyAction returns, so an exception inside it
                // leaves the dialog open.
                dialog.cancel();
                break;
            default:
                QuickViewAction defaultAction = new QuickViewAction((QuickView)host.quickView);
                defaultAction.type = 1;
                AdapterState.applyAction(host, defaultAction, items);
                dialog.cancel();
                break;
        }
    }
}
