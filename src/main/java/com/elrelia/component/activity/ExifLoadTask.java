/*
 * Background ViewTask that decodes the image at one slot of a QuickView and hands the bitmap to
 * the UI thread. It waits for the gallery to be laid out and shows a valid cached preview first.
 * It then decodes either at full size or at the gallery's pixel area. The imageView's hasImageId
 * check with the stored ratio runs again before each stage, so work for an image that is no longer
 * shown is dropped.
 */
package com.elrelia.component.activity;

import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Animation;

import com.elrelia.component.general.Debugging;
import com.elrelia.component.decoder.BitmapOperations;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.view.ExtendedImageView;

import decoder.BitmapHolder;
import decoder.ImageDecoder;
import app.dispatch.TaskRunnable;
import app.filebrowser.ExtendedFile;
import app.gallery.ImageSlot;
import app.gallery.ViewHelper;
import tasks.ViewTask;

public final class ExifLoadTask extends ViewTask {

	public final double ratio;
	public final int index;
	public final View firstView;
	public final View secondView;
	public final View thirdView;
	public final View fourthView;
	public final Animation animation;
	public final ExtendedImageView imageView;
	public final ImageSlot[] items;
	public final QuickView quickView;

	/**
	 * firstView and index go to ViewTask. position becomes the slot index. The remaining view
	 * arguments fill firstView, secondView, thirdView and fourthView in that order.
	 */
	public ExifLoadTask(QuickView quickView, View firstView, int index, ExtendedImageView imageView, double ratio, ImageSlot[] items, int position, View firstView2, Animation animation, View firstView3, View secondView, View thirdView) {
		super(firstView, index);
		this.quickView = quickView;
		this.imageView = imageView;
		this.ratio = ratio;
		this.items = items;
		this.index = position;
		this.firstView = firstView2;
		this.animation = animation;
		this.secondView = firstView3;
		this.thirdView = secondView;
		this.fourthView = thirdView;
	}

	@Override
	public final void execute() {
		double ratio1 = ratio;
		ImageSlot[] items = this.items;
		int index = this.index;
		ExtendedImageView imageView = this.imageView;
		QuickView quickView = this.quickView;
		try {
			if (imageView.hasImageId(ratio1)) {
				Debugging.countTime("starting exif reading");

				// Polls every 10 ms until the gallery has a width, because its width and height
				// size the decode target below.
				while (quickView.mainGallery.getWidth() == 0) {
					Thread.sleep(10L);
				}

				int maxWidth = quickView.mainGallery.getWidth();
				int maxHeight = quickView.mainGallery.getHeight();
				ExtendedFile parent = items[index].file;

				QuickView.cacheBitmap(quickView, index, items);

				// Attempt to load cached preview before proceeding
				BitmapHolder cachedPreview = (BitmapHolder) QuickView.bitmapCache.get(items[index].file.toString());
				if (cachedPreview != null) {
					// If there's a cached preview, display it immediately
					if (cachedPreview.isValid()) {
						quickView.runOnUiThread(new TaskRunnable(this, 13, cachedPreview));
					}
				}

				if (imageView.hasImageId(ratio1)) {
					SharedPreferences preferences = quickView.prefs;
					boolean useFullSize = preferences.getBoolean("alwaysFullSize", false);
					boolean renderXMP = imageView.getRenderXMP();
					// Full size is forced when either the alwaysFullSize preference is on or the
					// view renders XMP.
					boolean fullSizeRequired = useFullSize;
					if (renderXMP) {
						fullSizeRequired = true;
					}
					QuickView hostContext = quickView.activity;
					// pixelCount stays 0 in full-size mode. Otherwise it is the gallery's area,
					// for example 1080 × 1920 gives 2,073,600.
					int pixelCount = 0;
					if (!fullSizeRequired) {
						int screenWidth = quickView.mainGallery.getWidth();
						int screenHeight = quickView.mainGallery.getHeight();
						pixelCount = screenWidth * screenHeight;
					}
					BitmapData originalBitmap = ImageDecoder.decode(parent, ImageDecoder.createTargetSizeInfo(hostContext, null, pixelCount));
					BitmapData displayBitmap = originalBitmap;
					// In full-size mode the display copy is taken before limitSize is applied to
					// the original. The display bitmap therefore keeps the decoded size while
					// originalBitmap is capped to getMaxLengthSize. Otherwise both names refer to
					// the same object.
					if (fullSizeRequired) {
						displayBitmap = originalBitmap.copy();
						displayBitmap.rotateBitmap(parent);
					}
					BitmapOperations.limitSize(originalBitmap, ExtendedImageView.getMaxLengthSize(), BitmapOperations.SCALE_MODE_ONE_STEP_FILTERED);
					if (originalBitmap != null) {
						originalBitmap.rotateBitmap(parent);
					}
					// Checked again after decoding because the view may have moved to another
					// image meanwhile. In that case the result is recycled instead of posted.
					if (imageView.hasImageId(ratio1)) {
						quickView.runOnUiThread(new QuickViewDecodeTask(this, displayBitmap, parent, originalBitmap, fullSizeRequired));
					} else {
						if (displayBitmap != null) {
							displayBitmap.recycle();
						}
					}
				}
			}
		} catch (OutOfMemoryError ex) {
			ViewHelper.postOutOfMemoryError(quickView.activity, ex);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
