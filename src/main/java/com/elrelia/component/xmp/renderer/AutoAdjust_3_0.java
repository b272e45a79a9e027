/*
 * Tunes an XMPInterface by rendering a 150×150 preview with the current xmp values and nudging one
 * setting per loop until a histogram or edge measure is met. The preview is cropped first when the
 * crop is set. The constructor resets the common edits, then runs exposure, contrast, shadows,
 * lights, clarity and vibrance in that order, each seeing the values set before it, and ends with
 * a contrast tweak. Histogram tests use fractions of all 22,500 preview pixels, since
 * getSumHistogram returns SIZE × SIZE. The loops continue from the current values instead of
 * resetting them to 0.
 */
package com.elrelia.component.xmp.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.elrelia.component.Debug;
import com.elrelia.component.decoder.BitmapOperations;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.xmp.XMPInterface;

/**
 * Cascading adjustment algorithm that renders a small preview and tunes each value in turn.
 */
public class AutoAdjust_3_0 {
    private static final int SIZE = 150;
    /**
     * Caps each loop, so one construction does at most 6 × 30 = 180 renders.
     */
    private static final int MAX_TRIES = 30;

    /**
     * Automatically adjusts the given xmp by repeatedly rendering a small preview of the image
     * and tuning exposure, contrast, shadows, lights, clarity and vibrance.
     */
    public AutoAdjust_3_0(Context context, BitmapData bitmapData, XMPInterface xmp_values)
            throws Throwable {

        this.context = context;
        this.xmp = xmp_values;

        // With no bitmap data the xmp is neither reset nor changed.
        if(bitmapData == null) {
            return;
        }
        Bitmap data = bitmapData.getBitmap();
        if(xmp_values.getCrop().isCropped()) {
            Bitmap b = data.copy(data.getConfig(), true);
            data = xmp_values.getCrop().cropBitmap(b);
        }
        original = BitmapOperations.scaleBitmap(data, SIZE, SIZE, 1);

        this.data = bitmapData.copyWithNewBitmap(original);

        // start from reset values before computing new ones
        xmp.resetCommonEdits();

        exposure();

        contrast();
        shadows();
        lights();
        clarity();
        vibranceCompensation();
        
        // Shifts contrast by one point per 40 of shadows minus lights, truncated toward zero.
        // Shadows +25 and lights −15 give 40 / 40 = 1, and only the upper bound of 100 is
        // enforced.
        int newContrast = xmp.getContrast() + (xmp.getShadows() - xmp.getLights()) / 40;
        if(newContrast > 100) {
            newContrast = 100;
        }
        xmp.setContrast(newContrast);

    }

    private final XMPInterface xmp;
    private Bitmap original;
    private final Context context;
    private BitmapData data;

    private int guessedImageType;

    private float getAverageColorStrength(int[] bitmap) {
        float value = 0;
        for (int i = 0; i < bitmap.length; i++) {
            value += getPixelColorStrength(bitmap[i]);
        }
        return value / (float) (bitmap.length);
    }

    /**
     * Returns the largest per-pixel color strength in the render, or 0 for an all-gray one.
     */
    private float getHighestColorStrength(int[] bitmap) {
        float value = 0;
        for (int i = 0; i < bitmap.length; i++) {
            float pixelValue = getPixelColorStrength(bitmap[i]);
            if(pixelValue > value) {
                value = pixelValue;
            }
        }
        return value;
    }

    /**
     * Raises shadows by 5 while the level below which 5% of the pixels (1125 of 22,500) lie is
     * under 25.
     */
    private void shadows() throws Throwable {
        for (int i = 0; i < MAX_TRIES; i++) {
            int pixels[] = getRendered();
            int[] histogram = histogram(pixels);
            Debug.log("auto", "shadows comp " + getSumLeft(histogram, 0.05f));

            int satisfactoryThreshold = 25;
            if(getSumLeft(histogram, 0.05f) < satisfactoryThreshold) {
                xmp.setShadows(xmp.getShadows() + 5);
            } else {
                break;
            }
        }
    }

    /**
     * Lowers lights by 5 while the level above which 0.2% of the pixels (45) lie is over 235.
     */
    private void lights() throws Throwable {
        for (int i = 0; i < MAX_TRIES; i++) {
            int pixels[] = getRendered();
            int[] histogram = histogram(pixels);
            Debug.log("auto", "lights comp " + getSumRight(histogram, 0.002f));
            int satisfactoryThreshold = 235;
            if(getSumRight(histogram, 0.002f) > satisfactoryThreshold) {
                xmp.setLights(xmp.getLights() - 5);
            } else {
                break;
            }
        }
    }

    /**
     * Measures edge strength as brightness differences from each pixel to its left and upper
     * neighbours, averaged over SIZE × SIZE. Clarity rises by 5 while that average stays below 40.
     */
    private void clarity() throws Throwable {
        for (int i = 0; i < MAX_TRIES; i++) {
            // the edge sum of this try's render alone
            double sum = 0;
            int pixels[] = getRendered();

            // Starting both indices at 1 keeps every neighbour in range. Row 0 and column 0 serve
            // only as neighbours, so 149 × 149 pixels contribute, but the divisor stays 22,500.
            for (int x = 1; x < SIZE; x++) {
                for (int y = 1; y < SIZE; y++) {
                    // diff between top or left pixels!
                    sum += Math.abs(getSum(pixels[x + y * SIZE]) - getSum(pixels[x - 1 + y * SIZE])) / 3;
                    // Each difference is an int divided by 3 before it reaches the double sum, so
                    // it is truncated to whole levels.
                    sum += Math.abs(getSum(pixels[x + y * SIZE]) - getSum(pixels[x + (y - 1) * SIZE])) / 3;
                }
            }

            int satisfactoryThreshold = 40;
            if(sum / (SIZE * SIZE) < satisfactoryThreshold) {
                xmp.setClarity(xmp.getClarity() + 5);
            } else {
                break;
            }
        }
    }

    /**
     * Raises contrast by 5 while the 10th-percentile level is above 40 and the 90th-percentile
     * level is below 215.
     */
    private void contrast() throws Throwable {
        for (int i = 0; i < MAX_TRIES; i++) {
            int[] pixels;
            {
                pixels = histogram(getRendered());
            }
            float threshold = 0.1f;
            int min = getSumLeft(pixels, threshold);
            int max = getSumRight(pixels, threshold);

            if(min > 40 && max < 215) {
                // the histogram reaches neither end yet
                xmp.setContrast(xmp.getContrast() + 5);
            } else {
                break;
            }
        }
    }

    private void exposure() throws Throwable {
        for (int i = 0; i < MAX_TRIES; i++) {
            int[] pixels;
            {
                pixels = histogram(getRendered());
            }

            // With 0.55, getSumLeft gives the level with more than 55% of the pixels at or below
            // it, and getSumRight the level with more than 55% at or above it. Both sit near the
            // median.
            float percentDesired = 0.55f;
            Debug.log("auto", "exposure comp " + getSumLeft(pixels, percentDesired)
                    + " " + getSumRight(pixels, percentDesired));

            // A preview whose middle pixels sit near level 20 fails the first test and gains 0.2
            // per try, up to +6 after 30 tries.
            if(getSumLeft(pixels, percentDesired) < 30 || getSumRight(pixels, percentDesired) < 10) {
                xmp.setExposure(xmp.getExposure() + 0.2f);
            } else if(getSumLeft(pixels, percentDesired) > 215
                    || getSumRight(pixels, percentDesired) > 225) {
                // too much of the image is bright
                xmp.setExposure(xmp.getExposure() - 0.2f);
            } else {
                break;
            }
        }
    }

    private void vibranceCompensation() throws Throwable {

        for (int i = 0; i < MAX_TRIES; i++) {
            int[] pixels = getRendered();
            // Mixes the mean and the maximum color strength. Vibrance rises by 3 only while the
            // value is strictly between 5 and 58, so a near-gray render is left alone.
            float value = (getAverageColorStrength(pixels) + getHighestColorStrength(pixels)) / 2;

            Debug.log("auto", "color " + value);
            if(value > 5 && value < 58) {
                xmp.setVibrance(xmp.getVibrance() + 3);
            } else {
                break;
            }
        }
    }

    /**
     * Gives the Euclidean distance of the pixel from gray at its integer mean level, so a gray
     * pixel gives 0.
     */
    private float getPixelColorStrength(int color) {

        int value = getSum(color) / 3;
        double squareRed = Math.pow(Color.red(color) - value, 2);
        double squareGreen = Math.pow(Color.green(color) - value, 2);
        double squareBlue = Math.pow(Color.blue(color) - value, 2);
        return (float) Math.sqrt(squareRed + squareGreen + squareBlue);
    }

    /**
     * Returns 0 for red, 1 for green and 2 for blue, and any tie for the top channel falls to 2.
     */
    private int getHighestColor(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        if(red > green && red > blue) {
            return 0;
        } else if(green > red && green > blue) {
            return 1;
        }
        return 2;
    }

    /**
     * Each call passes original to data.resizeBitmap, replaces original with a mutable copy, and
     * renders with a fresh renderer and converter built from the current xmp values. Crop,
     * luminance and sharpness are switched off on the converter.
     */
    private int[] getRendered() throws Throwable {
        data.resizeBitmap(original);
        original = original.copy(original.getConfig(), true);
        XMPRenderer renderer = new XMPRenderer(context);
        XMPRenderValueConverter converter = new XMPRenderValueConverter(xmp, true);
        converter.setNoCrop(true);
        converter.setNoLuminance(true);
        converter.setNoSharpness(true);
        renderer.setAll(converter, data);

        BitmapData newBitmap = renderer.renderXMPOnBitmap(data, false, null, null, false);
        int pixels[];
        {
            pixels = new int[SIZE * SIZE];
            newBitmap.getBitmap().getPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
        }
        return pixels;
    }

    public static int getSum(int pixel) {
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);

        return red + green + blue;
    }

    /**
     * end is inclusive.
     */
    private int getSum(int[] arr, int start, int end) {
        int sum = 0;
        for (int i = start; i <= end; i++) {
            sum += arr[i];
        }
        return sum;
    }

    private static int getMaxHistogram(int[] array) {
        int max = 0;
        for (int i = 0; i < array.length; i++) {
            if(array[i] > max) {
                max = array[i];
            }
        }
        return max;
    }

    /**
     * Ignores its argument and returns the preview's pixel count, which matches every histogram
     * built from a full getRendered result.
     */
    private static int getSumHistogram(int[] array) {
        return SIZE * SIZE;
    }

    /**
     * Stores the index of the type with the highest pixel score. The halves split at SIZE / 2f, so
     * row 75 falls in neither half, and ties keep the lowest index.
     */
    private void guessImageType() throws Throwable {
        int pixels[] = getRendered();
        // score each image type
        int values[] = new int[NUMBER_TYPES];

        int i = 0;
        for (int pixel : pixels) {

            int x = i % SIZE;
            int y = i / SIZE;
            float colorStrength = getPixelColorStrength(pixel);
            if(y < SIZE / 2f) {
                if(getSum(pixel) / 3 > 100
                        && (getHighestColor(pixel) == 2 || colorStrength < 5)) {
                    values[TYPE_OUTDOOR_LANDSCAPE]++;
                }
            } else if(y > SIZE / 2f) {
                if(colorStrength > 10 && getHighestColor(pixel) == 1) {
                    values[TYPE_OUTDOOR_LANDSCAPE]++;
                }
            }
            if(getHighestColor(pixel) == 0 && colorStrength > 10 && colorStrength < 30
                    && getSum(pixel) / 3 > 30) {
                values[TYPE_INDOOR_PORTRAIT]++;
            }
            if(getSum(pixel) / 3 < 30 && colorStrength < 10) {
                values[TYPE_DARK_SCENE]++;
            }

            i++;
        }
        int max = 0;
        int maxType = 0;
        for (int j = 0; j < NUMBER_TYPES; j++) {
            if(values[j] > max) {
                maxType = j;
                max = values[j];
            }
            Debug.log("autoAdjust", "type " + j + " value " + values[j]);
        }
        guessedImageType = maxType;

        Debug.log("autoAdjust", "image type" + maxType);

    }

    public static int[] histogram(int[] pixels) {
        int[] arr = new int[256];

        for (int i = 0; i < pixels.length; i++) {
            arr[getSum(pixels[i]) / 3]++;
        }
        return arr;
    }

    /**
     * Returns the index of the tallest bin, the first one on ties.
     */
    private static int getAvgHistogram(int[] pixels) {
        int max = 0;
        for (int i = 0; i < pixels.length; i++) {
            if(pixels[i] > pixels[max]) {
                max = i;
            }
        }
        return max;
    }

    /**
     * Returns the first level at which the pixels counted up from level 0 exceed percent of the
     * total. With 0.1, that is the first level with more than 2250 of 22,500 pixels at or below
     * it, and 255 if the share is never exceeded.
     */
    public static int getSumLeft(int[] histogram, float percent) {
        int max = getSumHistogram(histogram);
        float sum = 0;
        for (int i = 0; i < histogram.length; i++) {
            float newPercent = (float) histogram[i] / (float) (max);
            sum += newPercent;
            if(sum > percent) {
                return i;
            }
        }
        return histogram.length - 1;
    }

    /**
     * Mirrors getSumLeft from level 255 downward, returning 0 if the share is never exceeded.
     */
    public static int getSumRight(int[] histogram, float percent) {
        int max = getSumHistogram(histogram);
        int i = histogram.length - 1;
        float sum = 0;
        for (; i >= 0; i--) {
            float newPercent = (float) histogram[i] / (float) (max);
            sum += newPercent;
            if(sum > percent) {
                return i;
            }
        }
        return 0;
    }

    private final int NUMBER_TYPES = 3;
    private final int TYPE_OUTDOOR_LANDSCAPE = 0;
    private final int TYPE_INDOOR_PORTRAIT = 1;
    private final int TYPE_DARK_SCENE = 2;
}
