/*
 * Loads the DCRaw native library when the class initialises and exposes its native TIFF writer for
 * a Bitmap.
 */
package com.elrelia.dcraw;

import android.graphics.Bitmap;

import java.util.concurrent.locks.ReentrantLock;

public abstract class DCRawDecoder {
	static {
		System.loadLibrary("DCRaw");
		new ReentrantLock();
	}
	
	public static native int writeTiff(String path, Bitmap image);
}
