/*
 * Decoded image result: its Bitmap, whether it is valid, a flag for XMP edits and whether it is an
 * icon.
 */
package com.elrelia.component.decoder.v2;

import android.graphics.Bitmap;

public interface IBitmapData {

	public Bitmap getBitmap ();

	public boolean isValid ();

	public void setHasXMPEdits ( boolean hasXMPEdits );

	public boolean hasXMPEdits ();

	public boolean isIcon ();
}
