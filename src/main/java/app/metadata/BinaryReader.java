/*
 * Reads two-byte and four-byte integers from a stream. Each read keeps calling read until the
 * buffer is full, then passes the bytes and byteOrder to q6 helpers for decoding.
 */
package app.metadata;

import com.google.android.gms.internal.mlkit_vision_common.q6;

import java.io.IOException;
import java.io.InputStream;

import org.apache.sanselan.ImageReadException;

public abstract class BinaryReader extends q6 {
    public int byteOrder = 77;

    public static boolean startsWith(byte[] bytes, byte[] prefix) {
        // A null or too-short array is false, and an empty prefix matches any non-null array.
        if (bytes == null || bytes.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (bytes[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    public final int readUnsignedShort(InputStream is, String exceptionMessage) throws IOException, ImageReadException {
        byte[] bytes = new byte[2];
        int totalRead = 0;
        // A single read may return fewer bytes than asked for, so the loop continues until both
        // bytes arrive.
        while (totalRead < bytes.length) {
            int bytesRead = is.read(bytes, totalRead, bytes.length - totalRead);
            // End of stream hands the message to a_2.g. If that call returns, the method yields 0.
            if (bytesRead < 1) {
                jcifs.util.a_2.g(exceptionMessage);
                return 0;
            }
            totalRead += bytesRead;
        }
        return q6.f(0, bytes, this.byteOrder);
    }

    public final int readInt(InputStream is, String exceptionMessage) throws IOException {
        byte[] bytes = new byte[4];
        int totalRead = 0;
        while (totalRead < bytes.length) {
            int bytesRead = is.read(bytes, totalRead, bytes.length - totalRead);
            if (bytesRead < 1) {
                jcifs.util.a_2.g(exceptionMessage);
                return 0;
            }
            totalRead += bytesRead;
        }
        return q6.e(0, bytes, this.byteOrder);
    }
}
