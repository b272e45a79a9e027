/*
 * Draws a bitmap into a target rectangle as nine cells: corners at fixed size, edges stretched in
 * one direction, and a centre stretched in both. The stretch span on each axis comes from
 * stretchRange reading the top row and the left column. bitmap must be set before draw is called.
 */
package ninepatch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws a nine-patch image that has not been compiled by aapt (a watermark the user picked): the
 * one pixel border marks, with black pixels on the top row and left column, the part that
 * stretches; corners keep their size. Without marks the image (less its border) is scaled whole.
 */
public class NinePatchRenderer {
    public Bitmap bitmap;

    public void draw(Canvas canvas, Rect target) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] xs = stretchRange(width, true);
        int[] ys = stretchRange(height, false);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // If either axis has no marks, the whole inner image is scaled, corners included.
        if (xs == null || ys == null) {
            canvas.drawBitmap(bitmap, new Rect(1, 1, width - 1, height - 1), target, paint);
            return;
        }
        // source columns/rows: border+1 .. stretch start, stretch, stretch end .. size-1
        int[] sx = {1, xs[0], xs[1], width - 1};
        int[] sy = {1, ys[0], ys[1], height - 1};
        // Corner sizes are in source pixels, not counting the border. Example: a 12-pixel-wide
        // bitmap marked at 4..7 gives xs {4, 8}, left 3 and right 3, so a target from 0 to 100
        // gets column edges 0, 3, 97, 100.
        int left = xs[0] - 1;
        int right = width - 1 - xs[1];
        int top = ys[0] - 1;
        int bottom = height - 1 - ys[1];
        // The max stops the edges from crossing when the target is narrower than both corners
        // together. With the numbers above and a target of 0..4, the edges become 0, 3, 3, 4: the
        // middle column is dropped and the right corner is squeezed to one pixel.
        int[] dx = {target.left, target.left + left, Math.max(target.left + left, target.right - right), target.right};
        int[] dy = {target.top, target.top + top, Math.max(target.top + top, target.bottom - bottom), target.bottom};
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Cells with an empty source or destination span are skipped.
                if (sx[col + 1] <= sx[col] || sy[row + 1] <= sy[row] || dx[col + 1] <= dx[col] || dy[row + 1] <= dy[row]) {
                    continue;
                }
                canvas.drawBitmap(bitmap, new Rect(sx[col], sy[row], sx[col + 1], sy[row + 1]),
                        new Rect(dx[col], dy[row], dx[col + 1], dy[row + 1]), paint);
            }
        }
    }

    /** First and one past the last marked pixel of the top row (or left column); null if none. */
    private int[] stretchRange(int length, boolean horizontal) {
        int first = -1;
        int last = -1;
        // The loop leaves out both border corners; a marked pixel is one that is fully opaque pure
        // black.
        for (int i = 1; i < length - 1; i++) {
            int pixel = horizontal ? bitmap.getPixel(i, 0) : bitmap.getPixel(0, i);
            if (Color.alpha(pixel) == 255 && (pixel & 0xffffff) == 0) {
                if (first < 0) {
                    first = i;
                }
                // Only one span is kept, from the first mark to one past the last, so marks at 4
                // and 6 give {4, 7} and the unmarked pixel at 5 stretches too.
                last = i + 1;
            }
        }
        return first < 0 ? null : new int[] {first, last};
    }
}
