/*
 * Reads a file whose first bytes are 0x49 0x49 0x2A, takes a data size, width and height from
 * fixed offsets, and, when the data size equals width times height times 3, decodes the bytes that
 * follow as packed 8 bit RGB into an opaque ARGB bitmap. Other layouts close the stream and go to
 * JavaTiffDecoderV2.readTiff. With justDecodeBounds set, only the dimensions are returned. An
 * IOException yields null.
 */
package com.elrelia.component.decoder;

import android.graphics.Bitmap;

import com.elrelia.component.Debug;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.decoder.v2.DecoderInfo;
import app.filebrowser.ExtendedFile;
import com.elrelia.component.general.LittleEndianDataInputStream;

import java.io.IOException;
import java.io.InputStream;

public class JavaTiffDecoder {

    /**
     * Masking with 255 keeps the byte unsigned, so a byte of -1 gives 255 instead of a
     * sign-extended -1.
     */
    public static int byteToInt(byte bt) {
        return bt & 255;
    }

    public static BitmapData decode(ExtendedFile file, DecoderInfo decoderInfo) {
        try {
            InputStream inputStream = file.openInputStream2();
            LittleEndianDataInputStream input = new LittleEndianDataInputStream(inputStream);
            byte[] ids = new byte[3];
            input.read(ids);
            // 0x49 0x49 is the little-endian TIFF byte order mark and 0x2A is the low byte of the
            // TIFF magic number 42.
            if (ids[0] != 0x49 || ids[1] != 0x49 || ids[2] != 0x2A) {
                return null;
            }
            // fixed header layout: data size, width and height at known offsets
            input.skipBytes(53);
            // After the 3 header bytes and 53 skipped, the size is read at offset 56. Width then
            // comes from offset 80, height from offset 92, and the reads end at offset 96.
            int pictureSize = input.readInt();
            input.skipBytes(18 + 4 - 2);
            int width = input.readInt();
            input.skipBytes(4 + 4);
            int height = input.readInt();
            // The product is taken as a long so a large width and height cannot overflow and match
            // the size by accident.
            if (width <= 0 || height <= 0 || (long) width * height * 3 != pictureSize) {
                // not plain 8 bit RGB data, use the generic reader
                input.close();
                return JavaTiffDecoderV2.readTiff(file, decoderInfo);
            }
            int mpixels = width * height;
            if (mpixels * 3 != pictureSize) {
                // not plain 8 bit RGB data, use the generic reader
                input.close();
                return JavaTiffDecoderV2.readTiff(file, decoderInfo);
            } else if (!decoderInfo.justDecodeBounds) {
                // Pixel data starts at offset 96 + 1280 = 1376.
                input.skipBytes(1280);
                int scaleFactor = decoderInfo.scaleFactor;
                Debug.log("decoder", "java tiff sampling in " + decoderInfo.scaleFactor + ", image size " + mpixels + ", out " + scaleFactor);
                // Factors below 4 decode at full size, so a request of 2 gives a full-size bitmap.
                if (scaleFactor < 4) {
                    scaleFactor = 1;
                }
                int[] pixel = null;
                int actualWidth = width;
                int actualHeight = height;
                if (scaleFactor == 1) {
                    byte[] data = new byte[pictureSize];
                    input.read(data);
                    pixel = new int[width * height];
                    for (int i = 0; i < pixel.length; i++) {
                        // Alpha is set to opaque first, then red, green and blue are ORed in from
                        // each 3-byte group.
                        pixel[i] = 0xFF000000;
                        pixel[i] |= byteToInt(data[i * 3]) << 16;
                        pixel[i] |= byteToInt(data[i * 3 + 1]) << 8;
                        pixel[i] |= byteToInt(data[i * 3 + 2]);
                    }
                } else {
                    // Integer division drops partial blocks: width 10 with factor 4 gives 2 output
                    // columns.
                    actualWidth /= scaleFactor;
                    actualHeight /= scaleFactor;
                    pixel = new int[actualWidth * actualHeight];
                    int wCount = 0;
                    for (int i = 0; i < pixel.length; i++) {
                        byte[] d = new byte[3];
                        input.read(d);
                        pixel[i] = 0xFF000000;
                        pixel[i] |= byteToInt(d[0]) << 16;
                        pixel[i] |= byteToInt(d[1]) << 8;
                        pixel[i] |= byteToInt(d[2]);
                        input.skipBytes((scaleFactor - 1) * 3);
                        wCount += scaleFactor;
                        // With width 10 and factor 4, wCount reaches 8, which is above 6, so the 2
                        // leftover pixels (6 bytes) are skipped, then 3 whole rows of 30 bytes.
                        if (wCount > width - scaleFactor) {
                            // skip the rest of the row and the rows left out by sampling
                            input.skipBytes((width % scaleFactor * 3));
                            input.skipBytes((scaleFactor - 1) * width * 3);
                            wCount = 0;
                        }
                    }
                }
                System.out.println(actualWidth + "x" + actualHeight + " " + pictureSize);
                Bitmap bitmap = Bitmap.createBitmap(pixel, actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
                input.close();
                return new BitmapData(bitmap, width, height, decoderInfo, 8);
            } else {
                // Bounds-only mode returns before any pixel bytes are read.
                input.close();
                return new BitmapData(width, height, 11);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Holds a width, height, sample size and pixel array; the constructor stores each argument as
     * given.
     */
    public static class TiffData {

        public int width, height;
        public int sampleSize;
        public int[] pixel;

        public TiffData(int width, int height, int sampleSize, int[] pixel) {
            this.width = width;
            this.height = height;
            this.sampleSize = sampleSize;
            this.pixel = pixel;
        }
    }

}
