/*
 * Reading an android.graphics.Bitmap from native code through its Java methods (getWidth,
 * getHeight, getPixels), one row at a time as packed 8-bit RGB, so that it works on any JVM as
 * well as on Android. Shared by the writers DCRaw.c and JPGReader.c.
 */
#ifndef BITMAP_ROWS_H
#define BITMAP_ROWS_H

#include <jni.h>

/* The bitmap's size and its getPixels method; 0 when both sides are positive, -1 otherwise. */
static int bitmap_size(JNIEnv *env, jobject bitmap, jint *width, jint *height, jmethodID *getPixels)
{
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jmethodID getWidth = (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I");
    *getPixels = (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V");
    if (getWidth == NULL || getHeight == NULL || *getPixels == NULL)
        return -1;
    *width = (*env)->CallIntMethod(env, bitmap, getWidth);
    *height = (*env)->CallIntMethod(env, bitmap, getHeight);
    if ((*env)->ExceptionCheck(env) || *width <= 0 || *height <= 0)
        return -1;
    return 0;
}

/* Row y into rgb (width * 3 bytes), through the Java array row and the buffer argb; -1 when
 * getPixels threw. */
static int bitmap_rgb_row(JNIEnv *env, jobject bitmap, jmethodID getPixels, jintArray row, jint y,
                          jint width, jint *argb, unsigned char *rgb)
{
    jint x;
    (*env)->CallVoidMethod(env, bitmap, getPixels, row, 0, width, 0, y, width, 1);
    if ((*env)->ExceptionCheck(env))
        return -1;
    (*env)->GetIntArrayRegion(env, row, 0, width, argb);
    for (x = 0; x < width; x++) {
        unsigned int p = (unsigned int)argb[x];
        rgb[x * 3] = (unsigned char)(p >> 16);
        rgb[x * 3 + 1] = (unsigned char)(p >> 8);
        rgb[x * 3 + 2] = (unsigned char)p;
    }
    return 0;
}

#endif
