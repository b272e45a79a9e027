/*
 * Builds preset DecoderInfo objects, one per kind of decode request such as full image, bounds,
 * thumbnail, export, raw, watermark and library lookup. Each method creates a fresh DecoderInfo
 * from the Context and assigns a fixed set of fields, so any field a method leaves out keeps the
 * DecoderInfo constructor's value. The thumbnail presets read the default SharedPreferences on
 * every call, so their result follows the settings at that moment. Shorter overloads fill in
 * defaults and delegate to the fullest version.
 */
package com.elrelia.component.decoder.v2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elrelia.component.exif.Exif;
import com.elrelia.component.xmp.XMPInterface;

/**
 * Factory for basic decoding operations.
 */
public class DecoderInfoFactory {

    public static int DEFAULT_THUMB_SIZE = 20000;

    /**
     * Full-image preset: thumbnails off, any file type, raw decoding allowed and rotation on, with
     * the caller choosing the source.
     */
    public static DecoderInfo decode(Context c, int source) {
        DecoderInfo decoderinfo = new DecoderInfo(c);
        decoderinfo.decodeThumb = false;
        decoderinfo.onlyKnownFiletypes = false;
        decoderinfo.rawDecodingAllowed = true;
        decoderinfo.preferedSize = DecoderV2.PREFERED_SIZE_NO_DATABASE;
        decoderinfo.rotate = true;
        decoderinfo.source = source;
        return decoderinfo;
    }
    
	   /**
     * @return DecoderInfo needing raw and only getting bounds
     * information, no bitmap data.
     */
	public static DecoderInfo decodeBounds(Context c) {
		// Only dimensions are wanted, yet needsRaw still requires the raw data and decodeThumb is
		// off; source is fixed at -1.
		DecoderInfo info = new DecoderInfo(c);
		info.decodeThumb = false;
		info.justDecodeBounds = true;
		info.needsRaw = true;
		info.onlyKnownFiletypes = false;
		info.preferedSize = DecoderV2.PREFERED_SIZE_NO_DATABASE; 
		info.rawDecodingAllowed = true;
		info.source = -1;
		return info;
	}

    /**
     * Both decodeThumb and onlyThumb are set and rotation is off, while rawDecodingAllowed is left
     * at the DecoderInfo default.
     */
    public static DecoderInfo decodeExifThumb(Context c) {
        DecoderInfo decoderinfo = new DecoderInfo(c);
        decoderinfo.decodeThumb = true;
        decoderinfo.onlyKnownFiletypes = false;
        decoderinfo.onlyThumb = true;
        decoderinfo.preferedSize = DecoderV2.PREFERED_SIZE_NO_DATABASE;
        decoderinfo.rotate = false;
        decoderinfo.source = -1;
        return decoderinfo;
    }

    /**
     * The size argument goes into scaleFactor rather than targetSize, and needsRaw follows the raw
     * argument; EXIF is read from the file.
     */
    public static DecoderInfo decodeExport(Context c, int size, boolean raw, XMPInterface xmpinterface) {
        DecoderInfo decoderinfo = new DecoderInfo(c);
        decoderinfo.decodeThumb = false;
        decoderinfo.scaleFactor = size;
        decoderinfo.onlyKnownFiletypes = false; // may be raw
        decoderinfo.rawDecodingAllowed = true;
        decoderinfo.needsRaw = raw;
        decoderinfo.readExif = DecoderInfo.EXIF_FROM_FILE;
        decoderinfo.preferedSize = DecoderV2.PREFERED_SIZE_NO_DATABASE;
        decoderinfo.rotate = true;
        // Multipliers are copied only when an XMP interface is given and it holds a raw white
        // balance; the log line reports whether the field ended up null.
        if (xmpinterface != null && xmpinterface.hasRawWhitebalance()) {
            decoderinfo.whitebalance = xmpinterface.getWhitebalanceMultiplier(3);
        }
        Log.d("decoderv2","whitebalance " + (decoderinfo.whitebalance != null ? "send" : "null") + " to decode");
        decoderinfo.source = 2;
        return decoderinfo;
    }
    
	/**
	 * @param info - exif of the image
	 */
	public static DecoderInfo decodeFullSize(Context c, Exif info, int source, int targetSize) {
		DecoderInfo decoderinfo = new DecoderInfo(c);
		decoderinfo.decodeThumb = false;
		decoderinfo.source = source;
		decoderinfo.exif = info;
		decoderinfo.onlyKnownFiletypes = false;
		decoderinfo.rawDecodingAllowed = true;
		decoderinfo.targetSize = targetSize;
		// A nonzero target size selects the large preferred size, for example 2048 gives
		// PREFERED_SIZE_LARGE, while 0 falls back to PREFERED_SIZE_NO_DATABASE.
		if (targetSize != 0)
			decoderinfo.preferedSize = DecoderV2.PREFERED_SIZE_LARGE;
		else
			decoderinfo.preferedSize = DecoderV2.PREFERED_SIZE_NO_DATABASE;

		decoderinfo.rotate = false;
		decoderinfo.readExif = DecoderInfo.EXIF_ANY;		
		return decoderinfo;
	}

    /**
     * Delegates with target size 0 and onlyLibrary false, which selects PREFERED_SIZE_NO_DATABASE.
     */
    public static DecoderInfo decodeRaw(Context c, Exif exif, int source) {
        return decodeRaw(c, exif, source, 0, false);
    }

    public static DecoderInfo decodeRaw(Context c, Exif exif, int source, int targetsize, boolean onlyLibrary) {
        DecoderInfo decoderinfo = new DecoderInfo(c);
        decoderinfo.decodeThumb = false;
        decoderinfo.exif = exif;
        decoderinfo.onlyKnownFiletypes = false;
        decoderinfo.rawDecodingAllowed = true;
        decoderinfo.needsRaw = true;
        // onlyLibrary switches the preferred size to PREFERED_SIZE_RAW and sets the onlyLibrary
        // flag; otherwise PREFERED_SIZE_NO_DATABASE is used.
        if (onlyLibrary) {
            decoderinfo.preferedSize = DecoderV2.PREFERED_SIZE_RAW;
            decoderinfo.onlyLibrary = true;
        } else
            decoderinfo.preferedSize = DecoderV2.PREFERED_SIZE_NO_DATABASE;
        decoderinfo.targetSize = targetsize;
        decoderinfo.rotate = true;
        decoderinfo.source = source;
        return decoderinfo;
    }

    /**
     * Defaults onlyKnownFiles to false.
     */
    public static DecoderInfo decodeThumb(Context c, int targetsize) {
        return decodeThumb(c, targetsize, false);
    }

	public static DecoderInfo decodeThumb(Context c, int targetsize, boolean onlyKnownFiles) {
		// Rotation comes from the rotateThumbs preference, false when unset.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		boolean rotate = sp.getBoolean("rotateThumbs", false);
		return decodeThumb(c, targetsize, onlyKnownFiles, rotate);
	}

    public static DecoderInfo decodeThumb(Context c, int targetSize, boolean onlyKnownFiletypes, boolean rotate) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        DecoderInfo decoderinfo = new DecoderInfo(c);
        // useExifThumbnails defaults to true and rawDecodeThumbs to false, so with untouched
        // settings decodeThumb is true and rawDecodingAllowed false; source is fixed at 10.
        decoderinfo.decodeThumb = sp.getBoolean("useExifThumbnails", true);
        decoderinfo.source = 10;
        decoderinfo.targetSize = targetSize;
        decoderinfo.onlyKnownFiletypes = onlyKnownFiletypes;        
        decoderinfo.rawDecodingAllowed = sp.getBoolean("rawDecodeThumbs", false);
        decoderinfo.preferedSize = DecoderV2.PREFERED_SIZE_SMALL;
        decoderinfo.rotate = rotate;
        return decoderinfo;
    }

	/**
	 * Same field values as decode(c, source) except that source is fixed at -1.
	 */
	public static DecoderInfo decodeWatermark(Context c) {
		DecoderInfo decoderinfo = new DecoderInfo(c);
		decoderinfo.decodeThumb = false;
		decoderinfo.onlyKnownFiletypes = false;
		decoderinfo.rawDecodingAllowed = true;
		decoderinfo.preferedSize = DecoderV2.PREFERED_SIZE_NO_DATABASE;
		decoderinfo.rotate = true;
		decoderinfo.source = -1;
		return decoderinfo;
	}
    
    /**
     * @param maxDimension - prefered size to decode bitmap
     * @return DecoderInfo, which only checks library for image
     */
    public static DecoderInfo getLibraryPreview(Context c, int maxDimension) {
        // maxDimension is stored directly as preferedSize instead of a DecoderV2 constant; rotate,
        // source and the file-type flags keep their DecoderInfo defaults.
        DecoderInfo info = new DecoderInfo(c);
        info.decodeThumb = false;
        info.preferedSize = maxDimension;
        info.onlyLibrary = true;
        return info;
    }

    public static DecoderInfo library(Context c, Exif exif, int targetSize, boolean thumb) {
        // Like decode, but the caller sets the thumbnail flag, EXIF and target size, and source is
        // fixed at 4.
        DecoderInfo info = new DecoderInfo(c);
        info.decodeThumb = thumb;
        info.exif = exif;
        info.targetSize = targetSize;
        info.onlyKnownFiletypes = false;
        info.rawDecodingAllowed = true;
        info.preferedSize = DecoderV2.PREFERED_SIZE_NO_DATABASE;
        info.rotate = true;
        info.source = 4;
        return info;
    }

}
