/*
 * Decodes a .tif or .tiff file through the native TiffDecoder calls on a worker thread, while
 * getTiff polls for the result and returns it as BitmapData, or null when the decoder is switched
 * off, the extension does not match, decoding fails or time runs out. A static lock serialises
 * every open, read and close sequence across instances, so each open must be paired with a close.
 * The worker reads the size and pixel array, frees the native image, optionally subsamples by the
 * scale factor and builds an ARGB_8888 bitmap.
 */
package com.elrelia.component.decoder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.elrelia.component.Debug;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.decoder.v2.DecoderInfo;
import com.elrelia.component.filesystem.ExtendedFile;
import com.elrelia.component.general.InterruptableThread;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NativeTiffDecoder {
	private static final int TIFF_MAX_SIZE = 5000000;
	/**
	 * Shared by all instances, so only one thread at a time works with the native decoder state.
	 */
	private static final Lock lock = new ReentrantLock();
	private final Context context;
	private boolean threadReady = false;
	private BitmapData threadData = null;
	/**
	 * True between open and the matching close; close checks it so the worker and getTiff can both
	 * call close without unlocking twice.
	 */
	private boolean locked = false;

	public NativeTiffDecoder(Context context) {
		this.context = context;
	}

	private void close(boolean freeTiff) {
		try {
			if (!locked)
				return;
			if (freeTiff)
				TiffDecoder.nativeTiffClose();
			// Unlocks even when the native close is skipped, so a failed open does not leave the
			// static lock held.
			lock.unlock();
			locked = false;
		}
		catch (Throwable t) {}
	}

	private boolean invalidPixels (int[] pixels) {
		// Arrays under 128 entries are never rejected.
		if (pixels.length < 128)
			return false;
		int firstPixel = 0;
		// Samples every 8th pixel; if all samples equal the first one, for example an image that
		// came out as a single flat colour, the pixels count as invalid.
		for (int i = 0; i < pixels.length; i += 8) {
			if (i == 0)
				firstPixel = pixels[i];
			else if (pixels[i] != firstPixel) {
				return false;
			}
		}
		Debug.log("pixels", "invalid found");
		return true;
	}

	private int open(String path) {
		// Locks before the native open so a concurrent decode cannot replace the open image.
		lock.lock();
		locked = true;
		int res = TiffDecoder.nativeTiffOpen(path);
		return res;
	}

	public BitmapData getTiff(final ExtendedFile file, final DecoderInfo decoderInfo) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (!prefs.getBoolean("tiffDecoder", true))
			return null;

		if (!file.getFileExtension().equalsIgnoreCase("tiff") && !file.getFileExtension().equalsIgnoreCase("tif"))
			return null;

		InterruptableThread thread = new InterruptableThread() {

			@Override
			public void run() {
				int width, height, oldW, oldH;
				int[] pixels;

				try {
					// A non-zero result from the native open means failure, so the lock is
					// released without freeing anything.
					if (open(file.getAbsolutePath()) != 0) {
						close(false);
						threadReady = true;
						Debug.log("tiff file", file.getAbsolutePath() + " can't be opened");
						return;
					}
					try {
						Runtime.getRuntime().gc();
						width = TiffDecoder.nativeTiffGetWidth();
						height = TiffDecoder.nativeTiffGetHeight();
						if (decoderInfo.justDecodeBounds) {
							threadData = new BitmapData(width, height, 9);
							threadReady = true;
						}
						
						pixels = TiffDecoder.nativeTiffGetBytes();
						if (invalidPixels(pixels)) {
							threadReady = true;
							close(true);
							return;
						}
						// Frees the native image as soon as the pixels are copied out, so the lock
						// is held only during native work.
						close(true);
					}
					catch (Throwable t) {
						t.printStackTrace();
						close(true);
						threadReady = true;
						return;
					}
					
					int scale = decoderInfo.scaleFactor;
					Debug.log("tiff", "scale: " + scale);
					
					oldW = width;
					oldH = height;
					// Nearest-neighbour subsampling: 1000x600 with scale 2 gives 500x300, keeping
					// every second column and row; integer division drops leftover edge pixels,
					// and writes outside the smaller array are ignored.
					if (scale != 1) {
						width /= scale;
						height /= scale;
						int[] scaled = new int[width * height];
						for (int i = 0; i < oldW; i += scale)
							for (int j = 0; j < oldH; j += scale) {
								try {
									scaled[(j / scale) * (oldW / scale) + (i / scale)] = pixels[j * oldW + i];
								}
								catch (ArrayIndexOutOfBoundsException e) {
								}
							}
						pixels = scaled;
					}
					Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
					threadData = new BitmapData(bitmap, oldW, oldH, decoderInfo, 9);
					threadReady = true;
					Debug.log("tiff", "true");
				}
				catch (Throwable t) {
					Debug.log("tiff", t.toString());
					t.printStackTrace();
					threadReady = true;
					close(false);
				}
			}
		};
		thread.start();
		int time = 0;

		// Polls every 10 ms and gives up with null after roughly 1000 polls, about 10 seconds.
		while (!threadReady) {
			try {
				Thread.sleep(10);
				if (time++ > 1000) {
					Debug.log("tiff timeout", "" + time * 10);
					return null;
				}
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
		thread.interrupt();
		close(false);

		Debug.log("tiff", "bitmap back");
		return threadData;
	}
}
