/*
 * Counts per-channel and luminance histograms from a downscaled bitmap and draws them as filled,
 * outlined area charts. setBitmap scales the input and hands it to setHistogramBitmap, which
 * refills the four 256-bin arrays and the clipping flags, and onDraw renders them in a layout
 * picked by histogramMode. drawHistogramChannel shares one Path across channels, resetting it on
 * each call. setSource separately keeps scaled copies of a BitmapData source.
 */
package com.elrelia.component.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.elrelia.component.decoder.BitmapOperations;
import com.elrelia.component.activity.MultiActionClickListener;
import com.elrelia.component.decoder.v2.BitmapData;

import app.theme.StyleableAttributes;

public class HistogramViewV2 extends View {
    /**
     * One bin per 8-bit value; the arrays are reused and zeroed before each count.
     */
    public final float[] redBins = new float[256];
    public final float[] greenBins = new float[256];
    public final float[] blueBins = new float[256];
    public final float[] lumaBins = new float[256];
    public final Path path = new Path();
    /**
     * Picked by index in setSource; setBitmap always uses index 2, which is 10000.
     */
    public static final int[] SAMPLE_SIZES = { 2000, 5000, 10000, 20000, 40000, 80000 };

    public Bitmap scaledBitmap;
    public Bitmap previewBitmap;
    public BitmapData bitmapData;
    public boolean hasData = false;

    /**
     * 0 overlays red, green and blue with screen blending, 1 draws them side by side in thirds, 2
     * draws luminance only; other values draw no curves.
     */
    public int histogramMode;

    /**
     * Set when at least one pixel is pure white or pure black; onDraw then tints the right or left
     * edge band.
     */
    public boolean hasWhite;
    public boolean hasBlack;

    public int sampleSize;

    public HistogramViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().getTheme().obtainStyledAttributes(StyleableAttributes.themeAttributes);
        int mBackgroundColor = a.getColor(8, Color.BLACK);
        a.recycle();

        setOnClickListener(new MultiActionClickListener(this, 8));
    }

    public static void updateHistogram(HistogramViewV2 histogram, Bitmap bitmap)
    {
        histogram.setHistogramBitmap(bitmap);
    }

    /**
     * Reads all pixels in one call, then bins each channel; luminance is the integer mean of the
     * three channels, so pure red (255,0,0) lands in bin 85. Alpha is ignored.
     */
    private void setHistogramBitmap(Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int size = width * height;

        // Create array to store the bitmap colors.
        final int[] colors = new int[size];

        // Extract the bitmap colors in one run to speed up the histogram creation.
        bitmap.getPixels(colors, 0, width, 0, 0, width, height);

        // Fill with zeros in order to recycle the array.
        for (int i = 0; i < redBins.length; i++) {
            redBins[i] = 0;
            greenBins[i] = 0;
            blueBins[i] = 0;
            lumaBins[i] = 0;
        }

        // Count color values and update highlights.
        hasWhite = hasBlack = false;
        for (int i = 0; i < size; i++) {
            final int r = Color.red(colors[i]);
            final int g = Color.green(colors[i]);
            final int b = Color.blue(colors[i]);
            if (r == 255 && g == 255 && b == 255) hasWhite = true;
            if (r == 0 && g == 0 && b == 0) hasBlack = true;
            redBins[r]++;
            greenBins[g]++;
            blueBins[b]++;
            lumaBins[(r + g + b) / 3]++;
        }
    }

    /**
     * Scales a bin array to the view height, fills it across width from xOffset, then strokes the
     * same path in light grey as an outline.
     */
    public final void drawHistogramChannel(final Canvas canvas, final float xOffset, final float width,
                                      final float[] values, final int color,  boolean alphaColor)
    {
        // Find the max value.
        float maxValue = 0;
        final int maxBins = values.length;
        // The first and last bins, where clipped values collect, are left out of the maximum.
        for (int i = 1; i < maxBins-1; i++) {
            if (values[i] > maxValue) {
                maxValue = values[i];
            }
        }
        // Edge bins count only up to twice the inner maximum, unless all inner bins are empty.
        final float edgeValue = Math.max(values[0], values[maxBins-1]);

        // Edge bins can raise the scale only up to twice the inner maximum: an inner peak of 100
        // with an edge of 500 scales to 200 and the edge bar is cut at the view height; with all
        // inner bins empty the edge value sets the scale.
        final float maxAllowedValue = maxValue*2;
        if (maxValue > 0 && edgeValue > maxAllowedValue) maxValue = maxAllowedValue;
        else if (edgeValue > maxValue) maxValue = edgeValue;

        final float height = getHeight();
        final float step = width / maxBins;
        // The tallest scaled bin reaches 95% of the height; with all bins zero the factor is left
        // unscaled and no point is plotted.
        float heightScaleFactor = 0.95f * height;
        if (maxValue > 0) heightScaleFactor /= maxValue;

        Paint channelPaint = new Paint();

        channelPaint.setColor(color);
        channelPaint.setStrokeWidth(6);
        // Overlaid channels blend with SCREEN so overlaps brighten; single channels get a
        // horizontal gradient from black to their colour.
        if (alphaColor) {
            channelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        } else {
            channelPaint.setShader(new LinearGradient(xOffset - width/2, 0, xOffset + width, 0,
                    Color.BLACK, color, Shader.TileMode.CLAMP));
        }

        path.reset();

        float lastX = 0;
        float lastY = 0;
        path.moveTo(xOffset, height);
        boolean drawn = false;

        // Empty bins are skipped so the curve joins the non-empty neighbours, and each point sits
        // at the average of its value and the previous plotted one; the first point starts from 0,
        // so values 40 then 80 plot at 20 then 60.
        for (int i = 0; i < maxBins; i++) {
            final float multiplier = i;
            final float xPos = xOffset + (step * multiplier);
            float value = values[i] * heightScaleFactor;
            if (value > height) {
                value = height;
            }
            if (value == 0) continue;
            final float yPos = height - ((value + lastY)/2);

            // The first plotted bin opens the fill from the baseline at its own x.
            if (!drawn) { path.lineTo(xPos, height); drawn = true; }
            path.lineTo(xPos, yPos);
            lastY = value;
            lastX = xPos;
        }
        path.lineTo(lastX, height);
        path.lineTo(width, height);
        path.close();

        canvas.drawPath(path, channelPaint);

        channelPaint.setStrokeWidth(2);
        channelPaint.setStyle(Paint.Style.STROKE);
        channelPaint.setARGB(255, 200, 200, 200);
        canvas.drawPath(path, channelPaint);
    }

    public final void setSource(BitmapData mbmp, int sampleIndex) {
        if (mbmp == null || !mbmp.isValid()) return;
        // sampleIndex must be 0 to 5 to index SAMPLE_SIZES.
        sampleSize = SAMPLE_SIZES[sampleIndex];

        scaledBitmap = BitmapOperations.scaleBitmapCompletePixels(mbmp.getBitmap(), sampleSize, 2);
        // The preview is halved in each dimension unless a side is under 2 px, which would take it
        // below one pixel.
        if (scaledBitmap.getWidth() < 2 || scaledBitmap.getHeight() < 2){
            previewBitmap = scaledBitmap;
        } else {
            previewBitmap = BitmapOperations.scaleBitmap(scaledBitmap, scaledBitmap.getWidth() / 2, scaledBitmap.getHeight() / 2, 2, 2);
        }

        this.bitmapData = mbmp;
    }


    public final void setBitmap(Bitmap scaledBitmap2) {
        // Null, recycled or empty bitmaps leave the previous histogram as it was.
        if (scaledBitmap2 == null || scaledBitmap2.isRecycled() || scaledBitmap2.getWidth() < 1 || scaledBitmap2.getHeight() < 1) return;
        Bitmap scaledBitmap = BitmapOperations.scaleBitmapCompletePixels(scaledBitmap2, SAMPLE_SIZES[2], 2);
        setHistogramBitmap(scaledBitmap);
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint penBorder = new Paint();
        penBorder.setColor(0x88000000);
        canvas.drawRect(0, 0, getWidth(), getHeight(), penBorder);

        // Clipping bands cover the outer tenth on each side and are drawn before the curves, so
        // they show beneath them.
        if (hasWhite) {
            Paint penHighlight = new Paint();
            penHighlight.setColor(0x88880000);
            canvas.drawRect(getWidth() * 0.9f, 0, getWidth(), getHeight(), penHighlight);
        }
        if (hasBlack) {
            Paint penHighlight = new Paint();
            penHighlight.setColor(0x88000088);
            canvas.drawRect(0, 0, getWidth() * 0.1f, getHeight(), penHighlight);
        }
        if (histogramMode == 0) {
            drawHistogramChannel(canvas, 0, getWidth(), redBins, Color.RED, true);
            drawHistogramChannel(canvas, 0, getWidth(), greenBins, Color.GREEN, true);
            drawHistogramChannel(canvas, 0, getWidth(), blueBins, Color.BLUE, true);
        } else if (histogramMode == 2){
            drawHistogramChannel(canvas, 0, getWidth(), lumaBins, Color.WHITE, false);
        }else if (histogramMode == 1) {
            // Each panel is 1/3.1 of the width but starts at a third, leaving a small gap between
            // panels.
            drawHistogramChannel(canvas, 0, getWidth() / 3.1f, redBins, Color.RED, false);
            drawHistogramChannel(canvas, getWidth() / 3.0f, getWidth() / 3.1f, greenBins, Color.GREEN, false);
            drawHistogramChannel(canvas, getWidth() / 3.0f * 2, getWidth() / 3.1f, blueBins, Color.BLUE, false);
        }
        Paint penBorder2 = new Paint();
        penBorder2.setColor(0xffffffff);
        penBorder2.setStyle(Paint.Style.STROKE);
        // White border inset by one pixel.
        canvas.drawRect(1, 1, getWidth()-1, getHeight()-1, penBorder2);
    }

    /**
     * Takes effect on the next draw; no redraw is requested.
     */
    public void setHistogramMode(int histogramMode) {
        this.histogramMode = histogramMode;

    }
}
