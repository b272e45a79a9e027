/*
 * A bitmap holder the caches and views can treat alike, whether it holds a decoded image or an
 * icon.
 */
package decoder;

import android.graphics.Bitmap;

/**
 * Decoded bitmap with its XMP edit state, as kept in the bitmap caches and shown by
 * ExtendedImageView (BitmapData, or an icon placeholder).
 */
public interface BitmapHolder {

	Bitmap getBitmap();

	boolean isValid();

	void setHasXMPEdits(boolean hasXMPEdits);

	boolean hasXMPEdits();

	boolean isIcon();
}
