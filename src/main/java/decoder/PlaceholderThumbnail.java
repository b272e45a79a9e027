/*
 * Holds an icon bitmap that never carries XMP edits.
 */
package decoder;

import android.graphics.Bitmap;

/**
 * An icon shown in place of a thumbnail that could not be decoded.
 */
public final class PlaceholderThumbnail implements BitmapHolder {
    private final Bitmap bitmap;

    public PlaceholderThumbnail(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public boolean isValid() {
        // Only null is checked here. Recycling is not checked, unlike DecodedBitmap.
        return bitmap != null;
    }

    /**
     * The flag is dropped, which is why hasXMPEdits always answers false.
     */
    @Override
    public void setHasXMPEdits(boolean hasXMPEdits) {
    }

    @Override
    public boolean hasXMPEdits() {
        return false;
    }

    @Override
    public boolean isIcon() {
        return true;
    }
}
