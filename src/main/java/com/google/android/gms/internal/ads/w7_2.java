/*
 * Broadcast receiver whose behaviour depends on kind, with owner cast to the type that kind
 * expects. Only kind 4 does any work: it updates cameraImport's device list and its
 * pending-request counter. Every other kind returns without acting.
 */
package com.google.android.gms.internal.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.elrelia.component.activity.cameraImport;

/**
 * Broadcast receiver; kind 4 is the camera import's USB permission receiver: a device the user
 * allowed joins the device list, and once every requested device has answered the device picker
 * opens.
 */
public final class w7_2 extends BroadcastReceiver {
    public final int kind;
    public final Object owner;

    public w7_2(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 4: {
                cameraImport activity = (cameraImport) this.owner;
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A missing device or a denied permission adds nothing, but it still counts as an
                // answer below.
                if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    activity.usbDevices.add(device);
                }
                // Decremented for every answer, granted or not. With two requests and one denial,
                // the list holds one device and the picker opens after the second broadcast.
                activity.permissionRequests--;
                if (activity.permissionRequests == 0) {
                    activity.chooseUsbDevice();
                }
                return;
            }
            default:
                return;
        }
    }
}
