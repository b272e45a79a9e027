/*
 * Bundles the settings and results that travel with one image through the decoder: the file,
 * whether to read EXIF, size targets, raw and white-balance options, and the EXIF once read.
 * BitmapData objects made through copyWithNewBitmap hold the same instance, so a change here is
 * seen by each of them.
 */
package com.elrelia.component.decoder.v2;

import android.content.Context;

import app.filebrowser.ExtendedFile;

import com.elrelia.component.exif.Exif;

import java.io.Serializable;

public class DecoderInfo implements Serializable {
    /**
     * Values for readExif; BitmapData.readExifData treats only EXIF_ANY specially.
     */
    public static int EXIF_NONE = 0;
    public static int EXIF_ANY = 1;
    public static int EXIF_FROM_FILE = 2;
    public boolean decodeThumb = false;
    public boolean onlyLibrary = false;
    public boolean onlyKnownFiletypes = false;
    public boolean onlyThumb = false;
    public Exif exif = null;
    /**
     * Transient like context, so both are null after deserialization.
     */
    public transient ExtendedFile file = null;
    public final transient Context context;
    public int readExif = EXIF_NONE;
    public int preferedSize = -1;
    public int targetSize = 0;
    public int source = -1;
    public boolean needsRaw = false;
    public boolean rotate = true;
    public boolean rawDecodingAllowed = true;
    public float[] whitebalance = null;
    public boolean useAutoWb = false;
    public boolean justDecodeBounds = false;
    public int scaleFactor = 1;

    public DecoderInfo(Context context) {
        this.context = context;
    }

    /**
     * With onlyKnownFiletypes set, file must be non-null; otherwise every file passes.
     */
    public boolean checkConstrains() {
        if (this.onlyKnownFiletypes) {
            return this.file.isImageFile();
        }
        return true;
    }

    public Context getContext() {
        return this.context;
    }
}
