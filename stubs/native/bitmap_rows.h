/*
 * Reading an android.graphics.Bitmap from native code through its Java methods (getWidth,
 * getHeight, getPixels), one row at a time as packed 8-bit RGB, so that it works on any JVM as
 * well as on Android. Shared by the writers DCRaw.c and JPGReader.c.
 */
#ifndef BITMAP_ROWS_H
#define BITMAP_ROWS_H

#include <jni.h>
#include <stdlib.h>

/* A bitmap being read row by row: its size, its getPixels method and the row buffers. */
struct bitmap_rows {
    jobject bitmap;
    jmethodID getPixels;
    jint width, height;
    jintArray row;
    jint *argb;
    unsigned char *rgb; /* the current row, width * 3 bytes */
};

/* Frees the row buffers. */
static void bitmap_rows_close(JNIEnv *env, struct bitmap_rows *rows)
{
    free(rows->argb);
    free(rows->rgb);
    if (rows->row != NULL)
        (*env)->DeleteLocalRef(env, rows->row);
}

/* Reads the bitmap's size and makes the row buffers; 0 when both sides are positive and the
 * buffers were made, -1 otherwise (nothing left to close). */
static int bitmap_rows_open(JNIEnv *env, jobject bitmap, struct bitmap_rows *rows)
{
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jmethodID getWidth = (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I");
    rows->bitmap = bitmap;
    rows->getPixels = (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V");
    rows->row = NULL;
    rows->argb = NULL;
    rows->rgb = NULL;
    if (getWidth == NULL || getHeight == NULL || rows->getPixels == NULL)
        return -1;
    rows->width = (*env)->CallIntMethod(env, bitmap, getWidth);
    rows->height = (*env)->CallIntMethod(env, bitmap, getHeight);
    if ((*env)->ExceptionCheck(env) || rows->width <= 0 || rows->height <= 0)
        return -1;
    rows->row = (*env)->NewIntArray(env, rows->width);
    rows->argb = malloc((size_t)rows->width * sizeof(jint));
    rows->rgb = malloc((size_t)rows->width * 3);
    if (rows->row == NULL || rows->argb == NULL || rows->rgb == NULL) {
        bitmap_rows_close(env, rows);
        return -1;
    }
    return 0;
}

/* Row y into rows->rgb; -1 when getPixels threw. */
static int bitmap_rows_read(JNIEnv *env, struct bitmap_rows *rows, jint y)
{
    jint x;
    (*env)->CallVoidMethod(env, rows->bitmap, rows->getPixels, rows->row, 0, rows->width, 0, y, rows->width, 1);
    if ((*env)->ExceptionCheck(env))
        return -1;
    (*env)->GetIntArrayRegion(env, rows->row, 0, rows->width, rows->argb);
    for (x = 0; x < rows->width; x++) {
        unsigned int p = (unsigned int)rows->argb[x];
        rows->rgb[x * 3] = (unsigned char)(p >> 16);
        rows->rgb[x * 3 + 1] = (unsigned char)(p >> 8);
        rows->rgb[x * 3 + 2] = (unsigned char)p;
    }
    return 0;
}

#endif
