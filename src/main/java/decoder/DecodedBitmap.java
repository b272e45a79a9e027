/*
 * Holds one decoded bitmap with a mutable flag for XMP edits.
 */
package decoder;

import android.graphics.Bitmap;

/** A decoded thumbnail or image (not an icon). */
public final class DecodedBitmap implements BitmapHolder {
    private final Bitmap bitmap;
    /**
     * False until set, so a new holder reports no edits.
     */
    private boolean hasXMPEdits;

    public DecodedBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public boolean isValid() {
        // A recycled bitmap can no longer be drawn, so it counts as invalid just like a missing
        // one.
        return bitmap != null && !bitmap.isRecycled();
    }

    @Override
    public void setHasXMPEdits(boolean hasXMPEdits) {
        this.hasXMPEdits = hasXMPEdits;
    }

    @Override
    public boolean hasXMPEdits() {
        return hasXMPEdits;
    }

    @Override
    public boolean isIcon() {
        return false;
    }
}
