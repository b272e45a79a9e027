// link: -ltiff
/*
 * JNI glue for com.elrelia.dcraw.DCRawDecoder: writeTiff(path, bitmap) writes the bitmap as an
 * 8 bit RGB TIFF, handing the file writing on to Debian's libtiff (libtiff-dev). (LibRaw, which
 * does the app's RAW decoding, see Libraw.c, writes only images it decoded itself, not a given
 * bitmap.) The pixels are read a row at a time through Bitmap.getPixels, so this works on any
 * JVM as well as on Android. Returns 0 when the file was written, non-zero otherwise.
 */
#include <jni.h>
#include "bitmap_rows.h"
#include <stdint.h>
#include <stdlib.h>
#include <tiffio.h>

JNIEXPORT jint JNICALL Java_com_elrelia_dcraw_DCRawDecoder_writeTiff(JNIEnv *env, jclass cls, jstring path, jobject image)
{
    struct bitmap_rows rows;
    const char *file;
    TIFF *tif;
    jint y;
    int ret = 0;

    if (path == NULL || image == NULL)
        return -1;
    if (bitmap_rows_open(env, image, &rows) != 0)
        return -1;
    file = (*env)->GetStringUTFChars(env, path, NULL);
    if (file == NULL) {
        bitmap_rows_close(env, &rows);
        return -1;
    }
    tif = TIFFOpen(file, "w");
    (*env)->ReleaseStringUTFChars(env, path, file);
    if (tif == NULL) {
        bitmap_rows_close(env, &rows);
        return -1;
    }
    TIFFSetField(tif, TIFFTAG_IMAGEWIDTH, (uint32_t)rows.width);
    TIFFSetField(tif, TIFFTAG_IMAGELENGTH, (uint32_t)rows.height);
    TIFFSetField(tif, TIFFTAG_BITSPERSAMPLE, 8);
    TIFFSetField(tif, TIFFTAG_SAMPLESPERPIXEL, 3);
    TIFFSetField(tif, TIFFTAG_PHOTOMETRIC, PHOTOMETRIC_RGB);
    TIFFSetField(tif, TIFFTAG_PLANARCONFIG, PLANARCONFIG_CONTIG);
    TIFFSetField(tif, TIFFTAG_ORIENTATION, ORIENTATION_TOPLEFT);
    TIFFSetField(tif, TIFFTAG_COMPRESSION, COMPRESSION_NONE);
    TIFFSetField(tif, TIFFTAG_ROWSPERSTRIP, TIFFDefaultStripSize(tif, (uint32_t)(rows.width * 3)));

    for (y = 0; y < rows.height; y++) {
        if (bitmap_rows_read(env, &rows, y) != 0) {
            ret = -2;
            break;
        }
        if (TIFFWriteScanline(tif, rows.rgb, (uint32_t)y, 0) < 0) {
            ret = -2;
            break;
        }
    }
    TIFFClose(tif);
    bitmap_rows_close(env, &rows);
    return ret;
}
