/*
 * Collects the flags for one render pass together with a MaskSettings source, and apply translates
 * that source's stored slider values into calls on a NativeRenderer. Most values are scaled into
 * fractions before they are sent. The runtime type of the source decides which groups run:
 * raw-file groups for RawSettings, a base curve for XmpSidecar, and layer, mask and shape
 * parameters for the various correction types. Some groups run later and overwrite values set
 * earlier in the same call, such as sharpness, luminance and layer inversion, so the order of the
 * steps matters. The constructors differ only in which flags they set and in the default for
 * previewMode; copy duplicates an XmpSidecar source.
 */
package app.render;

import app.crop.RawSettings;
import app.crop.XmpSidecar;
import app.curves.CurveSpline;
import app.curves.DocumentUtils;
import app.lens.LensProfile;
import app.xmp.corrections.BrushCorrection;
import app.xmp.corrections.CircularGradientCorrection;
import app.xmp.corrections.CloneOffsetAccessor;
import app.xmp.corrections.GradientCorrection;
import app.xmp.corrections.LassoCorrection;
import app.xmp.corrections.LocalCorrection;
import app.xmp.corrections.MaskSettings;
import app.xmp.corrections.SegmentationCorrection;
import app.xmp.corrections.ThresholdCorrection;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;

import com.elrelia.renderer.NativeRenderer;

/**
 * Mutable holder whose public fields are set by callers before apply reads them; width and height
 * must be set for the radius, distortion and blur values to be meaningful.
 */
public final class RenderSettings {
    /**
     * Read only on the ML denoise path: together with previewMode it keeps the luminance divisor
     * at 1.5 instead of 1.0.
     */
    public boolean denoiseEnabled;
    /**
     * Multiplies the noise-reduction strengths and the layer blur radius, enters the grain size
     * squared, and is also passed to the renderer directly.
     */
    public float scaleFactor;
    /**
     * When true, apply skips the whole noise-reduction setup and sends zero luminance; the flags
     * constructor sets it from bit value 2.
     */
    public boolean lowQuality;
    /**
     * Its runtime type selects the branches in apply; apply dereferences it, so it must be set
     * before apply is called.
     */
    public MaskSettings source;
    /**
     * Lets the renderer abort ML denoise and, with denoiseEnabled, changes the luminance divisor.
     */
    public boolean previewMode;
    public boolean enabled;
    public int exposureSetting;
    /**
     * When true, the source must be an XmpSidecar, because apply casts it to read the process
     * version and the base-curve flag.
     */
    public boolean raw;

    /**
     * Starts from the same defaults as the other constructors, then copies only scaleFactor,
     * previewMode, width, height, lensCorrection and enabled from the given settings; lowQuality,
     * raw, sharpenDisabled, exposureSetting and denoiseEnabled are not copied, so they revert to
     * false or 0.
     */
    public RenderSettings(MaskSettings maskSettings, RenderSettings renderSettings) {
        this.lowQuality = false;
        this.enabled = true;
        this.sharpenDisabled = false;
        this.cropped = false;
        this.raw = false;
        this.lensCorrection = true;
        this.scaleFactor = 1.0f;
        this.exposureSetting = 0;
        this.previewMode = false;
        this.source = maskSettings;
        this.scaleFactor = renderSettings.scaleFactor;
        this.previewMode = renderSettings.previewMode;
        this.width = renderSettings.width;
        this.height = renderSettings.height;
        this.lensCorrection = renderSettings.lensCorrection;
        this.enabled = renderSettings.enabled;
    }

    /**
     * Only honoured for RawSettings sources, where it replaces the computed sharpness with 0.
     */
    public boolean sharpenDisabled;
    /**
     * width and height feed sqrt(width*height), which sizes the clarity, structure and CA radii,
     * the lens-distortion radii and the layer blur.
     */
    public int width;
    public int height;
    public boolean cropped;
    /**
     * Gates the whole lens block together with the source's Lens option.
     */
    public boolean lensCorrection;
    

    /**
     * Pushes every setting in a fixed order of general tone, noise reduction, raw-only groups,
     * curves, layer parameters, mask shape and clone offset. The renderer receives plain values,
     * so any step that runs later replaces an earlier value for the same setter.
     */
    public final void apply(NativeRenderer nativeRenderer) {
        float exposure = this.source.getAmount();
        // Tolerance/300 becomes the contrast value; raw sources add 0.1 for process version 2 or 3
        // and 0.23 otherwise, e.g. tolerance 30 on a version-3 raw gives 0.1 + 0.1 = 0.2.
        float temperature = this.source.getTolerance() / 300.0f;
        temperature += this.raw ? (((XmpSidecar) this.source).getProcessVersion() == 3 || ((XmpSidecar) this.source).getProcessVersion() == 2) ? 0.1f : 0.23f : 0.0f;

        float tone = this.source.getDensity() / 100.0f;
        if (this.raw) {
            tone += 0.0f;
            // Raw sources get a fixed raw exposure of 1.5, other sources get 0; raw saturation is
            // 0 in both cases.
            nativeRenderer.setRawExposure(1.5f);
            nativeRenderer.setRawSaturation(0.0f);
        } else {
            nativeRenderer.setRawExposure(0.0f);
            nativeRenderer.setRawSaturation(0.0f);
        }
        nativeRenderer.setRenderBeyondBounds(true);
        float ambiance = this.source.getRadius() / 100.0f;


        nativeRenderer.setContrast(temperature);
        nativeRenderer.setExposure(exposure);
        nativeRenderer.setSaturation(this.source.getHardness() / 100.0f);
        nativeRenderer.setVibrance(this.source.getSpacing() / 100.0f);
        nativeRenderer.setShadows(tone);
        // Negative values are halved relative to positive ones: softness 40 gives 0.4, softness
        // -40 gives -0.2; structure on the next line follows the same rule.
        nativeRenderer.setClarity((float) this.source.getSoftness() / 100.0f * (this.source.getSoftness() > 0 ? 1.0f : 0.5f));
        nativeRenderer.setStructure((float) this.source.getStrokeCount() / 100.0f * (this.source.getStrokeCount() > 0 ? 1.0f : 0.5f));
        nativeRenderer.setLights(ambiance);
        nativeRenderer.setBlacks(this.source.getAngle() / 100.0f);
        nativeRenderer.setWhites(this.source.getFeather() / 100.0f);
        nativeRenderer.setExposureSetting(this.exposureSetting);
        nativeRenderer.setLayerInverted(this.source.isEnabled());
        // Radii grow with the square root of the pixel count and are clamped to at least 1; for
        // 4000x3000, sqrt is about 3464, giving clarity 34, structure 7 and automatic-CA radius 6.
        nativeRenderer.setClarityRadius((int) Math.max(1.0, Math.sqrt(this.width * this.height) / 100.0));
        nativeRenderer.setStructureRadius((int) Math.max(1.0, Math.sqrt(this.width * this.height) / 450.0));
        nativeRenderer.setAutomaticCaRadius((int) Math.max(1.0, Math.sqrt(this.width * this.height) / 550.0));

        // Positive offsets divide by 20 and negative ones by 150, so offset 40 gives 2.0 and
        // offset -30 gives -0.2; raw sources send this value again later, or 0.
        float sharpness = this.source.getOffset() / 20.0f;
        if (sharpness < 0.0f) {
            sharpness = this.source.getOffset() / 150.0f;
        }

        nativeRenderer.setSharpness(sharpness);
        nativeRenderer.setSharpenRadius(1.0f);
        nativeRenderer.setSharpenDetail(1.0f);
        // Automatic CA starts at 0 and is only set to a level inside the raw lens block.
        nativeRenderer.setAutomaticCa(0);
        if (!this.lowQuality) {
            float luminanceSmoothing;
            float luminanceNoise;
            int luminanceMaskSize;
            int colorMaskSize;

            Log.d("renderer", "previewMode " + this.previewMode);
            // Non-raw sources keep mode 0. Modes 1 and 3 count as ML denoise, with 3 also
            // selecting int8, and mode 2 takes its own branch below.
            int luminanceMode = 0;
            if (this.source instanceof RawSettings) {
                luminanceMode = ((RawSettings) this.source).getLuminanceMode();
            }
            boolean mlDenoiseInt8 = luminanceMode == 3;
            boolean mlDenoiseEnabled = luminanceMode == 1 || mlDenoiseInt8;

            // The renderer's ML flag is also on for mode 0, but the local mlDenoiseEnabled stays
            // false there, so mode 0 uses the default sizes below.
            nativeRenderer.setMlDenoiseEnabled(mlDenoiseEnabled || luminanceMode == 0);
            nativeRenderer.setMlDenoiseInt8(mlDenoiseInt8);
            nativeRenderer.setMlAbortAllowed(this.previewMode);


            // sharpness2 is the divisor for luminance strength and is also sent as the luminance
            // mask size. It is 1.5 by default, 1.0 under ML unless both previewMode and
            // denoiseEnabled are set, and 2.0 in mode 2, where the luminance radius also drops
            // from 21 to 11.
            float sharpness2 = 1.5f;
            int luminanceRadius = 21;
            float colorMaskSizeFloat = 4.0f;
            if (mlDenoiseEnabled) {
                colorMaskSizeFloat = 3.0f;
                sharpness2 = (!this.previewMode || !this.denoiseEnabled) ? 1.0f : 1.5f;
            } else if (luminanceMode == 2) {
                luminanceRadius = 11;
                sharpness2 = 2.0f;
            }
            nativeRenderer.setLuminanceMaskSize(sharpness2);
            NativeRenderer.setColorMaskSize(colorMaskSizeFloat);

            if (this.source instanceof RawSettings) {
                luminanceSmoothing = ((RawSettings) this.source).getLuminanceSmoothing() / 200.0f;
                luminanceNoise = ((RawSettings) this.source).getColorNoiseReduction() / 200.0f;
            } else {
                luminanceSmoothing = 0.0f;
                luminanceNoise = 0.0f;
            }
            // Checked after the RawSettings branch, so a LocalCorrection source uses its single
            // luminance value for both strengths.
            if (this.source instanceof LocalCorrection) {
                luminanceSmoothing = ((LocalCorrection) this.source).getLuminance() / 200.0f;
                luminanceNoise = ((LocalCorrection) this.source).getLuminance() / 200.0f;
            }
            // Smoothing 50 gives 0.25, then (0.5)^2*350 = 87.5. Color noise 50 gives 0.25, then
            // 0.375^1.5*3600 ≈ 826.7. Both are later multiplied by scaleFactor, and the luminance
            // value is also divided by sharpness2.
            float sharpenRadius = (float) (Math.pow(luminanceSmoothing * 2.0f, 2.0) * 350.0);
            float colorNoise = (float) (Math.pow(luminanceNoise * 1.5, 1.5) * 450.0 * 8.0);
            if (mlDenoiseEnabled) {
                luminanceMaskSize = 31;
            } else if (luminanceMode == 2) {
                luminanceMaskSize = 13;
            } else {
                luminanceMaskSize = 21;
            }
            // rounds an even size up to the next odd one
            colorMaskSize = luminanceMaskSize - (luminanceMaskSize % 2 - 1);

            float scaleFactor = this.scaleFactor;

            // With the worked numbers, scaleFactor 1 and the default divisor 1.5, the renderer
            // gets 58.3 and 826.7 plus the two raw fractions.
            nativeRenderer.setLuminance((sharpenRadius / sharpness2) * scaleFactor, colorNoise * scaleFactor, luminanceSmoothing, luminanceNoise);
            nativeRenderer.setLuminanceMode(7, luminanceRadius);
            nativeRenderer.setColorNoiseMode(7, colorMaskSize);
        } else {
            // Low quality sends all-zero luminance so no noise reduction is applied.
            nativeRenderer.setLuminance(0.0f, 0.0f, 0.0f, 0.0f);
        }
        if (this.source instanceof RawSettings) {
            RawSettings rawSettings = (RawSettings) this.source;

            int processVersion = rawSettings.getProcessVersion();
            // The process version goes to a static setter, so it is not tied to this renderer
            // instance.
            NativeRenderer.setProcessVersion(processVersion);

            // Re-sends sharpness for raw sources so sharpenDisabled can zero it; the Details check
            // further down can zero it again.
            if (this.sharpenDisabled) {
                nativeRenderer.setSharpness(0.0f);
            } else {
                nativeRenderer.setSharpness(sharpness);

            }

            if (rawSettings.isEnabled("SplitToning")) {
                // Hues are divided by 360 into a 0–1 fraction, e.g. 180 becomes 0.5; saturations
                // and balance are divided by 100.
                float splitToningShadowHue = rawSettings.getInt(0, "crs:SplitToningShadowHue") / 360.0f;
                float splitToningShadowSaturation = rawSettings.getSplitToningShadowSaturation() / 100.0f;
                float splitToningHighlightHue = rawSettings.getInt(0, "crs:SplitToningHighlightHue") / 360.0f;
                float splitToningHighlightSaturation = rawSettings.getSplitToningHighlightSaturation() / 100.0f;
                float balance = rawSettings.getInt(0, "crs:SplitToningBalance") / 100.0f;

                NativeRenderer.setSplitToning(splitToningShadowHue, splitToningShadowSaturation, splitToningHighlightHue, splitToningHighlightSaturation, balance);
            }
            // Each non-null array is scaled entry by entry from percent to fraction; a null array
            // is passed to the renderer as null.
            if (rawSettings.isEnabled("ColorAdjustment")) {
                int[] luminanceAdjustments = rawSettings.getLuminanceAdjustments();
                int[] saturationAdjustments = rawSettings.getSaturationAdjustments();
                int[] hueAdjustments = rawSettings.getHueAdjustments();

                float[] luminanceMix = null;
                float[] saturationMix = null;
                float[] hueMix = null;

                if (luminanceAdjustments != null) {
                    luminanceMix = new float[luminanceAdjustments.length];
                    for (int i = 0; i < luminanceAdjustments.length; i++) {
                        luminanceMix[i] = luminanceAdjustments[i] / 100.0f;
                    }
                }

                if (saturationAdjustments != null) {
                    saturationMix = new float[saturationAdjustments.length];
                    for (int i = 0; i < saturationAdjustments.length; i++) {
                        saturationMix[i] = saturationAdjustments[i] / 100.0f;
                    }
                }

                if (hueAdjustments != null) {
                    hueMix = new float[hueAdjustments.length];
                    for (int i = 0; i < hueAdjustments.length; i++) {
                        hueMix[i] = hueAdjustments[i] / 100.0f;
                    }
                }

                nativeRenderer.setColorInfo(luminanceMix, saturationMix, hueMix);
            }
            int[] redEyeTypes2;
            // Points hold four floats per eye. The semicolon list of types is used only when its
            // count matches points/4; otherwise a zero-filled array of that size is sent, e.g. 8
            // floats with text "1" gives [0, 0]. Any exception, such as a non-numeric entry, sends
            // null types, while the points are still sent.
            if (rawSettings.isEnabled("RedEyes")) {
                float[] redEyePoints = rawSettings.getRedEyePoints();
                try {
                    if (rawSettings.getRedEyePoints() != null) {
                        String[] split = rawSettings.findOrCreateNode(0, "photomate:RedEyeTypes").getTextContent().split(";");
                        if (split.length != rawSettings.getRedEyePoints().length / 4) {
                            redEyeTypes2 = new int[rawSettings.getRedEyePoints().length / 4];
                        } else {
                            int[] types = new int[split.length];
                            for (int i = 0; i < split.length; i++) {
                                types[i] = Integer.parseInt(split[i]);
                            }
                            redEyeTypes2 = types;
                        }
                    } else {
                        redEyeTypes2 = null;
                    }
                } catch (Throwable ignored) {
                    redEyeTypes2 = null;
                }
                nativeRenderer.setRedEyePositions(redEyePoints, redEyeTypes2);
            }
            // A disabled Lens option skips lens correction for this call only.
            if (this.lensCorrection && rawSettings.isEnabled("Lens")) {

                int automaticCa = rawSettings.getInt(0, "photomate:AutomaticChromaticAberrationCorrection");
                // Stored levels 1, 2 and 3 map to strengths 10, 26 and 40; any other value,
                // including 0, is sent as read.
                if (automaticCa == 1) {
                    automaticCa = 10;
                } else if (automaticCa == 2) {
                    automaticCa = 26;
                } else if (automaticCa == 3) {
                    automaticCa = 40;
                }


                // Perspective sliders are divided by 700 and manual chromatic values below by
                // 15000.
                float perspectiveHorizontal = rawSettings.getInt(0, "crs:PerspectiveHorizontal") / 700.0f;
                float perspectiveVertical = rawSettings.getInt(0, "crs:PerspectiveVertical") / 700.0f;


                nativeRenderer.setPerspective(perspectiveHorizontal, perspectiveVertical);
                nativeRenderer.setAutomaticCa(automaticCa);

                float vignetteAmount = rawSettings.getInt(0, "crs:VignetteAmount") / 100.0f;
                float vignetteMidpoint = rawSettings.getInt(50, "crs:VignetteMidpoint") / 100.0f;
                nativeRenderer.setVignette(vignetteAmount, vignetteMidpoint);

                float manualChromaticRed = rawSettings.getInt(0, "crs:LensManualChromaticRed") / 15000.0f;
                float manualChromaticBlue = rawSettings.getInt(0, "crs:LensManualChromaticBlue") / 15000.0f;

                nativeRenderer.setLensChromatic(manualChromaticRed, manualChromaticBlue);

                float manualDistortionAmount = rawSettings.getInt(0, "crs:LensManualDistortionAmount") / 100.0f;
                float perspectiveScale = rawSettings.getInt(100, "crs:PerspectiveScale") / 100.0f;

                nativeRenderer.setLensDistortion(manualDistortionAmount, perspectiveScale);

                // The stored flag wins if present; otherwise isLensProfileEnabled decides. Profile
                // data is used only when loadMask reports success, and the source is then treated
                // as an XmpSidecar to reach its lensProfile.
                int lensProfileEnabled = rawSettings.getInt(rawSettings.isLensProfileEnabled() ? 1 : 0, "crs:LensProfileEnable");
                if (lensProfileEnabled == 1 && rawSettings.loadMask()) {
                    XmpSidecar xmpSidecar = (XmpSidecar) rawSettings;
                    xmpSidecar.loadMask();
                    LensProfile lensProfile = xmpSidecar.lensProfile;
                    float[] dst = lensProfile.hasDistortion ? new float[]{lensProfile.distortionA, lensProfile.distortionB, lensProfile.distortionC} : null;
                    int imageWidth = this.width;
                    int imageHeight = this.height;

                    float profileScale = lensProfile.cropFactorRatio;
                    float userScaleFactor = rawSettings.getInt(100, "crs:LensProfileDistortionScale") / 100.0f;
                    if (dst != null) {
                        int halfWidth = imageWidth / 2;
                        float halfWidthFloat = halfWidth;
                        // Radii are normalized by the shorter half-side (integer half of the
                        // height in landscape, otherwise half the width). For 4000x3000, with
                        // normalizer 1500, the corner, half-width and half-height radii are 1.667,
                        // 1.333 and 1.0.
                        float normalizer = imageWidth > imageHeight ? imageHeight / 2 : halfWidthFloat;
                        double halfWidthSquared = Math.pow(halfWidth, 2.0);
                        int halfHeight = imageHeight / 2;
                        // normalized radii of the corner and the two edge midpoints
                        float[] radii = {(float) Math.sqrt(Math.pow(halfHeight, 2.0) + halfWidthSquared) / normalizer, halfWidthFloat / normalizer, halfHeight / normalizer};
                        float maxDistortion = 0.0f;
                        for (int index = 0; index < 3; index++) {
                            float radius = radii[index] * profileScale;
                            // This evaluates f(r) - f(1) with f(r) = a*r^3 + b*r^2 + c*r, scaled
                            // by the user's distortion scale. Negative results are clamped to 0,
                            // and the largest of the three becomes the maximum distortion; at
                            // profile scale 1 the radius of 1.0 contributes 0.
                            float distortion = (-dst[0] - dst[1] - dst[2] + (dst[1] * radius + dst[0] * radius * radius + dst[2]) * radius) * userScaleFactor;
                            if (distortion < 0.0f) {
                                distortion = 0.0f;
                            }
                            if (maxDistortion < distortion) {
                                maxDistortion = distortion;
                            }
                        }
                        nativeRenderer.setLensProfileDistortion(dst[0], dst[1], dst[2], maxDistortion);
                    }


                    // Chromatic aberration needs six coefficients and vignetting three; each is
                    // sent only when the profile reports that part.
                    float[] dst2 = lensProfile.hasTca ? new float[]{lensProfile.tcaBr, lensProfile.tcaCr, lensProfile.tcaVr, lensProfile.tcaBb, lensProfile.tcaCb, lensProfile.tcaVb} : null;
                    if (dst2 != null) {
                        nativeRenderer.setLensProfileCa(dst2[0], dst2[1], dst2[2], dst2[3], dst2[4], dst2[5]);
                    }
                    float[] dst3 = lensProfile.hasVignetting ? new float[]{lensProfile.vignettingK1, lensProfile.vignettingK2, lensProfile.vignettingK3} : null;
                    if (dst3 != null) {
                        nativeRenderer.setLensProfileVignetting(dst3[0], dst3[1], dst3[2]);
                    }

                    nativeRenderer.setLensProfileScale(lensProfile.cropFactorRatio);
                    nativeRenderer.setLensProfileUserScales(rawSettings.getInt(100, "crs:LensProfileDistortionScale") / 100.0f, rawSettings.getInt(100, "crs:LensProfileChromaticAberrationScale") / 100.0f, rawSettings.getInt(100, "crs:LensProfileVignettingScale") / 100.0f);

                }
            }

            nativeRenderer.setSharpenRadius(rawSettings.getFloat("crs:SharpenRadius", 1.0f));
            nativeRenderer.setSharpenDetail(rawSettings.getInt(25, "crs:SharpenDetail") / 100.0f);
            float dehaze = rawSettings.getDehaze();
            // Positive dehaze is divided by 100 and negative by 200, so 50 gives 0.5 and -50 gives
            // -0.25.
            nativeRenderer.setDehaze(dehaze > 0 ? dehaze / 100.0f : dehaze / 200.0f);
            nativeRenderer.setDehazeBlendOverride(NativeRenderer.lastProgress);

            if (rawSettings.isEnabled("Effects")) {
                // Grain size is size/30 * scaleFactor^2 + 1, so the stored value 25 gives 1.833 at
                // scale 1 and 1.208 at scale 0.5.
                nativeRenderer.setGrain((float) rawSettings.getInt(0, "crs:GrainAmount") / 100.0f, ((float) rawSettings.getInt(25, "crs:GrainSize")) / 30.0f * this.scaleFactor * this.scaleFactor + 1.0f);
                nativeRenderer.setInvertColors(rawSettings.getInt(0, "photomate:InvertColors") == 1);
                nativeRenderer.setColorMapping(rawSettings.getColorMapping(0), rawSettings.getColorMapping(1), rawSettings.getColorMapping(2));
            }
            // Runs after the earlier sharpness and noise calls, so a disabled Details option
            // overrides them with zeros.
            if (!rawSettings.isEnabled("Details")) {
                nativeRenderer.setSharpness(0.0f);
                nativeRenderer.setLuminance(0.0f, 0.0f, 0.0f, 0.0f);
            }
        }
        // Sources that are not RawSettings have no Curves option, so only isVisible decides for
        // them.
        boolean curveEnabled = true;
        if (this.source instanceof RawSettings) {
            RawSettings rawSettings = (RawSettings) this.source;
            curveEnabled = rawSettings.isEnabled("Curves");
        }
        boolean hasCurve = this.source.isVisible() && curveEnabled;
        // The base curve needs raw set, an XmpSidecar source and photomate:RawBaseCurve equal to
        // 1.
        boolean hasBaseCurve = this.raw;
        boolean rawBaseCurve = this.source instanceof XmpSidecar;
        if (hasBaseCurve) {
            rawBaseCurve = rawBaseCurve && ((XmpSidecar) this.source).getInt(1, "photomate:RawBaseCurve") == 1;
        } else {
            rawBaseCurve = false;
        }
        if (hasCurve || rawBaseCurve) {
            float[][] curves = null;
            float[] dst = null;

            if (hasCurve) {
                curves = this.source.getCurves(this.raw);
            }
            if (rawBaseCurve) {
                // the base curve lookup table is built once and shared
                synchronized (DocumentUtils.class) {
                    // The table is built from seven fixed points falling from 1 at input 0 to 0 at
                    // input 1, and it is built only by the first caller; the lock keeps concurrent
                    // callers from building it twice.
                    if (DocumentUtils.baseCurveLut == null) {
                        CurveSpline spline = new CurveSpline();
                        spline.addPoint(0.0f, 1.0f);
                        spline.addPoint(0.18f, 0.86f);
                        spline.addPoint(0.42f, 0.595f);
                        spline.addPoint(0.62f, 0.38f);
                        spline.addPoint(0.82f, 0.19999999f);
                        spline.addPoint(0.93f, 0.07999998f);
                        spline.addPoint(1.0f, 0.0f);
                        DocumentUtils.baseCurveLut = spline.buildLookupTable(false);
                    }
                    dst = DocumentUtils.baseCurveLut;
                }
                if (curves == null) {
                    // Without user curves, a copy of the base curve becomes the master table and
                    // four identity tables fill the other slots.
                    curves = new float[][]{dst.clone(), DocumentUtils.createIdentityTable(), DocumentUtils.createIdentityTable(), DocumentUtils.createIdentityTable(), DocumentUtils.createIdentityTable()};
                } else {
                    // The master curve is applied to the base curve's output: each base value
                    // picks the master entry at round(value*length), clamped to the table range.
                    // With 256 entries, a base value of 0.5 reads index 128. The master table
                    // needs at least as many entries as the base table.
                    float[] masterCurve = curves[0];
                    int length = dst.length - 1;
                    float[] dst2 = new float[dst.length];
                    for (int i = 0; i < dst.length; i++) {
                        int round = Math.round(dst[i] * length);
                        dst2[i] = masterCurve[round < 0 ? 0 : round > length ? length : round];
                    }
                    curves[0] = dst2;
                }
            }

            if (curves != null) {
                // Tables are flattened one after another, and each one is read with the length of
                // the first, e.g. five tables of 256 give 1280 floats.
                float[] values = new float[curves.length * curves[0].length];
                int counter = 0;
                for (int ii = 0; ii < curves.length; ii++) {
                    for (int index = 0; index < curves[0].length; index++) {
                        values[counter] = curves[ii][index];
                        counter++;
                    }
                }
                nativeRenderer.setCurvesNative(values);
            }
        }

        nativeRenderer.setScaleFactor(this.scaleFactor);
        if (this.source instanceof LocalCorrection) {
            // Gradient, segmentation and circular-gradient layers use opacity mask size 2; other
            // local corrections use 4.
            nativeRenderer.setOpacityMaskSize(this.source instanceof GradientCorrection || this.source instanceof SegmentationCorrection || this.source instanceof CircularGradientCorrection ? 2 : 4);

            LocalCorrection localCorrection = (LocalCorrection) this.source;
            // Stored values are truncated to int before scaling, so colorize 37.8 becomes 0.37 and
            // hue 90 becomes 0.25.
            float colorize = (float) ((int) localCorrection.readFloat("crs:LocalColorize")) / 100.0f;
            float colorizeHue = (float) ((int) localCorrection.readFloat("crs:LocalColorizeHue")) / 360.0f;

            nativeRenderer.setColorize(colorize, colorizeHue);
            nativeRenderer.setLayerOpacity(localCorrection.readFloat("crs:CorrectionAmount"));
            // Blur strength is (blur/100)^0.75, and the radius is sqrt(width*height)/20 *
            // scaleFactor * strength; at 4000x3000 with blur 16 and scale 1 the strength is about
            // 0.253 and the radius about 43.8.
            double pow_local = Math.pow((float) ((int) localCorrection.readFloat("crs:LocalBlur")) / 100.0f, 0.75d);
            float sqrt = (float) ((Math.sqrt(this.width * this.height) / 20.0d) * this.scaleFactor * pow_local);
            float pow = (float) Math.pow((float) ((int) localCorrection.readFloat("crs:LocalBlur")) / 100.0f, 0.75d);
            nativeRenderer.setLayerBlur(sqrt, pow);
            nativeRenderer.setLayerShiftHue((int) localCorrection.readFloat("crs:LocalShiftHue"));
        } else {
            // Sources that are not local corrections send neutral layer values: full opacity, no
            // blur and no hue shift.
            nativeRenderer.setLayerOpacity(1.0f);
            nativeRenderer.setLayerBlur(0.0f, 0.0f);
            nativeRenderer.setLayerShiftHue(0.0f);
        }
        // This is a separate check, not part of the else-if chain below, so a gradient source can
        // also enter one of those branches.
        if (this.source instanceof GradientCorrection) {
            GradientCorrection gradientCorrectionLayer = (GradientCorrection) this.source;
            float gradientZeroX = gradientCorrectionLayer.readFloat("crs:ZeroX");
            float gradientZeroY = gradientCorrectionLayer.readFloat("crs:ZeroY");
            float gradientFullX = gradientCorrectionLayer.readFloat("crs:FullX");
            float gradientFullY = gradientCorrectionLayer.readFloat("crs:FullY");
            nativeRenderer.setGradientInfo(gradientZeroX, gradientZeroY, gradientFullX, gradientFullY);
        }
        if (this.source instanceof ThresholdCorrection) {
            ThresholdCorrection thresholdCorrectionLayer = (ThresholdCorrection) this.source;
            int thresholdColor = (int) thresholdCorrectionLayer.readFloat("crs:ThresholdColor");
            float smoothness = thresholdCorrectionLayer.readFloat("crs:Smoothness");
            float threshold = thresholdCorrectionLayer.readFloat("crs:Threshold");
            int matchMode = (int) thresholdCorrectionLayer.readFloat("crs:MatchMode");
            nativeRenderer.setThresholdInfo(thresholdColor, smoothness, threshold, matchMode);
        } else if (this.source instanceof CircularGradientCorrection) {
            CircularGradientCorrection radialCorrectionLayer = (CircularGradientCorrection) this.source;
            RectF maskingRect = radialCorrectionLayer.getRect(true);
            float radialSmoothness = radialCorrectionLayer.readFloat("crs:Smoothness");
            int radialAngle = (int) radialCorrectionLayer.readFloat("crs:Angle");
            nativeRenderer.applyCircularInfo(maskingRect, radialSmoothness, radialAngle);
        } else if (this.source instanceof BrushCorrection) {
            BrushCorrection brushCorrectionLayer = (BrushCorrection) this.source;
            // Brush size s becomes ((s/200)^2 + 0.001)^2, so size 100 gives 0.251^2 ≈ 0.063.
            nativeRenderer.setBrushInfo(brushCorrectionLayer.getPoints(), brushCorrectionLayer.readFloat("crs:Smoothness"), (float) Math.pow(((float) Math.pow(((float) ((int) brushCorrectionLayer.readFloat("crs:Size"))) / 200.0f, 2.0d)) + 0.001f, 2.0d));
        } else if (this.source instanceof LassoCorrection) {
            LassoCorrection lassoCorrectionLayer = (LassoCorrection) this.source;
            nativeRenderer.setLassoInfo(lassoCorrectionLayer.getPoints(), lassoCorrectionLayer.readFloat("crs:Smoothness"));
        } else if (this.source instanceof SegmentationCorrection) {
            SegmentationCorrection segCorrectionLayer = (SegmentationCorrection) this.source;


            // A child segmentation layer reads the parent's mask; with no decoded mask, the
            // segmentation info is not sent.
            Bitmap decodeMask = segCorrectionLayer.parent == null ? segCorrectionLayer.decodeMask() : segCorrectionLayer.parent.decodeMask();
            if (decodeMask != null) {
                nativeRenderer.setSegmentationInfo(decodeMask, segCorrectionLayer.readFloat("crs:Smoothness"));
            }
            // Replaces the earlier inversion value from isEnabled, marking layers that have a
            // parent as inverted.
            nativeRenderer.setLayerInverted(!(segCorrectionLayer.parent == null));
        }


        // A source without a clone offset resets the renderer's offset to zero.
        if (this.source instanceof CloneOffsetAccessor && ((CloneOffsetAccessor) this.source).hasCloneOffset()) {
            nativeRenderer.setCloneOffset(((CloneOffsetAccessor) this.source).getCloneOffsetX(), ((CloneOffsetAccessor) this.source).getCloneOffsetY());
        } else {
            nativeRenderer.setCloneOffset(0.0f, 0.0f);
        }
    }


    /**
     * The source must be an XmpSidecar, since it is cast to be copied. The new settings keep this
     * object's scale, preview, size, lens and enabled flags, and the other flags return to
     * defaults.
     */
    public final RenderSettings copy() {
        XmpSidecar rawSettings = ((XmpSidecar) this.source).copy();

        return new RenderSettings(rawSettings, this);
    }

    /**
     * Leaves source null, so it must be assigned before apply; previewMode defaults to true here.
     */
    public RenderSettings() {
        this.lowQuality = false;
        this.enabled = true;
        this.sharpenDisabled = false;
        this.cropped = false;
        this.raw = false;
        this.lensCorrection = true;
        this.scaleFactor = 1.0f;
        this.exposureSetting = 0;
        this.previewMode = true;
    }

    /**
     * Only bit value 2 of flags is read, setting lowQuality, so flags 3 gives low quality and
     * flags 1 does not; previewMode is true.
     */
    public RenderSettings(int flags, MaskSettings maskSettings) {
        this.lowQuality = false;
        this.enabled = true;
        this.sharpenDisabled = false;
        this.cropped = false;
        this.raw = false;
        this.lensCorrection = true;
        this.scaleFactor = 1.0f;
        this.exposureSetting = 0;
        this.source = maskSettings;
        this.previewMode = true;
        this.lowQuality = (flags & 2) == 2;
        this.sharpenDisabled = false;
        this.lensCorrection = true;
    }

    /**
     * Same defaults as the other constructors, but previewMode comes from the caller.
     */
    public RenderSettings(MaskSettings maskSettings, boolean previewMode) {
        this.lowQuality = false;
        this.enabled = true;
        this.sharpenDisabled = false;
        this.cropped = false;
        this.raw = false;
        this.lensCorrection = true;
        this.scaleFactor = 1.0f;
        this.exposureSetting = 0;
        this.source = maskSettings;
        this.previewMode = previewMode;
    }
}
