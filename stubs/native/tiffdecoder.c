// link: -ltiff
/*
 * JNI glue for com.elrelia.component.decoder.TiffDecoder: hands on to Debian's libtiff
 * (libtiff-dev). As the Java class says, open, size, bytes and close act on one native state
 * (the file last opened), not on a handle; callers serialise them with their own lock.
 * nativeTiffGetBytes returns the image as ARGB ints, rows top to bottom, for
 * Bitmap.createBitmap(pixels, width, height, ARGB_8888).
 */
#include <jni.h>
#include <stdint.h>
#include <tiffio.h>

static TIFF *tif;
static uint32_t width;
static uint32_t height;

JNIEXPORT jint JNICALL Java_com_elrelia_component_decoder_TiffDecoder_nativeTiffOpen(JNIEnv *env, jclass cls, jstring path)
{
    const char *file;
    if (tif != NULL) {
        TIFFClose(tif);
        tif = NULL;
    }
    width = height = 0;
    file = (*env)->GetStringUTFChars(env, path, NULL);
    if (file == NULL)
        return -1;
    tif = TIFFOpen(file, "r");
    (*env)->ReleaseStringUTFChars(env, path, file);
    if (tif == NULL)
        return -1;
    TIFFGetField(tif, TIFFTAG_IMAGEWIDTH, &width);
    TIFFGetField(tif, TIFFTAG_IMAGELENGTH, &height);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_elrelia_component_decoder_TiffDecoder_nativeTiffGetWidth(JNIEnv *env, jclass cls)
{
    return (jint)width;
}

JNIEXPORT jint JNICALL Java_com_elrelia_component_decoder_TiffDecoder_nativeTiffGetHeight(JNIEnv *env, jclass cls)
{
    return (jint)height;
}

JNIEXPORT jintArray JNICALL Java_com_elrelia_component_decoder_TiffDecoder_nativeTiffGetBytes(JNIEnv *env, jclass cls)
{
    uint32_t *raster;
    jintArray result;
    size_t count, i;
    if (tif == NULL || width == 0 || height == 0)
        return NULL;
    count = (size_t)width * height;
    raster = _TIFFmalloc(count * sizeof(uint32_t));
    if (raster == NULL)
        return NULL;
    if (!TIFFReadRGBAImageOriented(tif, width, height, raster, ORIENTATION_TOPLEFT, 0)) {
        _TIFFfree(raster);
        return NULL;
    }
    /* libtiff packs A B G R from the high byte down; Android wants A R G B. */
    for (i = 0; i < count; i++) {
        uint32_t p = raster[i];
        raster[i] = (TIFFGetA(p) << 24) | (TIFFGetR(p) << 16) | (TIFFGetG(p) << 8) | TIFFGetB(p);
    }
    result = (*env)->NewIntArray(env, (jsize)count);
    if (result != NULL)
        (*env)->SetIntArrayRegion(env, result, 0, (jsize)count, (const jint *)raster);
    _TIFFfree(raster);
    return result;
}

JNIEXPORT void JNICALL Java_com_elrelia_component_decoder_TiffDecoder_nativeTiffClose(JNIEnv *env, jclass cls)
{
    if (tif != NULL) {
        TIFFClose(tif);
        tif = NULL;
    }
}
