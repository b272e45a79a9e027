/*
 * Decodes an image, raw, PSD, TIFF or video file into a BitmapData by trying several sources in
 * turn and keeping the result with the largest bitmap size. The decode entry point first checks
 * the library database for a stored preview, then an EXIF thumbnail, and then the full decoders,
 * copying a remote file to a temporary local file beforehand. The shared DecoderInfo is changed
 * along the way: file is set, justDecodeBounds is switched on for a sizing pass, and scaleFactor
 * is raised by that pass, by raw decoding and by out-of-memory retries. Helpers map info.source to
 * raw decoding options.
 */
package com.elrelia.component.decoder.v2;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import com.elrelia.component.decoder.BitmapOperations;
import com.elrelia.component.decoder.JavaTiffDecoder;
import com.elrelia.component.decoder.NativeTiffDecoder;
import com.elrelia.component.exif.Exif;
import com.elrelia.component.filesystem.ExtendedFile;
import com.elrelia.component.filesystem.ImageFile;
import com.elrelia.component.library.LibraryWorker;
import com.elrelia.component.persistence.Database;
import com.elrelia.component.persistence.SizeInfo;
import com.elrelia.dcraw.DCRawInfo;
import com.tssystems.LibrawPhotoMate;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import psd.base.PsdImage;

public class DecoderV2 {

	/**
	 * Values for info.source; the get...ForSource helpers below choose raw white balance,
	 * brightness, bit depth, quality and full-size decoding from it.
	 */
	public final static int SOURCE_UNKNOWN = -1;
	public final static int SOURCE_QUICKVIEW = 1;
	public final static int SOURCE_BATCH_CONVERT = 2;
	public final static int SOURCE_DEVELOP = 3;
	public final static int SOURCE_LIBRARY = 4;
	public final static int SOURCE_PRINTING = 5;
	public final static int SOURCE_STACKING = 6;
	public final static int SOURCE_STACKING_PREPROCESS = 7;
	public final static int SOURCE_STACKING_PANORAMA = 9;
	public final static int SOURCE_THUMB = 10;

	private static final String TAG = "decoderv2";
	/**
	 * Values for info.preferedSize; within this class only PREFERED_SIZE_NO_DATABASE is checked,
	 * and it skips the library preview lookup.
	 */
	public static int PREFERED_SIZE_NO_DATABASE = -1;
	public static int PREFERED_SIZE_SMALL = 0;
	public static int PREFERED_SIZE_LARGE = 1;
	public static int PREFERED_SIZE_RAW = 2;

	public final static int RESOLUTION_UNLIMITED = 0;

	/**
	 * Target used by tooSmall when info.targetSize is 0, so a result passes once getBitmapSize
	 * reaches 1000000, half of this.
	 */
	private final static int DEFAULT_MAX_SIZE = 2000000;
	/**
	 * Byte limit passed to copyTempHeader when a remote file is copied for a thumbnail request (10
	 * MiB); other requests pass -1.
	 */
	private final static int MAX_THUMB_FILESIZE = 1024 * 1024 * 10;

	/**
	 * Read buffer for PSD parsing, 256 KiB.
	 */
	private final static int BUFFER_SIZE_PSD = 256 * 1024;

	public final static String SUPPORTED_FORMATS[] = new String[]
			 { "jpg", "jpeg", "bmp", "png", "psd", "psb", "cr2", "cr3", "crm", "crw", "nef", "nrw",
					   "arw", "tiff", "tif", "ico", "kdc", "rw2", "orf", "dng", "pef", "3fr",
					   "raf", "srw", "x3f", "mp4", "mov", "mpg", "avi", "wmv", "webp", "rwl" };

	/**
	 * Stores only the exif data of a decoded result in the library; used for DNG files readable by
	 * BitmapFactory and for 8-bit auto-brightness raw decodes.
	 */
	private static void addToLibrary ( final ExtendedFile file, final DecoderInfo info,
			   BitmapData data ) {
		// add the decoded image to the library, updating only the exif data
		LibraryWorker worker = new LibraryWorker ( info.getContext (), 3 );
		worker.addImageToLibrary ( file, info.exif, data, false,
				   LibraryWorker.UPDATE_EXIF_ONLY );
	}


	/**
	 * Returns null when the constraints fail or an IOException occurs. The loop repeats only after
	 * an OutOfMemoryError, doubling scaleFactor each time: starting at 1 it retries at 2, 4, 8 and
	 * 16, and a failure at 16 rethrows.
	 */
	public static BitmapData decode ( ExtendedFile file, DecoderInfo info ) {

		// use the grouped jpg instead of the raw file when no raw is needed
		ExtendedFile localFile = getGroupedFileIfNoRawIsNeeded ( file, info );
		// The substituted grouped JPEG, if any, is what checkConstrains and the decoders see.
		info.file = localFile;
		if ( !info.checkConstrains () )
			return null;

		// Kept outside the loop so a retry after OutOfMemoryError reuses the temporary copy
		// instead of copying the remote file again.
		ExtendedFile inputSourceFile = null;
		while ( true )
			try {
				// fast return from db
				BitmapData data = getDatabase ( localFile, info );
				if ( data != null ) {
					if ( info.readExif != DecoderInfo.EXIF_NONE )
						data.readExifData ( localFile );
					return data;
				}

				// Load or get thumb image
				BitmapData thumb = null;
				if ( info.decodeThumb ) {
					thumb = decodeThumb ( localFile, info );
					if ( thumb != null ) {
						if ( info.rotate && localFile.isLocal () )
							thumb.rotateBitmap ( localFile );
						return thumb;
					} else if ( !localFile.isLocal () && (localFile.isVideo () || !localFile.isSupportedFormat () ) )
							return thumb; // don't decode remote videos or unsupported files
					else if ( info.onlyThumb )
						return thumb;

				}

				if ( inputSourceFile == null )
					inputSourceFile = manageFile ( localFile, info );

				BitmapData bestEffort = thumb;

				BitmapData decodedImageData = decodeFull ( inputSourceFile, info );
				if ( decodedImageData != null ) {
					// thumb is always null at this point, since a non-null thumb returned above,
					// so this yields the full decode.
					bestEffort = returnBest ( bestEffort, decodedImageData );

					if ( info.readExif != DecoderInfo.EXIF_NONE )
						decodedImageData.readExifData ( inputSourceFile );

					if ( info.rotate )
						decodedImageData.rotateBitmap ( inputSourceFile );
				}

				// Deletes only a temporary copy; removeFile compares references, so a local
				// original is never deleted.
				removeFile ( inputSourceFile, localFile );

				if ( bestEffort != null )
					bestEffort.setSamplingSize ( info.scaleFactor );
				return bestEffort;

			} catch ( OutOfMemoryError e ) {
				// handle re-run
				info.scaleFactor = info.scaleFactor * 2;
				Log.d ( TAG, "out of memory, scale factor set to " + info.scaleFactor );
				if ( info.scaleFactor > 16 )
					throw e;
			} catch ( IOException e ) {
				return null;
			}
	}

	/**
	 * Decodes from the file stream when image_data is null, otherwise from the given bytes.
	 * Callers pass sourceType 2 for the file itself and 3 for a raw file's embedded JPEG; it is
	 * handed to BitmapData unchanged.
	 */
	private static BitmapData decodeAndroid (
			   ExtendedFile file, byte[] image_data, DecoderInfo info, int sourceType )
			   throws IOException {
		BitmapFactory.Options sourceOptions = new BitmapFactory.Options ();
		// With inJustDecodeBounds set, BitmapFactory returns no bitmap but fills outWidth and
		// outHeight.
		sourceOptions.inSampleSize = info.scaleFactor;
		// bounds are always read at full size
		if ( info.justDecodeBounds )
			sourceOptions.inSampleSize = 1;
		sourceOptions.inJustDecodeBounds = info.justDecodeBounds;
		Bitmap sourceBitmap = null;
		// try to load image_data
		if ( image_data == null ) {
			InputStream stream = file.getInputStream ();
			try {
				sourceBitmap = BitmapFactory.decodeStream (
						   stream, null, sourceOptions );
			} finally {
				// Closed in finally so a decoding exception does not leave the stream open.
				stream.close ();
			}
		} else
			sourceBitmap = BitmapFactory.decodeByteArray (
					   image_data, 0, image_data.length, sourceOptions );

		BitmapData data = new BitmapData ( sourceBitmap, sourceOptions, info, sourceType );

		// Non-positive dimensions mean BitmapFactory could not read the data; null lets the next
		// decoder in decodeInternal run.
		if ( sourceOptions.outWidth > 0 && sourceOptions.outHeight > 0 ) {
			// add dng images if they're processable
			if ( file != null && file.getFileExtension ().equalsIgnoreCase ( "dng" ) )
				addToLibrary ( file, info, data );

			return data;
		}

		return null;
	}


	/**
	 * Uses the LibRaw decoder when raw pixels are needed, raw decoding is allowed and the
	 * "rawDecoder" preference (default true) is on; otherwise it reads the embedded JPEG. In the
	 * bounds pass the size comes from DCRawInfo when available.
	 */
	private static BitmapData decodeDCRAW (
			   ExtendedFile file, DecoderInfo info ) throws IOException {

		ExtendedFile inputFile = file;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences ( info.getContext () );
		boolean useInternalRawDecoder = prefs.getBoolean ( "rawDecoder", true );
		if ( info.justDecodeBounds ) {

			DCRawInfo rawData = null;
			if ( info.needsRaw && useInternalRawDecoder && info.rawDecodingAllowed )
				rawData = DCRawInfo.getFromFile ( info.getContext (), file );

			if ( rawData != null && rawData.hasSize () ) {
				if ( rawData == null )
					return null;
				else
					return new BitmapData ( rawData, info );
			} else {
				byte[] image_data = LibrawPhotoMate.getJpgBitmap (
						   file.toString () );
				return decodeAndroid ( file, image_data, info, 3 );
			}

		} else {

			// use the embedded jpg unless the raw data is needed
			BitmapData liveViewBitmapData = null;
			// Exact opposite of the raw gate, so when raw is wanted the embedded JPEG is skipped,
			// liveViewBitmapData stays null, and tooSmall(null) is true, which sends control into
			// the raw branch.
			if ( !info.needsRaw || !useInternalRawDecoder || !info.rawDecodingAllowed ) {
				byte[] image_data = LibrawPhotoMate.getJpgBitmap ( file.toString () );
				liveViewBitmapData = decodeAndroid ( file, image_data, info, 3 );
			}

			if ( tooSmall ( liveViewBitmapData, info ) && info.rawDecodingAllowed &&
						useInternalRawDecoder ) {
				info.useAutoWb = getAutoWhitebalanceForSource ( info );
				// Native code needs a path it can open, so a temporary copy is made and deleted
				// after decoding.
				if ( !file.canAccessedViaNDK () )
					inputFile = file.copyTemp ( info.getContext () );
				// 1 requests a full-size decode from LibRaw (the boolean scaleFactor == 1); 2
				// requests a half-size one.
				int scaleFactor = getFullSizeDecodeForSource ( info ) ? 1 : 2;

				DCRawInfo dcRawInfo = DCRawInfo.getFromFile ( info.getContext (), inputFile );
				// Without valid camera white balance data a custom white balance cannot be
				// applied, so auto white balance is forced and the custom value cleared.
				if ( !info.useAutoWb && (dcRawInfo == null || !dcRawInfo.isValid ()) ) {
					info.useAutoWb = true;
					info.whitebalance = null;
				}

				BitmapData rawBitmapData = LibrawPhotoMate.decode (
						   info.getContext (),
						   inputFile.toString (), scaleFactor == 1,
						   getQualityDecodeForSource ( info ), info.useAutoWb,
						   prefs.getInt ( "colorspace", 0 ), info.whitebalance,
						   getBitDepthForSource ( info ), getAutoBrightnessForSource ( info ) );

				if ( rawBitmapData != null ) {
					rawBitmapData.setWhitebalanceRaw ( dcRawInfo );
				}

				if ( inputFile != file )
					inputFile.delete ();

				if ( rawBitmapData != null ) {
					// Overwrites info.scaleFactor with the raw scale (1 or 2) so setInfo and the
					// caller's later setSamplingSize match the raw output.
					info.scaleFactor = scaleFactor;
					// set info to scaled data
					rawBitmapData.setInfo ( info );

					// Holds for the QUICKVIEW, THUMB and LIBRARY sources, since only BATCH_CONVERT
					// gets 16 bits; the library receives a copy() of the result.
					if ( getAutoBrightnessForSource ( info ) && getBitDepthForSource ( info ) == 8 ) {
						addToLibrary ( file, info, rawBitmapData.copy () );
					}
					return rawBitmapData;
				}
			}

			// Null when neither the embedded JPEG nor the raw decode produced a result.
			return liveViewBitmapData;

		}

	}


	/**
	 * With a targetSize, decodes bounds first and raises scaleFactor to fit. Example: 6000x4000
	 * with targetSize 2000000 gives 3000*2000 = 6000000 at 2, then 1500*1000 = 1500000 at 4, which
	 * is below target, so scale 2.
	 */
	private static BitmapData decodeFull ( ExtendedFile file, DecoderInfo info )
			   throws IOException {

		if ( info.targetSize != 0 ) {
			// read the bounds first to choose the scale factor
			info.justDecodeBounds = true;
			BitmapData data = decodeInternal ( file, info );
			if ( data != null && data.hasSize () ) {
				info.scaleFactor = Math.max ( info.scaleFactor, getScaleFactor (data, info.targetSize ) );
			}
			// Reset so the second decodeInternal call decodes pixels.
			info.justDecodeBounds = false;
		}

		return decodeInternal ( file, info );
	}

	/**
	 * Each later decoder runs only while the best result so far is tooSmall; decoders for other
	 * file types return null at once, so returnBest keeps the previous result.
	 */
	private static BitmapData decodeInternal ( ExtendedFile file, DecoderInfo info )
			   throws IOException {
		BitmapData bestEffort = null;

		// try decoding the raw image first, so we use that one when we ask for the size
		if ( info.needsRaw ) {
			BitmapData rawData = decodeDCRAW ( file, info );
			bestEffort = returnBest ( bestEffort, rawData );
			// A true raw decode is returned at once instead of competing with other decoders.
			if ( bestEffort != null && bestEffort.isDecodedRaw () )
				return bestEffort;
		}
		if ( tooSmall ( bestEffort, info ) ) {
			BitmapData androidData = decodeAndroid ( file, null, info, 2 );
			bestEffort = returnBest ( bestEffort, androidData );
		}

		if ( tooSmall ( bestEffort, info ) ) {
			BitmapData tiffData = decodeTiff ( file, info );
			bestEffort = returnBest ( bestEffort, tiffData );
		}

		if ( tooSmall ( bestEffort, info ) ) {
			BitmapData psdData = decodePSD ( file, info );
			bestEffort = returnBest ( bestEffort, psdData );
		}

		if ( tooSmall ( bestEffort, info ) ) {
			BitmapData videoData = decodeVideo ( file, info );
			bestEffort = returnBest ( bestEffort, videoData );
		}

		// When raw is not required, the dcraw path runs last, as a fallback for formats the
		// earlier decoders could not read.
		if ( tooSmall ( bestEffort, info ) && !info.needsRaw ) {
			// don't decode raws again, they are tested and too small at a previous stage here
			bestEffort = returnBest ( bestEffort, decodeDCRAW ( file, info ) );
		}

		return bestEffort;
	}

	private static BitmapData decodePSD ( ExtendedFile file, DecoderInfo info ) {

		String ext = file.getFileExtension ();
		// Extension comparison is case-sensitive.
		if ( !(ext.equals ( "psd" ) || ext.equals ( "psb" )) )
			return null;

		try {
			InputStream inputStream = file.getInputStream ();
			final BufferedInputStream bis = new BufferedInputStream ( inputStream, BUFFER_SIZE_PSD );
			final PsdImage psdImage = new PsdImage ( bis );
			psdImage.getBaseLayer ().setSampleSize ( info.scaleFactor );

			psdImage.getBaseLayer ().setVisible ( true );

			psdImage.setNumberOfChannels ( 3 );

			BitmapData psdData;
			if ( info.justDecodeBounds ) {
				inputStream.close ();
				psdData = new BitmapData ( psdImage.getWidth (), psdImage.getHeight (), 7 );
			} else {
				Bitmap bitmap = psdImage.getBaseLayer ().getImage ();
				inputStream.close ();
				psdData = new BitmapData ( bitmap, psdImage.getWidth (), psdImage.getHeight (), info, 7 );
			}
			return psdData;

		} catch ( Throwable e ) {
			// OutOfMemoryError is rethrown so decode can retry with a larger scaleFactor; any
			// other failure returns null and the cascade continues.
			if ( e instanceof OutOfMemoryError )
				throw (OutOfMemoryError) e;
			else
				return null;
		}

	}

	private static BitmapData decodeThumb (
			   ExtendedFile origFile, DecoderInfo info ) {

		// removeBorders runs before the null check in decode.
		BitmapData data = Exif.getThumb ( origFile, info );
		BitmapOperations.removeBorders ( data );

		return data;
	}

	private static BitmapData decodeTiff (
			   ExtendedFile file, DecoderInfo info ) {

		String ext = file.getFileExtension ();
		// Java decoder first; the native decoder runs only when that returns null.
		if ( !(ext.equals ( "tif" ) || ext.equals ( "tiff" ) || ext.equals ( "pmi" )) ) {
			return null;
		}

		BitmapData tiff = null;
		tiff = JavaTiffDecoder.decode ( file, info );

		// if java tiff decoder fails try native tiff decoder
		if ( tiff == null ) {
			NativeTiffDecoder tiffLoader = new NativeTiffDecoder ( info.getContext () );
			tiff = tiffLoader.getTiff ( file, info );
		}

		return tiff;
	}

	private static BitmapData decodeVideo ( ExtendedFile file, DecoderInfo info ) {

		if ( !file.isVideo () )
			return null;

		// Full-screen frame normally, the smaller MINI_KIND frame for thumbnail requests.
		int type = MediaStore.Video.Thumbnails.FULL_SCREEN_KIND;
		if ( info.decodeThumb )
			type = MediaStore.Video.Thumbnails.MINI_KIND;

		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail ( file.getAbsolutePath (), type );
		return new BitmapData ( bitmap, null, info, 10 );

	}


	private static boolean getAutoBrightnessForSource ( DecoderInfo info ) {
		return info.source == SOURCE_QUICKVIEW
					   || info.source == SOURCE_THUMB
					   || info.source == SOURCE_LIBRARY;
	}

	private static boolean getAutoWhitebalanceForSource ( DecoderInfo info ) {
		return info.source == SOURCE_STACKING_PANORAMA
					   || info.source == SOURCE_STACKING
					   || info.source == SOURCE_STACKING_PREPROCESS
					   || info.source == SOURCE_QUICKVIEW
					   || info.source == SOURCE_LIBRARY
					   || info.source == SOURCE_THUMB;
	}

	private static int getBitDepthForSource ( DecoderInfo info ) {
		if ( info.source == SOURCE_BATCH_CONVERT )
			return 16;
		else
			return 8;
	}

	private static BitmapData getDatabase ( ExtendedFile file, final DecoderInfo info ) {

		if ( info.preferedSize == PREFERED_SIZE_NO_DATABASE )
			return null;
		else {
			Database db = new Database ( info.getContext () );
			return db.getPreviewFromLibrary ( file, info );
		}
	}

	private static boolean getFullSizeDecodeForSource ( DecoderInfo info ) {
		// An already downscaled request never triggers a full-size raw decode.
		if ( info.scaleFactor >= 2 )
			return false;

		if ( info.source == SOURCE_BATCH_CONVERT
					   || info.source == SOURCE_STACKING
					   || info.source == SOURCE_STACKING_PANORAMA )
			return true;
		else if ( info.source == SOURCE_DEVELOP ) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences ( info.getContext () );
			// The "developFullSize" preference defaults to false.
			return prefs.getBoolean ( "developFullSize", false );
		} else
			return false;
	}

	private static ExtendedFile getGroupedFile ( ExtendedFile file ) {
		if ( file instanceof ImageFile ) {

			ImageFile imageFile = (ImageFile) file;
			// Substitutes the grouped file only when it is a JPEG; any other file is returned
			// unchanged.
			if ( imageFile.getGroupedFile ().isJpg () )
				file = ((ImageFile) file).getGroupedFile ();
		}
		return file;
	}

	public static ExtendedFile getGroupedFileIfNoRawIsNeeded ( ExtendedFile file, DecoderInfo info ) {
		if ( !info.needsRaw )
			return getGroupedFile ( file );
		else
			return file;
	}

	private static int getQualityDecodeForSource ( DecoderInfo info ) {

		if ( info.source == SOURCE_BATCH_CONVERT
					   || info.source == SOURCE_STACKING
					   || info.source == SOURCE_STACKING_PANORAMA ) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences ( info.getContext () );
			// Integer.parseInt throws NumberFormatException if the stored "dcrawQuality" string is
			// not numeric; the default is "3".
			return Integer.parseInt ( prefs.getString ( "dcrawQuality", "3" ) );
		} else
			return 0;
	}

	/**
	 * Returns the largest power of two up to 16 whose downscaled pixel count still reaches
	 * targetSize, or 1 if halving already falls below it. When even 1/16 meets the target, the
	 * loop reaches 32 and returns 32 without testing it.
	 */
	private static int getScaleFactor ( final SizeInfo data, int targetSize ) {
		if ( targetSize == 0 )
			return 1;

		int targetScale = 1;
		for ( int i = 2; ; i *= 2 ) {
			// the scale factor is capped at 32
			if ( i >= 32 )
				return 32;
			int size = (data.getWidth () / i) * (data.getHeight () / i);
			if ( size < targetSize )
				return targetScale;
			targetScale = i;
		}
	}

	private static ExtendedFile manageFile ( ExtendedFile file, final DecoderInfo info ) {
		if ( file.isLocal () )
			return file;
		else { // if not local copy file temporary
			// Only the header part is copied for thumbnails, up to MAX_THUMB_FILESIZE bytes; -1
			// requests the whole file.
			return file.copyTempHeader ( info.getContext (), info.decodeThumb ?
					   MAX_THUMB_FILESIZE : -1 );
		}

	}


	private static void removeFile ( ExtendedFile file, ExtendedFile origFile ) {
		if ( origFile == file ) // don't delete original file
			return;
		file.delete ();
	}


	/**
	 * Returns the data with the larger bitmap size, or the other one if one of them is null
	 */
	private static BitmapData returnBest ( BitmapData first, BitmapData second ) {
		// On equal sizes the first argument wins, so the earlier decoder in the cascade is kept.
		if ( first == null )
			return second;
		else if ( second == null )
			return first;

		int firstSize = first.getBitmapSize ();
		int secondSize = second.getBitmapSize ();

		if ( firstSize >= secondSize )
			return first;
		else
			return second;
	}


	/**
	 * Null or invalid data always counts as too small. For thumbnail requests any valid result is
	 * enough. Otherwise the size must reach half of the target: with targetSize 0, the threshold
	 * is 2000000 / 2 = 1000000.
	 */
	private static boolean tooSmall ( BitmapData data, final DecoderInfo info ) {
		if ( data == null )
			return true;

		if ( !data.isValid () )
			return true;

		if ( info.decodeThumb )
			return false;

		int targetSize = info.targetSize;
		if ( targetSize == 0 )
			targetSize = DEFAULT_MAX_SIZE;

		return (data.getBitmapSize () >= (targetSize / 2)) ? false : true;
	}

}
