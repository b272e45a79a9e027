/*
 * Cancel listener whose action depends on kind: kind 0 interrupts the importer's importThread, and
 * any other kind finishes the importer with result -1. Both constructor arguments are kept in
 * final fields.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;

public final class CancelHandler implements DialogInterface.OnCancelListener {
    public final cameraImport importer;
    public final int kind;

    public CancelHandler(cameraImport cameraImport, int kind) {
        this.kind = kind;
        this.importer = cameraImport;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                this.importer.importThread.interrupt();
                return;
            default:
                int defaultMode = cameraImport.DEFAULT_MODE;
                this.importer.finishWithResult(-1);
        }
    }
}
