package com.elrelia.component.activity;

import android.os.Bundle;

import com.tssystems.photomate3.R;

/** The main browser that Gallery2 opens and the other screens return to. */
public class Gallery extends BaseActivity {
    /** Background of selected grid cells. */
    public static int selectedColor = 0x6633b5e5;

    /** Columns of the thumbnail grids, kept in the "galleryColumns" setting (1 to 10, default 4). */
    public static int getColumnCount(android.content.Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt("galleryColumns", 4);
    }

    /** Opens a folder in the grid (sidebar rows); the grid fragment sets folderOpener. */
    public java.util.function.Consumer<String> folderOpener;

    public void openFolder(String path) {
        if (folderOpener != null) {
            folderOpener.accept(path);
        }
    }

    public static void changeColumns(android.content.Context context, int delta) {
        int columns = Math.max(1, Math.min(10, getColumnCount(context) + delta));
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("galleryColumns", columns).apply();
    }

    /** Metadata of a file can be edited only where its XMP sidecar can be written. */
    public static boolean isEditBlocked(android.content.Context context, app.filebrowser.ExtendedFile file) {
        return !app.crop.XmpSidecar.isWritable(file);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);
    }
}
