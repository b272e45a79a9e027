/*
 * Locates an embedded JPEG inside a raw file by scanning its leading bytes for the FF D8 FF
 * start-of-image marker and checking each hit with a bounds-only BitmapFactory decode. getImage
 * probes successive markers through getBestImage and keeps the one that getImageSizeAt reports as
 * largest. getThumb takes the first marker found by getSmallImage if isValidImageAt accepts it.
 * Both paths reopen the inherited instream for each read, and close() also clears ready.
 */
package com.elrelia.component.decoder.raw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elrelia.component.Debug;
import com.elrelia.component.filesystem.ExtendedFile;
import com.elrelia.component.xmp.exceptions.noJPGDataFoundException;

import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GenericRaw extends RawParser {

	private static final int MIN_BEST_SIZE = 1500000;

	private static final int NUMBER_HEADERS_SEARCH = 60;
	static final Lock lock = new ReentrantLock();

	/**
	 * Scratch buffer of 0x60000 bytes reused by getSmallImage; only this many leading bytes are
	 * searched for a thumbnail.
	 */
	byte[] find = new byte[0x60000];

	boolean ready = true;
	
	

	public GenericRaw(Context context, ExtendedFile file) {
		super(context, file);
	}
	/**
	 * Falls back from 1000 KB to 500 KB to 50 KB when memory is short; the size chosen limits how
	 * far getImage searches.
	 */
	private byte[] allocateBuffer() {
		byte[] buffer;
		try {
			buffer = new byte[1000 * 1024];
		}
		catch (OutOfMemoryError e) {
			Debug.log("allocateBuffer", "memory limited, using 500 K...");
			try {
				buffer = new byte[500 * 1024];
			}
			catch (OutOfMemoryError e2) {
				buffer = new byte[50 * 1024];
				return buffer;
			}
		}
		return buffer;
	}

	
	/**
	 * Repeats getImage from just past the previous hit and keeps the largest image. It stops when
	 * one reaches MIN_BEST_SIZE, when no further marker exists, or after 60 probes (step 1 to 60);
	 * only the first probe passes true as searchTiff.
	 */
	private int getBestImage(int size) {
		Runtime.getRuntime().gc();
		byte[] buffer = allocateBuffer();
		long bestSize = 0;
		int res = -1;
		int lastPos = 0;

			int step = 1;
			int fromPos, imageRes, imageSize;
			boolean search = true;
			do {
				if (step == 1)
					search = true;
				else if (step == 0) {
					search = false;
					step = 2;
				}
				else
					search = false;
				fromPos = lastPos;
				try {
					imageRes = getImage(fromPos, size, buffer, search);
					imageSize = getImageSizeAt(imageRes);
					Debug.log("generic raw", "size: " + imageSize);
					if (imageSize > bestSize) {
						bestSize = imageSize;
						res = imageRes;
					}
					
					if (imageRes != -1)
						fromPos = imageRes;
					// Moves 3 bytes past the found marker, or past the previous start when nothing
					// was found, so the next probe finds a later image.
					lastPos = fromPos + 3;
				}
				catch (noJPGDataFoundException e) {
					Debug.log("generic raw", "no jpg data, stop seeking");
					return res;
				}
			} while (bestSize < MIN_BEST_SIZE && ((step == 1 && step++ != 999) || step++ < NUMBER_HEADERS_SEARCH));
			try {
				instream.close();
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		return res;
	}

	/**
	 * finds a position inside the rawData which contains a valid picture
	 * 
	 * @return the position of the picture in the rawData, or -1 if no picture
	 *         could be found
	 * @throws noJPGDataFoundException if the read data holds no jpg start marker
	 */
	private int getImage(int fromPos, int len, byte[] buffer, boolean searchTiff) throws noJPGDataFoundException {
		try {
			openInstream(true);
			if (instream == null)
				return -1;
			// Only the first buffer-length bytes are scanned, so a fromPos near or past the buffer
			// end ends the search with noJPGDataFoundException.
			instream.read(buffer);
			BitmapFactory.Options opts = getBoundsOptions();
			if (buffer[0] == 'I' && buffer[1] == 'I' && buffer[2] == 'U') {
				Debug.log("panasonic", "panasonic raw");
				// give up unless a tiff header follows within the first 20000 bytes
				for (int i = 2; ; i++) {
					if (i >= 20000)
						return -1;
					if (buffer[i + 1] == 'I' && buffer[i + 2] == 'I' && buffer[i + 3] == 0x2A)
						break;
				}
			}
			Debug.log("generic raw", "looking for container at pos..." + fromPos);
			for (int i = fromPos; i < buffer.length - 2; i++) {
				if ((buffer[i] == (byte)0xFF) && (buffer[i + 1] == (byte)0xD8) && (buffer[i + 2] == (byte)0xFF)) {
					Debug.log("found jpg", "0 pos " + i);
					// On failure the bounds decode is retried while loops doubles 1, 2, 4 up to
					// 64, so seven failed attempts give -1; a clean decode returns i.
					int loops = 1;
					while (true) {
						try {
							instream.close();
							openInstream(true);
							// Reopens and skips so the decoder reads the stream from the marker
							// onward.
							instream.skip(i);
							BitmapFactory.decodeStream(instream, null, opts);
						}
						catch (Throwable t) {
							t.printStackTrace();
							if (loops > 32) {
								return -1;
							}
							loops *= 2;
							continue;
						}
						break;
					}
					instream.close();

					return i;
				}
			}
			instream.close();
			throw new noJPGDataFoundException();
		}
		catch (IOException e1) {
			// something went wrong while reading the file
			return -1;
		}
	}

	/**
	 * takes the bitmap's size for any bound that is not known yet
	 */
	private void setBounds(Bitmap bitmap) {
		int w, h;

		if (bitmap == null)
			return;

		w = bitmap.getWidth();
		h = bitmap.getHeight();

		if (width <= 0)
			width = w;
		if (height <= 0)
			height = h;
	}

	@Override
	public void close() {
		try {
			ready = false;
			if (instream != null)
				instream.close();
		}
		catch (Throwable t) {
		}
	}

	@Override
	public int getImage() {
		int maxOffset = 10000000;
		return getBestImage(maxOffset);
	}

	@Override
	public int getRawType() {
		return 1;
	}

	int getSmallImage(int maxOffset) throws noJPGDataFoundException {
		try {
			openInstream(true);

			if (instream == null)
				return -1;

			int offset = 0;
			int read = 0;
			try {
				read = instream.read(find);
				instream.close();
			}
			catch (IOException e1) {
			}
			if (read < 5)
				return -1;
			// For headers starting with 'IIU' or 'FUJ', the scan starts at the first 'II' followed
			// by 0x2A (offset i + 2).
			if (find[0] == (byte)'I' && find[1] == (byte)'I' && find[2] == (byte)'U'
					|| find[0] == (byte)'F' && find[1] == (byte)'U' && find[2] == (byte)'J') {
				for (int i = 3; i < read - 3; i++) {
					if (find[i] == (byte)'I' && find[i + 1] == (byte)'I') {
						if (find[i + 2] == (byte)0x2A) {

							offset = i + 2;
							break;
						}
					}
				}
			}
			int curr = 0;
			for (int i = offset; i < read - 3; i++) {
				if ((find[i] == (byte)0xFF) && (find[i + 1] == (byte)0xD8) && (find[i + 2] == (byte)0xFF)) {
					// Returns the (maxOffset + 1)th marker: maxOffset 0 returns the first marker,
					// 2 returns the third.
					if (curr++ >= maxOffset)
						return i;
				}
			}
			throw new noJPGDataFoundException();
		}
		finally {
			// Runs on every exit, closing the stream and clearing ready.
			close();
		}
	}

	/**
	 * Any throwable, such as noJPGDataFoundException, yields -1.
	 */
	int getSmallImageMulti() {
		try {
			int pos = getSmallImage(0);
			isValidImageAt(pos);
			return pos;
		}
		catch (Throwable t) {
			return -1;
		}
	}

	/**
	 * 
	 * @return the thumbnail position, or -1 if none is valid
	 */
	@Override
	public int getThumb() {
		return getThumb(-1);
	}

	/**
	 * Returns the first marker position only when isValidImageAt accepts it, otherwise -1.
	 */
	public int getThumb(int priorityPosition) {
		int pos = getSmallImageMulti();
		if (isValidImageAt(pos))
			return pos;
		return -1;
	}

	@Override
	public boolean needsManipulationStream() {
		return false;
	}

}
