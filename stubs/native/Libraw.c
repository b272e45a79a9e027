// link: -lraw
/*
 * JNI glue for com.tssystems.Libraw: hands each call on to Debian's LibRaw (libraw-dev).
 *
 * Like the Java class says, all calls act on one decoder state, the file last opened; callers
 * hold RawIo.lock from open until they have read what they need. open() starts from a fresh
 * LibRaw handle, so the processing settings are LibRaw's defaults until the setters change them.
 *
 * getPixels16() returns a malloc'd buffer of getBitmapWidth() * getBitmapHeight() pixels, each 3
 * unsigned 16 bit values (R, G, B) in the machine's byte order, rows top to bottom; it is freed
 * with free() (NativeRenderer.freePointer).
 */
#include <jni.h>
#include <stdlib.h>
#include <stdint.h>
#include <string.h>
#include <libraw/libraw.h>

static libraw_data_t *raw;
static int bitmapWidth;
static int bitmapHeight;

/* dcraw's sRGB (D65) to XYZ matrix, used to turn cam_xyz into cam_rgb as dcraw does. */
static const double xyz_rgb[3][3] = {
    {0.412453, 0.357580, 0.180423},
    {0.212671, 0.715160, 0.072169},
    {0.019334, 0.119193, 0.950227}};

static jfloatArray toFloatArray(JNIEnv *env, const float *values, int count)
{
    jfloatArray array = (*env)->NewFloatArray(env, count);
    if (array != NULL)
        (*env)->SetFloatArrayRegion(env, array, 0, count, values);
    return array;
}

JNIEXPORT jint JNICALL Java_com_tssystems_Libraw_open(JNIEnv *env, jclass cls, jstring path)
{
    const char *file;
    int ret;
    if (raw != NULL)
        libraw_close(raw);
    raw = libraw_init(0);
    if (raw == NULL)
        return LIBRAW_UNSUFFICIENT_MEMORY;
    file = (*env)->GetStringUTFChars(env, path, NULL);
    if (file == NULL)
        return LIBRAW_IO_ERROR;
    ret = libraw_open_file(raw, file);
    (*env)->ReleaseStringUTFChars(env, path, file);
    if (ret == LIBRAW_SUCCESS)
        ret = libraw_unpack(raw);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_tssystems_Libraw_getWidth(JNIEnv *env, jclass cls)
{
    if (raw == NULL)
        return 0;
    return (raw->sizes.flip & 4) ? raw->sizes.height : raw->sizes.width;
}

JNIEXPORT jint JNICALL Java_com_tssystems_Libraw_getHeight(JNIEnv *env, jclass cls)
{
    if (raw == NULL)
        return 0;
    return (raw->sizes.flip & 4) ? raw->sizes.width : raw->sizes.height;
}

JNIEXPORT jint JNICALL Java_com_tssystems_Libraw_getColors(JNIEnv *env, jclass cls)
{
    return raw == NULL ? 0 : raw->idata.colors;
}

JNIEXPORT jfloatArray JNICALL Java_com_tssystems_Libraw_getDaylightMultiplier(JNIEnv *env, jclass cls)
{
    if (raw == NULL)
        return NULL;
    return toFloatArray(env, raw->color.pre_mul, 4);
}

JNIEXPORT jfloatArray JNICALL Java_com_tssystems_Libraw_getWhitebalanceMultiplier(JNIEnv *env, jclass cls)
{
    if (raw == NULL)
        return NULL;
    return toFloatArray(env, raw->color.cam_mul, 4);
}

JNIEXPORT jfloatArray JNICALL Java_com_tssystems_Libraw_getCamMatrix(JNIEnv *env, jclass cls)
{
    if (raw == NULL)
        return NULL;
    return toFloatArray(env, &raw->color.cmatrix[0][0], 12);
}

JNIEXPORT jfloatArray JNICALL Java_com_tssystems_Libraw_getRgbCam(JNIEnv *env, jclass cls)
{
    if (raw == NULL)
        return NULL;
    return toFloatArray(env, &raw->color.rgb_cam[0][0], 12);
}

/* Camera from sRGB, 4 rows of 3: cam_xyz * xyz_rgb with each row scaled to sum 1 (dcraw's
 * cam_rgb); rows LibRaw has no matrix for are the identity row. */
JNIEXPORT jfloatArray JNICALL Java_com_tssystems_Libraw_getCamRgb(JNIEnv *env, jclass cls)
{
    float cam_rgb[4][3];
    int i, j, k;
    if (raw == NULL)
        return NULL;
    for (i = 0; i < 4; i++) {
        double sum = 0;
        double row[3];
        for (j = 0; j < 3; j++) {
            row[j] = 0;
            for (k = 0; k < 3; k++)
                row[j] += raw->color.cam_xyz[i][k] * xyz_rgb[k][j];
            sum += row[j];
        }
        for (j = 0; j < 3; j++)
            cam_rgb[i][j] = sum != 0 ? (float)(row[j] / sum) : (i == j ? 1.0f : (i == 3 && j == 1 ? 1.0f : 0.0f));
    }
    return toFloatArray(env, &cam_rgb[0][0], 12);
}

JNIEXPORT jbyteArray JNICALL Java_com_tssystems_Libraw_getJpgBitmap(JNIEnv *env, jclass cls, jstring path)
{
    /* A handle of its own, so the file opened with open() stays as it is. */
    libraw_data_t *thumbRaw;
    libraw_processed_image_t *thumb;
    jbyteArray result = NULL;
    const char *file;
    int err = 0;
    thumbRaw = libraw_init(0);
    if (thumbRaw == NULL)
        return NULL;
    file = (*env)->GetStringUTFChars(env, path, NULL);
    if (file == NULL) {
        libraw_close(thumbRaw);
        return NULL;
    }
    if (libraw_open_file(thumbRaw, file) == LIBRAW_SUCCESS && libraw_unpack_thumb(thumbRaw) == LIBRAW_SUCCESS) {
        thumb = libraw_dcraw_make_mem_thumb(thumbRaw, &err);
        if (thumb != NULL) {
            if (thumb->type == LIBRAW_IMAGE_JPEG) {
                result = (*env)->NewByteArray(env, thumb->data_size);
                if (result != NULL)
                    (*env)->SetByteArrayRegion(env, result, 0, thumb->data_size, (const jbyte *)thumb->data);
            }
            libraw_dcraw_clear_mem(thumb);
        }
    }
    (*env)->ReleaseStringUTFChars(env, path, file);
    libraw_close(thumbRaw);
    return result;
}

JNIEXPORT void JNICALL Java_com_tssystems_Libraw_setHalfSize(JNIEnv *env, jclass cls, jboolean halfSize)
{
    if (raw != NULL)
        raw->params.half_size = halfSize ? 1 : 0;
}

JNIEXPORT void JNICALL Java_com_tssystems_Libraw_setUseCameraMatrix(JNIEnv *env, jclass cls, jint mode)
{
    if (raw != NULL)
        raw->params.use_camera_matrix = mode;
}

JNIEXPORT void JNICALL Java_com_tssystems_Libraw_setQuality(JNIEnv *env, jclass cls, jint quality)
{
    if (raw != NULL)
        raw->params.user_qual = quality;
}

JNIEXPORT void JNICALL Java_com_tssystems_Libraw_setHighlightMode(JNIEnv *env, jclass cls, jint mode)
{
    if (raw != NULL)
        raw->params.highlight = mode;
}

JNIEXPORT void JNICALL Java_com_tssystems_Libraw_setOutputBps(JNIEnv *env, jclass cls, jint bps)
{
    if (raw != NULL)
        raw->params.output_bps = bps;
}

JNIEXPORT void JNICALL Java_com_tssystems_Libraw_setAutoBrightness(JNIEnv *env, jclass cls, jboolean autoBrightness)
{
    if (raw != NULL)
        raw->params.no_auto_bright = autoBrightness ? 0 : 1;
}

JNIEXPORT void JNICALL Java_com_tssystems_Libraw_setOutputColorSpace(JNIEnv *env, jclass cls, jint colorSpace)
{
    if (raw != NULL)
        raw->params.output_color = colorSpace;
}

JNIEXPORT void JNICALL Java_com_tssystems_Libraw_setGamma(JNIEnv *env, jclass cls, jdouble power, jdouble slope)
{
    if (raw != NULL) {
        raw->params.gamm[0] = power;
        raw->params.gamm[1] = slope;
    }
}

JNIEXPORT void JNICALL Java_com_tssystems_Libraw_setAutoWhitebalance(JNIEnv *env, jclass cls, jboolean autoWb)
{
    if (raw != NULL)
        raw->params.use_auto_wb = autoWb ? 1 : 0;
}

JNIEXPORT void JNICALL Java_com_tssystems_Libraw_setUserMul(JNIEnv *env, jclass cls, jfloat r, jfloat g1, jfloat b, jfloat g2)
{
    if (raw != NULL) {
        raw->params.user_mul[0] = r;
        raw->params.user_mul[1] = g1;
        raw->params.user_mul[2] = b;
        raw->params.user_mul[3] = g2;
    }
}

/* Runs LibRaw's processing on the open file and returns its output image at the given depth,
 * or NULL; sets the bitmap size. */
static libraw_processed_image_t *process(int bps)
{
    libraw_processed_image_t *image;
    int err = 0;
    if (raw == NULL)
        return NULL;
    raw->params.output_bps = bps;
    if (libraw_dcraw_process(raw) != LIBRAW_SUCCESS)
        return NULL;
    image = libraw_dcraw_make_mem_image(raw, &err);
    if (image == NULL)
        return NULL;
    if (image->type != LIBRAW_IMAGE_BITMAP || image->bits != bps || (image->colors != 3 && image->colors != 1)) {
        libraw_dcraw_clear_mem(image);
        return NULL;
    }
    bitmapWidth = image->width;
    bitmapHeight = image->height;
    return image;
}

JNIEXPORT jintArray JNICALL Java_com_tssystems_Libraw_getPixels8(JNIEnv *env, jclass cls)
{
    libraw_processed_image_t *image = process(8);
    jintArray result;
    jint *pixels;
    size_t count, i;
    if (image == NULL)
        return NULL;
    count = (size_t)image->width * image->height;
    result = (*env)->NewIntArray(env, (jsize)count);
    if (result != NULL) {
        pixels = (*env)->GetPrimitiveArrayCritical(env, result, NULL);
        if (pixels != NULL) {
            const unsigned char *src = image->data;
            for (i = 0; i < count; i++) {
                unsigned int r, g, b;
                if (image->colors == 3) {
                    r = src[0]; g = src[1]; b = src[2];
                    src += 3;
                } else {
                    r = g = b = src[0];
                    src += 1;
                }
                pixels[i] = (jint)(0xFF000000u | (r << 16) | (g << 8) | b);
            }
            (*env)->ReleasePrimitiveArrayCritical(env, result, pixels, 0);
        } else {
            result = NULL;
        }
    }
    libraw_dcraw_clear_mem(image);
    return result;
}

JNIEXPORT jlong JNICALL Java_com_tssystems_Libraw_getPixels16(JNIEnv *env, jclass cls)
{
    libraw_processed_image_t *image = process(16);
    unsigned short *pixels;
    size_t count, i;
    if (image == NULL)
        return 0;
    count = (size_t)image->width * image->height;
    pixels = malloc(count * 3 * sizeof(unsigned short));
    if (pixels != NULL) {
        const unsigned short *src = (const unsigned short *)image->data;
        if (image->colors == 3) {
            memcpy(pixels, src, count * 3 * sizeof(unsigned short));
        } else {
            for (i = 0; i < count; i++)
                pixels[i * 3] = pixels[i * 3 + 1] = pixels[i * 3 + 2] = src[i];
        }
    }
    libraw_dcraw_clear_mem(image);
    return (jlong)(intptr_t)pixels;
}

JNIEXPORT jint JNICALL Java_com_tssystems_Libraw_getBitmapWidth(JNIEnv *env, jclass cls)
{
    return bitmapWidth;
}

JNIEXPORT jint JNICALL Java_com_tssystems_Libraw_getBitmapHeight(JNIEnv *env, jclass cls)
{
    return bitmapHeight;
}

JNIEXPORT void JNICALL Java_com_tssystems_Libraw_cleanup(JNIEnv *env, jclass cls)
{
    if (raw != NULL)
        libraw_recycle(raw);
}

JNIEXPORT jstring JNICALL Java_com_tssystems_Libraw_getCameraList(JNIEnv *env, jclass cls)
{
    const char **cameras = libraw_cameraList();
    size_t length = 1, i;
    char *text, *end;
    jstring result;
    for (i = 0; cameras[i] != NULL; i++)
        length += strlen(cameras[i]) + 1;
    text = malloc(length);
    if (text == NULL)
        return NULL;
    end = text;
    for (i = 0; cameras[i] != NULL; i++) {
        size_t n = strlen(cameras[i]);
        memcpy(end, cameras[i], n);
        end += n;
        *end++ = '\n';
    }
    *end = '\0';
    result = (*env)->NewStringUTF(env, text);
    free(text);
    return result;
}
