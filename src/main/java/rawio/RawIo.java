/*
 * Serializes access to the native raw decoder through one static lock. readBytes holds the lock
 * around the embedded JPEG read, and other Libraw callers must hold the same lock.
 */
package rawio;

import com.tssystems.Libraw;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Shared access to the native raw decoder, whose state is global.
 */
public final class RawIo {
    /** Held by every Libraw user from open until its values are read. */
    public static final ReentrantLock lock = new ReentrantLock();

    private RawIo() {
    }

    /** The embedded JPEG of a raw file, or null when it has none. */
    public static byte[] readBytes(String path) {
        lock.lock();
        try {
            return Libraw.getJpgBitmap(path);
        } finally {
            // Released in finally so that a native error does not leave every other raw reader
            // blocked.
            lock.unlock();
        }
    }
}
