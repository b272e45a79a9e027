/*
 * Generic little-endian TIFF reader for 16-bit RGB images stored in a single strip. It checks the
 * 8-byte header, walks the first IFD to collect the width, height, strip offset and strip byte
 * count, then skips forward to the strip (or reopens the stream) and loads it whole into a
 * ByteBuffer. It converts every scaleFactor-th pixel to 8-bit ARGB. readFully is the only read
 * primitive and always leaves its buffer flipped for reading from index 0. Unsupported layouts, or
 * too little memory for the strip, give null, and the stream is closed on every path.
 */
package com.elrelia.component.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.widget.Toast;

import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.decoder.v2.DecoderInfo;
import app.filebrowser.ExtendedFile;
import com.tssystems.photomate3.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class JavaTiffDecoderV2 {

    /**
     * Reads length bytes with a single read call and throws if that call returns any other count,
     * then flips the buffer so the bytes are readable from index 0 with limit length. The buffer
     * must have room for length bytes.
     */
    private static void readFully(final InputStream in, ByteBuffer buffer, int length)
            throws IOException {
        byte[] alloc = new byte[length];
        if (in.read(alloc) != length) {
            throw new IOException("Unexpected end of file.");
        }
        buffer.put(alloc);
        ((Buffer) buffer).flip();
    }

    public static BitmapData readTiff(ExtendedFile file, DecoderInfo info) throws IOException {
        InputStream stream = file.openInputStream2();
        try {
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            readFully(stream, buffer, 8);
            if (buffer.get(0) != 0x49 || buffer.get(1) != 0x49) {
                throw new IOException("Unsupported byte order. Only Little Endian supported.");
            }
            if (buffer.getShort(2) != 42) {
                throw new IOException("Invalid TIFF magic number.");
            }
            // The IFD offset counts from the start of the file; the 8 header bytes are already
            // consumed, hence the skip of offset - 8.
            int ifdOffset = buffer.getInt(4);
            stream.skip(ifdOffset - 8);
            buffer = ByteBuffer.allocate(2);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            readFully(stream, buffer, 2);
            short entryCount = buffer.getShort(0);

            int width = 0;
            int height = 0;
            int imageDataOffset = 0;
            int stripByteCounts = 0;

            // Each 12-byte entry holds a tag, a type, a count and a 4-byte value. The value is
            // always taken as a 4-byte int whatever the type, and a later entry with the same tag
            // overwrites an earlier one.
            for (int i = 0; i < entryCount; i++) {
                buffer = ByteBuffer.allocate(12);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                readFully(stream, buffer, 12);
                short tag = buffer.getShort(0);
                short type = buffer.getShort(2);
                int count = buffer.getInt(4);
                int value = buffer.getInt(8);
                // 0x0100 and 0x0101 are the TIFF image width and length tags, 0x0111 is strip
                // offsets and 0x0117 is strip byte counts.
                switch (tag) {
                    case 0x0100:
                        width = value;
                        break;
                    case 0x0101:
                        height = value;
                        break;
                    case 0x0111:
                        imageDataOffset = value;
                        break;
                    case 0x0117:
                        stripByteCounts = value;
                        break;
                }
            }

            // only one strip of 16 bit RGB is read here; other TIFFs are left to the native decoder
            if (width <= 0 || height <= 0 || imageDataOffset == 0 || stripByteCounts < (long) width * height * 6
                    || (long) width * height > Integer.MAX_VALUE) {
                // The strip must hold 6 bytes per pixel; for example, 100x50 needs at least 30,000
                // bytes.
                return null;
            }

            Bitmap bitmap;

            if (!info.justDecodeBounds) {
                // Bytes consumed so far are the IFD offset, 2 for the count and 12 per entry; for
                // example, offset 8 with 10 entries puts the stream at 130. Strip data before that
                // point needs a fresh stream.
                long streamPosition = ifdOffset + 2 + entryCount * 12L;
                if (imageDataOffset < streamPosition) {
                    stream.close();
                    stream = file.openInputStream2();
                    streamPosition = 0;
                }
                stream.skip(imageDataOffset - streamPosition);

                ByteBuffer data = null;
                try {
                    // The capacity covers at least the strip, and after readFully the limit is
                    // stripByteCounts.
                    data = ByteBuffer.allocate(Math.max(stripByteCounts, stream.available()));
                    data.order(ByteOrder.LITTLE_ENDIAN);
                    readFully(stream, data, stripByteCounts);
                } catch (OutOfMemoryError e) {
                    final Context context = file.appContext;
                    if (context != null) {
                        // The user is told through a toast posted to the main looper, with %1 in
                        // the message replaced by the file name.
                        new Handler(file.appContext.getMainLooper()).post(() -> Toast.makeText(context, context.getString(R.string.outOfMemory).replace("%1", file.getName()), Toast.LENGTH_LONG).show());
                    }
                    return null;
                }


                int[] pixel;
                try {
                    // One int per kept pixel: (width * height) / scaleFactor squared.
                    pixel = new int[(width * height) / (info.scaleFactor * info.scaleFactor)];
                    int target = 0;
                    for (int y = 0; y < height; y += info.scaleFactor) {
                        // The column limit drops the leftover columns; for example, width 10 with
                        // factor 4 visits x = 0 and 4, matching width / 4 = 2.
                        for (int x = 0; x < width - width % info.scaleFactor && target < pixel.length; x += info.scaleFactor, target++) {
                            // With factor 1 the buffer is read in order and needs no positioning.
                            if (info.scaleFactor != 1) {
                                // 16 bit RGB: 6 bytes per pixel
                                int position = (y * width + x) * 6;
                                try {
                                    ((Buffer) data).position(position);
                                } catch (IllegalArgumentException e) {
                                    break;
                                }
                            }
                            if (data.remaining() < 6) {
                                break;
                            }
                            // Each channel is an unsigned 16-bit value reduced to its high byte;
                            // for example, 0xABCD becomes 0xAB = 171.
                            int red = UnsignedShorts.toUnsignedInt(data.getShort()) / 256;
                            int green = UnsignedShorts.toUnsignedInt(data.getShort()) / 256;
                            int blue = UnsignedShorts.toUnsignedInt(data.getShort()) / 256;
                            pixel[target] = Color.rgb(red, green, blue);
                        }
                    }
                    bitmap = Bitmap.createBitmap(pixel, width / info.scaleFactor, height / info.scaleFactor, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError error) {
                    bitmap = null;
                    // Running out of memory leaves bitmap null and doubles the caller's
                    // scaleFactor, which the returned dimensions then use.
                    info.scaleFactor *= 2;
                }
            } else {
                bitmap = null;
            }

            return new BitmapData(bitmap, width / info.scaleFactor, height / info.scaleFactor, info, 8);
        } finally {
            // Closes whichever stream is current, including one reopened above.
            stream.close();
        }
    }
}
