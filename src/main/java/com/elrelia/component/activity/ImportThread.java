/*
 * Builds the camera item list off the UI thread and hands it back. A CameraToggle is constructed
 * from the grid view, the import activity's MTP device, storage id and selected volume, and the
 * passed options. A CameraImportRunnable carrying it together with the view, refresh flag, path
 * and cancel listener is then posted to the UI thread.
 */
package com.elrelia.component.activity;

import android.mtp.MtpDevice;
import android.view.View;
import android.widget.GridView;

import com.google.android.gms.internal.ads.xh0;
import com.tssystems.photomate3.R;

import app.gallery2.CameraToggle;
import app.gallery.Cancelable;

public final class ImportThread extends Thread {
    public final cameraImport camera;
    public final View view;
    public final xh0 adSlot;
    public final boolean refresh;
    public final String path;
    public final Cancelable listener;

    public ImportThread(cameraImport cameraImport, View view, xh0 xh0Var, boolean z, String str, Cancelable cancelable) {
        this.camera = cameraImport;
        this.view = view;
        this.adSlot = xh0Var;
        this.refresh = z;
        this.path = str;
        this.listener = cancelable;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {

        GridView gridView = (GridView) this.view.findViewById(R.id.importGrid);
        cameraImport camera = this.camera;
        MtpDevice device = camera.mtpDevice;
        CameraToggle cameraToggle = new CameraToggle(gridView, camera, device, camera.storageId, camera.selectedVolume, this.adSlot, this.refresh, this.path);
        // The refresh flag and path go to both the toggle and the UI runnable, so both work on the
        // same request.
        camera.runOnUiThread(new CameraImportRunnable(this, this.listener, this.view, cameraToggle, this.refresh, this.path));
    }
}
