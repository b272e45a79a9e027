/*
 * Builds a folder preview by drawing the folder's file count and up to four thumbnails into the
 * adapter's folder bitmap. getFolderImages decodes each non-directory entry as a thumbnail, skips
 * ones that fail, and places the first four valid ones in a two-by-two grid through drawBitmap,
 * notifying the listener after each. Grid and text positions are base coordinates multiplied by
 * the adapter's pixel factor. The same folder bitmap is drawn into and handed to every callback.
 */
package com.elrelia.component.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.preference.PreferenceManager;

import com.elrelia.component.adapter.ImageAdapter;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.decoder.v2.DecoderInfoFactory;
import com.elrelia.component.decoder.v2.DecoderV2;
import com.elrelia.component.filesystem.ExtendedFile;

import java.util.List;

public class FolderRenderSquares {

	/**
	 * Callbacks receive the folder bitmap: onFolderStateUpdate after each thumbnail, and
	 * onFolderStateDone once at the end, with error true when no thumbnail was drawn.
	 */
	public static abstract class onFolderStateChanged {
		public abstract void onFolderStateDone(boolean error, Bitmap image);
		public abstract void onFolderStateUpdate(Bitmap image);
	}
	
	/**
	 * Grid cells in base units: columns 48-248 and 264-464, rows 136-272 and 288-424, so each cell
	 * is 200 by 136 with a 16-unit gap.
	 */
	private static final int IMAGE_BOTTOM_Y2 = 424;
	private static final int IMAGE_BOTTOM_Y1 = 288;
	private static final int IMAGE_TOP_Y2 = 272;
	private static final int IMAGE_TOP_Y1 = 136;
	private static final int IMAGE_RIGHT_X2 = 464;
	private static final int IMAGE_RIGHT_X1 = 264;
	private static final int IMAGE_LEFT_X2 = 248;
	private static final int IMAGE_LEFT_X1 = 48;
	private static final int TEXT_Y = 120;
	private static final int TEXT_X = 290;
	
	/**
	 * Reads quad[0], quad[1], quad[2] and quad[5] as left, top, right and bottom, then scales the
	 * image uniformly to fit that rectangle and centres it. Example: pixel factor 2 and the first
	 * cell give (96, 272, 496, 544); a 400x300 thumbnail scales by min(1, 272/300) to about
	 * 363x272, centred horizontally.
	 */
	private static void drawBitmap(Canvas canvas, Bitmap image, final int flip, final int mirror, float[] quad, int backgroundColor, Object backgroundImage, int width, Paint paint) {
		RectF srcRect = new RectF(0, 0, image.getWidth(), image.getHeight());
		RectF evaluatedQuad = new RectF(quad[0 & 1], quad[0 | 1], quad[2 & 3], quad[4 | 1]);
		Matrix matrix = new Matrix();
		matrix.setRectToRect(srcRect, evaluatedQuad, Matrix.ScaleToFit.CENTER);
		canvas.drawBitmap(image, matrix, paint);
	}
	
	public static void getFolderImages(Context context, List<ExtendedFile> images, ImageAdapter adapter, final onFolderStateChanged state) {

		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		// Bitmap filtering matters because this paint is also used to draw the scaled thumbnails.
		textPaint.setFilterBitmap(true);
		textPaint.setColor(0xffffffff);
		textPaint.setTextSize(25);
		
		PreferenceManager.getDefaultSharedPreferences(context);

		// create bitmap options
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			options.inMutable = true;
		} catch (Throwable e) {
		}

		// load images
		int count = 0;
		Bitmap folderImage = adapter.getFolderImage();
		// Drawing goes straight into the adapter's bitmap, so it must be mutable; a Canvas cannot
		// wrap an immutable bitmap.
		Canvas canvas = new Canvas(folderImage);
		// The count covers every entry in the list, including directories and files that fail to
		// decode.
		canvas.drawText("" + images.size(), TEXT_X * adapter.getPixelFactor(), TEXT_Y * adapter.getPixelFactor(), textPaint);
		for (int i = 0; i < images.size(); i++) {

			// directory?
			if (images.get(i).isDirectory()) {
				continue;
			}
			
			BitmapData data = DecoderV2.decode(images.get(i), DecoderInfoFactory.decodeThumb(context, DecoderInfoFactory.DEFAULT_THUMB_SIZE, adapter.getFastRendering(), false));
			Bitmap bitmap = null;
			// A null or invalid decode result skips the entry without advancing the counter, so
			// the next valid image takes its cell.
			if (data != null && data.isValid()) {
				bitmap = data.getBitmap();
			} else
				continue;
			

			count++;
			
			// Cell order: first thumbnail top-left, second top-right, third bottom-left, fourth
			// bottom-right.
			if (count == 4)
				drawBitmap(canvas, bitmap, 1 | 0 | 0, 1, new float[] { IMAGE_RIGHT_X1 * adapter.getPixelFactor(), IMAGE_BOTTOM_Y1 * adapter.getPixelFactor(), IMAGE_RIGHT_X2 * adapter.getPixelFactor(), IMAGE_BOTTOM_Y1 * adapter.getPixelFactor(), IMAGE_RIGHT_X1 * adapter.getPixelFactor(), IMAGE_BOTTOM_Y2 * adapter.getPixelFactor(), IMAGE_RIGHT_X2 * adapter.getPixelFactor(), IMAGE_BOTTOM_Y2 * adapter.getPixelFactor() }, 0, null, 0, textPaint);
			if (count == 3)
				drawBitmap(canvas, bitmap, 1 | 0 | 0, 1, new float[] { IMAGE_LEFT_X1 * adapter.getPixelFactor(), IMAGE_BOTTOM_Y1 * adapter.getPixelFactor(), IMAGE_LEFT_X2 * adapter.getPixelFactor(), IMAGE_BOTTOM_Y1 * adapter.getPixelFactor(), IMAGE_LEFT_X1 * adapter.getPixelFactor(), IMAGE_BOTTOM_Y2 * adapter.getPixelFactor(), IMAGE_LEFT_X2 * adapter.getPixelFactor(), IMAGE_BOTTOM_Y2 * adapter.getPixelFactor() }, 0, null, 0, textPaint);
			if (count == 2)
				drawBitmap(canvas, bitmap, 1 | 0 | 0, 1, new float[] { IMAGE_RIGHT_X1 * adapter.getPixelFactor(), IMAGE_TOP_Y1 * adapter.getPixelFactor(), IMAGE_RIGHT_X2 * adapter.getPixelFactor(), IMAGE_TOP_Y1 * adapter.getPixelFactor(), IMAGE_RIGHT_X1 * adapter.getPixelFactor(), IMAGE_TOP_Y2 * adapter.getPixelFactor(), IMAGE_RIGHT_X2 * adapter.getPixelFactor(), IMAGE_TOP_Y2 * adapter.getPixelFactor() }, 0, null, 0, textPaint);
			if (count == 1)
				drawBitmap(canvas, bitmap, 1 | 0 | 0, 1, new float[] { IMAGE_LEFT_X1 * adapter.getPixelFactor(), IMAGE_TOP_Y1 * adapter.getPixelFactor(), IMAGE_LEFT_X2 * adapter.getPixelFactor(), IMAGE_TOP_Y1 * adapter.getPixelFactor(), IMAGE_LEFT_X1 * adapter.getPixelFactor(), IMAGE_TOP_Y2 * adapter.getPixelFactor(), IMAGE_LEFT_X2 * adapter.getPixelFactor(), IMAGE_TOP_Y2 * adapter.getPixelFactor() }, 0, null, 0, textPaint);


			// update
			state.onFolderStateUpdate(folderImage);

			// Stops after the fourth thumbnail, so remaining files are never decoded.
			if (count >= 4)
				break;
		}
		
		// any image?
		if (count < 1) {
			state.onFolderStateUpdate(folderImage);
			state.onFolderStateDone(true, folderImage);
		} else
			state.onFolderStateDone(false, folderImage);
	}
	
}
