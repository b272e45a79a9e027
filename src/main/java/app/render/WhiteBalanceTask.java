/*
 * Measures the mean colour of an image and writes a white balance correction for it into an XMP
 * sidecar, all inside the constructor. With autoEnhance the source is first rendered through
 * ImageRenderer using target's settings. The averaged RGB then goes either through the sidecar's
 * dcraw data or through ImageRenderer.findBestDirection.
 */
package app.render;

import android.content.Context;
import android.graphics.Bitmap;

import app.crop.XmpSidecar;
import com.elrelia.component.decoder.v2.BitmapData;

/**
 * Automatic white balance: writes the temperature and tint that neutralise the average colour of
 * the image into target. With autoEnhance the image is measured as rendered with target's
 * settings, otherwise as decoded. Raw files get camera values through their dcraw data, other
 * files a relative correction.
 */
public final class WhiteBalanceTask {
    public final int[] averageColor;

    public WhiteBalanceTask(Context context, BitmapData source, XmpSidecar target, boolean autoEnhance) {
        Bitmap bitmap = source.getBitmap();
        if (autoEnhance) {
            ImageRenderer renderer = new ImageRenderer(context);
            renderer.prepare(new RenderSettings(target, true), source);
            BitmapData rendered = renderer.render(source.copy(), false, null, null, false, false);
            // If rendering returns null, the decoded bitmap is measured instead.
            if (rendered != null) {
                bitmap = rendered.getBitmap();
            }
        }
        averageColor = ImageRenderer.averageColor(bitmap);
        // A null average leaves target untouched and averageColor null.
        if (averageColor == null) {
            return;
        }
        if (target.hasValidDcraw()) {
            int[] values = target.getDcrawInfo().rgbToValues(averageColor[0], averageColor[1], averageColor[2]);
            target.setTemperature(values[0], true);
            target.setTint(values[1], true);
        } else {
            double[] compensation = ImageRenderer.findBestDirection(averageColor);
            // The relative direction is scaled to slider units: {0.25, −0.5} gives temperature 250
            // and tint −75, and the int cast truncates toward zero.
            target.setTemperature((int) (1000 * compensation[0]), false);
            target.setTint((int) (150 * compensation[1]), false);
        }
    }
}
