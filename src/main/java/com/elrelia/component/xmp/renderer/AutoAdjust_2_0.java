/*
 * Tunes an XMPInterface by rendering a 30×30 preview of the image with the current xmp values,
 * measuring the result and nudging one setting at a time. The preview is cropped first when the
 * crop is set. The constructor does all the work: it resets the common edits and guesses an image
 * type from one render. It then runs the exposure, contrast, lights and shadows loops, plus
 * vibrance for landscapes. Every try calls getRendered, so each step sees the values chosen before
 * it, and the type must be known before exposure reads it.
 */
package com.elrelia.component.xmp.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.elrelia.component.Debug;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.xmp.XMPInterface;

/**
 * Cascading adjustment algorithm. Includes strict tweaks for different images.
 */
public class AutoAdjust_2_0 {
    private static final int SIZE = 30;
    /**
     * Caps each loop, and every try is a full render, so one construction does at most 1 + 5 × 25
     * = 126 renders.
     */
    private static final int MAX_TRIES = 25;

    /**
     * Automatically adjusts the given xmp by repeatedly rendering a small preview of the image
     * and tuning exposure, contrast, lights, shadows and (for landscapes) vibrance.
     */
    public AutoAdjust_2_0(Context context, BitmapData bitmapData, 
            XMPInterface xmp_values) throws Throwable {
        
        this.context = context;
        this.xmp = xmp_values;


        
        // With no bitmap data the xmp is neither reset nor changed.
        if(bitmapData == null) {
            return;
        }
        Bitmap data = bitmapData.getBitmap();
        if(xmp_values.getCrop().isCropped()) {
            // cropBitmap gets a mutable copy, not the bitmap held by bitmapData.
            Bitmap b = data.copy(data.getConfig(), true);
            data = xmp_values.getCrop().cropBitmap(b);
        }
        original = Bitmap.createScaledBitmap(data, SIZE, SIZE, true);

        this.data = bitmapData.copyWithNewBitmap(original);

        // start from reset values before computing new ones
        xmp.resetCommonEdits();

        guessImageType();
        exposureCompensation();
        contrastCompensation();
        lightsCompensation();
        shadowsCompensation();
        if(guessedImageType == TYPE_OUTDOOR_LANDSCAPE) {
            vibranceCompensation();
        }
    }

    private final XMPInterface xmp;
    private Bitmap original;
    private final Context context;
    private BitmapData data;
    
    
    private final int NUMBER_TYPES = 3;
    private final int TYPE_OUTDOOR_LANDSCAPE = 0;
    private final int TYPE_INDOOR_PORTRAIT = 1;
    private final int TYPE_DARK_SCENE = 2;

    /**
     * Set by guessImageType to one of the TYPE_ indices, and read by exposureCompensation and the
     * constructor.
     */
    private int guessedImageType;
    
    private void lightsCompensation() throws Throwable {
        
        xmp.setLights(0);
        for (int i = 0; i < MAX_TRIES; i++) {
            int[] pixels = getRendered();
            // Scans down from 255 until the accumulated bin counts exceed 0.15 of the tallest
            // bin's count. With a 400-pixel peak bin, that is the first level with more than 60
            // pixels at or above it.
            int max = getMax(pixels, 0.15f, false);
            // Each try past 253 lowers lights by 4, so lights can reach at most −100.
            if(max > 253) {
                // then we are clipping highlights
                xmp.setLights(xmp.getLights() - 4);
            } else {
                break;
            }
        }
    }

    private void shadowsCompensation() throws Throwable {
        
        xmp.setShadows(0);
        for (int i = 0; i < MAX_TRIES; i++) {

            int[] pixels = getRendered();

            // One pixel is at least 1/900 of any peak bin in a 900-pixel preview, which exceeds
            // 0.001, so this is the lowest non-empty level.
            int min = getMin(pixels, 0.001f);
            int threshold = 3;
            // Shadows drop by 3 per try until the darkest level is 3 or less, reaching at most
            // −75.
            if(min > threshold) {
                // the darkest values don't reach black yet
                xmp.setShadows(xmp.getShadows() - 3);
            } else {
                break;
            }
        }
    }

    private void contrastCompensation() throws Throwable {
        xmp.setContrast(0);
        for (int i = 0; i < MAX_TRIES; i++) {
            int[] pixels = getRendered();
            // The logged values use 0.2 and 2.0, which differ from the 0.25 used for the decision
            // below.
            Debug.log("autoAdjust", getMin(pixels, 0.2f) + " " + getMax(pixels, 2.0f, true));
            int min = getMin(pixels, 0.25f);
            int max = getMax(pixels, 0.25f, true);
            // Contrast rises by 4 while both 0.25-of-peak ends stay inside 15 and 240, and the top
            // scan starts at 254, skipping bin 255.
            if(min > 15 && max < 240) {
                // the histogram reaches neither end yet
                xmp.setContrast(xmp.getContrast() + 4);
                Debug.log("autoAdjust", "contrast comp");
            } else {
                break;
            }
        }
    }

    private void exposureCompensation() throws Throwable {
        
        // This loop has no break, so it always runs all 25 renders, and near balance exposure
        // keeps stepping by 0.2 in whichever direction the comparison gives.
        xmp.setExposure(0);
        for (int i = 0; i < MAX_TRIES; i++) {
            int[] pixels;
            {
                pixels = histogram(getRendered());
            }

            // avg is the index of the tallest histogram bin and is only logged.
            int avg = getAvgHistogram(pixels);
            Debug.log("autoAdjust", "avg " + avg);
            // threshold is the wanted ratio of dark pixels (levels 0–127) to bright ones
            // (127–255), and both sums include bin 127. With 1.8 and 900 pixels, balance lies near
            // 579 dark to 321 bright.
            float threshold = 1.8f;
            if(guessedImageType == TYPE_INDOOR_PORTRAIT) {
                threshold = 2.2f;
            }
            if(guessedImageType == TYPE_DARK_SCENE) {
                threshold = 5.5f;
            }
            if(getSum(pixels, 0, 127) < getSum(pixels, 127, 255) * threshold) {
                // too much of the image is bright
                xmp.setExposure(xmp.getExposure() - 0.2f);
            } else if(getSum(pixels, 0, 127) > getSum(pixels, 127, 255) * threshold) {
                xmp.setExposure(xmp.getExposure() + 0.2f);
            }
        }
    }

    /**
     * Vibrance rises by 2 per try while the average color strength stays below 18, so it reaches
     * at most +50.
     */
    private void vibranceCompensation() throws Throwable {
        
        xmp.setVibrance(0);
        for (int i = 0; i < MAX_TRIES; i++) {
            int[] pixels = getRendered();
            histogram(pixels);
            float value = getAverageColorStrength(pixels);
            Debug.log("autoAdjust", "color " + value);
            if(value < 18) {
                // colors are still weak
                xmp.setVibrance(xmp.getVibrance() + 2);
            } else {
                break;
            }
        }
    }
    
    private float getAverageColorStrength(int[] bitmap) {
        float value = 0;
        for (int i = 0; i < bitmap.length; i++) {
            value += getPixelColorStrength(bitmap[i]);
        }
        return value / (float) (bitmap.length);
    }

    /**
     * Gives the Euclidean distance of the pixel from gray at its integer mean level. A gray pixel
     * gives 0, and pure red (255,0,0), with mean 85, gives about 208.
     */
    private float getPixelColorStrength(int color) {

        int value = getSum(color) / 3;
        double squareRed = Math.pow(Color.red(color) - value, 2);
        double squareGreen = Math.pow(Color.green(color) - value, 2);
        double squareBlue = Math.pow(Color.blue(color) - value, 2);
        return (float) Math.sqrt(squareRed + squareGreen + squareBlue);
    }
    
    /**
     * Returns 0 for red, 1 for green and 2 for blue, and any tie for the top channel falls to 2,
     * so (200,200,50) counts as blue.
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
     * Scores each pixel of one render. A bright blue or near-gray pixel in the upper half, or a
     * saturated green one in the lower half, counts for landscape. A moderately saturated reddish
     * pixel above level 30 counts for portrait. A dark near-gray pixel counts for dark scene.
     */
    private void guessImageType() throws Throwable {
        int pixels[] = getRendered();
        // score each image type
        int values[] = new int[NUMBER_TYPES];

        int i = 0;
        for (int pixel : pixels) {
            
            int x = i % SIZE;
            // getPixels used a stride of SIZE, so i / SIZE is the row, and row 15 equals SIZE / 2f
            // and falls in neither half.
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
            // Strictly greater keeps the earlier type on ties, and all-zero scores leave
            // TYPE_OUTDOOR_LANDSCAPE.
            if(values[j] > max) {
                maxType = j;
                max = values[j];
            }
            Debug.log("autoAdjust", "type " + j + " value " + values[j]);
        }
        guessedImageType = maxType;
        
        Debug.log("autoAdjust", "image type" + maxType);

    }
    
    public static int getSum(int pixel) {
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);

        return red + green + blue;
    }

    /**
     * Bins each pixel by its integer mean channel value, so indices stay within 0–255 and the
     * counts total pixels.length.
     */
    public static int[] histogram(int[] pixels) {
        int[] arr = new int[256];

        for (int i = 0; i < pixels.length; i++) {
            arr[getSum(pixels[i]) / 3]++;
        }
        return arr;
    }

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
     * percent is measured against the tallest bin's count, not the pixel total. With a 200-pixel
     * peak and 0.25, it returns the first level with more than 50 pixels at or below it, or 0 if
     * there is none.
     */
    public static int getMin(int[] pixels, float percent) {
        int[] histogram = histogram(pixels);
        int max = getMaxHistogram(histogram);
        float sum = 0;
        for (int i = 0; i < histogram.length; i++) {
            float newPercent = (float) histogram[i] / (float) (max);
            sum += newPercent;
            if(sum > percent) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Mirrors getMin from the top. useSum starts the scan at 254, dropping bin 255, and the
     * fallback is that start level.
     */
    public static int getMax(int[] pixels, float percent, boolean useSum) {
        int[] histogram = histogram(pixels);
        int max = getMaxHistogram(histogram);
        int i = histogram.length - 1;
        if(useSum) {
            i--;
        }
        float sum = 0;
        for (; i >= 0; i--) {
            float newPercent = (float) histogram[i] / (float) (max);
            sum += newPercent;
            if(sum > percent) {
                return i;
            }
        }
        int endValue = histogram.length - 1;
        if(useSum) {
            endValue--;
        }
        return endValue;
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
     * Each call hands original to data.resizeBitmap, replaces original with a mutable copy, and
     * renders with a fresh renderer and converter built from the current xmp values. Crop is
     * skipped because the constructor already applied it.
     */
    private int[] getRendered() throws Throwable {

        data.resizeBitmap(original);
        original = original.copy(original.getConfig(), true);
        XMPRenderer renderer = new XMPRenderer(context);
        XMPRenderValueConverter converter = new XMPRenderValueConverter(xmp, true);
        converter.setNoCrop(true);
        renderer.setAll(converter, data);
        
        BitmapData newBitmap = renderer.renderXMPOnBitmap(data, false, null, null, false);
        int pixels[];
        {
            pixels = new int[SIZE * SIZE];
            newBitmap.getBitmap().getPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
        }
        return pixels;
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
}
