/*
 * Turns a file into a BitmapData by trying a chain of decoders until one gives a big enough
 * result. decode() is the entry point: it checks the preview cache, then the embedded thumbnail,
 * then makes a local copy and calls decodeScaled(). decodeScaled() first runs decodeImage() in
 * bounds-only mode to pick a power-of-two sample factor, then runs it again for real.
 * decodeImage() tries raw, BitmapFactory, TIFF, PSD, SVG and video decoders in turn, gated by
 * needsFallback(), and merges their results with pickSmallerBitmap(). The create*Info factories
 * preset the DecoderInfo that steers every step, and that DecoderInfo is mutated as it passes
 * through.
 */
package decoder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.preference.PreferenceManager;
import android.util.Log;


import app.crop.XmpSidecar;
import app.filebrowser.ExtendedFile;
import app.filebrowser.GroupedImageFile;
import app.filebrowser.NetCache;
import app.gallery.DataInputWrapper;
import app.tiff.DecodeState;
import app.tiff.TiffDecodeTask;

import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;
import com.google.android.gms.internal.ads.j4_2;
import com.elrelia.component.activity.BaseActivity;
import com.elrelia.component.activity.ExportWorkerActivity;
import com.elrelia.component.activity.TutorialActivity;
import com.elrelia.component.decoder.JavaTiffDecoderV2;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.decoder.v2.DecoderInfo;
import com.elrelia.component.exif.Exif;
import com.elrelia.component.persistence.PhotoDatabase;
import com.elrelia.dcraw.DCRawInfo;
import com.elrelia.renderer.NativeRenderer;
import com.tssystems.Libraw;

import rawio.RawIo;
import psd.PsdImage;
import metadata.ExtraHolder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Has only static members. The one piece of state passed between calls is the caller's
 * DecoderInfo, whose scaleFactor, justDecodeBounds, useAutoWb, whitebalance and file fields the
 * decode methods overwrite.
 */
public abstract class ImageDecoder {
    /**
     * Extensions of camera raw formats; every entry also appears in imageExtensions.
     */
    public static final String[] rawExtensions = new String[]{"cr2", "cr3", "crm", "crw", "nef", "nrw", "arw", "kdc", "rw2", "orf", "dng", "pef", "3fr", "raf", "srw", "x3f", "rwl", "mrw", "erf", "sr2", "srf"};

    /**
     * Accepted extensions. These cover still images, camera raw formats, PSD/PSB, SVG, HEIC/HEIF
     * and also the video containers mp4, mov, mpg, avi and wmv.
     */
    public static final String[] imageExtensions = new String[]{
            "jpg",
            "jpeg",
            "bmp",
            "png",
            "psd",
            "psb",
            "cr2",
            "cr3",
            "crm",
            "crw",
            "nef",
            "nrw",
            "arw",
            "tiff",
            "tif",
            "ico",
            "kdc",
            "rw2",
            "orf",
            "dng",
            "pef",
            "3fr",
            "raf",
            "srw",
            "x3f",
            "mp4",
            "mov",
            "mpg",
            "avi",
            "wmv",
            "webp",
            "rwl",
            "svg",
            "mrw",
            "erf",
            "sr2",
            "srf",
            "heic",
            "heif"
    };

    /**
     * Returns a decoded and optionally rotated bitmap, or null. Returns null when the DecoderInfo
     * constraints fail, when the file is a remote video or non-image whose thumbnail fails, when
     * an onlyThumb request finds no thumbnail, or when an IOException occurs. The body sits in an
     * endless loop only so that an OutOfMemoryError can retry with a coarser scale factor.
     */
    public static BitmapData decode(ExtendedFile abstractFile, DecoderInfo decoderInfo) {
        ExtendedFile abstractFile2 = abstractFile;
        // When the caller does not need raw data and the grouped file's original is a JPEG, that
        // JPEG is decoded instead of the grouped file.
        if (!decoderInfo.needsRaw && (abstractFile2 instanceof GroupedImageFile)) {
            ExtendedFile abstractFile3 = ((GroupedImageFile) abstractFile2).original;
            if (abstractFile3.getMimeType().equals("image/jpeg")) {
                abstractFile2 = abstractFile3;
            }
        }
        // The chosen file is stored in the info before checkConstrains() runs, so the check sees
        // the substituted file.
        decoderInfo.file = abstractFile2;
        if (!decoderInfo.checkConstrains()) {
            return null;
        }
        // Declared outside the loop so that an OutOfMemoryError retry reuses the same local copy.
        // The deletion further down runs only after a full pass, so a copy left by a failed pass
        // is still present for the retry.
        ExtendedFile abstractFile4 = null;
        while (true) {
            try {
                // A cache hit skips all decoding. It only has its EXIF data read, and it is not
                // rotated here.
                BitmapData queryCachedBitmap = queryCachedBitmap(abstractFile2, decoderInfo);
                if (queryCachedBitmap != null) {
                    if (decoderInfo.readExif != DecoderInfo.EXIF_NONE) {
                        queryCachedBitmap.readExifData(abstractFile2);
                    }
                    return queryCachedBitmap;
                }
                BitmapData bitmapData;
                // The thumbnail path rotates remote files by the orientation stored in the header,
                // because rotateBitmap() is only given local files in this method.
                if (decoderInfo.decodeThumb) {
                    bitmapData = extractThumbnail(abstractFile2, decoderInfo);
                    if (bitmapData != null) {
                        if (decoderInfo.rotate) {
                            if (abstractFile2.isLocal()) {
                                bitmapData.rotateBitmap(abstractFile2);
                            } else {
                                bitmapData.rotateByHeaderOrientation();
                            }
                        }
                        return bitmapData;
                    }
                    // Because && binds tighter than ||, this returns null when the file is remote
                    // and either a video or not an image, or whenever onlyThumb is set, regardless
                    // of locality.
                    if (!abstractFile2.isLocal() && (abstractFile2.getMimeType().startsWith("video") || !abstractFile2.isImageFile()) || decoderInfo.onlyThumb) {
                        return bitmapData;
                    }
                } else {
                    bitmapData = null;
                }
                // localCopy() runs at most once across retries.
                if (abstractFile4 == null) {
                    abstractFile4 = localCopy(abstractFile2, decoderInfo);
                }
                // bitmapData is always null here, since a non-null thumbnail returned earlier.
                if (bitmapData == null) {
                    bitmapData = decodeScaled(abstractFile4, decoderInfo);
                }
                if (bitmapData != null) {
                    if (decoderInfo.readExif != DecoderInfo.EXIF_NONE) {
                        bitmapData.readExifData(abstractFile4);
                    }
                    if (decoderInfo.rotate) {
                        bitmapData.rotateBitmap(abstractFile4);
                    }
                }
                // The copy is removed only when it is a temporary file, meaning neither the input
                // itself nor a net-cache entry that other decodes may reuse.
                if (abstractFile2 != abstractFile4 && !NetCache.isInNetCache(abstractFile4)) {
                    abstractFile4.delete();
                }
                if (bitmapData != null) {
                    // Stores the factor that was finally used, which decodeScaled() or decodeRaw()
                    // may have changed during this pass.
                    bitmapData.setSamplingSize(decoderInfo.scaleFactor);
                }
                return bitmapData;
            } catch (OutOfMemoryError e) {
                decoderInfo.scaleFactor *= 2;
                Log.d("decoderv2", "out of memory, scale factor set to " + decoderInfo.scaleFactor);
                if (decoderInfo.scaleFactor > 16) {
                    throw e;
                }
            } catch (Throwable th) {
                // IOExceptions end the decode with null; every other throwable propagates
                // unchanged.
                if (th instanceof IOException) {
                    return null;
                }
                throw th;
            }
        }
    }

    /**
     * Builds a full-resolution, rotated request with preferedSize -1, which makes
     * queryCachedBitmap() skip the preview database. The int becomes the source code that
     * decodeRaw() branches on.
     */
    public static DecoderInfo createInfo(BaseActivity baseActivity, int i) {
        DecoderInfo decoderInfo = new DecoderInfo(baseActivity);
        decoderInfo.decodeThumb = false;
        decoderInfo.onlyKnownFiletypes = false;
        decoderInfo.rawDecodingAllowed = true;
        decoderInfo.preferedSize = -1;
        decoderInfo.rotate = true;
        decoderInfo.source = i;
        return decoderInfo;
    }

    /**
     * Decodes through BitmapFactory from the byte array, or from the file's stream when the array
     * is null. The last argument is passed through to BitmapData. Returns null when BitmapFactory
     * reports no positive width and height.
     */
    public static BitmapData decodeBitmap(ExtendedFile abstractFile, byte[] bArr, DecoderInfo decoderInfo, int i) {
        Bitmap decodeByteArray;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = decoderInfo.scaleFactor;
        boolean z = decoderInfo.justDecodeBounds;
        // A bounds-only pass must report the full image size, so subsampling is disabled for it.
        // decodeScaled() relies on this to compute its factor.
        if (z) {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = z;
        if (bArr == null) {
            InputStream inputStream = abstractFile.openInputStream2();
            try {
                decodeByteArray = BitmapFactory.decodeStream(inputStream, null, options);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } else {
            decodeByteArray = BitmapFactory.decodeByteArray(bArr, 0, bArr.length, options);
        }
        // In bounds mode BitmapFactory returns a null bitmap but fills outWidth and outHeight, so
        // the BitmapData is built either way before the size check discards failures.
        BitmapData bitmapData = new BitmapData(decodeByteArray, options, decoderInfo, i);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // DNG results are also handed to an ExtraHolder together with the info's EXIF.
        if (abstractFile.getExtension().equalsIgnoreCase("dng")) {
            new ExtraHolder(decoderInfo.getContext(), 3).addFile(abstractFile, decoderInfo.exif, bitmapData, false, 1);
        }
        return bitmapData;
    }

    /**
     * Decodes a raw file. The first attempt goes through BitmapFactory on the bytes from
     * RawIo.readBytes. Libraw is used only when that result needs a fallback, raw decoding is
     * allowed and the "rawDecoder" preference (default true) is on. Returns the Libraw result if
     * one was produced, otherwise the BitmapFactory result, which may be null.
     */
    public static BitmapData decodeRaw(ExtendedFile abstractFile, DecoderInfo decoderInfo) {
        ExtendedFile abstractFile2 = abstractFile;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(decoderInfo.getContext());
        boolean z2 = defaultSharedPreferences.getBoolean("rawDecoder", true);
        DCRawInfo dCRawInfo2 = null;
        // A bounds-only request takes the size from DCRawInfo when raw data is needed and allowed,
        // and otherwise from BitmapFactory on the raw bytes.
        if (decoderInfo.justDecodeBounds) {
            if (decoderInfo.needsRaw && z2 && decoderInfo.rawDecodingAllowed) {
                dCRawInfo2 = DCRawInfo.getFromFile(decoderInfo.getContext(), abstractFile);
            }
            if (dCRawInfo2 == null || !dCRawInfo2.hasSize()) {
                return decodeBitmap(abstractFile, RawIo.readBytes(abstractFile.toString()), decoderInfo, 3);
            }
            return new BitmapData(dCRawInfo2, decoderInfo);
        }
        // When raw output is needed and the raw decoder is enabled, the BitmapFactory attempt is
        // skipped. A null result then always passes needsFallback().
        BitmapData decodeBitmap = (!decoderInfo.needsRaw || !z2) ? decodeBitmap(abstractFile, RawIo.readBytes(abstractFile.toString()), decoderInfo, 3) : null;
        if (!needsFallback(decodeBitmap, decoderInfo) || !decoderInfo.rawDecodingAllowed || !z2) {
            return decodeBitmap;
        }
        int i4 = decoderInfo.source;
        // Sources 9, 6, 11, 7, 1, 4 and 10 start with automatic white balance; the other sources
        // start without it.
        decoderInfo.useAutoWb = i4 == 9 || i4 == 6 || i4 == 11 || i4 == 7 || i4 == 1 || i4 == 4 || i4 == 10;
        Context context2 = decoderInfo.getContext();
        ConcurrentHashMap concurrentHashMap = NetCache.netCacheLocks;
        // libraw needs a plain local file
        if (abstractFile.isSmb() || abstractFile.file == null || abstractFile.documentFile != null) {
            // When the net cache cannot supply the file, a temporary copy is made. It is deleted
            // near the end of this method.
            ExtendedFile fetchToCache = NetCache.fetchToCache(context2, abstractFile);
            if (fetchToCache == null) {
                fetchToCache = ExtendedFile.createTemp(context2, abstractFile);
                ExtendedFile.copyFile(context2, abstractFile, fetchToCache, -1, null);
            }
            abstractFile2 = fetchToCache;
        }
        DCRawInfo dCRawInfo = DCRawInfo.getFromFile(decoderInfo.getContext(), abstractFile2);
        // Fixed white balance needs valid DCRawInfo. Without it the decode switches to auto white
        // balance and drops any supplied multipliers.
        if (!decoderInfo.useAutoWb && (dCRawInfo == null || !dCRawInfo.isValid())) {
            decoderInfo.useAutoWb = true;
            decoderInfo.whitebalance = null;
        }
        boolean z3;
        // Full-size output only happens at scale factor 1, and then only for sources 2, 6, 11 and
        // 9, or for source 3 when "developFullSize" is set. Everything else uses Libraw's
        // half-size mode.
        if (decoderInfo.scaleFactor < 2) {
            int i2 = decoderInfo.source;
            if (i2 == 2 || i2 == 6 || i2 == 11 || i2 == 9) {
                z3 = true;
            } else if (i2 == 3) {
                z3 = PreferenceManager.getDefaultSharedPreferences(decoderInfo.getContext()).getBoolean("developFullSize", false);
            } else {
                z3 = false;
            }
        } else {
            z3 = false;
        }
        // The value 1 means full size and 2 means half size. On success it replaces
        // decoderInfo.scaleFactor, so later steps know the real sampling.
        int i = z3 ? 1 : 2;
        decoderInfo.getContext();
        String abstractFile3 = abstractFile2.toString();
        boolean z = i == 1;
        int i2 = decoderInfo.source;
        int i3;
        // The quality setting is read from a string preference (default "3") only for these
        // sources; parseInt throws on a non-numeric value. Other sources use quality 0.
        if (i2 == 2 || i2 == 6 || i2 == 11 || i2 == 9) {
            i3 = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(decoderInfo.getContext()).getString("dcrawQuality", "3"));
        } else {
            i3 = 0;
        }
        boolean z4 = decoderInfo.useAutoWb;
        int colorSpace = defaultSharedPreferences.getInt("colorspace", 0);
        float[] fArr = decoderInfo.whitebalance;
        int i6 = decoderInfo.source;
        // Sources 2 and 11 get 16 bits per sample, all others 8. This choice decides which output
        // branch below runs.
        int i5 = (i6 == 2 || i6 == 11) ? 16 : 8;
        boolean autoBrightness = i6 == 1 || i6 == 10 || i6 == 4;
        ReentrantLock reentrantLock = RawIo.lock;
        BitmapData bitmapData2 = null;
        try {
            Log.d("Libraw", abstractFile3 + " " + z + " " + i3 + " " + z4 + " " + colorSpace + " " + (fArr != null) + " " + i5 + " " + autoBrightness);
            // RawIo.lock serialises all Libraw calls, since Libraw is driven through static calls.
            reentrantLock.lock();
            // Only an open() result of 0 configures and reads the image; any other result leaves
            // bitmapData2 null, so the BitmapFactory result is returned.
            if (Libraw.open(abstractFile3) == 0) {
                Libraw.setHalfSize(!z);
                Libraw.setUseCameraMatrix(0);
                Libraw.setQuality(i3);
                Libraw.setHighlightMode(2);
                Libraw.setOutputBps(i5);
                if (i5 == 16) {
                    Runtime.getRuntime().gc();
                }
                Libraw.setAutoBrightness(autoBrightness);
                // The "colorspace" preference is zero-based here and passed to Libraw plus one.
                // Each of values 0 to 3 gets its own gamma pair below; other values keep whatever
                // gamma Libraw already has.
                Libraw.setOutputColorSpace(colorSpace + 1);
                if (colorSpace == 0) {
                    Libraw.setGamma(0.4166666666666667d, 12.92d);
                }
                if (colorSpace == 1) {
                    Libraw.setGamma(0.45454545454545453d, 0.0d);
                }
                if (colorSpace == 2) {
                    Libraw.setGamma(0.45454545454545453d, 0.0d);
                }
                if (colorSpace == 3) {
                    Libraw.setGamma(0.5555555555555556d, 0.0d);
                }
                // Supplied multipliers are in R, G, B order, and green is reused as the fourth
                // multiplier.
                if (fArr != null) {
                    Libraw.setAutoWhitebalance(false);
                    Libraw.setUserMul(fArr[0], fArr[1], fArr[2], fArr[1]);
                } else {
                    Libraw.setAutoWhitebalance(z4);
                    // With neither supplied nor automatic white balance, the output runs with unit
                    // multipliers, colour space 0 and the 0.4545 gamma, overriding the preference
                    // set above.
                    if (!z4) {
                        Libraw.setOutputColorSpace(0);
                        Libraw.setUserMul(1.0f, 1.0f, 1.0f, 1.0f);
                        Libraw.setGamma(0.45454545454545453d, 0.0d);
                    }
                }
                if (i5 == 8) {
                    Bitmap bitmap = null;
                    try {
                        // The lock is taken a second time while the outer hold is still active.
                        // ReentrantLock counts both holds, and the inner finally releases only
                        // this one.
                        reentrantLock.lock();
                        int[] pixels8 = Libraw.getPixels8();
                        if (pixels8 != null) {
                            bitmap = Bitmap.createBitmap(pixels8, Libraw.getBitmapWidth(), Libraw.getBitmapHeight(), Bitmap.Config.ARGB_8888);
                        }
                    } finally {
                        reentrantLock.unlock();
                    }
                    // The BitmapData is built even when getPixels8() returned null; it is kept
                    // only if isValid() accepts it.
                    BitmapData bitmapData8 = new BitmapData(bitmap, Libraw.getBitmapWidth(), Libraw.getBitmapHeight(), null, 4);
                    if (bitmapData8.isValid()) {
                        bitmapData2 = bitmapData8;
                    }
                } else {
                    long pixels16 = Libraw.getPixels16();
                    Log.d("libraw", "pointer " + pixels16 + " " + Libraw.getBitmapWidth() + " " + Libraw.getBitmapHeight());
                    if (pixels16 != 0) {
                        bitmapData2 = new BitmapData(pixels16, Libraw.getBitmapWidth(), Libraw.getBitmapHeight(), null, 4);
                    }
                    // A missing or invalid 16-bit buffer is reported as OutOfMemoryError so that
                    // decode() retries with a doubled scale factor.
                    if (bitmapData2 == null || !bitmapData2.isValid()) {
                        throw new OutOfMemoryError("Native OutOfMemory @libraw");
                    }
                }
                // cleanup() runs only after a result was obtained.
                if (bitmapData2 != null) {
                    Libraw.cleanup();
                    bitmapData2.setIsRotated(true);
                }
            }
        } finally {
            reentrantLock.unlock();
        }
        if (bitmapData2 != null) {
            // Attaches the camera white balance from DCRawInfo, which may be null, to the Libraw
            // result.
            bitmapData2.setWhitebalanceRaw(dCRawInfo);
        }
        // Removes the temporary copy from the fetch step, never the caller's file or a net-cache
        // entry.
        if (abstractFile2 != abstractFile && !NetCache.isInNetCache(abstractFile2)) {
            abstractFile2.delete();
        }
        if (bitmapData2 != null) {
            decoderInfo.scaleFactor = i;
            bitmapData2.setInfo(decoderInfo);
            int source3 = decoderInfo.source;
            // For sources 1, 10 and 4 the bit-depth expression always yields 8, so a copy is
            // handed to ExtraHolder whenever the source is one of these.
            if ((source3 == 1 || source3 == 10 || source3 == 4) && ((source3 == 2 || source3 == 11 ? 16 : 8) == 8)) {
                BitmapData copy = bitmapData2.copy();
                Context context3 = decoderInfo.getContext();
                new ExtraHolder(context3, 3).addFile(abstractFile, decoderInfo.exif, copy, false, 1);
            }
            return bitmapData2;
        }
        return decodeBitmap;
    }

    /**
     * Builds an export request with a fixed scale factor, EXIF read from the file, and source 2.
     * In decodeRaw() that source gives a 16-bit output, the quality preference and full size when
     * the factor is below 2.
     */
    public static DecoderInfo createExportInfo(ExportWorkerActivity exportWorkerActivity, int i, boolean z, XmpSidecar xmpSidecar) {
        DecoderInfo decoderInfo = new DecoderInfo(exportWorkerActivity);
        decoderInfo.decodeThumb = false;
        decoderInfo.scaleFactor = i;
        decoderInfo.onlyKnownFiletypes = false;
        decoderInfo.rawDecodingAllowed = true;
        decoderInfo.needsRaw = z;
        decoderInfo.readExif = DecoderInfo.EXIF_FROM_FILE;
        decoderInfo.preferedSize = -1;
        decoderInfo.rotate = true;
        // Preview multipliers from the sidecar are used only when it reports valid dcraw data;
        // otherwise whitebalance stays null and decodeRaw() chooses.
        if (xmpSidecar != null && xmpSidecar.hasValidDcraw()) {
            decoderInfo.whitebalance = xmpSidecar.getPreviewMultipliers(3);
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("whitebalance ");
        stringBuilder.append(decoderInfo.whitebalance == null ? "null" : "send");
        stringBuilder.append(" to decode");
        Log.d("decoderv2", stringBuilder.toString());
        decoderInfo.source = 2;
        return decoderInfo;
    }

    /**
     * With a nonzero targetSize, a bounds-only pass measures the image first and raises
     * scaleFactor so the final decode is not much larger than needed. Without a target, only one
     * real decode runs.
     */
    public static BitmapData decodeScaled(ExtendedFile abstractFile, DecoderInfo decoderInfo) {
        if (decoderInfo.targetSize != 0) {
            int i = 1;
            decoderInfo.justDecodeBounds = true;
            BitmapData decodeImage = decodeImage(abstractFile, decoderInfo);
            if (decodeImage != null && decodeImage.hasSize()) {
                if (decoderInfo.targetSize != 0) {
                    // largest power of two (max 32) that keeps the image at least at target size
                    for (int i2 = 2; ; i2 *= 2) {
                        if (i2 >= 32) {
                            i = 32;
                            break;
                        }
                        // Example: a 6000x4000 image with target 3,000,000 passes at 2 (3000*2000
                        // = 6,000,000) and stops at 4 (1500*1000 = 1,500,000 is below target), so
                        // the factor becomes 2.
                        if (((decodeImage.getWidth() / i2) * (decodeImage.getHeight() / i2)) < decoderInfo.targetSize) {
                            break;
                        }
                        i = i2;
                    }
                }
                // Taking the maximum means a factor already raised by an OutOfMemoryError retry is
                // never lowered.
                decoderInfo.scaleFactor = Math.max(decoderInfo.scaleFactor, i);
            }
            // Must be reset, or the following call would again return only dimensions.
            decoderInfo.justDecodeBounds = false;
        }
        return decodeImage(abstractFile, decoderInfo);
    }

    /**
     * Builds an unrotated request for source 1 with EXIF from any source. The target size drives
     * decodeScaled() and needsFallback().
     */
    public static DecoderInfo createTargetSizeInfo(TutorialActivity tutorialActivity, Exif exif, int i) {
        DecoderInfo decoderInfo = new DecoderInfo(tutorialActivity);
        decoderInfo.decodeThumb = false;
        decoderInfo.source = 1;
        decoderInfo.exif = exif;
        decoderInfo.onlyKnownFiletypes = false;
        decoderInfo.rawDecodingAllowed = true;
        decoderInfo.targetSize = i;
        // preferedSize 1 allows a preview cache lookup only when a target size is given; 0 means
        // no cache.
        if (i != 0) {
            decoderInfo.preferedSize = 1;
        } else {
            decoderInfo.preferedSize = -1;
        }
        decoderInfo.rotate = false;
        decoderInfo.readExif = DecoderInfo.EXIF_ANY;
        return decoderInfo;
    }

    /**
     * Runs the decoder chain. Each later stage runs only while needsFallback() still rejects the
     * best result so far, and each new result is merged through pickSmallerBitmap(). A raw result
     * flagged isDecodedRaw() is returned at once without comparison.
     */
    public static BitmapData decodeImage(ExtendedFile inputFile, DecoderInfo info) {
        BitmapData bitmapData2;
        if (info.needsRaw) {
            bitmapData2 = decodeRaw(inputFile, info);
            if (bitmapData2 != null && bitmapData2.isDecodedRaw()) {
                return bitmapData2;
            }
        } else {
            bitmapData2 = null;
        }
        BitmapData decodeRaw;
        if (needsFallback(bitmapData2, info)) {
            // The BitmapFactory pass reads the file stream because the byte array is null.
            decodeRaw = pickSmallerBitmap(bitmapData2, decodeBitmap(inputFile, null, info, 2));
        } else {
            decodeRaw = bitmapData2;
        }
        if (needsFallback(decodeRaw, info)) {
            String extension = inputFile.getExtension();
            BitmapData decodeBitmap = null;
            // TIFF handling, also entered for the "pmi" extension. The order is a native 16-bit
            // loader, then a reader for one fixed uncompressed header layout, then
            // JavaTiffDecoderV2, then a background TiffDecodeTask.
            if (extension.equals("tif") || extension.equals("tiff") || extension.equals("pmi")) {
                boolean decoded16Bit = false;
                // The 16-bit path needs a full decode for source 2 or 11 on a plain local file,
                // because the native loader receives a path.
                if (!info.justDecodeBounds && (info.source == 2 || info.source == 11) && !inputFile.isSmb() && inputFile.file != null && inputFile.documentFile == null) {
                    try {
                        int[] iArr = new int[2];
                        // The loader writes width and height into iArr. A zero handle or a
                        // non-positive size counts as failure, and any throwable falls through to
                        // the 8-bit readers.
                        long loadTiff16 = NativeRenderer.loadTiff16(inputFile.toString(), Math.max(1, info.scaleFactor), iArr);
                        if (loadTiff16 != 0 && iArr[0] > 0 && iArr[1] > 0) {
                            Log.d("decoderv2", "tiff decoded at 16 bit: " + iArr[0] + "x" + iArr[1]);
                            decodeBitmap = new BitmapData(loadTiff16, iArr[0], iArr[1], info, 9);
                            decodeBitmap.setIsRotated(true);
                            decoded16Bit = true;
                        }
                    } catch (Throwable e) {
                        Log.d("decoderv2", "16 bit tiff decode failed, falling back to 8 bit: " + e);
                    }
                }
                if (!decoded16Bit) {
                    decodeBitmap = null;
                    try {
                        InputStream openInputStream = inputFile.openInputStream2();
                        DataInputWrapper dataInputWrapper = new DataInputWrapper(openInputStream);
                        byte[] bArr = new byte[3];
                        dataInputWrapper.read(bArr);
                        // little endian "II*" header
                        if (bArr[0] == 73 && bArr[1] == 73 && bArr[2] == 42) {
                            // Past the three magic bytes and one skipped byte, the value read must
                            // be 10 for the fixed layout. The skips then take three more values,
                            // named readInt (pixel byte count), readInt2 (width) and readInt3
                            // (height).
                            dataInputWrapper.skipBytes(1);
                            if (dataInputWrapper.readInt() != 10) {
                                dataInputWrapper.close();
                                decodeBitmap = JavaTiffDecoderV2.readTiff(inputFile, info);
                            } else {
                                dataInputWrapper.skipBytes(48);
                                int readInt = dataInputWrapper.readInt();
                                dataInputWrapper.skipBytes(20);
                                int readInt2 = dataInputWrapper.readInt();
                                dataInputWrapper.skipBytes(8);
                                int readInt3 = dataInputWrapper.readInt();
                                long pixelTotal = (long) readInt2 * readInt3;
                                int pixelCount = (int) pixelTotal;
                                // The layout is accepted only when the byte count equals
                                // width*height*3, with the product taken in long. Any mismatch
                                // goes to JavaTiffDecoderV2.
                                if (readInt2 <= 0 || readInt3 <= 0 || pixelTotal * 3 != readInt) {
                                    dataInputWrapper.close();
                                    decodeBitmap = JavaTiffDecoderV2.readTiff(inputFile, info);
                                } else if (info.justDecodeBounds) {
                                    dataInputWrapper.close();
                                    decodeBitmap = new BitmapData(readInt2, readInt3, 11);
                                } else {
                                    // Skips to the start of the 3-bytes-per-pixel data for this
                                    // layout.
                                    dataInputWrapper.skipBytes(1280);
                                    int i3 = info.scaleFactor;
                                    Log.d("decoder", "java tiff sampling in " + info.scaleFactor + ", image size " + pixelCount + ", out " + i3);
                                    // Factors 2 and 3 are treated as 1, so subsampling only
                                    // happens from 4 upward.
                                    if (i3 < 4) {
                                        i3 = 1;
                                    }
                                    int[] pixels;
                                    int outWidth;
                                    int outHeight;
                                    if (i3 == 1) {
                                        byte[] bArr2 = new byte[readInt];
                                        dataInputWrapper.read(bArr2);
                                        pixels = new int[pixelCount];
                                        for (int i4 = 0; i4 < pixelCount; i4++) {
                                            int i5 = i4 * 3;
                                            // Packs R, G and B into an opaque ARGB_8888 int; the &
                                            // 0xff stops sign extension of the byte.
                                            pixels[i4] = (bArr2[i5] & 0xff) << 16 | 0xff000000 | (bArr2[i5 + 1] & 0xff) << 8 | bArr2[i5 + 2] & 0xff;
                                        }
                                        outWidth = readInt2;
                                        outHeight = readInt3;
                                    } else {
                                        // Keeps one pixel out of every i3 columns and rows.
                                        // Example: width 10 and factor 4 give 2 output pixels per
                                        // row, read from source columns 0 and 4. After the second,
                                        // the column counter reaches 8, which is greater than
                                        // 10-4, so it skips the remaining 10%4 = 2 pixels and then
                                        // 3 full rows.
                                        outWidth = readInt2 / i3;
                                        outHeight = readInt3 / i3;
                                        int outCount = outWidth * outHeight;
                                        pixels = new int[outCount];
                                        int readInt4 = 0;
                                        for (int i = 0; i < outCount; i++) {
                                            byte[] bArr3 = new byte[3];
                                            dataInputWrapper.read(bArr3);
                                            int alphaRed = (bArr3[0] & 0xff) << 16 | 0xff000000;
                                            pixels[i] = (bArr3[1] & 0xff) << 8 | alphaRed | bArr3[2] & 0xff;
                                            int i11 = i3 - 1;
                                            dataInputWrapper.skipBytes(i11 * 3);
                                            readInt4 += i3;
                                            if (readInt4 > readInt2 - i3) {
                                                dataInputWrapper.skipBytes(readInt2 % i3 * 3);
                                                dataInputWrapper.skipBytes(readInt2 * i11 * 3);
                                                readInt4 = 0;
                                            }
                                        }
                                    }
                                    System.out.println(outWidth + "x" + outHeight + " " + readInt);
                                    Bitmap createBitmap = Bitmap.createBitmap(pixels, outWidth, outHeight, Bitmap.Config.ARGB_8888);
                                    dataInputWrapper.close();
                                    // Reports the original width and height while the bitmap holds
                                    // the subsampled pixels.
                                    decodeBitmap = new BitmapData(createBitmap, readInt2, readInt3, info, 8);
                                }
                            }
                        }
                    } catch (IOException unused) {
                    }
                    if (decodeBitmap == null) {
                        Object lock = DecodeState.decodeLock;
                        Context context = info.getContext();
                        DecodeState decodeState = new DecodeState();
                        decodeState.done = false;
                        decodeState.decodedBitmap = null;
                        decodeState.open = false;
                        // The threaded decoder runs only when the "tiffDecoder" preference is on
                        // (default true) and the extension is tif or tiff, which excludes pmi.
                        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tiffDecoder", true)
                                && (inputFile.getExtension().equalsIgnoreCase("tiff") || inputFile.getExtension().equalsIgnoreCase("tif"))) {
                            Thread thread = new TiffDecodeTask(decodeState, inputFile, info);
                            thread.start();
                            int i1 = 0;
                            boolean timedOut = false;
                            // Polls every 10 ms and gives up once the counter has passed 1000,
                            // that is after about 10 seconds. A timeout leaves decodeBitmap null.
                            while (!decodeState.done) {
                                try {
                                    Thread.sleep(10L);
                                    int i2 = i1 + 1;
                                    if (i1 > 1000) {
                                        i1 = i2;
                                        Log.d("tiff timeout", "" + i2 * 10);
                                        timedOut = true;
                                        break;
                                    }
                                    i1 = i2;
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                            if (!timedOut) {
                                // Runs only when the task finished. The thread is interrupted and
                                // the state released before its bitmap is taken.
                                thread.interrupt();
                                decodeState.release(false);
                                Log.d("tiff", "bitmap back");
                                decodeBitmap = decodeState.decodedBitmap;
                            }
                        }
                    }
                }
            }
            decodeRaw = pickSmallerBitmap(decodeRaw, decodeBitmap);
        }
        if (needsFallback(decodeRaw, info)) {
            String extension = inputFile.getExtension();
            BitmapData bitmapData;
            if (extension.equals("psd") || extension.equals("psb")) {
                try {
                    InputStream openInputStream = inputFile.openInputStream2();
                    // A 256 KiB buffer wraps the stream for the PSD reader.
                    j4_2 psdReader = new j4_2(new BufferedInputStream(openInputStream, 262144));
                    PsdImage psdImage = (PsdImage) psdReader.e;
                    // A scale factor below 1 is clamped to a sample size of 1.
                    if (info.scaleFactor < 1) {
                        psdImage.sampleSize = 1;
                    } else {
                        psdImage.sampleSize = info.scaleFactor;
                    }
                    psdImage.loadImage = true;
                    psdReader.a = 3;
                    if (info.justDecodeBounds) {
                        openInputStream.close();
                        bitmapData = new BitmapData(psdReader.b, psdReader.c, 7);
                    } else {
                        Bitmap bitmap = psdImage.getImage();
                        openInputStream.close();
                        bitmapData = new BitmapData(bitmap, psdReader.b, psdReader.c, info, 7);
                    }
                } catch (Throwable th2) {
                    // OutOfMemoryError is rethrown so decode() can retry coarser. Any other
                    // failure just leaves the PSD stage without a result.
                    if (th2 instanceof OutOfMemoryError) {
                        throw (OutOfMemoryError) th2;
                    }
                    bitmapData = null;
                }
            } else {
                bitmapData = null;
            }
            decodeRaw = pickSmallerBitmap(decodeRaw, bitmapData);
        }
        if (needsFallback(decodeRaw, info)) {
            BitmapData bitmapData;
            // Renders SVG files with AndroidSVG at a size derived from the target pixel count.
            if (inputFile.getExtension().equalsIgnoreCase("svg")) {
                InputStream openInputStream = null;
                try {
                    openInputStream = inputFile.openInputStream2();
                    SVG svg = SVG.getFromInputStream(openInputStream);
                    // The stream is closed right after parsing and nulled so the catch block does
                    // not close it twice.
                    openInputStream.close();
                    openInputStream = null;
                    // both throw "SVG document is empty" without a root element
                    float width = svg.getDocumentWidth();
                    float height = svg.getDocumentHeight();
                    // Without a positive document size, the viewBox size is used, and failing that
                    // 1024x1024.
                    if (width <= 0.0f || height <= 0.0f) {
                        RectF viewBox = svg.getDocumentViewBox();
                        if (viewBox != null && viewBox.width() > 0.0f && viewBox.height() > 0.0f) {
                            width = viewBox.width();
                            height = viewBox.height();
                        } else {
                            width = 1024.0f;
                            height = 1024.0f;
                        }
                    }
                    int round = Math.round(width);
                    int round2 = Math.round(height);
                    if (info.justDecodeBounds) {
                        bitmapData = new BitmapData(null, round, round2, info, 12);
                    } else {
                        int targetSize = info.targetSize;
                        double d = width;
                        double d2 = height;
                        // Scales the pixel area to the target, or 3,000,000 when none is set.
                        // Example: an 800x600 document gives sqrt(3,000,000/480,000) = 2.5, so
                        // 2000x1500, and at scale factor 2 it becomes 1000x750.
                        double scale = Math.sqrt((targetSize == 0 ? 3000000 : targetSize) / (d * d2));
                        int bitmapWidth = Math.max(1, (int) Math.round(d * scale) / Math.max(1, info.scaleFactor));
                        int bitmapHeight = Math.max(1, (int) Math.round(d2 * scale) / Math.max(1, info.scaleFactor));
                        int max = Math.max(bitmapWidth, bitmapHeight);
                        // keep the longest side at most 4096 pixels
                        if (max > 4096) {
                            // Example: a 100x10 document scales to 5477x548, and the shrink
                            // 4096/5477 turns that into 4096x410.
                            double shrink = 4096.0 / max;
                            bitmapWidth = Math.max(1, (int) Math.round(bitmapWidth * shrink));
                            bitmapHeight = Math.max(1, (int) Math.round(bitmapHeight * shrink));
                        }
                        Bitmap createBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                        // A viewBox is needed so that changing the document width and height
                        // scales the drawing to the bitmap instead of cropping it.
                        if (svg.getDocumentViewBox() == null) {
                            svg.setDocumentViewBox(0.0f, 0.0f, width, height);
                        }
                        svg.setDocumentWidth((float) bitmapWidth);
                        svg.setDocumentHeight((float) bitmapHeight);
                        Canvas canvas = new Canvas(createBitmap);
                        RenderOptions renderOptions = RenderOptions.create().viewPort(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight());
                        svg.renderToCanvas(canvas, renderOptions);
                        bitmapData = new BitmapData(createBitmap, round, round2, info, 12);
                    }
                } catch (Throwable th3) {
                    try {
                        // OutOfMemoryError propagates to decode(); other errors are logged and
                        // give a null SVG result.
                        if (th3 instanceof OutOfMemoryError) {
                            throw (OutOfMemoryError) th3;
                        }
                        Log.d("decoderv2", "SVG decode failed: " + th3);
                    } finally {
                        if (openInputStream != null) {
                            try {
                                openInputStream.close();
                            } catch (IOException unused2) {
                            }
                        }
                    }
                    bitmapData = null;
                }
            } else {
                bitmapData = null;
            }
            decodeRaw = pickSmallerBitmap(decodeRaw, bitmapData);
        }
        if (needsFallback(decodeRaw, info)) {
            BitmapData bitmapData = null;
            if (inputFile.getMimeType().startsWith("video")) {
                // Kind 1 is MediaStore's MINI_KIND and 2 its FULL_SCREEN_KIND, so thumbnail
                // requests get the smaller frame.
                Bitmap createVideoThumbnail = ThumbnailUtils.createVideoThumbnail(inputFile.getPath(), info.decodeThumb ? 1 : 2);
                bitmapData = new BitmapData(createVideoThumbnail, null, info, 10);
            }
            decodeRaw = pickSmallerBitmap(decodeRaw, bitmapData);
        }
        // Raw decoding is the last resort for requests that did not need raw; with needsRaw it
        // already ran first.
        if (needsFallback(decodeRaw, info) && !info.needsRaw) {
            decodeRaw = pickSmallerBitmap(decodeRaw, decodeRaw(inputFile, info));
        }
        return decodeRaw;
    }

    /**
     * Builds a rotated raw request with the given source and target size. When z is set, it also
     * enables preview cache lookups with preferedSize 2 and sets onlyLibrary.
     */
    public static DecoderInfo createRawInfo(BaseActivity baseActivity, Exif exif, int i, int i2, boolean z) {
        DecoderInfo decoderInfo = new DecoderInfo(baseActivity);
        decoderInfo.decodeThumb = false;
        decoderInfo.exif = exif;
        decoderInfo.onlyKnownFiletypes = false;
        decoderInfo.rawDecodingAllowed = true;
        decoderInfo.needsRaw = true;
        if (z) {
            decoderInfo.preferedSize = 2;
            decoderInfo.onlyLibrary = true;
        } else {
            decoderInfo.preferedSize = -1;
        }
        decoderInfo.targetSize = i2;
        decoderInfo.rotate = true;
        decoderInfo.source = i;
        return decoderInfo;
    }

    /**
     * Returns the EXIF thumbnail, or whatever Exif.getThumb() returned when it has no bitmap. CR2
     * and ARW thumbnails lose width/22 rows at both the top and the bottom; a 160x120 thumbnail
     * keeps rows 7 to 112, so 106 rows remain.
     */
    public static BitmapData extractThumbnail(ExtendedFile abstractFile, DecoderInfo decoderInfo) {
        BitmapData thumb = Exif.getThumb(abstractFile, decoderInfo);
        if (thumb == null || thumb.getBitmap() == null) {
            return thumb;
        }
        String toLowerCase = thumb.getFile().getExtension().toLowerCase();
        if (toLowerCase.equals("cr2") || toLowerCase.equals("arw")) {
            int width = thumb.getBitmap().getWidth() / 22;
            thumb.setBitmap(android.graphics.Bitmap.createBitmap(thumb.getBitmap(), 0, width, thumb.getBitmap().getWidth(), thumb.getBitmap().getHeight() - (width * 2)), true);
        }
        return thumb;
    }

    public static DecoderInfo createDefaultThumbInfo(Context context, int i) {
        // Rotation follows the "rotateThumbs" preference (default true), and the request does not
        // restrict itself to known file types.
        return createThumbInfo(context, i, false, PreferenceManager.getDefaultSharedPreferences(context).getBoolean("rotateThumbs", true));
    }

    /**
     * Thumbnail requests use source 10. The EXIF thumbnail path and raw decoding follow the
     * "useExifThumbnails" (default true) and "rawDecodeThumbs" (default false) preferences.
     * preferedSize 0 allows cache lookups.
     */
    public static DecoderInfo createThumbInfo(Context context, int i, boolean z, boolean z2) {
        Context context2 = context;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context2);
        DecoderInfo decoderInfo = new DecoderInfo(context2);
        decoderInfo.decodeThumb = defaultSharedPreferences.getBoolean("useExifThumbnails", true);
        decoderInfo.source = 10;
        decoderInfo.targetSize = i;
        decoderInfo.onlyKnownFiletypes = z;
        decoderInfo.rawDecodingAllowed = defaultSharedPreferences.getBoolean("rawDecodeThumbs", false);
        decoderInfo.preferedSize = 0;
        decoderInfo.rotate = z2;
        return decoderInfo;
    }

    public static BitmapData queryCachedBitmap(ExtendedFile abstractFile, DecoderInfo decoderInfo) {
        // preferedSize -1 disables the preview database lookup; every other value queries it.
        if (decoderInfo.preferedSize != -1) {
            new PhotoDatabase(decoderInfo.getContext());
            return PhotoDatabase.loadPreview(abstractFile, decoderInfo);
        }
        return null;
    }

    /**
     * Returns the file itself when it is local. Otherwise full decodes first try the net cache,
     * and failing that a temporary copy is made, which the caller must delete.
     */
    public static ExtendedFile localCopy(ExtendedFile abstractFile, DecoderInfo decoderInfo) {
        if (abstractFile.isLocal()) {
            return abstractFile;
        }
        if (!decoderInfo.decodeThumb) {
            ExtendedFile cachedFile = NetCache.fetchToCache(decoderInfo.getContext(), abstractFile);
            if (cachedFile != null) {
                return cachedFile;
            }
        }
        Context context = decoderInfo.getContext();
        int i = -1;
        if (decoderInfo.decodeThumb) {
            // Thumbnail copies pass 10485760 as the copy limit; other copies pass -1.
            i = 10485760;
        }
        ExtendedFile tempFile = ExtendedFile.createTemp(context, abstractFile);
        Log.d("file", "copy to temp, max size " + i);
        ExtendedFile.copyFile(context, abstractFile, tempFile, i, null);
        return tempFile;
    }

    /**
     * Keeps the first result unless the second one has a larger bitmap.
     */
    public static BitmapData pickSmallerBitmap(BitmapData bitmapData, BitmapData bitmapData2) {
        // A null first argument returns the second, which may itself be null. On equal sizes the
        // first is kept.
        if (bitmapData == null) {
            return bitmapData2;
        }
        return (bitmapData2 == null || bitmapData.getBitmapSize() >= bitmapData2.getBitmapSize()) ? bitmapData : bitmapData2;
    }

    /**
     * Returns true when the result is missing or invalid. For non-thumbnail requests it also
     * returns true when getBitmapSize() is below half the target (half of 3,000,000 = 1,500,000 by
     * default), so later decoders still get a chance.
     */
    public static boolean needsFallback(BitmapData bitmapData, DecoderInfo decoderInfo) {
        if (bitmapData != null && bitmapData.isValid()) {
            if (!decoderInfo.decodeThumb) {
                int i = decoderInfo.targetSize == 0 ? 3000000 : decoderInfo.targetSize;
                if (bitmapData.getBitmapSize() < i / 2) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
