/*
 * Reads the stream to its end in 64 KiB chunks, so memory use stays fixed whatever the file size.
 * Closing the stream is left to the caller.
 */
package com.google.android.gms.internal.mlkit_vision_subject_segmentation;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SHA-256 of a stream, as lower-case hex, for the send-to-PC item list. */
public final class v0_2 {
    public static String a(InputStream in) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform; the checked exception is rewrapped to
            // fit the IOException signature.
            throw new IOException(e);
        }
        byte[] buffer = new byte[65536];
        int read;
        while ((read = in.read(buffer)) != -1) {
            digest.update(buffer, 0, read);
        }
        StringBuilder hex = new StringBuilder(64);
        for (byte b : digest.digest()) {
            // Writes two lower-case hex digits per byte, 64 for the 32-byte digest. The mask after
            // the shift handles negative bytes, so 0xff becomes ff.
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
