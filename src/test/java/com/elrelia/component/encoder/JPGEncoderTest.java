/*
 * Exports one gradient bitmap twice through ExportWorkerActivity.writeImage in mode 4, at
 * qualities 95 and 20. It then checks that the finer file decodes at the original size with close
 * colours, and that it is larger than the coarser one.
 */
package com.elrelia.component.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.elrelia.component.activity.ExportWorkerActivity;
import com.elrelia.component.decoder.v2.BitmapData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;

import app.filebrowser.ExtendedFile;

/** The export's own JPEG writer (export mode 4), quality as the export preference gives it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JPGEncoderTest {

    static File export(Context context, Bitmap bitmap, int quality) {
        // The quality is part of the file name, so the two exports in the test write separate
        // files rather than overwriting each other.
        File file = new File(context.getExternalFilesDir(null), "q" + quality + ".jpg");
        ExportWorkerActivity.writeImage(new BitmapData(context, bitmap, BitmapData.TYPE_ANDROID), null, new ExtendedFile(context, file), 4, quality);
        return file;
    }

    @Test
    public void writesAJpegAtTheChosenQuality() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 120; x++) {
                // Red is 2x, green is 3y and blue wraps at 256, so at (60,40) red and green are
                // both 120, the values asserted below.
                bitmap.setPixel(x, y, Color.rgb(x * 2, y * 3, (x * y) % 256));
            }
        }

        File fine = export(context, bitmap, 95);
        File coarse = export(context, bitmap, 20);

        Bitmap read = BitmapFactory.decodeStream(new FileInputStream(fine));
        assertEquals(120, read.getWidth());
        assertEquals(80, read.getHeight());
        int c = read.getPixel(60, 40);
        // The tolerance of 8 leaves room for JPEG loss even at quality 95.
        assertEquals(120, Color.red(c), 8);
        assertEquals(120, Color.green(c), 8);
        // Only this size comparison ties the quality argument to the output; the pixel checks look
        // at the fine file alone.
        assertTrue(coarse.length() < fine.length());
    }
}
