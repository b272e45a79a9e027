/*
 * Runs once, after the gallery's first layout pass. It sizes the navigation drawer from the window
 * width and, on a fresh start, decides what to open first. When storage is reachable, three things
 * choose between a permission dialog, the start folder and the launch intent: the favorite places
 * count, the library permission and a saved startFolder preference. Otherwise write storage
 * permission is requested first. When the activity is restored from a saved state, only the drawer
 * is sized.
 */
package com.elrelia.component.activity;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewTreeObserver;

import alert.AlertParams;
import app.gallery.ViewHelper;
import dialog.DialogBuilder;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.e9_2;
import com.elrelia.component.persistence.PhotoDatabase;
import com.tssystems.photomate3.R;

public final class GalleryLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Gallery gallery;
    public final Bundle savedInstanceState;

    public GalleryLayoutListener(Gallery gallery, Bundle savedInstanceState) {
        this.gallery = gallery;
        this.savedInstanceState = savedInstanceState;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        int width;
        int favoriteCount;
        int favorites;
        Gallery gallery = this.gallery;
        try {
            // Removing itself first stops this from running on every later layout. The catch falls
            // back to the older removal method on platforms that lack
            // removeOnGlobalLayoutListener.
            gallery.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } catch (Throwable th) {
            gallery.rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        // The drawer takes a third of the window width, but no less than the e9_2.a result. A
        // 1080-pixel window gives 360; if e9_2.a returned 600, the drawer would be 600 wide.
        int width2 = gallery.getWindow().getDecorView().getWidth() / 3;
        int minWidth = e9_2.a(gallery.context, 240.0f);
        if (width2 < minWidth) {
            width = minWidth;
        } else {
            width = width2;
        }
        c1.e_2 layout = new c1.e_2(width);
        // Gravity.START
        layout.a = 8388611;
        gallery.drawerPane.setLayoutParams(layout);
        gallery.drawerPane.postDelayed(new androidx.activity.d_2(this, 7), 50L);
        // A non-null bundle means the activity is being recreated, so the start-up navigation
        // below is skipped.
        if (this.savedInstanceState == null) {
            int build = Build.VERSION.SDK_INT;
            Log.d("SDK", "" + build);
            if (PickFolder.isStorageAccessible()) {
                StringBuilder append = new StringBuilder("");
                Cursor rawQuery = PhotoDatabase.database.rawQuery("SELECT COUNT(*) FROM favoritePlacesV2", null);
                // An empty result counts as 0 favorites.
                if (rawQuery.moveToFirst()) {
                    favoriteCount = rawQuery.getInt(0);
                } else {
                    favoriteCount = 0;
                }
                rawQuery.close();
                Log.d("db", append.append(favoriteCount).toString());
                Cursor rawQuery2 = PhotoDatabase.database.rawQuery("SELECT COUNT(*) FROM favoritePlacesV2", null);
                if (rawQuery2.moveToFirst()) {
                    favorites = rawQuery2.getInt(0);
                } else {
                    favorites = 0;
                }
                rawQuery2.close();
                // The start folder or the permission dialog can only be reached with no favorite
                // places; any favorites send control straight to openIntent.
                if (favorites == 0) {
                    String readPermission = "android.permission.READ_EXTERNAL_STORAGE";
                    // checkSelfPermission returns 0 when the permission is granted. From SDK 33
                    // the media images permission replaces read external storage. This block is
                    // entered when the permission is missing or a start folder is saved.
                    if (gallery.checkSelfPermission(build >= 33 ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE") != 0
                            || PreferenceManager.getDefaultSharedPreferences(gallery.context).contains("startFolder")) {
                        // With the permission missing and no start folder, the non-cancelable
                        // dialog is shown. A saved start folder is opened whether or not the
                        // permission is granted.
                        if (!PreferenceManager.getDefaultSharedPreferences(gallery.context).contains("startFolder")
                                && gallery.checkSelfPermission(build >= 33 ? "android.permission.READ_MEDIA_IMAGES" : readPermission) != 0) {
                            DialogBuilder dialog = new DialogBuilder(gallery.context);
                            dialog.setTitle(R.string.permissionLibraryTitle);
                            dialog.setMessage(R.string.permissionLibraryInfo);
                            ((AlertParams) dialog.params).cancelable = false;
                            dialog.setPositiveButton(R.string.continueString, new GalleryDialogClickListener(gallery, 2));
                            dialog.setNegativeButton(R.string.skip, new GalleryDialogClickListener(gallery, 3));
                            dialog.show();
                            return;
                        }
                        gallery.openStartFolder();
                        return;
                    }
                }
                // Reached when favorites exist, or when the permission is granted and no start
                // folder is saved.
                gallery.openIntent(gallery.getIntent());
                return;
            }
            // Without storage access, write permission is requested, and the result goes to
            // GalleryPermissionCallback with action 0, which wraps a GalleryHolder.
            ViewHelper.requestPermission(gallery, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new GalleryPermissionCallback(new GalleryHolder(gallery, 0), 0));
        }
    }
}
