// link: -ltiff
/*
 * Stand-in for the app's native renderer (libXMPRenderer), the JNI side of
 * com.elrelia.renderer.NativeRenderer. It is not the real renderer: setters keep their values in
 * one state struct, getters hand back what was kept or neutral values, and the render, crop and
 * stacking calls do the plainest real work on the input pixels (exposure, contrast, saturation,
 * white balance and inversion per pixel; EXIF orientation, rotation and crop; mean, median,
 * maximum, minimum, add, HDR and side-by-side panorama stacking). Local corrections are taken
 * and not drawn: a layer pass (the renders after setInputImage) leaves the picture as it is, so a
 * mask's own settings never reach the whole picture. autoClone searches the image for the patch
 * that best matches the one around the brush stroke (sum of squared differences) and keeps its
 * offset. 16-bit TIFF load/save hands on to libtiff.
 *
 * Images here are 16-bit RGB, 3 samples a pixel, rows top to bottom, malloc'd: that is also the
 * layout of every 16-bit pointer passed in or handed out (freePointer frees it). Bitmaps are read
 * and written through Bitmap.getPixels/setPixels.
 *
 * Build convention (pom.xml, antrun "native-stubs"): every stubs/native/<name>.c becomes
 * target/native/lib<name>.so with gcc -shared -fPIC and the JDK's include folders; a first line
 * "// link: FLAGS" (as above) adds FLAGS to that file's gcc command line.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <tiffio.h>

#define FN(name) Java_com_elrelia_renderer_NativeRenderer_##name

typedef struct {
    int w, h;
    uint16_t *px; /* w*h*3 */
    int owned;    /* freed here when replaced */
} Image;

static struct {
    /* tone and colour */
    float exposure, rawExposure, contrast, saturation, rawSaturation, vibrance;
    float whites, blacks, lights, shadows, clarity, dehaze, dehazeBlend, structure, sharpness;
    float sharpenDetail, sharpenRadius, luminance[4], splitToning[5], wb[3];
    int wbSet, invert, isRaw, colorspace, exposureSetting, clarityRadius, structureRadius;
    int automaticCa, automaticCaRadius, colorNoise[2], colorMapping[3], luminanceMode[2];
    float curves[256]; int curvesLen;
    /* lens and geometry */
    float lensDistortion[2], lensChromatic[2], lensProfileCa[6], lensProfileDistortion[4];
    float lensProfileScale, lensProfileUserScales[3], lensProfileVignetting[3], scaleFactor;
    float vignette[2], perspective[2], colorize[2], grain[2];
    /* local corrections and layers */
    float gradient[4], circular[6], threshold[4], layerOpacity, layerShiftHue, layerBlur[2];
    float cloneOffset[2], brushRadius; /* brushRadius: a fraction of the image diagonal */
    int brushCount;                    /* x;y pairs in brushPoints, 0..1 of the image size */
    int layerInverted, renderBeyondBounds, opacityMaskSize;
    /* mask sizes */
    float renderRadius, colorMaskSize, luminanceMaskSize;
    int clarityMaskSize, structureMaskSize;
    /* ml / gpu switches */
    int mlPreferGpuFloat, mlAbortAllowed, mlDenoise, mlDenoiseInt8, vulkanEnabled, processVersion;
    int region[4];
    /* progress */
    volatile int task;
    volatile float progress;
} S;

static Image input, output, cropSrc, cropOut, combined;
static float *brushPoints;
static int layerPass; /* set by setInputImage: the passes that follow render local corrections */
static Image *frames; static int frameCount;
static jobject target; /* global ref to the bitmap doFinish draws to */

static void freeImage(Image *im) {
    if (im->owned) free(im->px);
    im->px = NULL; im->w = im->h = 0; im->owned = 0;
}

static int newImage(Image *im, int w, int h) {
    freeImage(im);
    if (w <= 0 || h <= 0) return 0;
    im->px = malloc((size_t)w * h * 3 * sizeof(uint16_t));
    if (!im->px) return 0;
    im->w = w; im->h = h; im->owned = 1;
    return 1;
}

static void resetState(void) {
    memset(&S, 0, sizeof S);
    S.wb[0] = S.wb[1] = S.wb[2] = 1;
    S.layerOpacity = 1; S.scaleFactor = 1; S.lensProfileScale = 1;
    S.region[0] = S.region[1] = S.region[2] = S.region[3] = -1;
}

/* ---- Bitmap access through android.graphics.Bitmap's own methods ---- */

static int bitmapSize(JNIEnv *env, jobject bmp, int *w, int *h) {
    if (!bmp) return 0;
    jclass c = (*env)->GetObjectClass(env, bmp);
    *w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getHeight", "()I"));
    return !(*env)->ExceptionCheck(env) && *w > 0 && *h > 0;
}

static jintArray bitmapPixels(JNIEnv *env, jobject bmp, int w, int h) {
    jintArray a = (*env)->NewIntArray(env, w * h);
    if (!a) return NULL;
    jclass c = (*env)->GetObjectClass(env, bmp);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V"),
                           a, 0, w, 0, 0, w, h);
    return (*env)->ExceptionCheck(env) ? NULL : a;
}

/* Reads a Bitmap into im (16-bit RGB). */
static int readBitmap(JNIEnv *env, jobject bmp, Image *im) {
    int w, h;
    if (!bitmapSize(env, bmp, &w, &h)) return 0;
    jintArray a = bitmapPixels(env, bmp, w, h);
    if (!a || !newImage(im, w, h)) return 0;
    jint *p = (*env)->GetIntArrayElements(env, a, NULL);
    for (long i = 0; i < (long)w * h; i++) {
        uint32_t c = (uint32_t)p[i];
        im->px[i * 3] = ((c >> 16) & 0xff) * 257;
        im->px[i * 3 + 1] = ((c >> 8) & 0xff) * 257;
        im->px[i * 3 + 2] = (c & 0xff) * 257;
    }
    (*env)->ReleaseIntArrayElements(env, a, p, JNI_ABORT);
    (*env)->DeleteLocalRef(env, a);
    return 1;
}

/* Writes im into a Bitmap, scaled (nearest pixel) when the sizes differ. */
static int writeBitmap(JNIEnv *env, jobject bmp, const Image *im) {
    int w, h;
    if (!im->px || !bitmapSize(env, bmp, &w, &h)) return 0;
    jintArray a = (*env)->NewIntArray(env, w * h);
    if (!a) return 0;
    jint *p = (*env)->GetIntArrayElements(env, a, NULL);
    for (int y = 0; y < h; y++) {
        int sy = (int)((long)y * im->h / h);
        for (int x = 0; x < w; x++) {
            int sx = (int)((long)x * im->w / w);
            const uint16_t *s = im->px + ((long)sy * im->w + sx) * 3;
            p[(long)y * w + x] = (jint)(0xff000000u | (uint32_t)(s[0] >> 8) << 16
                                        | (uint32_t)(s[1] >> 8) << 8 | (uint32_t)(s[2] >> 8));
        }
    }
    (*env)->ReleaseIntArrayElements(env, a, p, 0);
    jclass c = (*env)->GetObjectClass(env, bmp);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "setPixels", "([IIIIIII)V"),
                           a, 0, w, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, a);
    return !(*env)->ExceptionCheck(env);
}

static void copyFloats(JNIEnv *env, jfloatArray a, float *dst, int max) {
    if (!a) return;
    int n = (*env)->GetArrayLength(env, a);
    (*env)->GetFloatArrayRegion(env, a, 0, n < max ? n : max, dst);
}

static uint16_t clamp16(float v) {
    return v <= 0 ? 0 : v >= 65535 ? 65535 : (uint16_t)(v + 0.5f);
}

/* ---- rendering ---- */

static void renderPixel(const uint16_t *in, uint16_t *out, float gain, const float *wb) {
    float c[3];
    for (int k = 0; k < 3; k++) c[k] = in[k] / 65535.0f * gain * wb[k];
    for (int k = 0; k < 3; k++) c[k] = (c[k] - 0.5f) * (1 + S.contrast) + 0.5f;
    float l = 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2];
    float sat = 1 + S.saturation + S.rawSaturation;
    for (int k = 0; k < 3; k++) {
        float v = l + (c[k] - l) * sat;
        if (S.invert) v = 1 - v;
        out[k] = clamp16(v * 65535);
    }
}

JNIEXPORT void JNICALL FN(doAll)(JNIEnv *env, jclass cls) {
    if (!input.px || !newImage(&output, input.w, input.h)) { S.task = 0; S.progress = 1; return; }
    S.task = 1; S.progress = 0;
    float gain = powf(2, S.exposure + S.rawExposure);
    float wb[3] = {1, 1, 1};
    if (S.wbSet && S.wb[1] > 0)
        for (int k = 0; k < 3; k++) wb[k] = S.wb[k] / S.wb[1];
    for (int y = 0; y < input.h; y++) {
        for (int x = 0; x < input.w; x++) {
            long i = ((long)y * input.w + x) * 3;
            if (layerPass) memcpy(output.px + i, input.px + i, 6); /* its mask is not drawn */
            else renderPixel(input.px + i, output.px + i, gain, wb);
        }
        S.progress = (float)(y + 1) / input.h;
    }
    S.task = 0; S.progress = 1;
}

JNIEXPORT void JNICALL FN(setTarget)(JNIEnv *env, jclass cls, jobject bitmap) {
    if (target) (*env)->DeleteGlobalRef(env, target);
    target = bitmap ? (*env)->NewGlobalRef(env, bitmap) : NULL;
}

JNIEXPORT void JNICALL FN(doFinish)(JNIEnv *env, jclass cls) {
    if (target) {
        writeBitmap(env, target, output.px ? &output : &input);
        (*env)->DeleteGlobalRef(env, target);
        target = NULL;
    }
    S.task = 0;
}

JNIEXPORT jint JNICALL FN(getCurrentTask)(JNIEnv *env, jclass cls) { return S.task; }
JNIEXPORT jfloat JNICALL FN(getProgress)(JNIEnv *env, jclass cls) { return S.progress; }

/* Hands the rendered 16-bit image to the caller, who frees it with freePointer. */
JNIEXPORT jlong JNICALL FN(getRenderBitmapPointer)(JNIEnv *env, jclass cls) {
    jlong p = (jlong)(intptr_t)output.px;
    output.owned = 0;
    freeImage(&output);
    return p;
}

JNIEXPORT void JNICALL FN(setBitmap8)(JNIEnv *env, jclass cls, jobject bitmap) {
    layerPass = 0;
    readBitmap(env, bitmap, &input);
}

JNIEXPORT void JNICALL FN(setBitmap16)(JNIEnv *env, jclass cls, jlong pointer, jint width, jint height) {
    freeImage(&input);
    layerPass = 0;
    input.px = (uint16_t *)(intptr_t)pointer;
    input.w = width; input.h = height; input.owned = 0;
}

/* The rendered image becomes the input of the next pass (layers). */
JNIEXPORT void JNICALL FN(setInputImage)(JNIEnv *env, jobject obj) {
    if (!output.px) return;
    freeImage(&input);
    layerPass = 1;
    input = output;
    memset(&output, 0, sizeof output);
}

JNIEXPORT void JNICALL FN(resetNative)(JNIEnv *env, jclass cls) {
    freeImage(&output);
    resetState();
}

JNIEXPORT void JNICALL FN(setWhitebalance)(JNIEnv *env, jclass cls, jfloat a, jfloat b, jfloat c) {
    S.wb[0] = a; S.wb[1] = b; S.wb[2] = c;
}

JNIEXPORT void JNICALL FN(doWhitebalance)(JNIEnv *env, jclass cls, jfloatArray cameramult, jint colors) {
    S.wbSet = 1;
}

/* 3x3 sharpening of a bitmap in place; radius scales its strength. */
JNIEXPORT void JNICALL FN(doSharpenBitmap)(JNIEnv *env, jclass cls, jobject output_, jfloat radius) {
    Image im = {0};
    if (!readBitmap(env, output_, &im)) return;
    Image out = {0};
    if (newImage(&out, im.w, im.h)) {
        float a = radius > 0 ? radius : 0;
        for (int y = 0; y < im.h; y++)
            for (int x = 0; x < im.w; x++)
                for (int k = 0; k < 3; k++) {
                    long i = ((long)y * im.w + x) * 3 + k;
                    int xl = x > 0 ? -3 : 0, xr = x < im.w - 1 ? 3 : 0;
                    long up = y > 0 ? -3L * im.w : 0, dn = y < im.h - 1 ? 3L * im.w : 0;
                    float c = im.px[i];
                    float blur = (im.px[i + xl] + im.px[i + xr] + im.px[i + up] + im.px[i + dn]) / 4.0f;
                    out.px[i] = clamp16(c + a * (c - blur));
                }
        writeBitmap(env, output_, &out);
        freeImage(&out);
    }
    freeImage(&im);
}

/* ---- orientation, rotation and crop ---- */

/* Source pixel of oriented pixel (x, y); EXIF orientation codes 1-8, w/h the source size. */
static void orient(int o, int x, int y, int w, int h, int *sx, int *sy) {
    switch (o) {
    case 2: *sx = w - 1 - x; *sy = y; break;
    case 3: *sx = w - 1 - x; *sy = h - 1 - y; break;
    case 4: *sx = x; *sy = h - 1 - y; break;
    case 5: *sx = y; *sy = x; break;
    case 6: *sx = y; *sy = h - 1 - x; break;
    case 7: *sx = w - 1 - y; *sy = h - 1 - x; break;
    case 8: *sx = w - 1 - y; *sy = x; break;
    default: *sx = x; *sy = y;
    }
}

/* Crops src into dst: orientation first, then rotation by angle degrees about the centre, then
   the crop box (fractions of the oriented image). */
static int crop(const Image *src, Image *dst, int o, float angle, float l, float t, float r, float b) {
    if (!src->px) return 0;
    int swap = o >= 5 && o <= 8;
    int ow = swap ? src->h : src->w, oh = swap ? src->w : src->h;
    if (r <= l) { l = 0; r = 1; }
    if (b <= t) { t = 0; b = 1; }
    int x0 = (int)(l * ow), y0 = (int)(t * oh);
    int cw = (int)((r - l) * ow + 0.5f), ch = (int)((b - t) * oh + 0.5f);
    if (cw < 1) cw = 1;
    if (ch < 1) ch = 1;
    Image out = {0};
    if (!newImage(&out, cw, ch)) return 0;
    float rad = -angle * (float)M_PI / 180, cs = cosf(rad), sn = sinf(rad);
    float cx = ow / 2.0f, cy = oh / 2.0f;
    for (int y = 0; y < ch; y++)
        for (int x = 0; x < cw; x++) {
            float px = x0 + x + 0.5f - cx, py = y0 + y + 0.5f - cy;
            int rx = (int)floorf(px * cs - py * sn + cx), ry = (int)floorf(px * sn + py * cs + cy);
            if (rx < 0) rx = 0;
            if (rx >= ow) rx = ow - 1;
            if (ry < 0) ry = 0;
            if (ry >= oh) ry = oh - 1;
            int sx, sy;
            orient(o, rx, ry, src->w, src->h, &sx, &sy);
            memcpy(out.px + ((long)y * cw + x) * 3, src->px + ((long)sy * src->w + sx) * 3, 6);
        }
    freeImage(dst);
    *dst = out;
    return 1;
}

JNIEXPORT void JNICALL FN(cropBitmapFromRender)(JNIEnv *env, jclass cls, jint orientation, jfloat angle,
                                                jfloat left, jfloat top, jfloat right, jfloat bottom) {
    Image cut = {0};
    if (crop(&output, &cut, orientation, angle, left, top, right, bottom)) {
        freeImage(&output);
        output = cut;
        cropOut.w = cut.w; cropOut.h = cut.h;
    }
}

JNIEXPORT void JNICALL FN(cropBitmap)(JNIEnv *env, jclass cls, jint orientation, jfloat angle,
                                      jfloat left, jfloat top, jfloat right, jfloat bottom) {
    crop(&cropSrc, &cropOut, orientation, angle, left, top, right, bottom);
    freeImage(&cropSrc);
}

JNIEXPORT jboolean JNICALL FN(setCropBitmap)(JNIEnv *env, jclass cls, jobject crop_) {
    return readBitmap(env, crop_, &cropSrc);
}

JNIEXPORT void JNICALL FN(getCropBitmap)(JNIEnv *env, jclass cls, jobject rendered) {
    writeBitmap(env, rendered, &cropOut);
    freeImage(&cropOut);
}

JNIEXPORT jint JNICALL FN(getCropWidth)(JNIEnv *env, jclass cls) { return cropOut.w; }
JNIEXPORT jint JNICALL FN(getCropHeight)(JNIEnv *env, jclass cls) { return cropOut.h; }

/* ---- stacking ---- */

/* Adds a frame, scaled (nearest pixel) to the first frame's size. */
static int addFrame(const uint16_t *px, int w, int h, float gain) {
    if (!px || w <= 0 || h <= 0) return 0;
    int fw = frameCount ? frames[0].w : w, fh = frameCount ? frames[0].h : h;
    Image *f = realloc(frames, (frameCount + 1) * sizeof(Image));
    if (!f) return 0;
    frames = f;
    Image *im = &frames[frameCount];
    memset(im, 0, sizeof *im);
    if (!newImage(im, fw, fh)) return 0;
    float g = powf(2, gain);
    for (int y = 0; y < fh; y++)
        for (int x = 0; x < fw; x++) {
            const uint16_t *s = px + (((long)y * h / fh) * w + (long)x * w / fw) * 3;
            for (int k = 0; k < 3; k++) im->px[((long)y * fw + x) * 3 + k] = clamp16(s[k] * g);
        }
    frameCount++;
    return 1;
}

static int addBitmapFrame(JNIEnv *env, jobject bmp) {
    Image im = {0};
    if (!readBitmap(env, bmp, &im)) return 0;
    int ok = addFrame(im.px, im.w, im.h, 0);
    freeImage(&im);
    return ok;
}

JNIEXPORT void JNICALL FN(addBitmap)(JNIEnv *env, jclass cls, jobject in, jfloat threshold) {
    addBitmapFrame(env, in);
}

JNIEXPORT jboolean JNICALL FN(addBitmap16From8)(JNIEnv *env, jclass cls, jobject source, jfloat threshold) {
    return addBitmapFrame(env, source);
}

JNIEXPORT jboolean JNICALL FN(addBitmap16)(JNIEnv *env, jclass cls, jlong pointer, jint width, jint height, jfloat gain) {
    return addFrame((const uint16_t *)(intptr_t)pointer, width, height, gain);
}

static int cmp16(const void *a, const void *b) {
    return (int)*(const uint16_t *)a - (int)*(const uint16_t *)b;
}

/* Modes as R.array.stackingModes lists them: 2 median; 3 maximum; 4 minimum; 5 add (clipped);
   6 HDR (mean weighted by how far each sample is from black and white); else (1) mean. */
static int stack(int mode) {
    if (frameCount == 0 || !newImage(&combined, frames[0].w, frames[0].h)) return 0;
    uint16_t *v = malloc(frameCount * sizeof(uint16_t));
    if (!v) return 0;
    long n = (long)combined.w * combined.h * 3;
    S.task = 1;
    for (long i = 0; i < n; i++) {
        if (mode == 2) {
            for (int f = 0; f < frameCount; f++) v[f] = frames[f].px[i];
            qsort(v, frameCount, sizeof(uint16_t), cmp16);
            combined.px[i] = frameCount % 2 ? v[frameCount / 2]
                                            : (v[frameCount / 2 - 1] + v[frameCount / 2] + 1) / 2;
        } else if (mode == 6) {
            float sum = 0, wsum = 0;
            for (int f = 0; f < frameCount; f++) {
                float s = frames[f].px[i] / 65535.0f, w = 0.01f + s * (1 - s);
                sum += s * w; wsum += w;
            }
            combined.px[i] = clamp16(sum / wsum * 65535);
        } else {
            double sum = 0;
            uint16_t lo = 65535, hi = 0;
            for (int f = 0; f < frameCount; f++) {
                uint16_t s = frames[f].px[i];
                sum += s;
                if (s < lo) lo = s;
                if (s > hi) hi = s;
            }
            combined.px[i] = mode == 3 ? hi : mode == 4 ? lo : clamp16((float)(mode == 5 ? sum : sum / frameCount));
        }
        if (i % 4096 == 0) S.progress = (float)i / n;
    }
    free(v);
    S.task = 0; S.progress = 1;
    return 1;
}

JNIEXPORT jboolean JNICALL FN(generateCombine16)(JNIEnv *env, jclass cls, jint mode, jboolean align) {
    return stack(mode);
}
JNIEXPORT jboolean JNICALL FN(generateHdr16)(JNIEnv *env, jclass cls, jboolean postCrop) { return stack(6); }
JNIEXPORT jboolean JNICALL FN(generateMedian)(JNIEnv *env, jclass cls, jboolean full) { return stack(2); }
JNIEXPORT jboolean JNICALL FN(generateMedian16)(JNIEnv *env, jclass cls, jboolean full) { return stack(2); }

/* Panorama: the frames side by side (addFrame scaled each to the first frame's size). */
JNIEXPORT jboolean JNICALL FN(stitchBitmaps)(JNIEnv *env, jclass cls, jint resolution) {
    if (frameCount == 0) return JNI_FALSE;
    int h = frames[0].h, w = 0;
    for (int f = 0; f < frameCount; f++) w += frames[f].w;
    if (!newImage(&combined, w, h)) return JNI_FALSE;
    int x0 = 0;
    for (int f = 0; f < frameCount; f++) {
        for (int y = 0; y < h; y++)
            memcpy(combined.px + ((long)y * w + x0) * 3, frames[f].px + (long)y * frames[f].w * 3,
                   frames[f].w * 6);
        x0 += frames[f].w;
    }
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL FN(getCombineBitmap)(JNIEnv *env, jclass cls, jobject out) {
    return writeBitmap(env, out, &combined);
}
JNIEXPORT jint JNICALL FN(getCombineWidth)(JNIEnv *env, jclass cls) { return combined.w; }
JNIEXPORT jint JNICALL FN(getCombineHeight)(JNIEnv *env, jclass cls) { return combined.h; }

/* Hands the combined 16-bit image to the caller (freePointer frees it). */
JNIEXPORT jlong JNICALL FN(getCombineBitmapPointer)(JNIEnv *env, jclass cls) {
    jlong p = (jlong)(intptr_t)combined.px;
    combined.owned = 0;
    return p;
}

JNIEXPORT void JNICALL FN(freeStitchingData)(JNIEnv *env, jclass cls) {
    for (int f = 0; f < frameCount; f++) freeImage(&frames[f]);
    free(frames);
    frames = NULL; frameCount = 0;
    freeImage(&combined);
}

/* Folds overlay into result as a running mean: result holds `resolution` frames already. */
JNIEXPORT jboolean JNICALL FN(combineBitmaps)(JNIEnv *env, jclass cls, jobject windows, jobject outline,
                                             jobject out, jint match_size, jfloat threshold,
                                             jint resolution, jboolean downscale) {
    Image r = {0}, o = {0};
    int ok = readBitmap(env, outline, &r) && readBitmap(env, out, &o);
    if (ok) {
        float n = resolution > 0 ? (float)resolution : 1;
        for (int y = 0; y < r.h; y++)
            for (int x = 0; x < r.w; x++)
                for (int k = 0; k < 3; k++) {
                    long i = ((long)y * r.w + x) * 3 + k;
                    const uint16_t *s = o.px + (((long)y * o.h / r.h) * o.w + (long)x * o.w / r.w) * 3;
                    r.px[i] = clamp16((r.px[i] * n + s[k]) / (n + 1));
                }
        ok = writeBitmap(env, outline, &r);
    }
    freeImage(&r); freeImage(&o);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL FN(freePointer)(JNIEnv *env, jclass cls, jlong pointer) {
    free((void *)(intptr_t)pointer);
}

/* ---- 16-bit TIFF through libtiff ---- */

/* Loads a TIFF as 16-bit RGB, shrunk by maxSize (a whole sampling factor); size goes to
   size[0], size[1]. */
JNIEXPORT jlong JNICALL FN(loadTiff16)(JNIEnv *env, jclass cls, jstring fileName, jint maxSize, jintArray size) {
    const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
    TIFF *tif = TIFFOpen(path, "r");
    (*env)->ReleaseStringUTFChars(env, fileName, path);
    if (!tif) return 0;
    uint32_t w = 0, h = 0; uint16_t bps = 8, spp = 1, config = PLANARCONFIG_CONTIG;
    TIFFGetField(tif, TIFFTAG_IMAGEWIDTH, &w);
    TIFFGetField(tif, TIFFTAG_IMAGELENGTH, &h);
    TIFFGetFieldDefaulted(tif, TIFFTAG_BITSPERSAMPLE, &bps);
    TIFFGetFieldDefaulted(tif, TIFFTAG_SAMPLESPERPIXEL, &spp);
    TIFFGetFieldDefaulted(tif, TIFFTAG_PLANARCONFIG, &config);
    int step = maxSize > 1 ? maxSize : 1;
    int ow = (int)(w / step), oh = (int)(h / step);
    if ((bps != 8 && bps != 16) || config != PLANARCONFIG_CONTIG || ow <= 0 || oh <= 0) {
        TIFFClose(tif);
        return 0;
    }
    tmsize_t line = TIFFScanlineSize(tif);
    uint8_t *buf = malloc(line);
    uint16_t *px = malloc((size_t)ow * oh * 3 * sizeof(uint16_t));
    int ok = buf && px;
    for (int y = 0; ok && y < oh; y++) {
        if (TIFFReadScanline(tif, buf, (uint32_t)(y * step), 0) < 0) { ok = 0; break; }
        for (int x = 0; x < ow; x++)
            for (int k = 0; k < 3; k++) {
                int c = spp >= 3 ? k : 0;
                long si = (long)x * step * spp + c;
                px[((long)y * ow + x) * 3 + k] = bps == 16 ? ((uint16_t *)buf)[si] : buf[si] * 257;
            }
        /* scanlines must be read in order for compressed files: read the skipped ones too */
        for (int s = 1; s < step && y * step + s < (int)h; s++) TIFFReadScanline(tif, buf, (uint32_t)(y * step + s), 0);
    }
    free(buf);
    TIFFClose(tif);
    if (!ok) { free(px); return 0; }
    if (size && (*env)->GetArrayLength(env, size) >= 2) {
        jint wh[2] = {ow, oh};
        (*env)->SetIntArrayRegion(env, size, 0, 2, wh);
    }
    return (jlong)(intptr_t)px;
}

/* Writes a 16-bit RGB image as an uncompressed 16-bit TIFF; width and height come after the
   pointer as the export caller passes them. 1 on success. */
JNIEXPORT jint JNICALL FN(writeTiff16)(JNIEnv *env, jclass cls, jstring fileName, jlong pointer, jint width, jint height) {
    const uint16_t *px = (const uint16_t *)(intptr_t)pointer;
    if (!px || width <= 0 || height <= 0) return 0;
    const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
    TIFF *tif = TIFFOpen(path, "w");
    (*env)->ReleaseStringUTFChars(env, fileName, path);
    if (!tif) return 0;
    TIFFSetField(tif, TIFFTAG_IMAGEWIDTH, (uint32_t)width);
    TIFFSetField(tif, TIFFTAG_IMAGELENGTH, (uint32_t)height);
    TIFFSetField(tif, TIFFTAG_BITSPERSAMPLE, 16);
    TIFFSetField(tif, TIFFTAG_SAMPLESPERPIXEL, 3);
    TIFFSetField(tif, TIFFTAG_PHOTOMETRIC, PHOTOMETRIC_RGB);
    TIFFSetField(tif, TIFFTAG_PLANARCONFIG, PLANARCONFIG_CONTIG);
    TIFFSetField(tif, TIFFTAG_ROWSPERSTRIP, 1);
    int ok = 1;
    for (int y = 0; ok && y < height; y++)
        ok = TIFFWriteScanline(tif, (void *)(px + (long)y * width * 3), (uint32_t)y, 0) >= 0;
    TIFFClose(tif);
    return ok;
}

/* ---- setters: the values are kept; getters hand back what was kept ---- */

#define SET1(name, field) \
    JNIEXPORT void JNICALL FN(name)(JNIEnv *env, jobject obj, jfloat v) { S.field = v; }
#define SETI(name, field) \
    JNIEXPORT void JNICALL FN(name)(JNIEnv *env, jobject obj, jint v) { S.field = v; }
#define SETB(name, field) \
    JNIEXPORT void JNICALL FN(name)(JNIEnv *env, jobject obj, jboolean v) { S.field = v; }

SET1(setWhites, whites) SET1(setBlacks, blacks) SET1(setContrast, contrast)
SET1(setClarity, clarity) SET1(setDehaze, dehaze) SET1(setDehazeBlendOverride, dehazeBlend)
SET1(setExposure, exposure) SET1(setRawExposure, rawExposure) SET1(setStructure, structure)
SET1(setSharpness, sharpness) SET1(setSharpenDetail, sharpenDetail) SET1(setSharpenRadius, sharpenRadius)
SET1(setLensProfileScale, lensProfileScale) SET1(setScaleFactor, scaleFactor) SET1(setLights, lights)
SET1(setShadows, shadows) SET1(setVibrance, vibrance) SET1(setSaturation, saturation)
SET1(setRawSaturation, rawSaturation) SET1(setLayerOpacity, layerOpacity) SET1(setLayerShiftHue, layerShiftHue)
SET1(setRenderRadius, renderRadius) SET1(setColorMaskSize, colorMaskSize) SET1(setLuminanceMaskSize, luminanceMaskSize)
SETI(setAutomaticCa, automaticCa) SETI(setAutomaticCaRadius, automaticCaRadius) SETI(setClarityRadius, clarityRadius)
SETI(setExposureSetting, exposureSetting) SETI(setStructureRadius, structureRadius) SETI(setOpacityMaskSize, opacityMaskSize)
SETI(setColorspace, colorspace) SETI(setClarityMaskSize, clarityMaskSize) SETI(setStructureMaskSize, structureMaskSize)
SETI(setProcessVersion, processVersion)
SETB(setRenderBeyondBounds, renderBeyondBounds) SETB(setInvertColors, invert) SETB(setLayerInverted, layerInverted)
SETB(setMlAbortAllowed, mlAbortAllowed) SETB(setMlDenoiseEnabled, mlDenoise) SETB(setMlDenoiseInt8, mlDenoiseInt8)
SETB(setMlPreferGpuFloat, mlPreferGpuFloat) SETB(setVulkanEnabled, vulkanEnabled) SETB(setIsRawImage, isRaw)

#define SET2(name, a) \
    JNIEXPORT void JNICALL FN(name)(JNIEnv *env, jobject obj, jfloat v1, jfloat v2) { S.a[0] = v1; S.a[1] = v2; }
SET2(setLensDistortion, lensDistortion) SET2(setLensChromatic, lensChromatic) SET2(setVignette, vignette)
SET2(setPerspective, perspective) SET2(setColorize, colorize) SET2(setGrain, grain)
SET2(setLayerBlur, layerBlur) SET2(setCloneOffset, cloneOffset)

#define SET3(name, a) \
    JNIEXPORT void JNICALL FN(name)(JNIEnv *env, jobject obj, jfloat v1, jfloat v2, jfloat v3) { S.a[0] = v1; S.a[1] = v2; S.a[2] = v3; }
SET3(setLensProfileUserScales, lensProfileUserScales) SET3(setLensProfileVignetting, lensProfileVignetting)

#define SET4(name, a) \
    JNIEXPORT void JNICALL FN(name)(JNIEnv *env, jobject obj, jfloat v1, jfloat v2, jfloat v3, jfloat v4) { S.a[0] = v1; S.a[1] = v2; S.a[2] = v3; S.a[3] = v4; }
SET4(setGradientInfo, gradient) SET4(setLensProfileDistortion, lensProfileDistortion) SET4(setLuminance, luminance)

JNIEXPORT void JNICALL FN(setLensProfileCa)(JNIEnv *env, jobject obj, jfloat a, jfloat b, jfloat c, jfloat d, jfloat e, jfloat f) {
    float v[6] = {a, b, c, d, e, f};
    memcpy(S.lensProfileCa, v, sizeof v);
}
JNIEXPORT void JNICALL FN(setCircularInfo)(JNIEnv *env, jobject obj, jfloat l, jfloat t, jfloat r, jfloat b, jfloat decay, jfloat rotation) {
    float v[6] = {l, t, r, b, decay, rotation};
    memcpy(S.circular, v, sizeof v);
}
JNIEXPORT void JNICALL FN(setSplitToning)(JNIEnv *env, jclass cls, jfloat sh, jfloat ss, jfloat hh, jfloat hs, jfloat balance) {
    float v[5] = {sh, ss, hh, hs, balance};
    memcpy(S.splitToning, v, sizeof v);
}
JNIEXPORT void JNICALL FN(setThresholdInfo)(JNIEnv *env, jobject obj, jint a, jfloat b, jfloat c, jint mode) {
    S.threshold[0] = (float)a; S.threshold[1] = b; S.threshold[2] = c; S.threshold[3] = (float)mode;
}
JNIEXPORT void JNICALL FN(setColorMapping)(JNIEnv *env, jobject obj, jint hue, jint sat, jint lum) {
    S.colorMapping[0] = hue; S.colorMapping[1] = sat; S.colorMapping[2] = lum;
}
JNIEXPORT void JNICALL FN(setColorNoiseMode)(JNIEnv *env, jobject obj, jint mode, jint contrast) {
    S.colorNoise[0] = mode; S.colorNoise[1] = contrast;
}
JNIEXPORT void JNICALL FN(setLuminanceMode)(JNIEnv *env, jobject obj, jint mode, jint direction) {
    S.luminanceMode[0] = mode; S.luminanceMode[1] = direction;
}
JNIEXPORT void JNICALL FN(setRegion)(JNIEnv *env, jclass cls, jint l, jint t, jint r, jint b) {
    S.region[0] = l; S.region[1] = t; S.region[2] = r; S.region[3] = b;
}
JNIEXPORT void JNICALL FN(setCurvesNative)(JNIEnv *env, jobject obj, jfloatArray values) {
    S.curvesLen = values ? (*env)->GetArrayLength(env, values) : 0;
    if (S.curvesLen > 256) S.curvesLen = 256;
    copyFloats(env, values, S.curves, 256);
}

/* Masks and point lists of local corrections: this stand-in renders no local corrections, so
   they are taken and not kept; only a brush stroke is kept, for the clone source search. */
JNIEXPORT void JNICALL FN(setSegmentationInfo)(JNIEnv *env, jobject obj, jobject mask, jfloat base) {}
JNIEXPORT void JNICALL FN(setLassoInfo)(JNIEnv *env, jobject obj, jfloatArray points, jfloat decay) {}
JNIEXPORT void JNICALL FN(setBrushInfo)(JNIEnv *env, jobject obj, jfloatArray points, jfloat size, jfloat decay) {
    /* decay, as RenderSettings passes it, is the square of the brush radius */
    int n = points ? (*env)->GetArrayLength(env, points) / 2 * 2 : 0;
    float *p = realloc(brushPoints, (n + 1) * sizeof(float));
    if (!p) return;
    brushPoints = p;
    if (n) (*env)->GetFloatArrayRegion(env, points, 0, n, p);
    S.brushCount = n / 2; S.brushRadius = sqrtf(decay > 0 ? decay : 0);
}
JNIEXPORT void JNICALL FN(setRedEyePositions)(JNIEnv *env, jobject obj, jfloatArray positions, jintArray shapes) {}
JNIEXPORT void JNICALL FN(setColorInfo)(JNIEnv *env, jobject obj, jfloatArray luminance, jfloatArray saturation, jfloatArray hue) {}
JNIEXPORT void JNICALL FN(setMlCacheDir)(JNIEnv *env, jclass cls, jstring path) {}
JNIEXPORT void JNICALL FN(addMlDenoiseCandidate)(JNIEnv *env, jclass cls, jboolean gray, jboolean int8, jstring path, jint size) {}

/* Clone source search on the input image: the patch around the target is the stroke's box grown
   by the brush radius; it is compared, by the sum of squared differences, with the patch at every
   place where the two don't overlap. The best place (the nearest of equals) gives the offset, a
   fraction of the image size (source = target + offset). Without a stroke or such a place, the
   offset kept by setCloneOffset stays. */
JNIEXPORT void JNICALL FN(autoClone)(JNIEnv *env, jclass cls) {
    int w = input.w, h = input.h;
    if (!input.px || S.brushCount == 0) return;
    float r = S.brushRadius * sqrtf((float)w * w + (float)h * h), x0 = 1e9f, y0 = 1e9f, x1 = -1e9f, y1 = -1e9f;
    for (int i = 0; i < S.brushCount; i++) {
        x0 = fminf(x0, brushPoints[2 * i] * w); x1 = fmaxf(x1, brushPoints[2 * i] * w);
        y0 = fminf(y0, brushPoints[2 * i + 1] * h); y1 = fmaxf(y1, brushPoints[2 * i + 1] * h);
    }
    int px0 = (int)fmaxf(0, floorf(x0 - r)), py0 = (int)fmaxf(0, floorf(y0 - r));
    int px1 = (int)fminf(w, ceilf(x1 + r) + 1), py1 = (int)fminf(h, ceilf(y1 + r) + 1);
    uint64_t best = UINT64_MAX; long bestDist = 0; int bx = 0, by = 0;
    for (int dy = -py0; dy + py1 <= h; dy++)
        for (int dx = -px0; dx + px1 <= w; dx++) {
            if (abs(dx) < px1 - px0 && abs(dy) < py1 - py0) continue; /* overlaps the target */
            uint64_t ssd = 0;
            for (int y = py0; y < py1 && ssd <= best; y++)
                for (int x = px0; x < px1; x++) {
                    const uint16_t *a = input.px + ((long)y * w + x) * 3, *b = a + ((long)dy * w + dx) * 3;
                    for (int k = 0; k < 3; k++) {
                        int d = (a[k] >> 8) - (b[k] >> 8);
                        ssd += (uint64_t)(d * d);
                    }
                }
            long dist = (long)dx * dx + (long)dy * dy;
            if (ssd < best || (ssd == best && dist < bestDist)) { best = ssd; bestDist = dist; bx = dx; by = dy; }
        }
    if (best != UINT64_MAX) { S.cloneOffset[0] = (float)bx / w; S.cloneOffset[1] = (float)by / h; }
}
JNIEXPORT jfloat JNICALL FN(getCloneOffsetX)(JNIEnv *env, jobject obj) { return S.cloneOffset[0]; }
JNIEXPORT jfloat JNICALL FN(getCloneOffsetY)(JNIEnv *env, jobject obj) { return S.cloneOffset[1]; }

/* No ML denoise, GPU, OpenCL or Vulkan here. */
JNIEXPORT jboolean JNICALL FN(getMlRenderAborted)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(getMlDowngraded)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jstring JNICALL FN(mlGpuStatus)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "cpu"); }
JNIEXPORT jstring JNICALL FN(probeOpenCL)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "unavailable"); }
JNIEXPORT jboolean JNICALL FN(consumeVulkanLatchOff)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(isVulkanActive)(JNIEnv *env, jclass cls) { return JNI_FALSE; }

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    resetState();
    return JNI_VERSION_1_6;
}
