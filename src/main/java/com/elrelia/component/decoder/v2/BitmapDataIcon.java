/*
 * Wraps a fixed icon bitmap, together with the file it stands for, as IBitmapData, so callers can
 * tell from isIcon that no decoded image of that file is held.
 */
package com.elrelia.component.decoder.v2;

import android.content.Context;
import android.graphics.Bitmap;

import com.elrelia.component.filesystem.ExtendedFile;
import com.elrelia.component.general.StyleApp;
import com.tssystems.photomate3.R;

/**
 * Bitmap data holding an icon instead of the decoded image of a file.
 */
public class BitmapDataIcon implements IBitmapData {

    private final Bitmap bitmap;
    private final ExtendedFile originalFile;

    public BitmapDataIcon(Bitmap bm, ExtendedFile f) {
        this.bitmap = bm;
        this.originalFile = f;
    }

    /**
     * Loads the nopicture drawable through StyleApp.getResourceAndApplyFolderFilter; if that
     * returns null, isValid reports false for the result.
     */
    public static BitmapDataIcon getNoPicture(Context c, ExtendedFile f) {
        return new BitmapDataIcon(StyleApp.getResourceAndApplyFolderFilter(c, R.drawable.nopicture), f);
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public boolean hasXMPEdits() {
        return false;
    }

    @Override
    public boolean isIcon() {
        return true;
    }

    @Override
    public boolean isValid() {
        return bitmap != null;
    }

    /**
     * Ignores the flag, so hasXMPEdits keeps returning false for icons.
     */
    @Override
    public void setHasXMPEdits(boolean hasXMPEdits) {
    }
}
