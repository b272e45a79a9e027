/*
 * Renders an image or its on-screen preview through a NativeRenderer, with one process-wide lock
 * so only one native render runs at a time. prepare stores the settings and copies raw,
 * white-balance and size details from the decoded source. render then builds the native renderer,
 * applies white balance and the settings, and renders. It optionally runs each local correction
 * through a child ImageRenderer that relies on the lock the parent already holds, then writes the
 * pixels and, unless params.cropped is set, the crop back into the source. Static helpers sample
 * pixels for a clone offset, average a bitmap's colour, search a white-balance direction and pick
 * a power-of-two export sample size, while renderImage chains prepare and render for a
 * full-quality export.
 */
package app.render;

import app.crop.CropRegion;
import app.crop.XmpSidecar;
import app.xmp.corrections.LocalCorrection;
import app.xmp.corrections.MaskSettings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elrelia.component.general.Debugging;
import com.elrelia.component.activity.ExportHandler;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.persistence.ExportPreference;
import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.renderer.NativeRenderer;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Used to render an image, or the preview for the image on the screen.
 */
public final class ImageRenderer {

	/**
	 * Shared by every instance and by renderPixels; child layer renderers turn useLock off because
	 * their parent holds it for the whole render.
	 */
	public static final ReentrantLock renderLock = new ReentrantLock();

	public final Context context;

	public NativeRenderer renderer;
	public ExtendedImageView view;

	/**
	 * Set only for children created by renderLayers, which skip white balance, nested layers,
	 * bitmap readback, cropping and progress reporting.
	 */
	public boolean isLayer = false;

	public boolean useLock;
	
	public RenderSettings params;

	/**
	 * Returns a full-frame default (0 to 1 on both axes, no rotation, orientation 1) whenever
	 * reading the sidecar crop throws, for instance when params.source is not an XmpSidecar.
	 */
	public final CropRegion getCrop() {
		try {
			return ((XmpSidecar)params.source).crop;
		} catch (Throwable ex) {
			ex.printStackTrace();
			CropRegion crop = new CropRegion(0);
			crop.cropLeft = 0.0f;
			crop.cropTop = 0.0f;
			crop.cropRight = 1.0f;
			crop.cropBottom = 1.0f;
			crop.rotation = 0.0f;
			crop.orientation = 1;
			crop.aspectWidth = 0.0f;
			crop.aspectHeight = 0.0f;
			crop.previewBitmap = null;
			return crop;
		}
	}

	public ImageRenderer(ExtendedImageView view) {
		this.view = view;
		context = view.getContext();
		isLayer = false;
		useLock = true;

		NativeRenderer.initMlDenoise(context);
	}

	public ImageRenderer(Context context) {
		this.context = context;
		isLayer = false;
		useLock = true;

		NativeRenderer.initMlDenoise(context);
	}

	/**
	 * params is stored even for a null or invalid source, in which case raw, enabled and the sizes
	 * keep their earlier values.
	 */
	public final void prepare(RenderSettings params, BitmapData source) {
		this.params = params;

		if (source == null || !source.isValid()) {
			return;
		}
		
		params.raw = source.isDecodedRaw();
		
		// Once false, enabled is never set back to true here; it stays true only if the source has
		// not applied white balance or carries no valid raw white balance.
		params.enabled = params.enabled 
			&& (!source.isWhitebalanceApplied() || source.getWhitebalanceRaw() == null || !source.getWhitebalanceRaw().isValid());
		

		// Decoded bitmap dimensions win; otherwise the sizes BitmapData reports are used.
		if (source.getBitmap() != null) {
			params.width = source.getBitmap().getWidth();
			params.height = source.getBitmap().getHeight();
		} else {
			params.width = source.getWidth();
			params.height = source.getHeight();
		}
	}

	/**
	 * Returns the source, updated in place, or null when allowSkip is set and the thread was
	 * interrupted or the ML render was aborted. Progress goes to progressHandler as what 0 at the
	 * start, what -100 with arg1 90 before layers, or what 200 with arg1 100 when skipped.
	 */
	public final BitmapData render(BitmapData source, boolean addToHistory, Rect region, Handler progressHandler, boolean allowSkip, boolean use16Bit) {
		ReentrantLock renderLock = ImageRenderer.renderLock;
		
		Log.d("renderer", "checking if bitmap is valid");
		if (source.getWidth() < 1 || source.getHeight() < 1) {
			return source;
		}
		
		params.width = source.getWidth();
		params.height = source.getHeight();
		Log.d("renderer", "starting " + source.getWidth() + "x" + source.getHeight());
		
		// Fast path: an 8-bit, non-raw, non-inverted source with exposureSetting 0 that already
		// has a bitmap is returned untouched without taking the lock.
		if ((params == null || params.source == null || !params.raw && !params.source.isInverted())
				&& params != null && params.exposureSetting == 0 && !use16Bit) {
			if (source.getBitmap() != null) {
				if (progressHandler != null) {
					Message msg = new Message();
					msg.what = 200;
					msg.arg1 = 100;
					progressHandler.sendMessage(msg);
				}

				Log.d("renderer", "no changes, skipping task");
				return source;
			}
		}

		try {
			if (this.useLock) {
				renderLock.lock();
				// Returning here still passes through the finally block, so the lock taken just
				// above is released.
				if (allowSkip && Thread.currentThread().isInterrupted()) {
					return null;
				}
			}

			Debugging.countTime("");
			renderer = new NativeRenderer(params, source, isLayer,
				PreferenceManager.getDefaultSharedPreferences(context).getInt("colorspace", 0));
			renderer.setRegionFromRect(region);
			Debugging.countTime("Bitmap transfered to jni");

			if (progressHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = 0;
				progressHandler.sendMessage(msg);
			}

			if (!isLayer && params.enabled) {
				XmpSidecar sidecar = (XmpSidecar) params.source;
				float[] settings = sidecar.getPreviewMultipliers(
					params.raw && sidecar.getDcrawInfo() != null && sidecar.getDcrawInfo().isValid() ? 2 : 1);
				NativeRenderer.applyWhitebalance(sidecar.getDcrawInfo(), settings);

				Debugging.countTime("Rendered whitebalance");
			}

			// layers are only rendered when requested and enabled in the sidecar (always for a layer itself)
			boolean hasLayer = !isLayer && !((XmpSidecar) params.source).isEnabled("Layers") ? false : addToHistory;

			Debugging.countTime("");
			
			// Settings must reach the native renderer after it is built and before renderAll runs.
			params.apply(renderer);

			Debugging.countTime("Transfered render data to jni");

			// Layer children pass no handler, so only the top-level render reports progress.
			renderer.renderAll(isLayer ? null : progressHandler);

			if (allowSkip && NativeRenderer.getMlRenderAborted()) {
				return null;
			}

			if (hasLayer) {
				renderer.setInputImage();
				if (progressHandler != null) {
					Log.d("hander", "sending layer message");
					Message msg = new Message();
					msg.what = -100;
					msg.arg1 = 90;
					progressHandler.sendMessage(msg);
				}
				renderLayers(source, region);
			}

			Bitmap bitmap = null;
			// In 16-bit mode no bitmap is produced; the result stays in native memory and is
			// copied through get16BitPointer below.
			if (!isLayer) {
				Log.d("renderer", "getting bitmap");
				if (!use16Bit) {
					bitmap = renderer.renderToBitmap();
					if (bitmap != null) {
						source.setBitmap(bitmap, true);
					}
				}
			}
			
			Debugging.countTime("Native Image Rendering");

			// With a modified crop, 16-bit mode returns early with the crop size taken from
			// NativeRenderer; an unmodified crop falls through to the plain 16-bit copy. In 8-bit
			// mode applyCrop always replaces the bitmap.
			if (!params.cropped && !isLayer) {
				if (!params.previewMode) {
					Runtime.getRuntime().gc();
				}

				if (use16Bit) {
					if (getCrop().isModified()) {
						getCrop().applyCrop(null, true);
						source.set16BitPointer(renderer.getRenderBitmapData().get16BitPointer());
						source.setWidth(NativeRenderer.getCropWidth());
						source.setHeight(NativeRenderer.getCropHeight());
						return source;
					}
				} else {
					source.setBitmap(getCrop().applyCrop(bitmap, false), true);
				}
			}

			if (use16Bit) {
				BitmapData data = renderer.getRenderBitmapData();
				source.set16BitPointer(data.get16BitPointer());
				source.setWidth(data.getWidth());
				source.setHeight(data.getHeight());
			}

			Debugging.countTime("Rendering done");
		} finally {
			if (this.useLock) {
				renderLock.unlock();
			}
		}

		return source;
	}

	/**
	 * Each correction from the sidecar is drawn by a fresh child renderer on the same source and
	 * region, using settings built from that correction plus the parent params; a layer calling
	 * this does nothing.
	 */
	public final void renderLayers(BitmapData source, Rect region) {
		if (!isLayer) {
			XmpSidecar sidecar = (XmpSidecar) params.source;

			Log.d("renderer", "rendering layers...");

			ArrayList<LocalCorrection> corrections = sidecar.getAllCorrections();

			Log.d("renderer", "no layers found");

			for (LocalCorrection layer : corrections) {
				Log.d("renderer", "layer");

				ImageRenderer layerRenderer = new ImageRenderer(context);
				layerRenderer.isLayer = true;
				layerRenderer.useLock = false; // already locked for rendering

				layerRenderer.params = new RenderSettings(layer, params);

				layerRenderer.render(source, false, region, null, false, false);
			}
		}
	}

	/**
	 * Downscales the sample, applies the mask settings with an opacity mask size of 1 and returns
	 * the native clone offset, or null if any Exception occurs.
	 */
	public static float[] renderPixels(MaskSettings corrections, BitmapData source) {
		ReentrantLock renderLock = ImageRenderer.renderLock;
		
		try {
			// The sample is downscaled before taking the shared lock, which keeps the lock held
			// for a shorter time. If the downscale throws, the lock was never taken and stays so.
			source = source.scale(130000, 2);
			renderLock.lock();
			NativeRenderer renderer = new NativeRenderer(null, source, false, 0);
			renderer.setOpacityMaskSize(1);
			RenderSettings params = new RenderSettings(corrections, false);
			params.apply(renderer);
			return renderer.autoCloneOffset();

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (renderLock.isHeldByCurrentThread()) {
				renderLock.unlock();
			}
		}
	}

	/**
	 * Scaling to 64x64 fixes count at 4096, so each channel sum stays at or below 255 * 4096 =
	 * 1044480 and fits in an int. The result is the integer mean red, green and blue, ignoring
	 * alpha, or null for a null bitmap.
	 */
	public static int[] averageColor(Bitmap b) {
		if (b == null) {
			return null;
		}

		b = Bitmap.createScaledBitmap(b, 64, 64, true);

		int sum[] = new int[3];
		int count = 0;

		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				int col = b.getPixel(x, y);
				sum[0] += Color.red(col);
				sum[1] += Color.green(col);
				sum[2] += Color.blue(col);

				count++;
			}
		}

		for (int i = 0; i < sum.length; i++) {
			sum[i] /= count;
		}

		return sum;
	}

	/**
	 * Grid search over about 250 dx by 134 dy steps from -1 towards 1, scoring each candidate by
	 * the spread max - min of wb scaled by its multipliers and returning the lowest-spread {dx,
	 * dy}. Only a strictly smaller spread replaces the best, so ties keep the earliest point. For
	 * example, scaled {110, 110, 112} (spread 2) beats {100, 120, 80} (spread 40).
	 */
	public static double[] findBestDirection(int[] wb) {

		boolean autoWbSelected = false;
		int[] selectedSetting = new int[3];
		int[] autoWbRgb = new int[3];
		double[] autoWbDirection = new double[2];

		for (double dx = -1; dx < 1; dx += 0.008) {
			for (double dy = -1; dy < 1; dy += 0.015) {
				float[] settings = XmpSidecar.computeWhiteBalance(dx, dy);
				for (int i = 0; i < 3; i++) {
					// The int cast truncates, so fractional differences below 1 do not affect the
					// ranking.
					autoWbRgb[i] = (int) (wb[i] * settings[i]);
				}

				if (!autoWbSelected) {
					selectedSetting = new int[]{
							autoWbRgb[0], autoWbRgb[1], autoWbRgb[2]
					};
					autoWbDirection[0] = dx;
					autoWbDirection[1] = dy;
					autoWbSelected = true;
				} else {
					// Select the one with the least difference
					int max = autoWbRgb[0];
					int min = autoWbRgb[0];
					for (int i = 0; i < 3; ++i) {
						if (autoWbRgb[i] < min) {
							min = autoWbRgb[i];
						}
						if (autoWbRgb[i] > max) {
							max = autoWbRgb[i];
						}
					}

					int N_imbalance = max - min;

					max = selectedSetting[0];
					min = selectedSetting[0];
					for (int i = 0; i < selectedSetting.length; ++i) {
						if (selectedSetting[i] < min) {
							min = selectedSetting[i];
						}
						if (selectedSetting[i] > max) {
							max = selectedSetting[i];
						}
					}

					int O_imbalance = max - min;

					if (N_imbalance < O_imbalance) {
						selectedSetting = new int[]{
								autoWbRgb[0], autoWbRgb[1], autoWbRgb[2]
						};
						autoWbDirection[0] = dx;
						autoWbDirection[1] = dy;
					}
				}
			}
		}

		return autoWbDirection;
	}



	/**
	 * Returns 1 with no sidecar or preference, or with a size limit of 0. The rotated size is
	 * estimated by rotating a 1/16-scale ALPHA_8 bitmap and multiplying back by 16, using the
	 * unrotated size if that throws.
	 */
	public static int computeSampleSize(XmpSidecar sidecar, BitmapData bitmapData, ExportPreference pref) {

		if (sidecar == null || pref == null || pref.getSizeLimit() == 0) {
			return 1;
		}

		CropRegion crop = sidecar.crop;

		int[] sizes;

		try {
			Bitmap b = crop.applyRotation(Bitmap.createBitmap(bitmapData.getWidth() / 16, bitmapData.getHeight() / 16, Bitmap.Config.ALPHA_8));
			
			sizes = new int[] {b.getWidth() * 16, b.getHeight() * 16};
		
		} catch (Throwable th) {
			sizes = new int[] {bitmapData.getWidth(), bitmapData.getHeight()};
		}

		sizes[0] = (int) (sizes[0] * (crop.cropRight - crop.cropLeft));
		sizes[1] = (int) (sizes[1] * (crop.cropBottom - crop.cropTop));

		float ratio = sizes[0] / (float) sizes[1];
		Log.d("sizeInfo", "input " + sizes[0] + "x" + sizes[1] + " (" + ratio + ")");

		Log.d("sizeInfo", "target " + pref.getSizeLimit() + " " + pref.getSizeMode());

		float outputW;
		float outputH;

		// Mode 0 limits the longer edge, mode 1 the shorter edge and mode 2 always the width. For
		// example, 6000x4000 in mode 0 with limit 1500 gives 1500x1000 and a scale of 4.
		if (sizes[0] > sizes[1] && pref.getSizeMode() == 0 || sizes[1] > sizes[0] && pref.getSizeMode() == 1
				|| pref.getSizeMode() == 2) {
			outputW = pref.getSizeLimit();
			outputH = outputW / ratio;
		} else {
			outputH = pref.getSizeLimit();
			outputW = outputH * ratio;
		}

		Log.d("sizeInfo", "output  " + outputW + "x" + outputH);

		float scale = sizes[0] / outputW;
		Log.d("sizeInfo", "max 1 " + scale);
		if (sizes[1] / outputH > scale) {
			scale = sizes[1] / outputH;
		}
		Log.d("sizeInfo", "max final " + scale);

		// Clamped to 1 so a target larger than the input never asks for upscaling.
		scale = Math.max(scale, 1);

		// Returns the largest power of two not above the truncated scale: 3.7 truncates to 3,
		// which is skipped, giving 2.
		for (int i = (int) scale; i > 1; i--) {
			if ((i & (i - 1)) == 0) {
				return i;
			}
		}

		return 1;
	}


	/**
	 * Full-quality export: no low quality, sharpening and lens correction on, and cropped false so
	 * render applies the crop. addToHistory true allows layers, and allowSkip false means an
	 * interrupted thread does not end the render early.
	 */
	public static BitmapData renderImage(Context activity, XmpSidecar sidecar, BitmapData bitmap, ExportHandler exportHandler, boolean use16Bit) {
		Runtime.getRuntime().gc();

		ImageRenderer imageRenderer = new ImageRenderer(activity);

		Debugging.countTime("");

		RenderSettings sd = new RenderSettings(sidecar, false);
		sd.lowQuality = false;
		sd.sharpenDisabled = false;
		sd.cropped = false;
		sd.lensCorrection = true;
		sd.exposureSetting = 0;
		imageRenderer.prepare(sd, bitmap);
		Debugging.countTime("Renderer prepared");

		BitmapData result = imageRenderer.render(bitmap, true, null, exportHandler, false, use16Bit);

		Debugging.countTime("Renderer Done");

		return result;
	}
}
