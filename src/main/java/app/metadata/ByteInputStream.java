/*
 * Wraps a byte array as an InputStream with helpers for reading one byte or an exact-length block.
 * Running out of data either reports through a_2.w or prints a message, depending on the flags.
 */
package app.metadata;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ByteInputStream extends InputStream {
    public final ByteArrayInputStream is;
    public final int byteOrder;

    public ByteInputStream(byte[] bytes) {
        this.byteOrder = 77;
        this.is = new ByteArrayInputStream(bytes);
    }

    @Override // java.io.InputStream
    public final int read() throws IOException {
        return this.is.read();
    }

    public final int readByte(String exceptionMessage) throws IOException {
        int b = this.is.read();
        if (b >= 0) {
            // ByteArrayInputStream already returns 0 to 255 for a byte, and the mask keeps that
            // range.
            return b & 255;
        }
        jcifs.util.a_2.w(exceptionMessage);
        return 0;
    }

    public final byte[] readFully(boolean warning, boolean strict, String exceptionMessage, int length) throws IOException {
        byte[] buffer = new byte[length];
        int totalRead = 0;
        while (true) {
            // Once the buffer is full, the requested length is 0, so read returns 0 and the loop
            // ends. A return of -1 ends it at end of stream.
            int read = read(buffer, totalRead, length - totalRead);
            int bytesRead = read;
            if (read <= 0) {
                break;
            }
            totalRead += bytesRead;
        }
        if (totalRead >= length) {
            return buffer;
        }
        // On a short read, non-strict mode returns null and prints exceptionMessage only when
        // warning is set. Strict mode passes it to a_2.w first.
        if (!strict) {
            if (warning) {
                System.out.println(exceptionMessage);
            }
            return null;
        }
        jcifs.util.a_2.w(exceptionMessage);
        return null;
    }
}
