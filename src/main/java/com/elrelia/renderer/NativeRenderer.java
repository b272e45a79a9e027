/*
 * Bridges Java to the native XMPRenderer library, which is loaded when the class initialises.
 * Multi-image methods are static: a native generate step (combine, HDR, median or stitch) runs,
 * then the combined width, height and pixels are read back, and the 16-bit results come back as
 * BitmapData after the stitching data is freed. An instance hands one 8- or 16-bit image to native
 * code and resets its defaults. Callers then set adjustments and a region, and renderAll (doAll)
 * and renderToBitmap (setTarget, doFinish) produce the output. initMlDenoise copies bundled
 * denoise models into the cache and registers them once per process.
 */
package com.elrelia.renderer;

import a4.ScanThread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;

import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.dcraw.DCRawInfo;

import app.render.RenderSettings;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

public class NativeRenderer {
    public static final int[] FLIPPED_CHANNEL_ORDER = {0, 3, 2};
    public static final int[] IDENTITY_CHANNEL_ORDER = {0, 1, 2};

    static {
        System.loadLibrary("XMPRenderer");
    }

    public native float getCloneOffsetX();
    public native float getCloneOffsetY();
    /**
     * Sizes that initMlDenoise turns into float model asset names, e.g. 256 gives
     * ffdnet_color_256.tflite and ffdnet_gray_256.tflite.
     */
    public static final int[] DENOISE_SIZES_FLOAT = {256};
    /**
     * Sizes for the int8 models, e.g. 512 gives ffdnet_color_512_int8.tflite and
     * ffdnet_gray_512_int8.tflite.
     */
    public static final int[] DENOISE_SIZES_INT8 = {512, 256};
    /**
     * Set before registration starts, so later calls return at once; reset to false only when
     * float registration throws, which lets a later call retry.
     */
    public static boolean mlCandidatesAdded = false;
    /**
     * Taken by sharpenBitmap around its setRegion and doSharpenBitmap pair, so two static sharpen
     * calls cannot interleave those steps.
     */
    public static final ReentrantLock renderLock = new ReentrantLock();
    public static volatile float lastProgress = -1;

    /**
     * Mutable ARGB_8888 copy of 8-bit input made in the constructor; it stays null for 16-bit
     * input until renderToBitmap allocates one.
     */
    public Bitmap bitmap;
    /**
     * Taken from the input image; setRegionFromRect clamps against it and renderToBitmap and
     * getRenderBitmapData size their output with it.
     */
    public final int width;
    public final int height;

    public static native void cropBitmapFromRender(int rotationDegrees, float left, float top, float right, float bottom, float scaleFactor);
    public static native void cropBitmap(int rotationDegrees, float left, float top, float right, float bottom, float scaleFactor);
    public static native void setMlPreferGpuFloat(boolean on);
    public static native void setMlCacheDir(String path);
    public static native void addMlDenoiseCandidate(boolean gray, boolean int8, String path, int size);
    public static native boolean getMlRenderAborted();
    public static native boolean getMlDowngraded();
    public static native String mlGpuStatus();
    public static native String probeOpenCL();
    public static native boolean consumeVulkanLatchOff();
    public static native boolean isVulkanActive();
    public static native void setVulkanEnabled(boolean enabled);
    public static native void setProcessVersion(int version);

    public static int currentTask() { return getCurrentTask(); }

    public static float currentProgress() { return getProgress(); }

    /**
     * Width, height and pointer are all read before freeStitchingData is called, and the stitching
     * data is freed even when the pointer is 0, in which case null is returned.
     */
    public static BitmapData takeCombinedBitmapData() {
		int width = getCombineWidth();
		int height = getCombineHeight();

		long pointer = getCombineBitmapPointer();
		freeStitchingData();
		
		if (pointer == 0) {
			Log.d("renderer", "combine16 pointer was 0");
			return null;
		}
		return new BitmapData(pointer, width, height, null, 9);		
	}
	
	// Snaps a region edge to the 4-pixel grid: left/top edges round down, right/bottom edges move to the next multiple.
	public static int alignToFour(int offset, boolean isLeftOrTop) {
		// Java's remainder keeps the sign, so -3 gives -3 and a left edge of -3 becomes 0. For 13
		// the remainder is 1, so a left edge gives 12 and a right edge gives 16. An aligned right
		// edge still moves: 12 gives 16.
		int modOffset = offset % 4;
		if(isLeftOrTop) {
			return offset-modOffset;
		} else {
			return (offset-modOffset)+4;
		}
	}
	
	/**
	 * Requests a JVM collection before the native step. Success hands off to
	 * takeCombinedBitmapData, which frees the stitching data itself; failure frees it here and
	 * returns null, so both paths release it. The HDR and median variants below follow the same
	 * pattern.
	 */
	public static BitmapData combine16Data(int row_size, boolean align) {
		Runtime.getRuntime().gc();
		if (generateCombine16(row_size, align)) return takeCombinedBitmapData();
		else {
			freeStitchingData();
			Log.d("renderer", "generateCombine16() failed native");
			return null;
		}
	}
	
	public static BitmapData generateHdr16Data(boolean postCrop) {
		Runtime.getRuntime().gc();
		if (generateHdr16(postCrop)) return takeCombinedBitmapData();
		else {
			freeStitchingData();
			Log.d("renderer", "generateHdr16() failed native");
			return null;
		}
	}
	
	public static BitmapData generateMedian16Data(boolean full_resolution) {
		Runtime.getRuntime().gc();
		if (generateMedian16(full_resolution)) return takeCombinedBitmapData();
		else {
			freeStitchingData();
			Log.d("renderer", "generateMedian16() failed native");
			return null;
		}
	}
	
	/**
	 * Returns an 8-bit ARGB_8888 bitmap sized from the native combine dimensions and filled by
	 * getCombineBitmap. Unlike the 16-bit variants, it does not call freeStitchingData on either
	 * path.
	 */
	public static Bitmap generateMedianBitmap(boolean full_resolution) {
		Runtime.getRuntime().gc();
		if (generateMedian(full_resolution)) {
			Bitmap bitmap = Bitmap.createBitmap(getCombineWidth(), getCombineHeight(), Bitmap.Config.ARGB_8888);
			Log.d("renderer", "combine bitmap " + getCombineWidth() + "x" + getCombineHeight());
			getCombineBitmap(bitmap);
			return bitmap;
		} else {
			Log.d("renderer", "generateMedian() failed native");
			return null;
		}
	}

	// Copies the bundled FFDNet models from assets and registers each as a
	// denoise candidate. Only adds candidates once per process.
	public static synchronized void initMlDenoise(Context context) {
		// A null context returns without setting the flag, so a later call with a context still
		// registers the models.
		if (mlCandidatesAdded || context == null) return;
		mlCandidatesAdded = true;
		// A failure while setting the cache dir or the GPU preference is swallowed, and model
		// registration still goes ahead.
		try {
			setMlCacheDir(context.getCacheDir().getAbsolutePath());
			// Non-debuggable builds prefer the GPU float path.
			boolean preferFloat;
			boolean debuggable = (context.getApplicationInfo().flags
				& android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			if (!debuggable) {
				preferFloat = true;
			} else {
				preferFloat = false;
			}
			setMlPreferGpuFloat(preferFloat);
		} catch (Throwable t) {
		}
		// Each size registers its color model and then its gray model. Any throw resets the flag
		// so the whole method runs again on the next call; candidates added before the throw are
		// not removed here.
		try {
			for (int sz : DENOISE_SIZES_FLOAT) {
				String cPath = copyAssetToCache(context, "ffdnet_color_" + sz + ".tflite");
				addMlDenoiseCandidate(false, false, cPath, sz);
				String gPath = copyAssetToCache(context, "ffdnet_gray_" + sz + ".tflite");
				addMlDenoiseCandidate(true, false, gPath, sz);
			}
		} catch (Throwable t) {
			mlCandidatesAdded = false;
		}
		// int8 candidates are best-effort: a failure here does not undo the
		// float registration above.
		try {
			for (int sz : DENOISE_SIZES_INT8) {
				String cPathInt8 = copyAssetToCache(context, "ffdnet_color_" + sz + "_int8.tflite");
				addMlDenoiseCandidate(false, true, cPathInt8, sz);
				String gPathInt8 = copyAssetToCache(context, "ffdnet_gray_" + sz + "_int8.tflite");
				addMlDenoiseCandidate(true, true, gPathInt8, sz);
			}
		} catch (Throwable t) {
		}
	}

	// Copies a bundled asset to the app cache dir (skipped when the file
	// already exists with the same byte length) and returns its path.
	public static String copyAssetToCache(Context context, String filename)
			throws java.io.IOException {
		// The cached file is reused only when it exists and its length equals the asset stream's
		// available() count; otherwise it is rewritten from the asset.
		File ext = new File(context.getCacheDir(), filename);
		java.io.InputStream in = context.getAssets().open(filename);
		long assetSize = in.available();
		if (ext.exists() && ext.length() == assetSize) {
			in.close();
			return ext.getAbsolutePath();
		}
		java.io.OutputStream out = new java.io.FileOutputStream(ext);
		// Copies in 64 KiB chunks until read returns -1.
		final int BUFFER_SIZE = 1024 * 64;
		byte[] buffer = new byte[BUFFER_SIZE];
		int len;
		while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
		out.close();
		in.close();
		return ext.getAbsolutePath();
	}

	/**
	 * A null array returns before any native call; otherwise its first three entries are used.
	 * With no dcrawInfo the native step gets 0 colors and a null matrix. An info that is present
	 * but not valid still supplies its color count, but no RGB-camera matrix.
	 */
	public static void applyWhitebalance(DCRawInfo dcrawInfo, float[] whitebalance)
	{
		if(whitebalance == null)
			return;
		setWhitebalance(whitebalance[0], whitebalance[1], whitebalance[2]);
		Log.d("renderer", "whitebalance " + whitebalance[0] + " " + whitebalance[1] + " " + whitebalance[2]);

		int colors = dcrawInfo != null ? dcrawInfo.getColors() : 0;
		float[] rgbCam = dcrawInfo != null && dcrawInfo.isValid() ? dcrawInfo.getRGBCam() : null;

		doWhitebalance(rgbCam, colors);
	}
	
	/**
	 * A non-zero 16-bit pointer means no Java bitmap is made and the dimensions come from
	 * bitmapData; otherwise a mutable ARGB_8888 copy is taken and the dimensions come from it.
	 * With loadNative true, neither image is handed to native code here. The reset and defaults
	 * below run in every case.
	 */
	public NativeRenderer(RenderSettings renderSettings, BitmapData bitmapData, boolean loadNative, int colorspace) {
        if (bitmapData.get16BitPointer() != 0) {
            width = bitmapData.getWidth();
            height = bitmapData.getHeight();
			if(!loadNative) {
				Log.d("NativeRenderer", "setBitmap16()");
				setBitmap16(bitmapData.get16BitPointer(), width, height);
			}
        } else {
			bitmap = bitmapData.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
			if(!loadNative) {
				Log.d("NativeRenderer", "setBitmap8()");
				setBitmap8(bitmap);
			}
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }

		// Reset native entities to their defaults
		Log.d("NativeRender", "reset()");
		// resetNative runs first, so the explicit defaults after it are not overwritten by the
		// reset. A null renderSettings is treated as a non-raw image.
		resetNative();
		setLuminance(0,0,0,0);
		setSplitToning(0,0,0,0,0);
		if(renderSettings != null) {
			setIsRawImage(renderSettings.raw);
		} else {
			setIsRawImage(false);
		}
		setClarityMaskSize(4);
		setStructureMaskSize(2);
		setColorMaskSize(4);
		setRenderRadius(4);
		setColorspace(colorspace);
	}

	/**
	 * Passes a resolution of -1 to stitchBitmaps. On success it copies the result into a new
	 * ARGB_8888 bitmap sized from the combine dimensions; on failure it returns null.
	 */
	public static Bitmap stitchPanorama() {
		int resolution = -1;
		Log.d("renderer","panorama resolution " + resolution);
		if(stitchBitmaps(resolution)) {
			Bitmap bitmap = Bitmap.createBitmap(getCombineWidth(), getCombineHeight(), Bitmap.Config.ARGB_8888);
			Log.d("renderer", "stitch bitmap " + getCombineWidth() + "x" + getCombineHeight());
			getCombineBitmap(bitmap);
			return bitmap;
		} else { 
			Log.d("renderer", "combineBitmaps() failed native");
			return null;
		}
	}

	/**
	 * Uses the same (-1, -1, -1, -1) region that setRegionFromRect sends for a null rect. The
	 * offsets are read after autoClone and before doFinish, and are returned as {x, y}.
	 */
	public final float[] autoCloneOffset() {
		setRegion(-1, -1, -1, -1);
		autoClone();
		float offsetX = getCloneOffsetX();
		float offsetY = getCloneOffsetY();
		doFinish();
		return new float[] {offsetX, offsetY};
	}

	private static native void autoClone();

	public native void setSegmentationInfo(Bitmap segmentationMask, float linearGrayBasePoint);
	public native void setGradientInfo(float left, float top, float right, float bottom);
	private native void setCircularInfo(float left, float top, float right, float bottom, float decay, float rotation);
	public native void setLassoInfo(float [] points, float decay);
	public native void setBrushInfo(float [] points, float size, float decay);
	public native void setThresholdInfo(int neutralA, float neutralB, float neutralC, int mode);
	public native void setRedEyePositions(float[] positions, int[] shapes);
	public native void setColorInfo(float[] luminance, float[] saturation, float[] hue);
	public native void setColorMapping(int hue, int saturation, int luminance);
	public native void setAutomaticCa(int automaticCaIteration);
	public native void setAutomaticCaRadius(int automaticCaIteration);
	public native void setWhites(float value);
	public native void setBlacks(float value);
	public native void setContrast(float value);
	public native void setColorNoiseMode(int mode, int contrast);
	public native void setClarity(float value);
	public native void setClarityRadius(int clarityRadius);
	public native void setDehaze(float value);
	public native void setDehazeBlendOverride(float value);
	public native void setExposure(float value);
	public native void setRawExposure(float value);
	public native void setExposureSetting(int exposureSetting);
	public native void setStructure(float value);
	public native void setStructureRadius(int radius);
	public native void setSharpness(float value);
    public native void setSharpenDetail(float value);
    public native void setSharpenRadius(float value);
	public native void setLensDistortion(float value1, float value2);
	public native void setLensChromatic(float value1, float value2);
	public native void setLensProfileCa(float value1, float value2, float value3, float value4, float value5, float value6);
	public native void setLensProfileDistortion(float value1, float value2, float value3, float value4);
	public native void setLensProfileScale(float value);
	public native void setLensProfileUserScales(float value1, float value2, float value3);
	public native void setLensProfileVignetting(float value1, float value2, float value3);
	public native void setScaleFactor(float value);
	public native void setVignette(float value1, float value2);
	public native void setPerspective(float value1, float value2);
	public native void setColorize(float value1, float value2);
	public native void setGrain(float value1, float value2);
	public native void setLights(float value);
	public native void setShadows(float value);
	public native void setLuminance(float value1, float value2, float hueShift, float gamma);
	public native void setVibrance(float value);
	public native void setSaturation(float value);
	public native void setRawSaturation(float value);
	public native void setOpacityMaskSize(int size);
	public native void setInputImage();
	public native void setRenderBeyondBounds(boolean enable);
	public native void setInvertColors(boolean enable);
	public native void setLayerOpacity(float opacity);
	public native void setLayerInverted(boolean inverted);
	public native void setLayerShiftHue(float shiftHue);
	public native void setLayerBlur(float blur, float blurCurveIntensity);
	public native void setCloneOffset(float x, float y);
	public native void setMlAbortAllowed(boolean allowed);
	public native void setMlDenoiseEnabled(boolean enabled);
	public native void setMlDenoiseInt8(boolean enabled);

	public native void setCurvesNative(float[] values);
	public static native void setSplitToning(float shadowHue, float shadowSaturation, float highlightHue, float highlightSaturation, float balance);
	private static native void setWhitebalance(float a, float b, float c);

	/**
	 * The BitmapData's Bitmap is passed as doSharpenBitmap's output, after the region is set to
	 * (-1, -1, -1, -1) under renderLock.
	 */
	public static void sharpenBitmap(BitmapData bitmapData, float radius) {
		renderLock.lock();
		setRegion(-1, -1, -1, -1);
		doSharpenBitmap(bitmapData.getBitmap(), radius);
		renderLock.unlock();

	}
	public static native void doSharpenBitmap(Bitmap output, float radius);

	public static native boolean combineBitmaps(Bitmap windows, Bitmap outline, Bitmap output, int match_size, float threshold, int resolution, boolean downscale);
	public static native void addBitmap(Bitmap input, float threshold);
	private static native boolean stitchBitmaps(int resolution);
	public static native boolean addBitmap16(long pointer, int width, int height, float gain);
	private static native boolean generateCombine16(int row_size, boolean align);
	private static native void setStructureMaskSize(int structureMaskSize);
	private static native void setRegion(int left, int top, int right, int bottom);
	private static native int getCombineBitmap(Bitmap output);
	private static native int getCombineWidth();
	private static native int getCombineHeight();
	
	private static native void setTarget(Bitmap bitmap); //set the bitmap to draw to
	private static native void doAll();
	private static native void doWhitebalance(float[] cameramult, int colors);
	private static native void doFinish();
	private static native int getCurrentTask();
	private static native float getProgress();
	private static native long getRenderBitmapPointer();
	public static native void resetNative();
	private static native long getCombineBitmapPointer();
	private static native void setBitmap8(Bitmap bitmap);
	private static native void setBitmap16(long pointer, int width, int height);

	private static native void setIsRawImage(boolean raw);
	public native void setColorspace(int colorspace);
	private static native void setRenderRadius(float renderRadius);
	private static native void setClarityMaskSize(int clarityMaskSize);
	public static native void setColorMaskSize(float colorMaskSize);
	public native void setLuminanceMaskSize(float luminanceMaskSize);
	public native void setLuminanceMode(int mode, int direction);

	public static native boolean addBitmap16From8(Bitmap source, float threshold);
	private static native boolean generateHdr16(boolean postCrop);

	private static native boolean generateMedian(boolean full_resolution);
	private static native boolean generateMedian16(boolean full_resolution);
	public static native void freeStitchingData();

	public static native void freePointer(long pointer);

	public static native long loadTiff16(String fileName, int maxSize, int channelOrder[]);
	public static native int writeTiff16(String fileName, long pointer, int exportSampleBits, int exportColorspace);

	public static native boolean setCropBitmap(Bitmap crop);
	public static native void getCropBitmap(Bitmap rendered);
	public static native int getCropWidth();
	public static native int getCropHeight();
	

	/**
	 * Converts degrees to radians and negates them, so an angle of 90 becomes -π/2, about -1.5708.
	 */
	public final void applyCircularInfo(android.graphics.RectF regionRect, float decay, int angle)
	{
		setCircularInfo(regionRect.left, regionRect.top, regionRect.right, regionRect.bottom, decay, (float) (-angle * Math.PI / 180));
	}

	/**
	 * Mutates the caller's Rect in place. With width 100 and height 80, Rect(13, 5, 97, 50)
	 * becomes left 12 and top 4, right 100 capped to 99 (width - 1), and bottom 52.
	 */
	public final void setRegionFromRect(Rect regionRect)
	{
		if(regionRect != null) {
			regionRect.left = alignToFour(regionRect.left, true);
			regionRect.top = alignToFour(regionRect.top, true);
			regionRect.right = alignToFour(regionRect.right, false);
			regionRect.bottom = alignToFour(regionRect.bottom, false);
			if(regionRect.left < 0) regionRect.left = 0;
			if(regionRect.top < 0) regionRect.top = 0;
			if(regionRect.right >= width -1) regionRect.right = width -1;
			if(regionRect.bottom >= height -1) regionRect.bottom = height;
			Log.d("render", "region " + regionRect.left + " " + regionRect.top + " " + regionRect.right + " " + regionRect.bottom);
		}
		else
		{
			// A null rect becomes (-1, -1, -1, -1), the same region autoCloneOffset and
			// sharpenBitmap pass.
			int right = -1;
			int bottom = -1;
			regionRect = new Rect(-1, -1, right, bottom);
		}
		setRegion(regionRect.left, regionRect.top, regionRect.right, regionRect.bottom);
	}

	// Starts a ScanThread on the given handler (message 7), then renders synchronously.
	public final void renderAll(Handler handler) {
		if (handler != null) {
			ScanThread scanThread = new ScanThread(handler, 7);
			scanThread.start();
		}
		doAll();
	}

	/**
	 * For 8-bit input this renders into the constructor's copy and overwrites it. For 16-bit input
	 * a width×height ARGB_8888 bitmap is made on the first call and reused afterwards. setTarget
	 * must come before doFinish so the output lands in this bitmap.
	 */
	public final Bitmap renderToBitmap()
	{
		if(bitmap == null)
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		setTarget(bitmap); //set the output to bitmap
		doFinish();
		return bitmap;
	}

	/**
	 * Wraps the native render pointer with this instance's width and height; nothing is copied on
	 * the Java side.
	 */
	public final BitmapData getRenderBitmapData() {
		return new BitmapData(getRenderBitmapPointer(), width, height, null, 1);
	}
}
