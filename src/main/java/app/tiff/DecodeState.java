/*
 * Holds the outcome of one TIFF decode: a worker thread fills decodedBitmap and sets done, while
 * open records whether this state currently holds the process-wide decodeLock, so release unlocks
 * it at most once.
 */
package app.tiff;

import com.elrelia.component.decoder.TiffDecoder;
import com.elrelia.component.decoder.v2.BitmapData;

import java.util.concurrent.locks.ReentrantLock;

public final class DecodeState {

    public static final ReentrantLock decodeLock = new ReentrantLock();
    public BitmapData decodedBitmap;
    public boolean done;
    public boolean open;

    // closes the native file if asked to and hands the decoder lock back
    public final void release(boolean success) {
        try {
            if (open) {
                if (success) TiffDecoder.nativeTiffClose();
                decodeLock.unlock();
                open = false;
            }
        } catch (final Throwable ignored) {

        }
    }

}
