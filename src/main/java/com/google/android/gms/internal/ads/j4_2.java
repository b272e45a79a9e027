/*
 * Parses a PSD or PSB header from the front of a stream, then skips the three length-prefixed
 * sections that follow it, leaving the stream at the start of the image data. The reader keeps the
 * DataInputStream it wraps. The PsdImage built at the end receives this object, so later decoding
 * reads on from that exact position; nothing here rewinds.
 */
package com.google.android.gms.internal.ads;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import psd.PsdImage;
import psd.metadata.PsdColorMode;

/**
 * PSD/PSB document reader (used by ImageDecoder for psd and psb files). The constructor reads the
 * file header and skips the colour mode data, image resources and layer sections, so the stream
 * stands at the merged image data, which the base layer e decodes on request.
 */
public final class j4_2 {
    /** Colour channels to use for the merged image (3: RGB, alpha left out). */
    public int a = 3;
    /** Width in pixels. */
    public final int b;
    /** Height in pixels. */
    public final int c;
    /** Channels stored in the file. */
    public final int d;
    /** The base layer: the merged image. */
    public final Object e;
    public final int depth;
    public final PsdColorMode colorMode;
    public final boolean largeDocument;
    public final DataInputStream stream;

    public j4_2(InputStream in) throws IOException {
        stream = new DataInputStream(in);
        if (stream.readInt() != 0x38425053) { // "8BPS"
            throw new IOException("no psd file");
        }
        // Version 1 is a PSD and version 2 a PSB; any other value is rejected before further
        // fields are read.
        int version = stream.readUnsignedShort();
        if (version != 1 && version != 2) {
            throw new IOException("unsupported psd version " + version);
        }
        largeDocument = version == 2;
        // Skips the six reserved header bytes.
        stream.skipBytes(6);
        d = stream.readUnsignedShort();
        // The header stores the height before the width, so c is read before b.
        c = stream.readInt();
        b = stream.readInt();
        depth = stream.readUnsignedShort();
        int mode = stream.readUnsignedShort();
        // A mode number past the end of PsdColorMode falls back to UNKNOWN_5 instead of throwing.
        colorMode = mode < PsdColorMode.values().length ? PsdColorMode.values()[mode] : PsdColorMode.UNKNOWN_5;
        // Section lengths are unsigned 32-bit values, so the mask keeps a length with the top bit
        // set positive. For example, 0x80000000 skips 2147483648 bytes rather than a negative
        // count. In a PSB only the layer section's length is eight bytes.
        skipFully(stream.readInt() & 0xffffffffL); // colour mode data
        skipFully(stream.readInt() & 0xffffffffL); // image resources
        skipFully(largeDocument ? stream.readLong() : stream.readInt() & 0xffffffffL); // layers and masks
        // Created last, after every final field has been assigned, because it is handed this.
        e = new PsdImage(this);
    }

    private void skipFully(long n) throws IOException {
        while (n > 0) {
            long skipped = stream.skip(n);
            // skip may return 0 before the end of the data, so one byte is read to tell a stall
            // from end of file. A real end throws instead of looping forever.
            if (skipped <= 0) {
                if (stream.read() < 0) {
                    throw new IOException("end of psd file");
                }
                skipped = 1;
            }
            n -= skipped;
        }
    }
}
