/*
 * Handles messages for the camera import screen, with kind fixed at construction choosing the
 * behaviour. Kind 0 reacts to MTP states by message.what: it loads the file list once a storage
 * volume is chosen, otherwise asks the user to pick a storage or shows an error, and it also shows
 * a no-files dialog. Every other kind shows a preview bitmap and its info text.
 */
package com.elrelia.component.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tssystems.photomate3.R;

import alert.AlertParams;
import dialog.DialogBuilder;

public final class CameraImportHandler extends Handler {
    public final int kind;
    public final cameraImport owner;

    public CameraImportHandler(cameraImport cameraImport, int i2) {
        kind = i2;
        this.owner = cameraImport;
    }

    @Override
    public final void handleMessage(Message message) {
        switch(this.kind) {
            case 0:
                int what = message.what;
                cameraImport cameraimport = this.owner;
                // what 0 loads the list straight away when a volume is already selected; otherwise
                // it asks the device for its storage IDs.
                if (what == 0) {
                    if (cameraimport.selectedVolume != null) {
                        cameraimport.loadFileList(null, true);
                    } else {
                        int[] storageIds = cameraimport.mtpDevice.getStorageIds();
                        cameraImport activity = cameraimport.activity;
                        // With no storage IDs the user sees an error toast and the screen finishes
                        // with result 0.
                        if (storageIds == null) {
                            Toast.makeText(activity, R.string.usbMtpError, 1).show();
                            cameraimport.finishWithResult(0);
                            return;
                        }
                        DialogBuilder builder = new DialogBuilder(activity);
                        builder.setTitle(R.string.selectStorage);
                        ((AlertParams) builder.params).cancelable = true;
                        // message.obj holds the storage names, and the click listener gets the
                        // IDs, so names and IDs must match by position.
                        builder.setItems((String[]) message.obj, new ClickDispatcher(this, 14, storageIds));
                        builder.show();
                    }
                    return;
                } else if (what == 1) {
                    DialogBuilder builder2 = new DialogBuilder(cameraimport.activity);
                    builder2.setTitle(R.string.noFiles);
                    builder2.setMessage(R.string.noFilesInfo);
                    ((AlertParams) builder2.params).cancelable = true;
                    builder2.setPositiveButton(R.string.ok, new DialogClickListener(3));
                    builder2.show();
                    return;
                } else {
                    // Any other what value is ignored.
                    return;
                }
            default:
                // message.obj must be an array holding the Bitmap first and the info text second.
                Object[] objArr = (Object[]) message.obj;
                Bitmap bitmap = (Bitmap) objArr[0];
                String str = (String) objArr[1];
                cameraImport cameraimport3 = this.owner;
                cameraimport3.previewImage.setImageBitmap(bitmap);
                cameraimport3.infoText.setText(str);
                super.handleMessage(message);
                return;
        }
    }
}
