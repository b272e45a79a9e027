package com.elrelia.component.activity;

import com.elrelia.component.decoder.v2.BitmapData;
import app.filebrowser.ExtendedFile;

/**
 * Holds a file's decoded bitmap together with the scale factors it was taken at.
 */
public final class CachedImageEntry {
    public BitmapData bitmapData;
    public ExtendedFile file;
    public double scaleX;
    public double scaleY;
}
