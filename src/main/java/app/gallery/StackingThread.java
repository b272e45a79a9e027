/*
 * Background worker that combines the images listed in preferences under clipboard0, clipboard1
 * and so on, either by panorama stitching in mode 0 or by stacking in the other modes. Each image
 * is decoded and may be rendered and resized. It is then either fed to the native renderer or
 * folded into a running bitmap, and status and progress reach the main thread through posted
 * runnables. After the last image the result is built and saved, beside the first source for
 * panoramas and through the helper otherwise. cancelFlags[0] is checked before each image.
 */
package app.gallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.activity.h_2;

import com.google.android.gms.internal.mlkit_vision_common.p8_2;
import com.elrelia.component.decoder.BitmapOperations;
import com.elrelia.component.exif.ExifFactory;
import com.elrelia.component.activity.ExportWorkerActivity;
import com.elrelia.component.activity.StackingWorkerActivity;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.exif.Exif;
import com.elrelia.renderer.NativeRenderer;

import app.crop.RawSettings;
import app.crop.XmpSidecar;
import app.filebrowser.ExtendedFile;
import app.render.ImageRenderer;
import app.render.RenderSettings;
import decoder.ImageDecoder;
import metadata.ExtraHolder;

import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;

public final class StackingThread extends Thread {
	public final int mode;
	public final SharedPreferences preferences;
	public final int targetSize;
	public final boolean[] cancelFlags;
	public final StackingWorkerActivity activity;
	public final StackingListener listener;
	public final Object fragmentManager;
	public final int exportMode;
	public final boolean use16Bit;
	public final boolean highPrecision;

	public StackingThread(final boolean[] cancelFlags, final SharedPreferences preferences,
			final StackingWorkerActivity activity, final StackingListener listener,
			final int mode, final boolean use16Bit, final int targetSize,
			final Object fragmentManager, final boolean highPrecision, final int exportMode) {
		this.cancelFlags = cancelFlags;
		this.preferences = preferences;
		this.activity = activity;
		this.listener = listener;
		this.mode = mode;
		this.use16Bit = use16Bit;
		this.targetSize = targetSize;
		this.fragmentManager = fragmentManager;
		this.highPrecision = highPrecision;
		this.exportMode = exportMode;
	}

	@Override
	public final void run() {
		try {
			// Native buffers are cleared first so only this run's frames are combined; a cancel
			// clears them again.
			NativeRenderer.freeStitchingData();

			ExtendedFile base = null;
			BitmapData baseData = null;
			Bitmap result = null;
			int width = 0;
			int height = 0;
			int index = 0;
			while (true) {
				if (cancelFlags[0]) {
					Log.d("stacking", "cancelled by user");
					NativeRenderer.freeStitchingData();
					return;
				}
				// An absent or empty value ends the list: with clipboard0 to clipboard2 set,
				// images 0, 1 and 2 are used and the loop stops at 3.
				final String path = preferences.getString("clipboard" + index, "");
				if (path.equals(""))
					break;
				final Object fragmentManager = this.fragmentManager;
				final StackingListener listener = this.listener;
				final boolean use16Bit = this.use16Bit;
				final int mode = this.mode;
				final StackingWorkerActivity activity = this.activity;
				final ExtendedFile file = new ExtendedFile(activity, path);
				new Handler(Looper.getMainLooper()).post(new h_2(this, file, index, 8));
				// The decode option depends on mode: 9 for stitching, otherwise 11 with 16-bit
				// output or 6 without.
				BitmapData data = ImageDecoder.decode(file, ImageDecoder
						.createRawInfo(activity, ExifFactory.readFromFile(activity, file, false),
								(mode == 0 ? 9 : (use16Bit ? 11 : 6)),
							0, false));
				// For stitching, decoded raw frames are first rendered with default sidecar
				// settings at strength -0.75.
				if (mode == 0) {
					new Handler(Looper.getMainLooper()).post(new StatusPost(this, file, 3));
					try {
						final ReentrantLock sharedInstanceLock = ImageRenderer.renderLock;
						if (data != null && data.isValid()) {
							if (data.isDecodedRaw()) {
								final RawSettings settings = new XmpSidecar(activity, null, false);
								settings.setStrength(-0.75f);
								final RenderSettings renderSettings = new RenderSettings(settings, false);
								final ImageRenderer rendered = new ImageRenderer(activity);
								rendered.prepare(renderSettings, data);
								data = rendered.render(data, false, null, null, false, false);
							}
						}
					} catch (final Throwable t) {
						// a failed raw render keeps the decoded data
					}
				}
				// One unreadable image ends the whole run with status 4, and the return skips the
				// final progress post.
				if (data == null || !data.isValid()) {
					new Handler(Looper.getMainLooper()).post(new StatusPost(this, file, 4));
					return;
				}
				// The first valid image is the base: its file names the panorama, its size is the
				// reference and its bitmap seeds the running result.
				if (baseData == null) {
					base = file;
					baseData = data;
					result = data.getBitmap();
					width = data.getWidth();
					height = data.getHeight();
				}
				// Non-stitching frames are resized to the base size so they line up pixel for
				// pixel, e.g. a 2000x1500 frame after a 4000x3000 base becomes 4000x3000.
				if (mode != 0 && data.getBitmap() != null && width > 0
						&& (data.getBitmap().getWidth() != width || data.getBitmap().getHeight() != height)) {
					Log.d("sizes", data.getWidth() + "x" + data.getHeight() + " - " + width + "x" + height);
					data.setBitmap(BitmapOperations.scaleBitmap(data.getBitmap(), width, height, 1, 2), true);
				}

				// Stitching, median and every 16-bit run accumulate frames natively; other 8-bit
				// modes fold each frame into result here.
				if (mode == 0 || mode == 2 || use16Bit) {
					if (mode == 0) {
						// A targetSize of 0 keeps the frame size.
						if (targetSize != 0) {
							Log.d("stitching", "old size: " + data.getBitmapSize());
							data = data.scale(targetSize, 2);
							Log.d("stitching", "new size: " + data.getBitmapSize());
						}
					}
					boolean success = false;
					if (use16Bit) {
						// The 16-bit buffer is freed after the add and zeroed in data; without
						// one, the 8-bit bitmap is added instead.
						final long pointer = data.get16BitPointer();
						if (pointer != 0) {
							success = NativeRenderer.addBitmap16(pointer, data.getWidth(), data.getHeight(), 0);
							NativeRenderer.freePointer(pointer);
							data.set16BitPointer(0);
						} else if (data.getBitmap() != null) {
							success = NativeRenderer.addBitmap16From8(data.getBitmap(), 0);
						}
						// A rejected frame stops the run through finishStacking.
						if (!success) {
							data.recycle();
							ViewHelper.finishStacking(activity, listener, fragmentManager);
							return;
						}
					} else {
						NativeRenderer.addBitmap(data.getBitmap(), 0);
					}
					data.recycle();
				} else {
					// Skipped for the base frame, whose bitmap already is the result; each later
					// frame is combined using its index and the mode.
					if (result != data.getBitmap()) {
						new Handler(Looper.getMainLooper()).post(new StatusPost(this, file, 5));
						Log.d("stacking", "adding image " + file.getName() + " with value " + 0.0f);
						result = p8_2.a(
								baseData.getBitmap(),
								result,
								data.getBitmap(), index, mode, highPrecision);
						data.recycle();
						if (result == null) {
							ViewHelper.finishStacking(activity, listener, fragmentManager);
							return;
						}
					}
				}
				index++;
			}
			// Stitching runs once, after all frames are added; a null result posts progress 3 and
			// returns.
			if (mode == 0) {
				new Handler(Looper.getMainLooper()).post(new ProgressPost(this, 2));
				result = NativeRenderer.stitchPanorama();
				if (result == null) {
					new Handler(Looper.getMainLooper()).post(new ProgressPost(this, 3));
					return;
				}
			}
			final boolean highPrecision = this.highPrecision;
			BitmapData result16 = null;
			// The 16-bit output depends on mode: 2 gives a median, 6 gives HDR, and any other mode
			// is combined using its mode value.
			if (use16Bit) {
				new Handler(Looper.getMainLooper()).post(new ProgressPost(this, 4));
				if (mode == 2) {
					result16 = NativeRenderer.generateMedian16Data(highPrecision);
				} else if (mode == 6) {
					result16 = NativeRenderer.generateHdr16Data(highPrecision);
				} else {
					result16 = NativeRenderer.combine16Data(mode, highPrecision);
				}
				if (result16 == null) {
					ViewHelper.finishStacking(activity, listener, fragmentManager);
					return;
				}
			} else if (mode == 2) {
				new Handler(Looper.getMainLooper()).post(new ProgressPost(this, 5));
				result = NativeRenderer.generateMedianBitmap(highPrecision);
				if (result == null) {
					ViewHelper.finishStacking(activity, listener, fragmentManager);
					return;
				}
			}
			// The panorama goes beside the first source when that folder is local and writable,
			// and otherwise into the app folder; a unique child name keeps existing files.
			if (mode == 0) {
				if (base != null) {
					ExtendedFile file;
					final String fileName = ViewHelper.buildStackedFileName(activity, base, exportMode);
					final ExtendedFile dir = base.getParentFile();
					if (dir == null || !dir.isLocal() || !dir.canWrite())
						file = ViewHelper.getPhotoMateFolder(activity);
					else
						file = dir;
					ExtendedFile target = file.getUniqueChild(2, fileName);
					new Handler(Looper.getMainLooper()).post(new StatusPost(this, target, 1));
					final OutputStream outputStream = target.openOutputStream2();
					final BitmapData bitmapData = new BitmapData(activity, result, 1);
					ExportWorkerActivity.writeImage(bitmapData, outputStream, target, exportMode, 100);
					outputStream.close();
					// EXIF is copied from the base file, with a thumbnail, only for export modes 0
					// and 4.
					if (exportMode == 0 || exportMode == 4) {
						final Bitmap thumb = BitmapOperations.scaleBitmapCompletePixels(result, 150000, 2);
						final Point size = new Point(result.getWidth(), result.getHeight());
						try {
							final Exif exif = ExifFactory.readFromFile(activity, base, false);
							// Tries 60, 50 and so on down to 0, seven attempts in all, and stops
							// at the first copy that fits; if every attempt overflows, the loop
							// ends without a successful copy.
							for (int i = 60; i >= 0; i -= 10) {
								try {
									ExifFactory.copy(activity, exif, target, null, thumb, i, size, null);
									break;
								} catch (ExifRewriter.ExifOverflowException ex1) {
									// retry with a lower value until the EXIF block fits
								}
							}
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
					// The new file is registered, and after a 500 ms pause the done status is
					// posted.
					ExtraHolder holder = new ExtraHolder((Context) activity, 9);
					holder.addFile(target, null, null, true, 2);
					Thread.sleep(500);
					new Handler(Looper.getMainLooper()).post(new StatusPost(this, target, 2));
				}
			} else {
				ExtendedFile file;
				new Handler(Looper.getMainLooper()).post(new ProgressPost(this, 6));
				final BitmapData bitmapToSave;
				// 16-bit runs save the native result data; 8-bit runs wrap the final bitmap.
				if (use16Bit) {
					bitmapToSave = result16;
				} else {
					bitmapToSave = new BitmapData(activity, result, 1);
				}
				// Saved together with the base frame's data; posting status 0 and returning skips
				// the final progress post.
				file = ViewHelper.saveStackedResult(activity, baseData, bitmapToSave);
				new Handler(Looper.getMainLooper()).post(new StatusPost(this, file, 0));
				return;
			}
		} catch (final OutOfMemoryError e) {
			// Out of memory posts progress 0 and then still falls through to progress 1 below.
			new Handler(Looper.getMainLooper()).post(new ProgressPost(this, 0));
			e.printStackTrace();
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		// Reached after any caught error and after a finished panorama, whose branch has no
		// return; the early returns skip it.
		new Handler(Looper.getMainLooper()).post(new ProgressPost(this, 1));
	}
}
