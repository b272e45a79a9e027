/*
 * Decodes a TIFF file on a worker thread into a shared DecodeState. The native decoder calls take
 * no handle, so the static decode lock is held from opening the file through reading its size and
 * pixels, then released before any downsampling. Every exit path sets done, and a successful run
 * stores a bitmap divided in each dimension by info.scaleFactor.
 */
package app.tiff;

import android.graphics.Bitmap;
import android.util.Log;

import app.filebrowser.ExtendedFile;
import app.gallery.WorkerThread;

import com.elrelia.component.decoder.TiffDecoder;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.decoder.v2.DecoderInfo;

public final class TiffDecodeTask extends WorkerThread {

    public final DecodeState state;
    public final ExtendedFile source;
    public final DecoderInfo info;

    public TiffDecodeTask(DecodeState state, ExtendedFile source, DecoderInfo info) {
        this.state = state;
        this.source = source;
        this.info = info;
    }

    @Override
    public final void run() {
        try {
            String path = source.getPath();
            // The lock is taken before open is set, so release only unlocks when this thread
            // really acquired it.
            DecodeState.decodeLock.lock();
            state.open = true;
            // A nonzero result counts as failure; release(false) then unlocks without calling the
            // native close.
            if (TiffDecoder.nativeTiffOpen(path) != 0) {
                state.release(false);
                state.done = true;
                Log.d("tiff file", source.getPath() + " can't be opened");
                return;
            }
            int tiffWidth, tiffHeight;
            int[] pixelBytes;
            try {
                Runtime.getRuntime().gc();
                tiffWidth = TiffDecoder.nativeTiffGetWidth();
                tiffHeight = TiffDecoder.nativeTiffGetHeight();
                if (info.justDecodeBounds) {
                    state.decodedBitmap = new BitmapData(tiffWidth, tiffHeight, 9);
                    state.done = true;
                }
                pixelBytes = TiffDecoder.nativeTiffGetBytes();
                // every 8th pixel having the same value marks the data as invalid
                if (pixelBytes.length >= 128) {
                    // Samples are compared from index 0 in steps of 8: with 128 ints, indices 0,
                    // 8, up to 120 are checked, and one differing sample keeps the data.
                    boolean invalid = true;
                    int byteZero = 0;
                    for (int i = 0; i < pixelBytes.length; i+=8) {
                        if (i == 0) byteZero = pixelBytes[i];
                        else if (pixelBytes[i] != byteZero) {
                            invalid = false;
                            break;
                        }
                    }
                    if (invalid) {
                        Log.d("pixels", "invalid found");
                        state.done = true;
                        state.release(true);
                        return;
                    }
                }
                // The lock is handed back before scaling, so another decode can start while this
                // thread builds its bitmap.
                state.release(true);
            } catch (Throwable e) {
                e.printStackTrace();
                state.release(true);
                state.done = true;
                return;
            }

            // skalieren wenn notwendig
            int scaleFactor = info.scaleFactor;
            Log.d("tiff", "scale: " + scaleFactor);
            if (scaleFactor != 1) {

                // Keeps one pixel per scaleFactor step in each direction; integer division drops
                // leftover columns and rows.
                int[] target = new int[(tiffWidth / scaleFactor) * (tiffHeight / scaleFactor)];
                for (int x = 0; x < (tiffWidth / scaleFactor) * scaleFactor; x += scaleFactor) {
                    for (int y = 0; y < tiffHeight; y+=scaleFactor) {
                        try {
                            // Example: width 10, height 7, factor 2 gives a 5 by 3 target, and y =
                            // 6 maps to index 15 or more, so that last source row is out of range
                            // and skipped.
                            target[(y/scaleFactor * (tiffWidth / scaleFactor)) + (x/scaleFactor)] = pixelBytes[x + (y * tiffWidth)];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            // pixels outside the target are skipped
                        }
                    }
                }
                pixelBytes = target;

            }

            // Width and height here are the same quotients used to size target, so they match its
            // length.
            final android.graphics.Bitmap tiffBitmap = android.graphics.Bitmap.createBitmap(pixelBytes, tiffWidth / scaleFactor, tiffHeight / scaleFactor,
                    android.graphics.Bitmap.Config.ARGB_8888);
            state.decodedBitmap = new BitmapData(tiffBitmap, tiffWidth, tiffHeight, info, 9);
            state.done = true;
            Log.d("tiff", "true");

        } catch (final Throwable e) {
            Log.d("tiff", e.toString());
            e.printStackTrace();
            state.done = true;
            // By now open may already be false, in which case this call does nothing.
            state.release(false);
        }
    }
}
