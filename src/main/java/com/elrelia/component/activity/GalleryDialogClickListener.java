/*
 * Dispatches a gallery dialog button by mode. The modes start AboutActivity with runBenchmark set,
 * open a web page in a browser, request photo-read and media-location permissions, or start one of
 * two folder pickers. Each branch acts on the captured Gallery, and the clicked button index is
 * not used.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import app.gallery.ViewHelper;

public final class GalleryDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Gallery gallery;

    public GalleryDialogClickListener(Gallery gallery, int i) {
        this.mode = i;
        this.gallery = gallery;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Gallery gallery = this.gallery;
        switch (this.mode) {
            case 0:
                int i4 = Gallery.MODE;
                Intent intent = new Intent(gallery.context, (Class<?>) AboutActivity.class);
                intent.putExtra("runBenchmark", true);
                gallery.startActivity(intent);
                break;
            case 1:
                int i5 = Gallery.MODE;
                try {
                    // When no activity can handle the view intent, the throwable is logged and the
                    // click has no other effect.
                    gallery.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://vendor.example/pc")));
                } catch (Throwable th2) {
                    Log.d("windows-hint", "no browser for https://vendor.example/pc: " + th2);
                }
                break;
            case 2:
                int i8 = Gallery.MODE;
                // From API 33, reading images needs READ_MEDIA_IMAGES, and older releases use
                // READ_EXTERNAL_STORAGE. Location metadata access is requested alongside it.
                String[] permissions = {Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
                        : "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_MEDIA_LOCATION"};
                GalleryPermissionCallback galleryPermissionCallback = new GalleryPermissionCallback(gallery, 1);
                for (int i10 = 0; i10 < 2; i10++) {
                    // At the first permission not granted, the callback is parked in
                    // ViewHelper.pendingCallback and both permissions are requested together with
                    // code 0. onGranted runs directly only when both are already granted.
                    if (gallery.checkSelfPermission(permissions[i10]) != 0) {
                        ViewHelper.pendingCallback = galleryPermissionCallback;
                        gallery.requestPermissions(permissions, 0);
                        return;
                    }
                }
                galleryPermissionCallback.onGranted();
                break;
            case 3:
                int i11 = Gallery.MODE;
                gallery.pickFolder();
                break;
            default:
                int i12 = Gallery.MODE;
                // Request code 1515 identifies the folder result when it returns to the gallery.
                PickFolder.start(gallery, 1515);
                break;
        }
    }
}
