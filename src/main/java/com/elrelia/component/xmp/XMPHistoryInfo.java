/*
 * Describes one entry of an edit history and turns it into a localized, readable line. Static
 * factories build add, change, remove and reset entries, each filling only some of the fields.
 * getInfo(Context) stores the context, picks the leading verb from the type, and returns early for
 * add and remove. Otherwise it appends the mapped node, then either a label for the what code or
 * the mapped property name with its formatted value. getNameMapping and getValueMapping read the
 * context field, so they work only after getInfo has set it.
 */
package com.elrelia.component.xmp;

import android.content.Context;

import com.tssystems.photomate3.R;

import java.text.NumberFormat;

public class XMPHistoryInfo {

    /**
     * Codes for the what field. getInfo compares them for every type except add and remove.
     * RESET_ALL shares the number 2 with HISTORY_ADD, but the two are read from different fields.
     */
    public static final int CHANGE_CURVES = 10;
    public static final int CHANGE_REDEYES = 11;
    public static final int RESET_ALL = 2;
    public static final int RESET_CURVES = 1;
    /**
     * Set on each getInfo call and read by the two mapping helpers; null until then.
     */
    private Context context;
    /**
     * For add and remove entries this holds the layer node passed to the factory, not a property
     * name.
     */
    private String name;

    private String node;

    private float newValue;
    /**
     * When non-null, shown as given instead of the formatted newValue.
     */
    private String newValueString;
    /**
     * Stays 0 unless set through the (node, what) constructor. 0 matches none of the RESET_ or
     * CHANGE_ codes, so getInfo goes on to the name and value.
     */
    private int what = 0;

    /**
     * One of the HISTORY_ codes; it decides the leading verb in getInfo.
     */
    private final int type;

    private XMPHistoryInfo(int type, String name) {
        this.type = type;
        this.name = name;
    }

    private XMPHistoryInfo(int type, String node, int what) {
        this.type = type;
        this.node = node;
        this.what = what;
    }

    private XMPHistoryInfo(int type, String node, String name, float newValue) {
        this.type = type;
        this.name = name;
        this.node = node;
        this.newValue = newValue;
    }


    private XMPHistoryInfo(int type, String node, String name, String newValue) {
        this.type = type;
        this.name = name;
        this.node = node;
        this.newValueString = newValue;
    }

    /**
     * Codes for the type field; they select the verb or the early return in getInfo.
     */
    public static int HISTORY_ADD = 2;

    public static int HISTORY_CHANGE = 1;
    public static int HISTORY_REMOVE = 3;
    public static int HISTORY_RESET = 4;

    /**
     * The layer node goes into name, because getInfo maps name for add and remove entries.
     */
    public static XMPHistoryInfo addInfo(String layerNode) {
        XMPHistoryInfo info = new XMPHistoryInfo(HISTORY_ADD, layerNode);
        return info;
    }


    /**
     * Its text comes from the what code. For example, CHANGE_CURVES renders as the change label,
     * the mapped node and the curves label, with no value.
     */
    public static XMPHistoryInfo changeInfo(String node, int what) {
        XMPHistoryInfo info = new XMPHistoryInfo(HISTORY_CHANGE, node, what);
        return info;
    }


    public static XMPHistoryInfo changeInfo(String node, String name, float newValue) {
        XMPHistoryInfo info = new XMPHistoryInfo(HISTORY_CHANGE, node, name, newValue);
        return info;
    }

    public static XMPHistoryInfo changeInfo(String node, String name, String newValue) {
        XMPHistoryInfo info = new XMPHistoryInfo(HISTORY_CHANGE, node, name, newValue);
        return info;
    }

    /**
     * Booleans are stored as 1 or 0 in newValue, so getInfo prints them as the digits 1 and 0.
     */
    public static XMPHistoryInfo changeInfo(String node, String name, boolean newValue) {
        XMPHistoryInfo info = new XMPHistoryInfo(HISTORY_CHANGE, node, name, newValue ? 1 : 0);
        return info;
    }

    /**
     * Checks run top to bottom and the first match returns, so the prefix checks must stay ahead
     * of the broader contains checks. For example, crs:SaturationAdjustmentRed gives the
     * color-saturation label plus " Red", not the generic saturation label. A name matching
     * nothing comes back unchanged.
     */
    private String getNameMapping(String name) {
        // The rest of the name after the prefix, the color name, is appended after a space.
        if (name.startsWith("crs:SaturationAdjustment")) {
            return context.getString(R.string.xmpColorSaturation) + " " + name.substring("crs:SaturationAdjustment".length());
        }
        if (name.startsWith("crs:LuminanceAdjustment")) {
            return context.getString(R.string.xmpColorLuminance) + " " + name.substring("crs:LuminanceAdjustment".length());
        }
        if (name.startsWith("crs:HueAdjustment")) {
            return context.getString(R.string.xmpColorHue) + " " + name.substring("crs:HueAdjustment".length());
        }

        if (name.contains("Temperature") || name.contains("WhiteBalance")) {
            return context.getString(R.string.xmpWhitebalance);
        }

        if (name.contains("ProcessVersion")) {
            return context.getString(R.string.xmpProcessVersion);
        }

        // Seven is the length of "Enabled", so crs:FooEnabled starts as crs:Foo. Each later
        // contains check overwrites the label, so when several match, the last one wins. The
        // result always ends with the enabled label.
        if (name.endsWith("Enabled")) {
            String label = name.substring(0, name.length() - 7);
            if (name.contains("Details")) label = context.getString(R.string.xmpDetail);
            if (name.contains("Lens")) label = context.getString(R.string.xmpLens);
            if (name.contains("ColorAdjustment")) label = context.getString(R.string.xmpColors);
            if (name.contains("Effects")) label = context.getString(R.string.xmpEffects);
            if (name.contains("SplitToning")) label = context.getString(R.string.xmpSplitToning);
            if (name.contains("Layers")) label = context.getString(R.string.xmpLayers);
            if (name.contains("RedEyes")) label = context.getString(R.string.xmpRedEye);
            if (name.contains("Curves")) label = context.getString(R.string.xmpCurves);
            return label + " " + context.getString(R.string.xmpEnabled);
        }

        // Reached only by names not caught above; for example, a name holding both Temperature and
        // Tint already got the white balance label.
        if (name.contains("Tint")) {
            return context.getString(R.string.xmpTint);
        }

        if (name.contains("Exposure")) {
            return context.getString(R.string.xmpExposure);
        }
        if (name.contains("Contrast")) {
            return context.getString(R.string.xmpContrast);
        }
        if (name.contains("HighlightsV2")) {
            return context.getString(R.string.xmpLights);
        }
        if (name.contains("ShadowsV2")) {
            return context.getString(R.string.xmpShadows);
        }
        if (name.contains("Clarity")) {
            return context.getString(R.string.xmpClarity);
        }
        if (name.contains("Saturation")) {
            return context.getString(R.string.xmpSaturation);
        }
        if (name.contains("Vibrance")) {
            return context.getString(R.string.xmpVibrance);
        }
        if (name.contains("Colorize")) {
            return context.getString(R.string.xmpColorize);
        }
        if (name.contains("ColorizeHue")) {
            return context.getString(R.string.xmpColorizeHue);
        }
        if (name.contains("Sharpness")) {
            return context.getString(R.string.xmpSharpness);
        }
        // Exact matches from here on; a name containing a keyword tested above never gets this
        // far.
        if (name.equals("crs:SharpenRadius")) {
            return context.getString(R.string.xmpSharpenRadius);
        }

        if (name.equals("crs:LuminanceSmoothing")) {
            return context.getString(R.string.xmpLuminance);
        }

        if (name.equals("crs:ColorNoiseReduction")) {
            return context.getString(R.string.xmpColorNoise);
        }

        if (name.equals("photomate:LuminanceMode")) {
            return context.getString(R.string.xmpLuminanceQuality);
        }

        if (name.equals("photomate:ColorNoiseMode")) {
            return context.getString(R.string.xmpColorNoiseQualityHQ);
        }

        if (name.equals("crs:LensManualDistortionAmount")) {
            return context.getString(R.string.xmpLensDistortion);
        }

        if (name.equals("crs:PerspectiveScale")) {
            return context.getString(R.string.xmpPerspectiveScale);
        }

        if (name.equals("crs:Dehaze")) {
            return context.getString(R.string.xmpDehaze);
        }

        if (name.equals("crs:PerspectiveHorizontal")) {
            return context.getString(R.string.xmpPerspectiveHorizontal);
        }

        if (name.equals("crs:PerspectiveVertical")) {
            return context.getString(R.string.xmpPerspectiveVertical);
        }

        if (name.equals("crs:VignetteAmount")) {
            return context.getString(R.string.xmpVignetteAmount);
        }

        if (name.equals("crs:VignetteMidpoint")) {
            return context.getString(R.string.xmpVignetteMidpoint);
        }


        if (name.equals("crs:LensProfileEnable")) {
            return context.getString(R.string.xmpLensProfile);
        }

        if (name.equals("crs:LensProfileDistortionScale")) {
            return context.getString(R.string.xmpLensProfileDistortionScale);
        }

        if (name.equals("crs:LensProfileChromaticAberrationScale")) {
            return context.getString(R.string.xmpLensProfileCaScale);
        }

        if (name.equals("crs:LensProfileVignettingScale")) {
            return context.getString(R.string.xmpLensProfileVignettingScale);
        }

        if (name.equals("photomate:AutomaticChromaticAberrationCorrection")) {
            return context.getString(R.string.xmpAutomaticCa);
        }

        if (name.equals("crs:LensProfileName")) {
            return context.getString(R.string.chooseLens);
        }

        if (name.equals("crs:LensManualChromaticRed")) {
            return context.getString(R.string.xmpChromaticRed);
        }
        if (name.equals("crs:LensManualChromaticBlue")) {
            return context.getString(R.string.xmpChromaticBlue);
        }

        if (name.equals("crs:GrainAmount")) {
            return context.getString(R.string.xmpGrainAmount);
        }
        if (name.equals("crs:GrainSize")) {
            return context.getString(R.string.xmpGrainSize);
        }

        if (name.equals("photomate:InvertColors")) {
            return context.getString(R.string.xmpInvertColors);
        }


        if (name.equals("crs:CircularGradientBasedCorrections")) {
            return context.getString(R.string.circularGradientName);
        }
        if (name.equals("crs:BrushBasedCorrections")) {
            return context.getString(R.string.brushName);
        }
        if (name.equals("crs:LassoBasedCorrections")) {
            return context.getString(R.string.lassoName);
        }
        if (name.equals("crs:GradientBasedCorrections")) {
            return context.getString(R.string.gradientName);
        }

        if (name.equals("crs:ScaleFactor") || name.equals("crs:Size")) {
            return context.getString(R.string.xmpLayerSize);
        }

        if (name.equals("crs:Angle")) {
            return context.getString(R.string.xmpLayerRotation);
        }
        if (name.equals("crs:CorrectionAmount")) {
            return context.getString(R.string.xmpLayerOpacity);
        }
        if (name.equals("crs:Smoothness")) {
            return context.getString(R.string.xmpLayerSmoothness);
        }

        if (name.equals("crs:CloneOffsetX")) {
            return context.getString(R.string.xmpLayerCloneX);
        }
        if (name.equals("crs:CloneOffsetY")) {
            return context.getString(R.string.xmpLayerCloneY);
        }

        return name;
    }

    /**
     * ProcessVersion values are indexes into a string array. An index outside the array, or any
     * other failure, falls through to the number format.
     */
    private String getValueMapping(String name, float newValue) {
        if (name.contains("ProcessVersion")) {
            try {
                return context.getResources().getStringArray(R.array.xmpProcessVersions)[(int) newValue];
            } catch (Throwable t) {
                // unknown version index: fall back to the numeric value
            }
        }

        // Uses the default locale, with at most one decimal and no grouping: 12.34 becomes 12.3,
        // 5.0 becomes 5, and 1234 stays 1234 without a separator.
        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(1);
        format.setGroupingUsed(false);
        // Formats the field rather than the parameter; getInfo passes the field, so both hold the
        // same value.
        return format.format(this.newValue);
    }

    public static XMPHistoryInfo removeInfo(String layerNode) {
        XMPHistoryInfo info = new XMPHistoryInfo(HISTORY_REMOVE, layerNode);
        return info;
    }

    /**
     * The entry keeps its what code; getInfo swaps the verb for the reset label and then runs the
     * same what checks as for changes.
     */
    public static XMPHistoryInfo resetInfo(String node, int what) {
        XMPHistoryInfo info = new XMPHistoryInfo(HISTORY_RESET, node, what);
        return info;
    }

    /**
     * Example: changeInfo(null, "crs:Exposure2012", 0.5f) yields the change label, a space, the
     * exposure label, a colon, a space and 0.5, with the decimal separator taken from the default
     * locale.
     */
    public String getInfo(Context context) {
        this.context = context;
        String title = "";
        title += this.context.getString(R.string.historyChange) + " ";
        // Replaces the title instead of appending, so a reset line starts with the reset label
        // alone.
        if (type == HISTORY_RESET) title = this.context.getString(R.string.historyReset) + " ";

        // Add and remove return here, before node, what or the value are read.
        if (type == HISTORY_ADD) return this.context.getString(R.string.historyAdd) + " " + getNameMapping(name);
        if (type == HISTORY_REMOVE)
            return this.context.getString(R.string.historyRemove) + " " + getNameMapping(name);
        // The node label sits between the verb and the property, so a layer's change names the
        // layer first.
        if (node != null) title += getNameMapping(node) + " ";

        // Each what code ends the line without a value. RESET_CURVES and CHANGE_CURVES both end
        // with the curves label; only the verb tells them apart.
        if (what == RESET_CURVES) return title + this.context.getString(R.string.historyCurves);
        if (what == RESET_ALL) return title + this.context.getString(R.string.historyEdits);
        if (what == CHANGE_CURVES) return title + this.context.getString(R.string.historyCurves);
        if (what == CHANGE_REDEYES) return title + this.context.getString(R.string.historyRedeyes);

        title = title + getNameMapping(name);
        // Avoids a second colon when the mapped label already ends with one.
        if (!title.endsWith(":")) title = title + ":";
        // A string value, when present, takes precedence over the float.
        return title + " " + (newValueString == null ? getValueMapping(name, newValue) : newValueString);
    }

    public String getName() {
        return name;
    }
}
