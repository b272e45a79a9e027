/*
 * Builds brightness and per-channel colour histograms from a bitmap and draws them as bar charts,
 * with two optional toggle buttons for an exposure setting. readHistogram is called directly or
 * through updateXMP, which renders XMP edits onto the downscaled copy prepared by setImage. It
 * counts pixels into 256 bins, smooths and normalizes them, sets hasData and posts a redraw.
 * onDraw renders the bars for the current mode once into tempBitmap, and later draws only copy
 * that cache and overlay the exposure buttons; reset() clears the cache so the next draw rebuilds
 * it. Touches on the buttons flip parts of exposureSetting and notify the listener.
 */
package com.elrelia.component.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elrelia.component.Debug;
import com.elrelia.component.decoder.BitmapOperations;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.xmp.XMPInterface;
import com.elrelia.component.xmp.renderer.XMPRenderValueConverter;
import com.elrelia.component.xmp.renderer.XMPRenderer;
import com.tssystems.photomate3.R;

import java.util.Arrays;

public class HistogramView extends ScaleOnClick {
	/**
	 * Passed as a size argument to BitmapOperations.scaleBitmapCompletePixels when setImage
	 * prepares the downscaled copy; being static and non-final, a change affects every instance.
	 */
	public static int XMP_BITMAP_SIZE = 100000; 
	/**
	 * Mixed draws all three channels blended in one chart, each draws red, green and blue stacked,
	 * and average draws only the brightness histogram.
	 */
	public static final int MODE_RGB_MIXED = 0;
	public static final int MODE_RGB_EACH = 1;
	public static final int MODE_AVERAGE = 2;
	
	// general histogram data
	public int VIEW_WIDTH = 265;
	/**
	 * Chart height in pixels; on small screens the constructor halves this and VIEW_WIDTH (100 to
	 * 50, and 265 to 132 after int truncation).
	 */
	public int VIEW_HEIGHT = 100;
	/**
	 * 256 bins of per-pixel brightness (r+g+b+1)/3, smoothed and divided by the mode's maximum in
	 * readHistogram.
	 */
	private float[] m_hist = null;
	/**
	 * Red, green and blue 256-bin histograms, allocated only in the mixed and each modes.
	 */
	private float[][] m_hist_rgb = null;
	/**
	 * 1 normally, 0.5 on small screens; scales bar x positions, border width, button size and hit
	 * areas.
	 */
	private float scaleFactor = 1f;

	private int mode = MODE_RGB_MIXED;
	/**
	 * Cached render of the chart; null means onDraw must rebuild it from the histogram arrays.
	 */
	private Bitmap tempBitmap;
	
	/**
	 * Full image data and its downscaled copy (histo), both assigned on setImage's background
	 * thread; updateXMP renders edits onto histo using originalData.
	 */
	private BitmapData originalData;
	private Bitmap histo;
	private final Context context;
	
	// exposure view
	public static final int PADDING_BETWEEN_HISTOGRAMS = 5;
	public static final int EXPOSURE_BUTTON_SIZE = 35;
	private onExposureChangeListener exposureListener;
	/**
	 * Two independent toggles held as 0..3: value 2 is the left button, value 1 the right, 3 means
	 * both are on.
	 */
	private int exposureSetting;
	
	/**
	 * Pixels of blank space on each side of the 256 bars.
	 */
	private final int histoPadding = 3;
	
	/**
	 * Set only once readHistogram completes; onDraw draws nothing while it is false and no cache
	 * exists.
	 */
	private boolean hasData = false;
	private boolean showExposures = false;
	private final ShapeDrawable mDrawable;
	
	/**
	 * listener for changes of the exposure setting
	 *
	 */
    public static abstract class onExposureChangeListener {
        public abstract void onExposureChanged(int newExposure);
    }
    
    /**
     * Shows a single-choice dialog with currentMode pre-checked; tapping an entry dismisses it and
     * calls newMode with the tapped list position only when that differs from currentMode.
     * Dismissing by back or outside tap calls nothing.
     */
    public static void chooseHistogramMode(final Context context, final int currentMode, final onChooseMode newMode) {
    	MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(context);
    	dialog.setTitle(context.getString(R.string.histogram));
    	dialog.setCancelable(true);
    	
    	
    	dialog.setSingleChoiceItems(new CharSequence[] {
    			context.getString(R.string.disabled),
    			context.getString(R.string.histogram_rgb_mixed),
    			context.getString(R.string.histogram_rgb_single),
    			context.getString(R.string.histogram_average)
    	}, currentMode, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int after) {
				if (after != currentMode)
					newMode.newMode(after);
				arg0.cancel();
			}
		});
    	
    	dialog.show();
    }
    
    public static abstract class onChooseMode {
    	public abstract void newMode(int newMode);
    }

	public HistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mDrawable = new PaintDrawable();
		mDrawable.getPaint().setColor(0xff74AC23);
		
		// Small screen layouts get half-size charts; drawing and hit testing multiply by
		// scaleFactor, so these three values must change together.
		if (ViewCalculation.getViewSize(context) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			scaleFactor = 0.5f;
			VIEW_WIDTH *= 0.5f;
			VIEW_HEIGHT *= 0.5f;
		}
		
		// Hit testing repeats the button geometry of drawExposures, so both must change together.
		// Only ACTION_DOWN inside a button is consumed, and exposureListener must be set before
		// exposures are shown, as it is called without a null check.
		setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!showExposures) return false;
				else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					float x = event.getX();
					float y = event.getY();
					int size = getPaddingLeft();
					int top = getTopDistance();
					// Right edge of the right button: at scale 1 with no left padding, 0 + 256 + 6
					// - 1 = 261, the same x as the right border in drawBorder; dp is 35, or 17 at
					// scale 0.5.
					int secondRectangle = (int) (size + scaleFactor * 256 + histoPadding * 2 - 1);
					int dp = (int) (scaleFactor * EXPOSURE_BUTTON_SIZE);
					
					if (y > top && y < top + dp) {
						if (x > size && x < size + dp) {
							// Flips the left toggle (value 2): 0 becomes 2, 2 becomes 0, 1 becomes
							// 3 and 3 becomes 1.
							if (exposureSetting == 0) exposureSetting = 2;
							else if (exposureSetting == 2) exposureSetting = 0;
							else if (exposureSetting == 1) exposureSetting = 3;
							else exposureSetting = 1;
							
							exposureListener.onExposureChanged(exposureSetting);
							// The redraw only copies the cached chart and redraws the buttons,
							// since tempBitmap is still set.
							invalidate();
							return true;
						} else if (x  > secondRectangle - dp && x < secondRectangle) {
							// Flips the right toggle (value 1): 0 and 1 swap, 2 and 3 swap.
							if (exposureSetting == 0) exposureSetting = 1;
							else if (exposureSetting == 1) exposureSetting = 0;
							else if (exposureSetting == 2) exposureSetting = 3;
							else exposureSetting = 2;

							exposureListener.onExposureChanged(exposureSetting);
							invalidate();
							return true;
						}
					}
				}
				
				return false;
			}
		});
	}
	
	/**
	 * maximum comes from getMax. In mixed mode getMax ignores data and divides the largest bin of
	 * all four arrays by 1.6, so all channels share one scale and peaks can exceed 1; the sqrt
	 * height in drawHistogram is then clamped to the top edge.
	 */
	private void normalizeValues(float[] data, float maximum) {
		for (int i = 0; i < data.length; i++) {
			data[i] /= maximum;
		}
	}
	
	/**
	 * Works in place over exactly 256 entries, so the array needs at least that many. Bin 0 is
	 * zeroed and becomes half of bin 1. Backward terms are skipped for bins 0 and 1, forward terms
	 * for 254 and 255. The sums read data[i] itself after earlier additions and data[i-1] already
	 * smoothed, and counter counts every addition, reaching 5 for inner bins.
	 */
	private void smoothValues(float[] data) {
		final int RANGE = 2;
		
		for (int i = 0; i < 256; i++) {
			int counter = 1;
			if (i == 0) {
				counter--;
				data[i] = 0;
			}
			
			for (int k = 0; k < RANGE; k++) {
				if (i - RANGE < 0) break; // out of range
				data[i] += data[i - k];
				counter++;
			}
			
			for (int k = 0; k < RANGE; k++) {
				if (i + RANGE > 255) break; // out of range
				data[i] += data[i + k];
				counter++;
			}
			
			data[i] /= counter;
		}
	}

	private void resetData(float[] data) {
		for (int i = 0; i < data.length; i++) {
			data[i] = 0;
		}
	}
	
	private void resetData(float[][] data) {
		for (int i = 0; i < data.length; i++) {
			for (int k = 0; k < data[i].length; k++) {
				data[i][k] = 0;
			}
		}
	}
	
	/**
	 * count the color values of the raw pixel data into the histograms
	 */
	private void readPixelData(int[] rgb, int width, int height) {
		// The nested loops visit each index from 0 to width*height-1 exactly once, so rgb must
		// hold at least width*height entries.
		for (int y = 0; y < width; y++)
	        for (int x = 0; x < height; x++) {
	        	final int color = rgb[y * height + x];
	        	final int r = (color & 0x00FF0000) >> 16;
	        	final int g = (color & 0x0000FF00) >> 8;
	        	final int b = (color & 0x000000FF);
	        	// Brightness stays within 0..255: black gives 1/3 = 0, white gives (765+1)/3 =
	        	// 255.
	        	final int per_pixel =  ((int) (r + g + b + 1) / 3);
	        	
	        	if (needsRGB()) {
	        		m_hist_rgb[0][r] += 1;
	        		m_hist_rgb[1][g] += 1;
	        		m_hist_rgb[2][b] += 1;
	        	}
	        	
	        	m_hist[per_pixel] += 1;
	        }
	}
	
	private boolean needsRGB() {
		return mode == MODE_RGB_EACH || mode == MODE_RGB_MIXED;
	}
	
	/**
	 * Order matters: counting, then smoothing, then normalizing, so maxima come from smoothed
	 * bins. reset() runs first so the next onDraw rebuilds the cache; if allocation fails the
	 * method returns with hasData false.
	 */
	public void readHistogram(Activity activity, final Bitmap bmp, boolean updateView) {
		if (bmp == null) return;
		reset();
	   
		int width = bmp.getWidth(), height = bmp.getHeight();
		int[] rgb;
		try {
			rgb = new int[width * height];
			bmp.getPixels(rgb, 0, width, 1, 1, width - 1, height - 1);
			m_hist = new float[256];
		} catch (Throwable e) {
			// out of memory
			Debug.log("throw", e.toString());
			return;
		}
		resetData(m_hist);
		
		if (needsRGB()) {
			m_hist_rgb = new float[3][256];
			resetData(m_hist_rgb);
		}

		readPixelData(rgb, width, height);
		
		smoothValues(m_hist);
		if (needsRGB()) {
			smoothValues(m_hist_rgb[0]);
			smoothValues(m_hist_rgb[1]);
			smoothValues(m_hist_rgb[2]);
		}
		// In mixed mode the shared maximum is taken once, before any array is divided.
		final float sharedMax = getMax(m_hist);
		normalizeValues(m_hist, sharedMax);
		if (needsRGB()) {
			// In each mode every channel gets its own maximum so each chart fills its height; in
			// mixed mode all share sharedMax so overlapping bars stay comparable.
			normalizeValues(m_hist_rgb[0], mode == MODE_RGB_MIXED ? sharedMax : getMax(m_hist_rgb[0]));
			normalizeValues(m_hist_rgb[1], mode == MODE_RGB_MIXED ? sharedMax : getMax(m_hist_rgb[1]));
			normalizeValues(m_hist_rgb[2], mode == MODE_RGB_MIXED ? sharedMax : getMax(m_hist_rgb[2]));
		}

		hasData = true;
		if (updateView) {
			try {
				// postInvalidate may be called from a thread other than the UI thread.
				postInvalidate();
			} catch (Throwable e) { }
		}
	}
	
	/**
	 * Drops the cached render and marks data missing; the histogram arrays stay until the next
	 * readHistogram replaces them.
	 */
	public void reset() {
		tempBitmap = null;
		hasData = false;
	}
	
	/**
	 * Top padding applies only at full scale; small screens draw from y = 0.
	 */
	private int getTopDistance() {
		int y = getPaddingTop();
		return scaleFactor < 1? 0 : y;
	}
	
	/**
	 * Draws one chart: optional translucent black background, a vertical bar per bin and, with
	 * paintBackground, a border. Bar height is sqrt(value) * 0.92 * VIEW_HEIGHT, e.g. value 0.25
	 * gives 0.5 * 92 = 46 px; tops clamp to y_offset once sqrt(value) exceeds 1/0.92, about value
	 * 1.18. With fast_render, bitmap is read into rgb so drawLine can add the colour to pixels
	 * already there.
	 */
	public void drawHistogram(Bitmap bitmap, boolean fast_render,
			Paint paint, Canvas canvas, int x_offset, int y_offset, float[] shown_array, boolean paintBackground) {
		int width = 0;
		int[] rgb = null;
		if (fast_render) {
			if (bitmap == null) return;
			
			try {
				width = bitmap.getWidth();
				int height = bitmap.getHeight();
				rgb = new int[width * height];
				bitmap.getPixels(rgb, 0, width, 0, 0, width, height);
			} catch (Throwable e) {
				// out of memory
				Log.e("Not enough memory", "histogram can't be rendered");
				e.printStackTrace();
				return;
			}
		}
		
		if (shown_array == null) return;
		if (paintBackground) {
			Paint back = new Paint();
			back.setColor(Color.BLACK);
			back.setAlpha(180);
			// Background spans length * scale + 6 columns, 262 at scale 1, covering the padding on
			// both sides.
			for (int i = x_offset; i < shown_array.length * scaleFactor + histoPadding * 2 + x_offset; i++) {
				canvas.drawLine(i, y_offset + VIEW_HEIGHT, i, y_offset, back);
			}
		}
		
		// Restores full alpha, since drawBorder leaves the shared paint at 240.
		paint.setAlpha(255);
		int i;
		int x_off = x_offset;
		// Bar i lands at x = (i + x_offset + 3) * scaleFactor, so the padding is scaled along with
		// the index.
		x_offset += histoPadding;
		for (i = 0; i < shown_array.length; i++) {
			float height = (float) Math.sqrt(shown_array[i]);
			
			float lower = height * 0.92f * VIEW_HEIGHT;
			int h = (int) (y_offset + VIEW_HEIGHT - lower);
			if (h < y_offset) h = y_offset;
			
			if (fast_render) {
				drawLine(canvas, width, rgb, (int) ((i + x_offset) * scaleFactor), y_offset + VIEW_HEIGHT, h, paint);
			} else {
				canvas.drawLine((i + x_offset) * scaleFactor, y_offset + VIEW_HEIGHT, (i + x_offset) * scaleFactor, h, paint);
			}
		}
		
		if (paintBackground) {
			drawBorder(paint, canvas, x_off, y_offset);
		}
	}
	
	/**
	 * Largest entry; the array must be non-empty because the search starts from array[0].
	 */
	public float getMaxArray(float[] array) {
		float maximum = array[0];
		
		for (float value : array) {
			if (value > maximum) maximum = value;
		}
		
		return maximum;
	}
	
	/**
	 * Largest value over brightness and the three channels; after the ascending sort index 3 holds
	 * it. m_hist_rgb must be allocated, which readHistogram does in mixed mode.
	 */
	private float getMaxAll() {
		float maximum = 0;
		
		// sort all values
		float[] array = new float[4];
		array[0] = getMaxArray(m_hist);
		array[1] = getMaxArray(m_hist_rgb[0]);
		array[2] = getMaxArray(m_hist_rgb[1]);
		array[3] = getMaxArray(m_hist_rgb[2]);
		Arrays.sort(array);
		
		maximum = array[3];
		return maximum;
	}
	
	/**
	 * In mixed mode the argument is ignored; dividing the overall peak by 1.6 makes bins above
	 * 62.5% of it normalize past 1.
	 */
	public float getMax(float[] array) {
		if (mode == MODE_RGB_MIXED) {
			return getMaxAll() / 1.6f;
		} else {
			return getMaxArray(array);
		}
	}
	
	/**
	 * Paints one column pixel by pixel, adding the paint's RGB to the existing pixel as plain
	 * integers so channels combine: 0xFFFF0000 plus 0x00FF00 gives 0xFFFFFF00. Rows before the
	 * array are skipped and the column stops at its end.
	 */
	private void drawLine(Canvas canvas, int width, int[] rgb, int x, int y_min , int y_max, Paint paint) {
		if (rgb == null) return;
		
		// Callers pass the bar bottom as y_min and its top as y_max, so the swap makes the loop
		// run from the top row down.
		if (y_max < y_min) {
			int buffer = y_max;
			y_max = y_min;
			y_min = buffer;
		}
		
		Paint paint_draw = new Paint(paint);
		for (int y = y_min; y < y_max; y++) {
			int pos = y * width + x;
			if (y < 0) continue;
			if (y >= rgb.length) return;

			int combine = rgb[pos] + (paint.getColor() & 0x00FFFFFF);
			
			if ((combine & 0x00FFFFFF) == 0x00FFFFFF) { // if color fully white, use a gray instead
				int val = 100 + (x / 2); // gray level depends on the x position
				// At x = 100, val = 150, so combine becomes 0xFF969696; for x up to 265 val stays
				// at most 232 and fits one byte.
				combine = (0xFF000000 + (0x00010000 * val) + (0x00000100 * val) + val); 
				// full alpha, same value for red, green and blue
			}

			paint_draw.setColor(combine);
			canvas.drawPoint(x , y, paint_draw);
		}
	}
	
	/**
	 * Outlines a box 256 * scale + 5 px wide, right edge at x_offset + 261 at scale 1, and changes
	 * the caller's paint alpha to 240.
	 */
	private void drawBorder(Paint paint, Canvas canvas, int x_offset, int y_offset) {
		final int x_width = x_offset + (int) (256 * scaleFactor) + PADDING_BETWEEN_HISTOGRAMS;
		
		paint.setAlpha(240);
		// top line
		canvas.drawLine(x_offset, y_offset, x_width, y_offset, paint);
		
		// left line
		canvas.drawLine(x_offset, y_offset, x_offset, y_offset + VIEW_HEIGHT, paint);	

		// bottom line
		canvas.drawLine(x_offset, y_offset + VIEW_HEIGHT, x_width, y_offset + VIEW_HEIGHT, paint);
		
		// right line
		canvas.drawLine(x_width, y_offset, x_width, y_offset + VIEW_HEIGHT, paint);
	}
	
	/**
	 * Draws onto the live canvas, not into tempBitmap, so toggling a button needs no chart
	 * rebuild. The left button spans paddingLeft to paddingLeft + dp and the right one ends at
	 * secondRectangle; a toggle that is on gets a dark red border.
	 */
	private void drawExposures(Canvas canvas) {
		if (!showExposures) return;
		final int size = getPaddingLeft();
		final int top = getTopDistance();
		
		int secondRectangle = (int) (size + scaleFactor * 256 + histoPadding * 2 - 1);
		int dp = (int) (scaleFactor * EXPOSURE_BUTTON_SIZE);
		int bottom = top + dp;
		Rect first = new Rect(size, top, size + dp, bottom);
		Rect second = new Rect(secondRectangle - dp, top, secondRectangle, bottom);

		Paint pa = new Paint();
		pa.setColor(0x88000000);
		Paint paBorder = new Paint();
		paBorder.setStyle(Paint.Style.STROKE);
		paBorder.setColor(0xffffffff);
		if (exposureSetting == 1 || exposureSetting == 3) paBorder.setColor(0xffaa0000);
		
		// draw second
		canvas.drawRect(second, pa);
		canvas.drawRect(second, paBorder);

		// draw first
		paBorder.setColor(0xffffffff);
		if (exposureSetting == 2 || exposureSetting == 3) paBorder.setColor(0xffaa0000);
		canvas.drawRect(first, pa);
		canvas.drawRect(first, paBorder);
		
		// draw arrows
		pa.setColor(0xAAFFFFFF);
		pa.setAntiAlias(true);
		// Each arrow is an upward triangle: apex at the button's centre x, 35% down, base from 25%
		// to 75% across at 55% down.
		Path path = new Path();
		int mid = dp / 2;
		path.moveTo(size + mid, top + dp * 0.35f);
		path.lineTo(size + dp * 0.75f, top + dp * 0.55f);
		path.lineTo(size + dp * 0.25f, top + dp * 0.55f);
		path.lineTo(size + mid, top + dp * 0.35f);
		canvas.drawPath(path, pa);
		
		path = new Path();
		path.moveTo(secondRectangle - mid, top + dp * 0.35f);
		path.lineTo(secondRectangle - dp * 0.75f, top + dp * 0.55f);
		path.lineTo(secondRectangle - dp * 0.25f, top + dp * 0.55f);
		path.lineTo(secondRectangle - mid, top + dp * 0.35f);
		canvas.drawPath(path, pa);
	}
	
	private void drawTempBitmap(Canvas canvas) {
		canvas.drawBitmap(tempBitmap, 0, 0, null);
	}
	
	
	/**
	 * The first draw after new data renders the chart into a canvas-sized tempBitmap; later draws
	 * only copy it. Mixed mode draws red with background, then green and blue with fast_render so
	 * drawLine sums channels already in tempBitmap, giving yellow, cyan, magenta or gray where
	 * bars overlap, and finally redraws the red border in white.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (tempBitmap != null) {
			drawTempBitmap(canvas);
			drawExposures(canvas);
			return;
		}
		
		if (!hasData) return;
		tempBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas tempCanvas;
		
		try {
			tempCanvas = new Canvas(tempBitmap);
		} catch (Throwable e) {
			return;
		}
		
		
		final int top = getTopDistance();
		final int x_offset = getPaddingLeft() + getLeft();
		final int y_offset = top;
		
		
		Paint paint = new Paint();
		if (m_hist != null) {
			if (mode == MODE_AVERAGE) {
				paint.setColor(0xFFFFFFFF);
				drawHistogram(tempBitmap, false, paint, tempCanvas, 0, y_offset,
						m_hist, true);
			} else if (mode == MODE_RGB_EACH) {
				paint.setColor(0xFFFF0000);
				drawHistogram(tempBitmap, false, paint, tempCanvas, 0, y_offset,
						m_hist_rgb[0], true);
				// Each stacked chart sits VIEW_HEIGHT + 5 px below the previous: 105 and 210 px
				// below the first at full scale.
				int new_offset = y_offset + VIEW_HEIGHT + PADDING_BETWEEN_HISTOGRAMS;
				
				paint.setColor(0xFF00FF00);
				drawHistogram(tempBitmap, false, paint, tempCanvas, 0, new_offset,
						m_hist_rgb[1], true);
				new_offset += VIEW_HEIGHT + PADDING_BETWEEN_HISTOGRAMS;
				
				paint.setColor(0xFF0000FF);
				drawHistogram(tempBitmap, false, paint, tempCanvas, 0, new_offset,
						m_hist_rgb[2], true);
			} else if (mode == MODE_RGB_MIXED) {
				boolean fast_render = true;
				
				paint.setColor(0xFFFF0000);
				drawHistogram(tempBitmap, false, paint, tempCanvas, 0, y_offset,
						m_hist_rgb[0], true);


				paint.setColor(0xFF00FF00);
				drawHistogram(tempBitmap, fast_render, paint, tempCanvas, 0, y_offset,
						m_hist_rgb[1], false);

				paint.setColor(0xFF0000FF);
				drawHistogram(tempBitmap, fast_render, paint, tempCanvas, 0, y_offset,
						m_hist_rgb[2], false);
				
				
				paint.setColor(0xFFFFFFFF);
				drawBorder(paint, tempCanvas, 0, y_offset);
			}

			
			try {
				drawTempBitmap(canvas);
			} catch (Throwable e) { e.printStackTrace();} // unexpected error
		}
		
		drawExposures(canvas);
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs. At full scale with no top padding the height is 3 * 105 + 2 =
		// 317 in each mode and 102 otherwise.
		if (mode == MODE_RGB_EACH) {
			setMeasuredDimension(VIEW_WIDTH, 3 * (VIEW_HEIGHT + PADDING_BETWEEN_HISTOGRAMS) + getTopDistance() + 2);
		} else {
			setMeasuredDimension(VIEW_WIDTH, VIEW_HEIGHT + getTopDistance() + 2);
		}
	}

	/**
	 * Sets both toggles without notifying the listener; 1 and 3 highlight the right button, 2 and
	 * 3 the left.
	 */
	public void setExposureSetting(int setting) {
		exposureSetting = setting;
		postInvalidate();
	}
	
	/**
	 * Setting wrap-content params requests a new layout, so onMeasure picks the height for the new
	 * mode; the view must already have layout params. Histogram arrays and the cached render are
	 * left as they are.
	 */
	public void setHistogramMode(int histogramMode) {
		if (mode == histogramMode) return;
		mode = histogramMode;
		
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		setLayoutParams(params);
	}
	
	/**
	 * Downscales on a new thread and stores histo and originalData there; any failure is swallowed
	 * and keeps the previous values, and updateXMP uses whatever pair is stored when it runs.
	 */
	public void setImage (final BitmapData data) {
		if (data == null || data.getBitmap() == null) return;
		new Thread() {
			@Override
			public void run() {
				try {
					histo = BitmapOperations.scaleBitmapCompletePixels(data.getBitmap(), XMP_BITMAP_SIZE, 2);
					originalData = data;
				} catch (Throwable e) {}
			}
		}.start();
	}
	
	public void setOnExposureChanged (onExposureChangeListener listener) {
		this.exposureListener = listener;
	}
	
	public void setShowExposureSetting(boolean show) {
		this.showExposures = show;
	}
	
	public void updateXMP(Activity activity, XMPInterface xmp) {
		// Renders the XMP settings, with the converter options set below, onto the downscaled copy
		// via copyWithNewBitmap and feeds the result to readHistogram with a view update. Any
		// failure, including originalData still being null before setImage finishes, is swallowed
		// and the old histogram stays.
		XMPRenderValueConverter converter = new XMPRenderValueConverter(xmp, true);
		converter.setNoLuminance(true);
		converter.setNoSharpness(true);
		converter.setRenderLensCorrections(false);
		XMPRenderer renderer = new XMPRenderer(context);
		
		try {
			renderer.setAll(converter, originalData);
			Bitmap rendered = renderer.renderXMPOnBitmap(originalData.copyWithNewBitmap(histo), false,
					null, null, false).getBitmap();
			
			readHistogram(activity, rendered, true);
		} catch (Throwable e) { }
	}
}
