/*
 * One listener class serves four buttons of the camera import screen; the action fixed at
 * construction picks the button. Action 0 opens PickFolder at the current import folder, and 1
 * closes with result -1 (RESULT_OK). Action 2 lists a chosen volume, reads an MTP device, or
 * closes. Any other action opens the renaming screen with the export preferences.
 */
package com.elrelia.component.activity;

import android.content.Intent;
import android.view.View;

import app.filebrowser.ExtendedFile;
import tasks.ScanThread;

public final class CameraImportClickListener implements View.OnClickListener {
    public final int action;
    public final cameraImport activity;

    public CameraImportClickListener(final cameraImport activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        final int action = this.action;
        final cameraImport activity = this.activity;
        switch (action) {
            case 0: {
                final ExtendedFile targetFolder = activity.importFolder;
                int initMarker = PickFolder.INIT_MARKER;
                Intent intent = new Intent(activity, PickFolder.class);
                intent.putExtra("path", targetFolder.toString());
                intent.putExtra("showSmartFolders", false);
                // The folder comes back under request code 2001, which keeps it apart from the
                // renaming result under code 2.
                activity.startActivityForResult(intent, 2001);
                return;
            }

            case 1: {
                int i = cameraImport.DEFAULT_MODE;
                activity.finishWithResult(-1);
                return;
            }

            case 2: {
                // A chosen storage volume is listed through the handler. With neither a volume nor
                // an MTP device the screen closes with result 0. Otherwise the device's storages are
                // read.
                if (activity.selectedVolume != null) {
                    activity.firstHandler.sendEmptyMessage(0);
                } else if (activity.mtpDevice == null) {
                    activity.finishWithResult(0);
                } else {
                    new ScanThread(activity, 5).start();
                }
                return;
            }

            default: {
                int i = cameraImport.DEFAULT_MODE;
                Intent intent = new Intent(activity, renameActivity.class);
                // The preferences are sent as JSON under "json". renameActivity reads that extra
                // when no "preferenceName" is given.
                intent.putExtra("json", activity.buildExportPreference().toJSON());
                activity.startActivityForResult(intent, 2);
            }
        }
    }
}
