package com.elrelia.component.decoder.raw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elrelia.component.Debug;
import com.elrelia.component.filesystem.ExtendedFile;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base for parsers that locate embedded JPEG data inside a raw file. Subclasses report byte
 * offsets of the full image and thumbnail, -1 when absent; decoding reopens the file for every
 * call.
 */
public abstract class RawParser {

	/**
	 * Minimum amount of pixels (1 megapixel) an embedded image needs to be
	 * used for fullscreen display.
	 */
	private static final int MIN_SIZE_FULLSCREEN = 1000000;
	public static final int RAW_TYPE_GENERIC = 0x01;
	public static final int RAW_TYPE_MRW = 0x02;
	public static final int RAW_TYPE_X3F = 0x03;
	public static final int RAW_TYPE_ERF = 0x04;
	public static final int RAW_TYPE_PEF = 0x05;
	public static final int RAW_TYPE_DNG = 0x06;
	public static final int RAW_TYPE_ARW = 0x07;
	public static final int RAW_TYPE_NRW = 0x08;
	public static final int RAW_TYPE_INVALID = 0x00;
	protected InputStream instream;
	protected int width;
	protected int height;

	protected Context context;
	protected ExtendedFile file;

	public RawParser(Context context, ExtendedFile f) {
		super();

		this.file = f;
		this.context = context;
	}

	/**
	 * Options that make BitmapFactory fill only outWidth and outHeight without allocating pixels,
	 * so size probes stay cheap.
	 */
	protected static BitmapFactory.Options getBoundsOptions() {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		return o;
	}

	/**
	 * @param bm
	 * @param minimumSize in pixels
	 * @return true if the bitmap is null or has less than minimumSize pixels
	 */
	public static boolean imageToSmall(Bitmap bm, int minimumSize) {

		if (bm == null) return true;

		// Plain int product; a 4000 x 3000 bitmap gives 12000000, well above the one-megapixel
		// fullscreen minimum.
		int s = bm.getWidth() * bm.getHeight();

		return s < minimumSize;
	}

	public static boolean imageToSmall(RawParser rp, int pos) {
		if (rp == null) return true;
		// A position of -1 means nothing was found, so it always counts as too small.
		if (pos == -1) return true;

		return rp.getImageSizeAt(pos) < MIN_SIZE_FULLSCREEN;
	}

	private static boolean isBigger(RawParser rp, int pos1, int pos2) {
		return rp.getImageSizeAt(pos1) > rp.getImageSizeAt(pos2);
	}

	public static final boolean isValidRaw(RawParser rp) {

		if (rp == null) return false;

		return rp.getRawType() != RAW_TYPE_INVALID;
	}

	/**
	 * Universal parser for Raw-Images
	 */
	public static final RawParserData parseAll(Context c, ExtendedFile file, boolean thumb) {

		RawParser rp = null;
		int position;
		if (!thumb) {
			// check manufacturer and try other possibles
			if (file.getFileExtension().equalsIgnoreCase("arw")) {
				RawParser sp = new GenericRaw(c, file);
				if (sp.getImage() != -1) {
					Debug.log("decoder", "arw");
					return new RawParserData(sp, sp.getImage());
				}
			}
			return DCRawThumb.getPreview(c, file);
   		}

		rp = new GenericRaw(c, file);
		if (thumb) {
			position = rp.getThumb();
		} else {
			position = rp.getImage();
		}
		// Each parser is closed right after locating its offset; getImageAt reopens the stream
		// later, so the closed parser can still be handed out.
		rp.close();

		if (position == -1) {

			rp = new X3FRaw(c, file);
			if (thumb) {
				position = rp.getThumb();
			} else {
				position = rp.getImage();
			}
			rp.close();
		}

		if (position == -1) {

			rp = new MRWRaw(c, file);
			if (thumb) {
				position = rp.getThumb();
			} else {
				position = rp.getImage();
			}
			rp.close();
		}

		if (position == -1) {

			rp = new ERFRaw(c, file);
			if (thumb) {
				position = rp.getThumb();
			} else {
				position = rp.getImage();
			}
			rp.close();
		}

		// if image is smaller than 1 megapixel (iconbitmap or simular), decoding in a different raw should deliver better results

		if (!thumb) {

			// Each later decoder replaces rp only when the current image is under one megapixel
			// and the new one's image is strictly larger, so the first adequate candidate is kept.
			RawParser tmp = null;

			// try Pentax raw
			if ((tmp = tryDecoder(rp, new PEFRaw(c, file), position)) != null) {
				position = tmp.getImage();
				tmp.close();
				rp = tmp;
			}

			// try dng raw
			if ((tmp = tryDecoder(rp, new DNGRaw(c, file), position)) != null) {
				position = tmp.getImage();
				tmp.close();
				rp = tmp;
			}

			// try sony raw
			if ((tmp = tryDecoder(rp, new ARWRaw(c, file), position)) != null) {
				position = tmp.getImage();
				tmp.close();
				rp = tmp;
			}

			// try nikon raw
			if ((tmp = tryDecoder(rp, new NRWRaw(c, file), position)) != null) {
				position = tmp.getImage();
				tmp.close();
				rp = tmp;
			}

		}

		return new RawParserData(rp, position);
	}

	public static Bitmap scaleBitmapFactor(Bitmap b, float factor, boolean filtering) {

		if (b == null) return null;

		// Factor divides both sides; a 4000 x 3000 bitmap with factor 2 becomes 2000 x 1500.
		// Fractions are truncated toward zero.
		int wDest = (int) ((float) b.getWidth() / factor);
		int hDest = (int) ((float) b.getHeight() / factor);
		return Bitmap.createScaledBitmap(b, wDest, hDest, filtering);
	}

	/**
	 * Returns newer only when the old image is too small and newer offers a bigger one, otherwise
	 * null. Newer is closed before use because getImageAt reopens its own stream.
	 */
	private static RawParser tryDecoder(RawParser old, RawParser newer, int oldpos) {

		RawParser ret = null;

		if (imageToSmall(old, oldpos)) {
			Debug.log("decoder", "trying different... " + old.toString());
			newer.close();
			if (newer != null) {
				// Size of newer's position is measured through old's file, which works because
				// both parsers read the same file.
				if (isBigger(old, newer.getImage(), oldpos)) {
					ret = newer;
				}
			}
		}

		return ret;
	}

	public void close() {
		try {
			if (this.instream != null) {
				this.instream.close();
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Compares the lowercased extension with s as given, so s must already be lowercase to match.
	 */
	public final boolean endingEquals(String s) {
		if (file == null) return false;
		return file.getFileExtension().toLowerCase().equals(s);
	}

	/**
	 * @return the height of the image, 0 if not set
	 */
	public final int getHeight() {
		return this.height;
	}

	/**
	 * @return the determined position of the jpeg encoded data in the raw-file,
	 * if not found = -1
	 */
	public abstract int getImage();

	/**
	 * Decode the bitmap at position pos in the stream
	 * @return the decoded image or null on error,
	 */
	public Bitmap getImageAt(int pos, BitmapFactory.Options options) {
		// Every decode opens a fresh stream from the file start, so pos is an absolute offset; the
		// finally block closes it again.
		openInstream();

		Bitmap b = null;
		try {
			instream.skip(pos);

			if (needsManipulationStream()) {
				// Only the first mebibyte after pos is read; data past that is not decoded. The
				// first two bytes are forced to the JPEG start-of-image marker.
				byte[] data = new byte[1024 * 1024];

				instream.read(data);

				data[0] = (byte) 0xFF;
				data[1] = (byte) 0xD8;

				b = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			} else {
				b = BitmapFactory.decodeStream(instream, null, options);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close();	
		}
		return b;
	}
	
	/**
	 * Get image size at position. Only supports size, not rotation or anything else.
	 * @param position Position of the image as returned by {@link #getImage()} or {@link #getThumb()}
	 * @return size of the image in pixels. 0 on error.
	 */
	protected int getImageSizeAt(int position) {
		int[] sizes = getImageSizesAt(position);
		if (sizes == null) return 0;
		// A 3000 x 2000 image yields 6000000; failure yields 0.
		return sizes[0] * sizes[1];
	}
	
	/**
	 * Get image size at position. Only supports size, not rotation or anything else.
	 * @param position Position of the image as returned by {@link #getImage()} or {@link #getThumb()}
	 * @return array with size of the image {[w,h]}. null on error.
	 */
	protected int[] getImageSizesAt(int position) {
		if (position == -1) return null;

		BitmapFactory.Options o = getBoundsOptions();
		getImageAt(position, o);
		// Bounds decoding leaves outWidth at -1 when the data is not a decodable image.
		if (o.outWidth == -1) return null;
		return new int[] { o.outWidth, o.outHeight };
	}
	
	/**
	 * @return the type of raw, e.g. {@link #RAW_TYPE_GENERIC}, or
	 * {@link #RAW_TYPE_INVALID}
	 */
	public abstract int getRawType();

	/**
	 * @return the determined position of the jpeg encoded thumbnail in the raw-file,
	 * if not found = -1
	 */
	public abstract int getThumb();

	/**
	 * @return the width of the image, 0 if not set
	 */
	public final int getWidth() {
		return this.width;
	}

	/**
	 * @return true if position contains valid image for decoding
	 */
	protected boolean isValidImageAt(int position) {
		return getImageSizeAt(position) > 0;
	}

	/**
	 * @return true if the first two bytes of the image data have to be
	 * overwritten with a JPEG start marker before decoding
	 */
	public abstract boolean needsManipulationStream();

	
	final void openInstream() {
		openInstream(false);
	}
	
	/**
	 * Errors while opening are only printed, which leaves instream unchanged; callers then use
	 * whatever stream it held.
	 */
	final void openInstream(boolean buffered) {
		try {
			this.instream = file.getInputStream();
			if (buffered) {
				this.instream = new BufferedInputStream(instream);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets {@link #width} and {@link #height} from {@link Bitmap#getWidth()}
	 * and {@link Bitmap#getHeight()}
	 */
	protected void setInfoFromBitmap(Bitmap b) {
		this.width = b.getWidth();
		this.height = b.getHeight();
	}

	/**
	 * encapsulation for raw parser, in order not to parse the whole file, but
	 * give result of raw parsing
	 */
	public static class RawParserData {

		private RawParser raw;
		private final int position;
		private byte[] bitmap;

		protected RawParserData(RawParser parser, int position) {
			this.raw = parser;
			this.position = position;
		}

		public RawParserData(byte[] data) {
			this.bitmap = data;
			// Byte-array results carry no offset; isValid relies on bitmap being non-null instead.
			position = -1;
		}

		/**
		 * Decode the bitmap from parser
		 * @return Bitmap if successful, null otherwise
		 */
		public Bitmap getBitmap(BitmapFactory.Options options) {
			if (bitmap != null) {
				return BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length, options);
			} else {
				return raw.getImageAt(position, options);
			}
		}
		
		/**
		 * Get bitmap options with decoded bitmap bounds
		 * @return Bitmap options of bitmap
		 */
		public BitmapFactory.Options getBitmapOptions() {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length, o);
			return o;
		}

		/**
		 * @return height of bitmap, in pixels. Pixels from jpg.
		 */
		public int getHeight() {
			if (bitmap != null) {
				return getBitmapOptions().outHeight;
			} else {
				int[] sizes = getImageSizes();
				if (sizes == null || sizes.length < 2) {
					return 0;
				}
				return sizes[1];
			}
		}

		/**
		 * @return total amount of pixels of bitmap, in pixels. Pixels from
		 *         jpg.
		 */
		public int getImageSize() {
			if (bitmap != null) {
				BitmapFactory.Options o = getBitmapOptions();
				return o.outWidth * o.outHeight;
			} else {
				return raw.getImageSizeAt(position);
			}
		}

		/**
		 * @return [0] width of bitmap, in pixels. Pixels from jpg.
		 *         [1] height of bitmap, in pixels. Pixels from jpg.
		 *         Null on error
		 */
		public int[] getImageSizes() {
			if (bitmap != null) {
				int de[] = new int[2];
				BitmapFactory.Options o = getBitmapOptions();	
				de[0] = o.outWidth;
				de[1] = o.outHeight;
				return de;
			} else {
				if (raw == null) return null;
				return raw.getImageSizesAt(position);
			}
		}

		public RawParser getParser() {
			return raw;
		}

		/**
		 * @return width of bitmap, in pixels. Pixels from jpg.
		 */
		public int getWidth() {
			if (bitmap != null) {
				return getBitmapOptions().outWidth;
			} else {
				int[] sizes = getImageSizes();
				if (sizes == null || sizes.length < 2) {
					return 0;
				}
				return sizes[0];
			}
		}

		public boolean isValid() {
			return bitmap != null || position != -1;
		}
	}

}
