/*
 * Background thread with two jobs chosen by kind. Kind 0 waits for the Develop screen's image
 * data, renders a reduced, low-quality, cropped preview with the current XMP settings and
 * JPEG-compresses it until it is small enough. It then starts CropActivity for result code 2,
 * passing the bytes, image type, file name and XMP text. Any other kind refreshes the Develop
 * screen only when needsRefresh reports that it is needed.
 */
package com.elrelia.component.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import app.render.ImageRenderer;
import app.render.RenderSettings;

import com.elrelia.component.decoder.BitmapOperations;

import java.io.ByteArrayOutputStream;

public final class DevelopWorkerThread2 extends Thread {
    public final int kind;
    public final Develop develop;

    public DevelopWorkerThread2(Develop develop, int i) {
        this.kind = i;
        this.develop = develop;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                Intent intent = new Intent(this.develop.context, CropActivity.class);
                // Polls every 10 ms until the image data is loaded; an interrupt is only printed,
                // and polling continues.
                while (this.develop.bitmapData == null) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Bitmap bitmap = this.develop.bitmapData.getBitmap();
                // If the loaded data holds no bitmap, the thread ends without starting the crop
                // screen.
                if (bitmap != null) {
                    Bitmap scaled = BitmapOperations.scaleBitmapCompletePixels(bitmap, 800000, 2);
                    ImageRenderer imageRenderer = new ImageRenderer(this.develop.context);
                    RenderSettings renderSettings = new RenderSettings(this.develop.xmpSidecar, true);
                    renderSettings.cropped = true;
                    renderSettings.lowQuality = true;
                    imageRenderer.prepare(renderSettings, this.develop.bitmapData);
                    try {
                        // If rendering throws, the scaled but unrendered bitmap is still
                        // compressed and sent.
                        scaled = imageRenderer.render(this.develop.bitmapData.copyWithNewBitmap(scaled), false, null, null, false, false).getBitmap();
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                    // Quality starts at 95 and drops by 10 after each attempt (95, 85, 75 and so
                    // on) until the compressed size is below 510976 bytes.
                    int i = 95;
                    ByteArrayOutputStream byteArrayOutputStream;
                    // lower the JPEG quality until the preview fits into the intent
                    do {
                        byteArrayOutputStream = new ByteArrayOutputStream();
                        scaled.compress(Bitmap.CompressFormat.JPEG, i, byteArrayOutputStream);
                        Log.d("crop", "quality " + i);
                        i -= 10;
                    } while (byteArrayOutputStream.size() >= 510976);
                    intent.putExtra("bitmap", byteArrayOutputStream.toByteArray());
                    intent.putExtra("type", this.develop.bitmapData.getType());
                    intent.setAction("android.intent.action.VIEW");
                    intent.putExtra("fileName", this.develop.currentFile.toString());
                    intent.putExtra("XMP", this.develop.xmpSidecar.toXmlString());
                    this.develop.startActivityForResult(intent, 2);
                    return;
                }
                return;
            default:
                int[] iArr = Develop.PANEL_IDS;
                if (this.develop.needsRefresh()) {
                    this.develop.refresh(null);
                    break;
                }
                break;
        }
    }
}
