package app.segmentation;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.internal.ads.s8_2;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.hf_2;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** Stand-in for ML Kit's subject segmenter task: users (refCount), remote segmenter, logger. */
public class SegmenterTask {
    public final AtomicInteger refCount = new AtomicInteger();
    public final AtomicBoolean initialized = new AtomicBoolean();
    public s8_2 segmenter;
    public boolean released;
    public hf_2 logger = new hf_2("photomate");

    /**
     * SubjectSegmenter.process(image) with getForegroundConfidenceMask(): for each pixel (row by
     * row) the confidence 0..1 that it belongs to the subject. Each call takes a user, released
     * through app.dispatch.TaskRunnable kind 24. This stand-in has no model: the confidence is the
     * pixel's colour distance from the mean colour of the image's border, relative to the largest.
     */
    public float[] process(Bitmap image) {
        // Runs synchronously and returns the mask, while ML Kit's process returns a Task.
        refCount.incrementAndGet();
        initialized.set(true);
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        float[] mean = new float[3];
        int border = 0;
        for (int i = 0; i < pixels.length; i++) {
            int x = i % w, y = i / w;
            if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                mean[0] += Color.red(pixels[i]);
                mean[1] += Color.green(pixels[i]);
                mean[2] += Color.blue(pixels[i]);
                border++;
            }
        }
        float[] mask = new float[pixels.length];
        float max = 0;
        for (int i = 0; i < pixels.length; i++) {
            mask[i] = Math.abs(Color.red(pixels[i]) - mean[0] / border) + Math.abs(Color.green(pixels[i]) - mean[1] / border)
                    + Math.abs(Color.blue(pixels[i]) - mean[2] / border);
            max = Math.max(max, mask[i]);
        }
        for (int i = 0; i < mask.length; i++) {
            // A pixel at the border's mean colour scores 0 and the one furthest from it scores 1,
            // so a one-colour image gives 0 everywhere.
            mask[i] = max == 0 ? 0 : mask[i] / max;
        }
        return mask;
    }
}
