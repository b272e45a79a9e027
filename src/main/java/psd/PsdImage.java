/*
 * Decodes the merged image data of a PSD document into an opaque ARGB bitmap, downsampled by
 * sampleSize, and caches the result. getImage decodes only when loadImage is set and no bitmap
 * exists yet. decode reads forward from the document's stream, which must be positioned at the
 * compression field of the image data.
 */
package psd;

import android.graphics.Bitmap;

import com.google.android.gms.internal.ads.j4_2;

import psd.metadata.PsdColorMode;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The base layer of a PSD document: its merged image, decoded once on request at 1/sampleSize
 * of the document size.
 */
public final class PsdImage {
    public final j4_2 document;
    public int sampleSize = 1;
    public boolean loadImage = false;
    public Bitmap bitmap;

    public PsdImage(j4_2 document) {
        this.document = document;
    }

    public Bitmap getImage() throws IOException {
        // With loadImage false, this returns whatever bitmap is already set, possibly null. A
        // decode that returns null leaves bitmap null, so the next call reads again from wherever
        // the stream now is.
        if (bitmap == null && loadImage) {
            bitmap = decode();
        }
        return bitmap;
    }

    private Bitmap decode() throws IOException {
        j4_2 doc = document;
        DataInputStream in = doc.stream;
        int width = doc.b, height = doc.c, depth = doc.depth;
        // Only 8 and 16 bit depths are handled; any other depth returns null before the stream is
        // read.
        if (depth != 8 && depth != 16) {
            return null;
        }
        int sample = Math.max(1, sampleSize);
        // Integer division, kept at least 1: a width of 10 with sample 4 gives 2.
        int outWidth = Math.max(1, width / sample), outHeight = Math.max(1, height / sample);
        int channels = Math.min(doc.d, doc.colorMode == PsdColorMode.CMYK ? 4 : doc.a);
        int compression = in.readUnsignedShort();
        // 0 means raw rows and 1 means PackBits rows; any other value returns null.
        if (compression != 0 && compression != 1) {
            return null;
        }
        // Bytes per source row: for example, width 100 at 16 bit gives 200.
        int rowBytes = width * depth / 8;
        int[] rowLengths = null;
        if (compression == 1) {
            // The length table covers doc.d planes even when fewer are decoded. Entries are 4
            // bytes for a large document and 2 bytes otherwise.
            rowLengths = new int[doc.d * height];
            for (int i = 0; i < rowLengths.length; i++) {
                rowLengths[i] = doc.largeDocument ? in.readInt() : in.readUnsignedShort();
            }
        }
        // one plane per channel, sampled
        byte[][] planes = new byte[channels][outWidth * outHeight];
        byte[] row = new byte[rowBytes];
        byte[] packed = new byte[0];
        for (int ch = 0; ch < channels; ch++) {
            // Every row is read or unpacked even when it is not kept, because the stream only
            // moves forward.
            for (int y = 0; y < height; y++) {
                if (compression == 0) {
                    in.readFully(row);
                } else {
                    int len = rowLengths[ch * height + y];
                    if (packed.length < len) {
                        packed = new byte[len];
                    }
                    in.readFully(packed, 0, len);
                    unpackBits(packed, len, row);
                }
                // A row is kept when y is a multiple of sample and still falls inside outHeight.
                // With height 10 and sample 4, rows 0 and 4 are kept, while row 8 maps to 2 and is
                // dropped.
                if (y % sample != 0 || y / sample >= outHeight) {
                    continue;
                }
                int base = (y / sample) * outWidth;
                // For depth 16 and sample 2, x = 3 reads byte 12, which is the high byte of source
                // pixel 6.
                for (int x = 0; x < outWidth; x++) {
                    // 16 bit samples are big endian: the first byte is the high byte
                    planes[ch][base + x] = row[x * sample * (depth / 8)];
                }
            }
        }
        int[] pixels = new int[outWidth * outHeight];
        for (int i = 0; i < pixels.length; i++) {
            int r, g, b;
            // Four or more planes are treated as CMYK, with each colour plane scaled by the K
            // plane: 200 with K 255 stays 200, and K 0 gives black.
            if (channels >= 4) {
                // CMYK planes are stored inverted (255 = no ink)
                int k = planes[3][i] & 0xff;
                r = (planes[0][i] & 0xff) * k / 255;
                g = (planes[1][i] & 0xff) * k / 255;
                b = (planes[2][i] & 0xff) * k / 255;
            } else if (channels >= 3) {
                r = planes[0][i] & 0xff;
                g = planes[1][i] & 0xff;
                b = planes[2][i] & 0xff;
            } else {
                // One or two planes give grey from the first plane; alpha is always opaque.
                r = g = b = planes[0][i] & 0xff;
            }
            pixels[i] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
        return Bitmap.createBitmap(pixels, outWidth, outHeight, Bitmap.Config.ARGB_8888);
    }

    // PackBits run length decoding of one row
    private static void unpackBits(byte[] src, int len, byte[] dest) {
        int i = 0, o = 0;
        // Decoding stops when either the packed input or the row is used up. A header n of 0..127
        // means n+1 literal bytes; -1..-127 repeats the next byte 1-n times, so -3 gives 4 copies;
        // -128 is skipped.
        while (i < len && o < dest.length) {
            int n = src[i++];
            if (n >= 0) {
                // The literal copy is clipped to the room left in both buffers, while i still
                // skips the full n+1 bytes.
                int count = Math.min(n + 1, Math.min(dest.length - o, len - i));
                System.arraycopy(src, i, dest, o, count);
                i += n + 1;
                o += count;
            } else if (n != -128) {
                int count = Math.min(1 - n, dest.length - o);
                // A run header at the very end of the input repeats 0.
                byte value = i < len ? src[i] : 0;
                for (int k = 0; k < count; k++) {
                    dest[o++] = value;
                }
                i++;
            }
        }
    }
}
