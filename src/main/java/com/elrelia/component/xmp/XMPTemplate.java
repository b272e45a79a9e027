/*
 * Holds a saved set of photo settings and copies chosen groups of them onto another XMPInterface.
 * Each group has a flag kept in the template's own XMP, under photomate:Template followed by the
 * option code. setTemplateHas writes that flag and getTemplateHas reads it. applyTo checks each
 * flag in turn and, for every group that is set, passes this template's getter values to the
 * target's setters. SAVE_VALUES and SAVE_NAMES pair each option code with its label resource.
 */
package com.elrelia.component.xmp;

import android.content.Context;

import com.elrelia.component.Debug;
import com.elrelia.component.filesystem.ExtendedFile;
import com.elrelia.component.xmp.layers.XMPLocalAdjustment;
import com.tssystems.photomate3.R;

import java.util.List;

public class XMPTemplate extends XMPInterface {

    /**
     * Parallel to SAVE_NAMES: entry i of one belongs to entry i of the other, so both arrays must
     * keep the same order and length, 11 entries each.
     */
    public static String[] SAVE_VALUES = new String[] {OPTION_CROP, OPTION_WHITEBALANCE, OPTION_COMMON, OPTION_DETAILS, OPTION_LENS, OPTION_COLOR_ADJUSTMENT, OPTION_EFFECTS, OPTION_SPLIT_TONING, OPTION_CURVES, OPTION_LAYERS, OPTION_RED_EYES};
    public static int[] SAVE_NAMES = new int[]{R.string.xmpCrop, R.string.xmpWhitebalanceHeading, R.string.xmpBasics,  R.string.xmpDetail, R.string.xmpLens, R.string.xmpColors, R.string.xmpEffects, R.string.xmpSplitToning, R.string.xmpCurves, R.string.xmpLayers, R.string.xmpRedEye};

    /**
     * Groups whose flag is off leave the target's current values untouched.
     */
    public void applyTo(XMPInterface photo) {
		Debug.log("xmp", "template has raw wb " + hasRawWhitebalance());

		if (getTemplateHas(OPTION_CROP)) {
			photo.setCrop(getCrop());
		}
		
		if (getTemplateHas(OPTION_WHITEBALANCE)) {
			// The raw flag says whether this template carries crs:Temperature or crs:Tint, and is
			// passed with both white balance and tint.
			photo.setWhitebalance(getWhitebalance(), hasRawWhitebalance());
			photo.setTint(getTint(), hasRawWhitebalance());
        }

		if (getTemplateHas(OPTION_COMMON)) {
			photo.setExposure(getExposure());
			photo.setContrast(getContrast());
			photo.setShadows(getShadows());
			photo.setLights(getLights());
			photo.setBlacks(getBlacks());
			photo.setWhites(getWhites());
			photo.setClarity(getClarity());
			photo.setStructure(getStructure());
			photo.setVibrance(getVibrance());
			photo.setSaturation(getSaturation());
			photo.setProcessVersion(getProcessVersion());
		}
			
		if (getTemplateHas(OPTION_DETAILS)) {
			photo.setSharpness(getSharpness());
			photo.setSharpenRadius(getSharpenRadius());
			photo.setSharpenDetail(getSharpenDetail());
			photo.setLuminance(getLuminance());
			photo.setColorNoiseReduction(getColorNoiseReduction());
			photo.setLuminanceMode(getLuminanceMode());
		}
		
		if (getTemplateHas(OPTION_LENS)) {
			photo.setLensProfileName(getLensProfileName());
			photo.setUseLensProfile(getUseLensProfile());
			photo.setLensDistortion(getLensDistortion());
			photo.setLensProfileDistortionScale(getLensProfileDistortionScale());
			photo.setPerspectiveScale(getPerspectiveScale());
			photo.setPerspectiveHorizontal(getPerspectiveHorizontal());
			photo.setPerspectiveVertical(getPerspectiveVertical());
			photo.setVignetteAmount(getVignetteAmount());
			photo.setLensProfileVignettingScale(getLensProfileVignettingScale());
			photo.setVignetteMidpoint(getVignetteMidpoint());
			photo.setAutomaticCaMode(getAutomaticCaMode());
			photo.setLensChromaticBlue(getLensChromaticBlue());
			photo.setLensChromaticRed(getLensChromaticRed());
			photo.setLensProfileChromaticAberrationScale(getLensProfileChromaticAberrationScale());
		}
		
		if (getTemplateHas(OPTION_COLOR_ADJUSTMENT)) {
			int[] sat = getColorSaturation();
			int[] luma = getColorLuminance();
			int[] hue = getColorHue();
			// Each array is null-checked on its own, so a template lacking one still applies the
			// others. A non-null array is read at every index below COLORS.length.
			for (int i=0; i<COLORS.length; i++) {
				if (sat != null) photo.setColorSaturation(sat[i], i);
				if (luma != null) photo.setColorLuminance(luma[i], i);
				if (hue != null) photo.setColorHue(hue[i], i);
			}
		}
		
		if (getTemplateHas(OPTION_EFFECTS)) {
			photo.setGrainAmount(getGrainAmount());
			photo.setGrainSize(getGrainSize());
			photo.setDehaze(getDehaze());
			photo.setInvertColors(getInvertColors());
			// Channels 0 to 2 are copied one at a time.
			photo.setColorMapping(0, getColorMapping(0));
			photo.setColorMapping(1, getColorMapping(1));
			photo.setColorMapping(2, getColorMapping(2));
		}

		if (getTemplateHas(OPTION_SPLIT_TONING)) {
			photo.setSplitToningBalance(getSplitToningBalance());
			photo.setSplitToningHighlightHue(getSplitToningHighlightHue());
			photo.setSplitToningHighlightSaturation(getSplitToningHighlightSaturation());
			photo.setSplitToningShadowHue(getSplitToningShadowHue());
			photo.setSplitToningShadowSaturation(getSplitToningShadowSaturation());
		}

        if (getTemplateHas(OPTION_RED_EYES)) {
            photo.setRedEyePositions(getRedEyePositions());
        }

		if (getTemplateHas(OPTION_CURVES)) {
            photo.setCurvePoints(getCurvePoints());
		}

		
		if (getTemplateHas(OPTION_LAYERS)) {
			// Clears the target's layers first, so the template's layers replace them instead of
			// adding to them.
			photo.resetLayers();
			Debug.log("xmp", "template has layers");
			List<XMPLocalAdjustment> layers = getLayers();
			if (layers != null) {
				Debug.log("xmp", "template layer count " + layers.size());
				for (XMPLocalAdjustment la : layers) {
					// A layer that throws is printed and skipped, so the remaining layers are
					// still added.
					try {
						photo.addLayer(la, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

    /**
     * The key is photomate:Template plus the option code, the same key setTemplateHas writes.
     */
    public boolean getTemplateHas(String code) {
		return getNodeValue("photomate:Template" + code, true);
	}

	public XMPTemplate(Context context, ExtendedFile template, String tempDirectory) {
		super(context, template, tempDirectory);
	}

	@Override
	public boolean hasRawWhitebalance() {
		// True when the template holds a crs:Temperature or a crs:Tint node; applyTo hands this to
		// the target with both values.
		return findNode("crs:Temperature") != null || findNode("crs:Tint") != null;
	}
	
	@Override
	protected boolean isRaw() {
		return isDecodedRaw;
	}
	
	/**
	 * Writes the flag under the key getTemplateHas reads, so a group switched off here is skipped
	 * by applyTo.
	 */
	public void setTemplateHas(String code, boolean has) {
		setValue("photomate:Template" + code, 1, has);
	}
}
