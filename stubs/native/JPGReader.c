// link: -ljpeg
/*
 * JNI glue for com.elrelia.component.encoder.JPGEncoder: writeJpg(bitmap, path, quality) writes
 * the bitmap as a baseline JPEG at the given quality (0-100), handing the encoding on to
 * Debian's libjpeg (libjpeg62-turbo). The pixels are read a row at a time through
 * Bitmap.getPixels, so this works on any JVM as well as on Android. Returns 0 when the file was
 * written, non-zero otherwise.
 */
#include <jni.h>
#include "bitmap_rows.h"
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <jpeglib.h>

struct errorManager {
    struct jpeg_error_mgr pub;
    jmp_buf jump;
};

/* libjpeg's own error_exit ends the process; this returns to writeJpg instead. */
static void errorExit(j_common_ptr cinfo)
{
    struct errorManager *err = (struct errorManager *)cinfo->err;
    (*cinfo->err->output_message)(cinfo);
    longjmp(err->jump, 1);
}

JNIEXPORT jint JNICALL Java_com_elrelia_component_encoder_JPGEncoder_writeJpg(JNIEnv *env, jclass cls, jobject inBitmap, jstring path, jint presetQuality)
{
    struct jpeg_compress_struct cinfo;
    struct errorManager jerr;
    struct bitmap_rows rows;
    const char *file;
    FILE *volatile out = NULL;
    volatile int ret = 0;

    if (inBitmap == NULL || path == NULL)
        return -1;
    if (bitmap_rows_open(env, inBitmap, &rows) != 0)
        return -1;
    file = (*env)->GetStringUTFChars(env, path, NULL);
    if (file != NULL) {
        out = fopen(file, "wb");
        (*env)->ReleaseStringUTFChars(env, path, file);
    }
    if (out == NULL) {
        bitmap_rows_close(env, &rows);
        return -1;
    }

    cinfo.err = jpeg_std_error(&jerr.pub);
    jerr.pub.error_exit = errorExit;
    if (setjmp(jerr.jump)) {
        jpeg_destroy_compress(&cinfo);
        fclose(out);
        bitmap_rows_close(env, &rows);
        return -2;
    }
    jpeg_create_compress(&cinfo);
    jpeg_stdio_dest(&cinfo, out);
    cinfo.image_width = (JDIMENSION)rows.width;
    cinfo.image_height = (JDIMENSION)rows.height;
    cinfo.input_components = 3;
    cinfo.in_color_space = JCS_RGB;
    jpeg_set_defaults(&cinfo);
    jpeg_set_quality(&cinfo, presetQuality, TRUE);
    jpeg_start_compress(&cinfo, TRUE);
    while (cinfo.next_scanline < cinfo.image_height) {
        JSAMPROW scanline[1];
        if (bitmap_rows_read(env, &rows, (jint)cinfo.next_scanline) != 0) {
            ret = -2;
            break;
        }
        scanline[0] = rows.rgb;
        jpeg_write_scanlines(&cinfo, scanline, 1);
    }
    if (ret == 0)
        jpeg_finish_compress(&cinfo);
    jpeg_destroy_compress(&cinfo);
    if (fclose(out) != 0 && ret == 0)
        ret = -2;
    bitmap_rows_close(env, &rows);
    return ret;
}
