/*
 * Builds a DNG in memory and writes, in order, an 8 byte TIFF header, 16 bit CFA raw data, IFD0
 * describing that data, and optionally IFD1 followed by JPEG preview bytes. Entry and its helpers
 * turn each tag's values into little endian bytes with a TIFF type and count. ifd lays out one
 * directory given its own absolute offset, so values stored outside the entry get correct
 * pointers. All offsets are computed from sizes before anything is written, so the write order
 * must match those calculations.
 */
package decoder;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a tiny uncompressed 16 bit RGGB DNG: the left half of the sensor lit in red, the right
 * half in blue, green at a low level; optionally a JPEG preview in a second IFD, as cameras do.
 */
public final class TinyDng {
    /**
     * Both sizes are even, so the 2 by 2 RGGB pattern tiles the sensor exactly.
     */
    public static final int WIDTH = 64, HEIGHT = 32;

    /**
     * These are the TIFF field type codes written into each entry's type field.
     */
    private static final short BYTE = 1, ASCII = 2, SHORT = 3, LONG = 4, SRATIONAL = 10;

    /**
     * data already holds the value bytes in little endian order; count is the number of values,
     * not the number of bytes.
     */
    private static final class Entry {
        final int tag;
        final short type;
        final int count;
        final byte[] data;

        Entry(int tag, short type, int count, byte[] data) {
            this.tag = tag;
            this.type = type;
            this.count = count;
            this.data = data;
        }
    }

    private static ByteBuffer le(int n) {
        return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static Entry shorts(int tag, int... v) {
        ByteBuffer b = le(v.length * 2);
        for (int x : v) b.putShort((short) x);
        return new Entry(tag, SHORT, v.length, b.array());
    }

    private static Entry longs(int tag, int... v) {
        ByteBuffer b = le(v.length * 4);
        for (int x : v) b.putInt(x);
        return new Entry(tag, LONG, v.length, b.array());
    }

    private static Entry bytes(int tag, int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return new Entry(tag, BYTE, v.length, b);
    }

    private static Entry ascii(int tag, String s) {
        // The trailing NUL is included in the count, as TIFF ASCII fields require.
        byte[] b = (s + "\0").getBytes();
        return new Entry(tag, ASCII, b.length, b);
    }

    private static Entry srationals(int tag, double... v) {
        ByteBuffer b = le(v.length * 8);
        for (double x : v) {
            // Each value becomes a numerator over a fixed 10000: 3.2406 gives 32406/10000 and
            // -0.4986 gives -4986/10000.
            b.putInt((int) Math.round(x * 10000));
            b.putInt(10000);
        }
        return new Entry(tag, SRATIONAL, v.length, b.array());
    }

    /** Lays out one IFD at offset {@code at}; returns its bytes, with its values after it. */
    private static byte[] ifd(List<Entry> entries, int at, int next) {
        // The directory takes a 2 byte count, 12 bytes per entry and a 4 byte next offset; the 23
        // entries of IFD0 give 2 + 276 + 4 = 282.
        int size = 2 + entries.size() * 12 + 4;
        ByteBuffer head = le(size);
        ByteArrayOutputStream values = new ByteArrayOutputStream();
        head.putShort((short) entries.size());
        for (Entry e : entries) {
            head.putShort((short) e.tag).putShort(e.type).putInt(e.count);
            // Values of up to 4 bytes go inside the entry itself, zero-padded to fill the 4 byte
            // field.
            if (e.data.length <= 4) {
                head.put(e.data);
                for (int i = e.data.length; i < 4; i++) head.put((byte) 0);
            } else {
                // A larger value's pointer is the IFD start plus the directory size plus the bytes
                // already queued, so values follow the directory directly in the order of the
                // entries.
                head.putInt(at + size + values.size());
                values.write(e.data, 0, e.data.length);
                // Padding after odd-length values keeps each following value at an even offset.
                if (values.size() % 2 == 1) values.write(0);
            }
        }
        // next is the offset of the following IFD, and 0 ends the chain.
        head.putInt(next);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(head.array(), 0, size);
        byte[] v = values.toByteArray();
        all.write(v, 0, v.length);
        return all.toByteArray();
    }

    public static File write(File file, Bitmap preview) throws IOException {
        ByteBuffer raw = le(WIDTH * HEIGHT * 2);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                // The pattern is RGGB: even row and even column is red, odd row and odd column is
                // blue, and everything else is green.
                boolean red = y % 2 == 0 && x % 2 == 0, blue = y % 2 == 1 && x % 2 == 1;
                int v = 400; // green
                // Lit sites get 3800, below the WhiteLevel of 4095, and unlit sites get 100, so
                // red shows only on the left and blue only on the right.
                if (red) v = x < WIDTH / 2 ? 3800 : 100;
                if (blue) v = x < WIDTH / 2 ? 100 : 3800;
                raw.putShort((short) v);
            }
        }
        byte[] jpeg = null;
        if (preview != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            preview.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg = out.toByteArray();
        }
        int rawAt = 8;
        // The raw data starts right after the 8 byte header, so IFD0 begins at 8 + 64*32*2 = 4104.
        int ifd0At = rawAt + raw.capacity();
        List<Entry> e = new ArrayList<>();
        e.add(longs(254, 0)); // NewSubFileType: full image
        e.add(longs(256, WIDTH));
        e.add(longs(257, HEIGHT));
        e.add(shorts(258, 16));
        e.add(shorts(259, 1));
        e.add(shorts(262, 32803)); // CFA
        e.add(ascii(271, "Test"));
        e.add(ascii(272, "Tiny"));
        e.add(longs(273, rawAt));
        e.add(shorts(274, 1));
        e.add(shorts(277, 1));
        e.add(longs(278, HEIGHT));
        e.add(longs(279, raw.capacity()));
        e.add(shorts(284, 1));
        // The 2 by 2 value gives the size of the repeating CFA pattern that the next entry lists.
        e.add(shorts(33421, 2, 2));
        e.add(bytes(33422, 0, 1, 1, 2)); // RGGB
        e.add(bytes(50706, 1, 4, 0, 0)); // DNGVersion
        e.add(ascii(50708, "Test Tiny"));
        e.add(longs(50717, 4095)); // WhiteLevel
        // ColorMatrix1 (XYZ to camera) of a camera that sees linear sRGB
        e.add(srationals(50721, 3.2406, -1.5372, -0.4986, -0.9689, 1.8758, 0.0415, 0.0557, -0.2040, 1.0570));
        e.add(shorts(50778, 21)); // CalibrationIlluminant1: D65
        e.add(srationals(50728, 1, 1, 1)); // AsShotNeutral
        // IFD0 is first built with no following IFD; with a preview it is rebuilt below to point
        // at IFD1.
        byte[] ifd0 = ifd(e, ifd0At, 0);
        byte[] ifd1 = new byte[0];
        if (jpeg != null) {
            int ifd1At = ifd0At + ifd0.length;
            // All 8 preview entries fit inline, so IFD1 is 2 + 96 + 4 = 102 bytes and the JPEG
            // starts right after it.
            int jpegAt = ifd1At + 2 + 8 * 12 + 4;
            List<Entry> p = new ArrayList<>();
            p.add(longs(254, 1)); // reduced resolution preview
            p.add(longs(256, preview.getWidth()));
            p.add(longs(257, preview.getHeight()));
            p.add(shorts(259, 7)); // JPEG
            p.add(shorts(262, 6));
            p.add(longs(273, jpegAt));
            p.add(shorts(277, 3));
            p.add(longs(279, jpeg.length));
            // The rebuild changes only the next pointer, so IFD0 keeps its length and the ifd1At
            // computed from the first build stays valid.
            ifd0 = ifd(e, ifd0At, ifd1At);
            ifd1 = ifd(p, ifd1At, 0);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            ByteBuffer head = le(8);
            // The header holds the little endian mark, 42 and the offset of IFD0.
            head.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(ifd0At);
            out.write(head.array());
            out.write(raw.array());
            out.write(ifd0);
            out.write(ifd1);
            // The write order of header, raw data, IFD0, IFD1 and JPEG is the order every offset
            // above assumes.
            if (jpeg != null) out.write(jpeg);
        }
        return file;
    }
}
