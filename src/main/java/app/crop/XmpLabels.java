/*
 * Holds one XMP setting entry (key, display name, numeric amount or string value, and two integer
 * tags) and turns raw XMP keys into localized labels. labelFor tests the key against an ordered
 * chain of prefix, substring and exact-match rules. It returns the first match's string, looked up
 * through develop, or the key itself when nothing matches. No constructor sets develop, so it must
 * be assigned before labelFor runs.
 */
package app.crop;

import com.elrelia.component.activity.Develop;
import com.tssystems.photomate3.R;

public final class XmpLabels {
    /**
     * The two constructors taking a key and name fix first at 1. Every constructor but the (int,
     * int, String) one sets second to 0, and that one sets both from its arguments.
     */
    public final int first;
    public final int second;
    public String name;
    public String key;
    public String value;
    /**
     * Only the float constructor sets amount, and only the string-value constructor sets value;
     * the other stays at its default.
     */
    public float amount;
    public Develop develop;

    public XmpLabels(String key, String name, float amount) {
        second = 0;
        this.first = 1;
        this.name = name;
        this.key = key;
        this.amount = amount;
    }

    public XmpLabels(String key, String name, String value) {
        second = 0;
        this.first = 1;
        this.name = name;
        this.key = key;
        this.value = value;
    }

    public XmpLabels(int first, String name) {
        second = 0;
        this.first = first;
        this.name = name;
    }

    /**
     * Leaves name, value and amount at their defaults.
     */
    public XmpLabels(int first, int second, String key) {
        this.first = first;
        this.key = key;
        this.second = second;
    }

    /**
     * The three per-colour prefixes come first so their keys never reach the generic Saturation
     * test below. Each strips its prefix and appends the rest, so crs:HueAdjustmentRed becomes the
     * hue label, a space and Red. A null label throws.
     */
    public String labelFor(String label) {

        if (label.startsWith("crs:SaturationAdjustment"))
            return develop.getString(R.string.xmpColorSaturation) + " " + label.substring(24);
        if (label.startsWith("crs:LuminanceAdjustment"))
            return develop.getString(R.string.xmpColorLuminance) + " " + label.substring(23);
        if (label.startsWith("crs:HueAdjustment"))
            return develop.getString(R.string.xmpColorHue) + " " + label.substring(17);
        // These two tests run before the Enabled branch, so even an enabled flag whose key
        // contains Temperature gets the white balance label.
        if (label.contains("Temperature") || label.contains("WhiteBalance"))
            return develop.getString(R.string.xmpWhitebalance);
        if (label.contains("ProcessVersion"))
            return develop.getString(R.string.xmpProcessVersion);
        // The suffix must be exactly Enabled: crs:LensProfileEnable does not end with it and falls
        // through to its exact match further down.
        if (label.endsWith("Enabled")) {
            // Later matches win; each test looks at the full key.
            String section = label.substring(0, label.length() - 7);
            if (label.contains("Details"))
                section = develop.getString(R.string.xmpDetail);
            if (label.contains("Lens"))
                section = develop.getString(R.string.xmpLens);
            if (label.contains("ColorAdjustment"))
                section = develop.getString(R.string.xmpColors);
            if (label.contains("Effects"))
                section = develop.getString(R.string.xmpEffects);
            if (label.contains("SplitToning"))
                section = develop.getString(R.string.xmpSplitToning);
            if (label.contains("Layers"))
                section = develop.getString(R.string.xmpLayers);
            if (label.contains("RedEyes"))
                section = develop.getString(R.string.xmpRedEye);
            if (label.contains("Curves"))
                section = develop.getString(R.string.xmpCurves);
            return section + " " + develop.getString(R.string.xmpEnabled);
        }
        // These substring tests are broad, so their order decides overlaps: a key holding both
        // Tint and Exposure gets the tint label, and Contrast catches every key containing that
        // word.
        if (label.contains("Tint")) return develop.getString(R.string.xmpTint);
        if (label.contains("Exposure")) return develop.getString(R.string.xmpExposure);
        if (label.contains("Contrast")) return develop.getString(R.string.xmpContrast);
        if (label.contains("HighlightsV2")) return develop.getString(R.string.xmpLights);
        if (label.contains("ShadowsV2")) return develop.getString(R.string.xmpShadows);
        if (label.contains("Clarity")) return develop.getString(R.string.xmpClarity);
        // Reached only by keys without the SaturationAdjustment prefix handled at the top.
        if (label.contains("Saturation")) return develop.getString(R.string.xmpSaturation);
        if (label.contains("Vibrance")) return develop.getString(R.string.xmpVibrance);
        // ColorizeHue also contains Colorize, so the plain test excludes it and the next line
        // picks it up.
        if (label.contains("Colorize") && !label.contains("ColorizeHue")) return develop.getString(R.string.xmpColorize);
        if (label.contains("ColorizeHue")) return develop.getString(R.string.xmpColorizeHue);
        if (label.contains("Sharpness")) return develop.getString(R.string.xmpSharpness);
        // From here on the tests are exact and run only for keys no substring test above caught;
        // crs:SharpenRadius gets here because it does not contain Sharpness.
        if (label.equals("crs:SharpenRadius")) return develop.getString(R.string.xmpSharpenRadius);
        if (label.equals("crs:LuminanceSmoothing")) return develop.getString(R.string.xmpLuminance);
        if (label.equals("crs:ColorNoiseReduction")) return develop.getString(R.string.xmpColorNoise);
        if (label.equals("photomate:LuminanceMode"))
            return develop.getString(R.string.xmpLuminanceQuality);
        if (label.equals("photomate:ColorNoiseMode"))
            return develop.getString(R.string.xmpColorNoiseQualityHQ);
        if (label.equals("crs:LensManualDistortionAmount"))
            return develop.getString(R.string.xmpLensDistortion);
        if (label.equals("crs:PerspectiveScale"))
            return develop.getString(R.string.xmpPerspectiveScale);
        if (label.equals("crs:Dehaze")) return develop.getString(R.string.xmpDehaze);
        if (label.equals("crs:PerspectiveHorizontal"))
            return develop.getString(R.string.xmpPerspectiveHorizontal);
        if (label.equals("crs:PerspectiveVertical"))
            return develop.getString(R.string.xmpPerspectiveVertical);
        if (label.equals("crs:VignetteAmount"))
            return develop.getString(R.string.xmpVignetteAmount);
        if (label.equals("crs:VignetteMidpoint"))
            return develop.getString(R.string.xmpVignetteMidpoint);
        if (label.equals("crs:LensProfileEnable"))
            return develop.getString(R.string.xmpLensProfile);
        if (label.equals("crs:LensProfileDistortionScale"))
            return develop.getString(R.string.xmpLensProfileDistortionScale);
        if (label.equals("crs:LensProfileChromaticAberrationScale"))
            return develop.getString(R.string.xmpLensProfileCaScale);
        if (label.equals("crs:LensProfileVignettingScale"))
            return develop.getString(R.string.xmpLensProfileVignettingScale);
        if (label.equals("photomate:AutomaticChromaticAberrationCorrection"))
            return develop.getString(R.string.xmpAutomaticCa);
        if (label.equals("crs:LensProfileName")) return develop.getString(R.string.chooseLens);
        if (label.equals("crs:LensManualChromaticRed"))
            return develop.getString(R.string.xmpChromaticRed);
        if (label.equals("crs:LensManualChromaticBlue"))
            return develop.getString(R.string.xmpChromaticBlue);
        if (label.equals("crs:GrainAmount")) return develop.getString(R.string.xmpGrainAmount);
        if (label.equals("crs:GrainSize")) return develop.getString(R.string.xmpGrainSize);
        if (label.equals("photomate:InvertColors"))
            return develop.getString(R.string.xmpInvertColors);
        if (label.equals("crs:CircularGradientBasedCorrections"))
            return develop.getString(R.string.circularGradientName);
        if (label.equals("crs:BrushBasedCorrections"))
            return develop.getString(R.string.brushName);
        if (label.equals("crs:LassoBasedCorrections"))
            return develop.getString(R.string.lassoName);
        if (label.equals("crs:GradientBasedCorrections"))
            return develop.getString(R.string.gradientName);
        // Two different keys share the layer size label.
        if (label.equals("crs:ScaleFactor") || label.equals("crs:Size"))
            return develop.getString(R.string.xmpLayerSize);
        if (label.equals("crs:Angle")) return develop.getString(R.string.xmpLayerRotation);
        if (label.equals("crs:CorrectionAmount")) return develop.getString(R.string.xmpLayerOpacity);
        if (label.equals("crs:Smoothness"))
            return develop.getString(R.string.xmpLayerSmoothness);
        if (label.equals("crs:CloneOffsetX"))
            return develop.getString(R.string.xmpLayerCloneX);
        if (label.equals("crs:CloneOffsetY"))
            return develop.getString(R.string.xmpLayerCloneY);

        // Unknown keys are shown as the raw key, prefix included.
        return label;
    }

}
