/*
 * Derives three adjustment values for xmpi from the brightness of a 64×64 downscale of the bitmap,
 * which is cropped first when xmpi's crop is modified. Brightness here is each pixel's R+G+B sum,
 * from 0 to 765. The mean of these sums drives setStrength and setTool, and their minimum drives
 * setTolerance.
 */
package com.elrelia.component.xmp.renderer;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.crop.XmpSidecar;

public class AutoAdjust {
    private static final int SIZE = 64;
    
    public static void autoAdjust(Bitmap bitmap, XmpSidecar xmpi) {
        
        if(bitmap == null) {
            return;
        }
        // only exposure, lights and shadows are adjusted here
        if(xmpi.crop.isModified()) {
            bitmap = xmpi.crop.applyCrop(bitmap, false);
        }
        Bitmap newCopy = Bitmap.createScaledBitmap(bitmap, SIZE, SIZE, true);
        int pixels[] = new int[SIZE * SIZE];
        newCopy.getPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
        int average = getAverage(pixels);
        int desired = 200;
        // With an average sum of 72, diff is (200 − 72) / 128 = 1.0, and an average above 200
        // gives a negative diff.
        float diff = (desired - average) / 128f;
        xmpi.setStrength(diff);

        // For diff 1.0 this is (int) (0.5 × 25) = 12, and any diff at or below 0.5 clamps to 0.
        int lightsCompValue = (int) ((diff - 0.5) * 25);
        if(lightsCompValue < 0) {
            lightsCompValue = 0;
        }
        xmpi.setTool(lightsCompValue);

        // Only a pixel whose channel sum is below 10 gives a positive value, and a pure black
        // pixel gives 10.
        int shadowsCompensation = 10 - getMin(pixels);
        if(shadowsCompensation < 0) {
            shadowsCompensation = 0;
        }
        xmpi.setTolerance(shadowsCompensation);
    }

    public static int getSum(int pixel) {
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);

        return red + green + blue;
    }
    
    public static int getAverage(int[] pixels) {
        int sum = 0;
        for (int i = 0; i < pixels.length; i++) {
            sum += getSum(pixels[i]);
        }
        return sum / pixels.length;
    }
    
    public static int getMin(int[] pixels) {
        // Seeding with pixels[0] means an empty array throws before the loop runs.
        int min = getSum(pixels[0]);
        for (int i = 0; i < pixels.length; i++) {
            int sum = getSum(pixels[i]);
            if(sum < min) {
                min = sum;
            }
        }
        return min;
    }
    
    public static int getMax(int[] pixels) {
        int max = getSum(pixels[0]);
        for (int i = 0; i < pixels.length; i++) {
            int sum = getSum(pixels[i]);
            if(sum > max) {
                max = sum;
            }
        }
        return max;
    }
}
