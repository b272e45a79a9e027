/*
 * Checks the crop round trip between Develop and CropActivity. A two-colour JPEG is opened in
 * Develop, and the crop menu item must start CropActivity for a result. That activity is then
 * built from the very intent Develop sent, turned, cropped and saved, and its result intent is fed
 * back to Develop. The left edge is read first from Develop's sidecar and then, after leaving,
 * from the JPEG's XMP header, so each step relies on the state the previous one left behind.
 */
package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.elrelia.component.view.ButtonSeekBar;
import com.tssystems.photomate3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    // Job 38: Develop's crop opens CropActivity (request 2) with the image's settings; its result
    // is stored with the image.
    @Test
    public void cropFromDevelopIsStoredWithTheImage() throws Exception {
        // makeJpeg supplies the folder and file name; its warm fill is overwritten below so the
        // image gets a red left half and a blue right half.
        File jpeg = DevelopTest.makeJpeg();
        Bitmap halves = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(halves);
        // Clipping to x 0..32 of the 64-pixel width confines drawColor to the left half.
        canvas.clipRect(0, 0, 32, 48);
        canvas.drawColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            assertTrue(halves.compress(Bitmap.CompressFormat.JPEG, 90, out));
        }
        Develop develop = DevelopTest.openInDevelop(jpeg);
        develop.onOptionsItemSelected(new RoboMenuItem(R.id.developCrop));
        ShadowActivity shadow = shadowOf(develop);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Polls because the crop launch may follow background loading; earlier started activities
        // are drained and skipped, and the one-element array keeps the match across lambda calls.
        DevelopTest.waitFor(() -> {
            ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
            // (the gallery's start of Develop comes first)
            if (next != null && next.intent.getComponent().getClassName().equals(CropActivity.class.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        // Request code 2 is how Develop later tells the crop result apart in its result handling.
        assertEquals(2, started[0].requestCode);
        assertEquals(jpeg.getPath(), started[0].intent.getStringExtra("fileName"));

        // Building CropActivity from Develop's own intent means the extras it reads are exactly
        // the ones Develop sent.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, started[0].intent).setup().get();
        // A quarter turn to the right puts the red left half on top, unmirrored; back again.
        crop.findViewById(R.id.rotateRight).performClick();
        // After the right turn the 64x48 image stands 48 wide. Pixel (24, 4) is near the top
        // middle, which the red left half must fill, so high red and low blue prove both the
        // direction of the turn and that it is not mirrored.
        Bitmap shown = crop.cropImage.getCroppedBitmap();
        assertEquals(48, shown.getWidth());
        assertTrue(Color.red(shown.getPixel(24, 4)) > 200 && Color.blue(shown.getPixel(24, 4)) < 60);
        // Turning back left restores the original orientation, so the drag below moves the image's
        // own left edge.
        crop.findViewById(R.id.rotateLeft).performClick();
        // The left edge moves to a fifth of the width (the sliders run from 0 to 1000).
        DevelopTest.drag((ButtonSeekBar) crop.findViewById(R.id.cropLeft), 200);
        // Saving must finish the activity with RESULT_OK and a result intent, which the next
        // asserts confirm before it is handed back.
        crop.onOptionsItemSelected(new RoboMenuItem(R.id.menuCropSave));
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();

        // receiveResult delivers the result to Develop as the framework would, matched to the
        // started intent. 200 of 1000 gives a left of 0.2, with 0.01 allowed for rounding.
        shadow.receiveResult(started[0].intent, Activity.RESULT_OK, result);
        assertEquals(0.2f, develop.xmpSidecar.readCropSettings().toRectF().left, 0.01f);
        // leave writes the settings into the JPEG, so crs:CropLeft in its XMP must carry the same
        // fraction.
        DevelopTest.leave(develop);
        assertEquals(0.2f, Float.parseFloat(DevelopTest.jpegXmp(jpeg, "crs:CropLeft")), 0.01f);
    }
}
