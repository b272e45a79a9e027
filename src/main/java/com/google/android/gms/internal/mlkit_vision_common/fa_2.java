/*
 * Stateless byte-level helpers over a buffer whose first len bytes are valid. b finds a pattern by
 * plain scanning, and a parses just enough TIFF structure to reach one tag. Both index buf
 * directly, so len must not exceed buf.length.
 */
package com.google.android.gms.internal.mlkit_vision_common;

/**
 * Header scanning helpers used by Exif.readThumbSimple: find a byte pattern in a buffer and read
 * the orientation tag of a TIFF header.
 */
public final class fa_2 {
    private fa_2() {
    }

    /**
     * Reads the Orientation tag (0x0112) from IFD0 of the TIFF header starting at offset; 0 when
     * there is no TIFF header there or IFD0 has no orientation.
     */
    public static int a(int offset, byte[] buf, int len) {
        // Eight bytes are needed: two for the byte order, two for the magic number 42 and four for
        // the IFD offset.
        if (offset < 0 || offset + 8 > len) {
            return 0;
        }
        boolean little;
        if (buf[offset] == 'I' && buf[offset + 1] == 'I') {
            little = true;
        } else if (buf[offset] == 'M' && buf[offset + 1] == 'M') {
            little = false;
        } else {
            return 0;
        }
        if (readShort(buf, offset + 2, little) != 42) {
            return 0;
        }
        // The IFD offset is relative to the header start. An offset with the top bit set reads as
        // negative, and ifd < offset rejects it, along with a sum that overflows.
        int ifd = offset + readInt(buf, offset + 4, little);
        if (ifd < offset || ifd + 2 > len) {
            return 0;
        }
        int count = readShort(buf, ifd, little);
        for (int i = 0; i < count; i++) {
            // Each entry is 12 bytes: tag, type, count and value. A SHORT value sits at the start
            // of the value field in both byte orders, so entry + 8 holds it. For example, the
            // little-endian bytes 12 01 03 00 01 00 00 00 06 00 00 00 give tag 0x0112 and return
            // 6.
            int entry = ifd + 2 + i * 12;
            // An entry count larger than the buffer holds ends the scan with 0 instead of reading
            // past len.
            if (entry + 12 > len) {
                break;
            }
            if (readShort(buf, entry, little) == 0x0112) {
                return readShort(buf, entry + 8, little);
            }
        }
        return 0;
    }

    /**
     * Index of the first occurrence of pattern within the first len bytes of buf, or -1.
     */
    public static int b(int len, byte[] buf, byte[] pattern) {
        // The pattern must fit wholly inside the first len bytes. AB in xxABy is found at 2 with
        // len 5, but not with len 3. An empty pattern matches at 0.
        for (int i = 0; i + pattern.length <= len; i++) {
            boolean match = true;
            for (int j = 0; j < pattern.length; j++) {
                if (buf[i + j] != pattern[j]) {
                    match = false;
                    break;
                }
            }
            if (match) {
                return i;
            }
        }
        return -1;
    }

    private static int readShort(byte[] buf, int pos, boolean little) {
        int b0 = buf[pos] & 0xff, b1 = buf[pos + 1] & 0xff;
        // Bytes are masked to 0..255 before shifting. The bytes 2A 00 read as 42 little-endian but
        // as 10752 big-endian.
        return little ? (b1 << 8) | b0 : (b0 << 8) | b1;
    }

    private static int readInt(byte[] buf, int pos, boolean little) {
        int b0 = buf[pos] & 0xff, b1 = buf[pos + 1] & 0xff, b2 = buf[pos + 2] & 0xff, b3 = buf[pos + 3] & 0xff;
        return little ? (b3 << 24) | (b2 << 16) | (b1 << 8) | b0 : (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
    }
}
