package com.elrelia.component.activity;

import com.elrelia.component.decoder.v2.BitmapData;
import app.filebrowser.ExtendedFile;

/**
 * A geotagged image of the map: the file, its thumbnail and the position it was taken at.
 */
public final class CachedImageEntry {
    public BitmapData bitmapData;
    public ExtendedFile file;
    public double latitude;
    public double longitude;
}
