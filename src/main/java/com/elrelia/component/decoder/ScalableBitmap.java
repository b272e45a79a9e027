/*
 * Draws a bitmap into a rectangle the way a nine-patch is drawn, with the first non-zero pixel in
 * the top row and in the left column marking the stretch column and row. drawOnCanvas finds those
 * marks and shrinks the bitmap to fit the rectangle if needed. It then draws the four corners at
 * their own size, stretches one-pixel strips along the edges and stretches one pixel over the
 * centre.
 */
package com.elrelia.component.decoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elrelia.component.Debug;

public class ScalableBitmap {
	private Bitmap bitmap;
	private int left;
	private int top;
	public ScalableBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	/**
	 * Keeps the previous left and top (initially 0) when the row or column has no non-zero pixel.
	 */
	private void updatePositions() {
		for (int i = 0; i < bitmap.getWidth(); i++) {
			if (bitmap.getPixel(i, 0) != 0) {
				left = i;
				break;
			}
		}
		
		for (int i = 0; i < bitmap.getHeight(); i++) {
			if (bitmap.getPixel(0, i) != 0) {
				top = i;
				break;
			}
		}
	}
	public void drawOnCanvas(Canvas canvas, Rect rect, Paint paint) {
		int width = rect.right - rect.left;
		int height = rect.bottom - rect.top;
		updatePositions();
		int oldWidth = bitmap.getWidth();
		int oldHeight = bitmap.getHeight();
		if (width < bitmap.getWidth()) {
			
			// Reduces the width to fit the rect; note that the new height is the width times
			// height/width, keeping the aspect ratio.
			bitmap = Bitmap.createScaledBitmap(bitmap, width, (int)(width * ((float)bitmap.getHeight() / (float)bitmap.getWidth())), true);
		}
		// Second fit pass, for height: 200x400 into a 100x150 rect becomes 100x200 in the width
		// pass, then 75x150 here.
		if (height < bitmap.getHeight()) {
			bitmap = Bitmap.createScaledBitmap(bitmap, (int)(height * ((float)bitmap.getWidth() / (float)bitmap.getHeight())), height, true);
		}
		// The marks move with the scaling, so left 20 at width 200 becomes 7 at width 75 (7.5
		// truncated).
		left = (int)(left * ((float)bitmap.getWidth() / (float)oldWidth));
		top = (int)(top * ((float)bitmap.getHeight() / (float)oldHeight));
		Debug.log("scalable bitmap", left + ", " + top);
		int workingLeft = rect.left;
		int workingTop = rect.top;
		// Sizes of the right and bottom parts past the marks; these stay unscaled against the
		// rect's right and bottom edges.
		int right = bitmap.getWidth() - left;
		int bottom = bitmap.getHeight() - top;
		
		// Source rectangles start at 1 to leave out the marker row and column.
		Rect src = new Rect(1, 1, left, top);
		Rect dstRect = new Rect(workingLeft, workingTop, workingLeft + left, workingTop + top);
		
		int dstRight = rect.right - right;
		int dstBottom = rect.bottom - bottom;
		
		Rect dst = new Rect(dstRight, workingTop, rect.right, workingTop + top);
		canvas.drawBitmap(bitmap, src, dstRect, paint);
		canvas.drawBitmap(bitmap, new Rect(left, 1, bitmap.getWidth(), top), dst, paint);
		Rect dstBL = new Rect(workingLeft, dstBottom, workingLeft + left, rect.bottom);
		
		canvas.drawBitmap(bitmap, new Rect(1, top, left, bitmap.getHeight()), dstBL, paint);
		
		Rect dstBR = new Rect(dstRight, dstBottom, rect.right, rect.bottom);
		canvas.drawBitmap(bitmap, new Rect(left, top, bitmap.getWidth(), bitmap.getHeight()), dstBR, paint);
		
		// One-pixel-wide columns at the mark, stretched horizontally along the top and bottom
		// edges; srcVertLeft and srcVertRight are the matching one-pixel rows for the side edges.
		Rect srcHorizBottom = new Rect(left, 1, left + 1, top);
		Rect srcHorizTop = new Rect(left, top, left + 1, bitmap.getHeight());
		
		Rect srcVertLeft = new Rect(1, top, left, top + 1);
		Rect srcVertRight = new Rect(left, top, bitmap.getWidth(), top + 1);
		
		Rect bottom2 = new Rect(workingLeft + left, dstBottom, rect.right - right, rect.bottom);
		canvas.drawBitmap(bitmap, srcHorizBottom, new Rect(workingLeft + left, workingTop, rect.right - right, rect.top + top), paint);
		canvas.drawBitmap(bitmap, srcVertLeft, new Rect(workingLeft, workingTop + top, rect.left + left, rect.bottom - bottom), paint);
		
		Rect middleStretch = new Rect(workingLeft + left, workingTop + top, rect.right - right, rect.bottom - bottom);
		
		canvas.drawBitmap(bitmap, srcHorizTop, bottom2, paint);
		canvas.drawBitmap(bitmap, srcVertRight, new Rect(rect.right - right, workingTop + top, rect.right, rect.bottom - bottom), paint);
		// The single pixel where the marks cross fills the whole centre.
		canvas.drawBitmap(bitmap, new Rect(left, top, left + 1, top + 1), middleStretch, paint);
	}
	
}
