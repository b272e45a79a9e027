/*
 * Translates one set of edit adjustments into parameter calls on a NativeRenderer. Callers build
 * it with the adjustments, optional flags and a preview mode, then set raw status, image
 * dimensions and scale before calling convert. convert pushes the global tone values first, then
 * noise reduction, then the optional lens, effects, detail and curve settings when the adjustments
 * implement XMPSimpleInterface, and last the layer opacity, mask geometry and clone offset.
 * Several radii come from width*height, so dimensions left at zero give minimum radii. newInstance
 * carries the render settings over to a fresh copy of the adjustments.
 */
package com.elrelia.component.xmp.renderer;

import com.elrelia.component.Debug;
import com.elrelia.component.xmp.XMPCropInfo;
import com.elrelia.component.xmp.XMPInterface;
import com.elrelia.component.xmp.XMPSimpleInterface;
import com.elrelia.component.xmp.layers.XMPBrushAdjustment;
import com.elrelia.component.xmp.layers.XMPCircularAdjustment;
import com.elrelia.component.xmp.layers.XMPCloneSupport;
import com.elrelia.component.xmp.layers.XMPGenericAdjustments;
import com.elrelia.component.xmp.layers.XMPGradientAdjustment;
import com.elrelia.component.xmp.layers.XMPLassoAdjustment;
import com.elrelia.component.xmp.layers.XMPLocalAdjustment;
import com.elrelia.component.xmp.layers.XMPLuminanceSupport;
import com.elrelia.component.xmp.layers.XMPThresholdAdjustment;
import com.elrelia.lensfun.LensInfo;
import com.elrelia.renderer.NativeRenderer;

public class XMPRenderValueConverter {
   
   private boolean noSharpness;
   private boolean noCrop;
   private boolean isRawFile;
   private boolean renderLensCorrections;
   private boolean renderWhitebalance;
   /**
    * Output scale for size-dependent values such as noise radii and grain; setScaleFactor keeps it
    * at or below 1.
    */
   private float scaleFactor;
   /**
    * Image size used to derive the clarity, structure, chromatic-aberration and blur radii; both
    * stay 0 until setDimensions is called.
    */
   private int width, height;
   private int exposureSetting;
   private boolean previewMode, noLuminance;
   
   /**
    * Maps the luminance slider to a strength as (luminance/200)^1.2 * 1000, so 200 gives 1000 and
    * 100 gives about 435.
    */
   public static float convertNoiseToDCRAW(XMPSimpleInterface xmpi) {
      float luminanceAmount = (float) Math.pow(xmpi.getLuminance()/200D, 1.2D)*1000;
      return luminanceAmount;
   }
   
   /**
    * Copies scale, preview mode, dimensions and the lens and white-balance switches from another
    * converter. Sharpness, crop, raw status and exposure setting are reset, and noLuminance keeps
    * its field default of false instead of being copied.
    */
   public XMPRenderValueConverter(XMPGenericAdjustments adjustments, XMPRenderValueConverter fromJava) {
      this.adjustments = adjustments;
      scaleFactor = fromJava.scaleFactor;
      previewMode = fromJava.previewMode;
      width = fromJava.width;
      height = fromJava.height;
      noSharpness = false;
      noCrop = false;
      isRawFile = false;
      renderLensCorrections = fromJava.renderLensCorrections;
      renderWhitebalance = fromJava.renderWhitebalance;
      exposureSetting = 0;
   }
   /**
    * Starts from the same defaults as the other constructors, then lets setFlags override the
    * luminance, sharpness and lens-correction switches.
    */
   public XMPRenderValueConverter(XMPGenericAdjustments adjustments, int flags, boolean previewMode) {
      noSharpness = false;
      noCrop = false;
      isRawFile = false;
      renderLensCorrections = true;
      noLuminance = false;
      renderWhitebalance = true;
      scaleFactor = 1;
      exposureSetting = 0;
      this.adjustments = adjustments;
      this.previewMode = previewMode;
      setFlags(flags);
   }

   public XMPRenderValueConverter(XMPGenericAdjustments adjustments, boolean previewMode) {
      noSharpness = false;
      noCrop = false;
      isRawFile = false;
      renderLensCorrections = true;
      noLuminance = false;
      renderWhitebalance = true;
      scaleFactor = 1;
      exposureSetting = 0;
      this.adjustments = adjustments;
      this.previewMode = previewMode;
   }

   public XMPRenderValueConverter(boolean previewMode) {
      noSharpness = false;
      noCrop = false;
      isRawFile = false;
      renderLensCorrections = true;
      noLuminance = false;
      renderWhitebalance = true;
      scaleFactor = 1;
      exposureSetting = 0;
      this.previewMode = previewMode;
   }

   public static final int FLAG_FORCE_WHITEBALANCE = 1;
   public static final int FLAG_NO_LUMINANCE = 2;
   public static final int FLAG_NO_SHARPNESS = 4;
   public static final int FLAG_NO_LENS_CORRECTIONS = 8;
   
   /**
    * True only when every bit of check is set, so a multi-bit mask such as FLAG_DISABLE_ALL needs
    * both bits.
    */
   private boolean hasFlag(int flags, int check) {
      return (flags&check) == check;
   }
   /**
    * Turns off luminance noise reduction and sharpness together, while lens corrections stay on.
    */
   public static final int FLAG_DISABLE_ALL = FLAG_NO_LUMINANCE | FLAG_NO_SHARPNESS;
   
   /**
    * Each call overwrites all three switches, so a flag left out re-enables its setting.
    */
   public void setFlags(int flags) {
      setNoLuminance(hasFlag(flags, FLAG_NO_LUMINANCE));
      setNoSharpness(hasFlag(flags, FLAG_NO_SHARPNESS));
      setRenderLensCorrections(!hasFlag(flags, FLAG_NO_LENS_CORRECTIONS));
   }
   
   /**
    * Passed to the renderer as its raw exposure whenever the converter is marked as a raw file,
    * and 0 otherwise.
    */
   public static final float RAW_EXPOSURE_ADDITION = 1.5f;
   
   private static final float RAW_SHADOWS_ADDITION = 0.0f;
   private static final float RAW_CONTRAST_ADDITION_V2 = 0.3f;
   private static final float RAW_CONTRAST_ADDITION_V3 = 0.15f;
   private static final float RAW_SATURATION_ADDITION = 0.0f;
   private XMPGenericAdjustments adjustments;

   /**
    * Scales each per-channel integer by 1/100, so 50 becomes 0.5. A null array stays null in the
    * renderer call.
    */
   private void setColorInfo(NativeRenderer nr, int[] luminance, int[] saturation, int[] hue) {
      float[] luminanceV = null, saturationV = null, hueV = null;
      if (luminance != null) {
         luminanceV = new float[luminance.length];
         for (int a = 0; a < luminance.length; a++)
            luminanceV[a] = luminance[a]/100f;
      }
      if (saturation != null) {
         saturationV = new float[saturation.length];
         for (int a = 0; a < saturation.length; a++)
            saturationV[a] = saturation[a]/100f;
      }
      if (hue != null) {
         hueV = new float[hue.length];
         for (int a = 0; a < hue.length; a++)
            hueV[a] = hue[a]/100f;
      }
      nr.setColorInfo(luminanceV, saturationV, hueV);
   }

   /**
    * Order matters in this method: sharpness and luminance are set early and may be overwritten
    * further down by the noSharpness, option and detail checks.
    */
   public void convert(NativeRenderer nr) {
      float exposure = adjustments.getExposure();

      // Contrast is divided by 300, so 100 gives about 0.333, before any raw addition is applied.
      float contrast = adjustments.getContrast()/300.0f;
      float shadows = adjustments.getShadows()/100.0f;
      float saturation = adjustments.getSaturation()/100.0f;

      if (isRawFile) {
         contrast += getRawContrastAddition();
         shadows += RAW_SHADOWS_ADDITION;
         saturation += RAW_SATURATION_ADDITION;
         nr.setRawExposure(RAW_EXPOSURE_ADDITION);
         nr.setRawSaturation(RAW_SATURATION_ADDITION);
      } else {
         nr.setRawExposure(0f);
         nr.setRawSaturation(0f);
      }

      nr.setRenderBeyondBounds(true);
      
      float blacks = adjustments.getBlacks()/100.0f;
      float whites = adjustments.getWhites()/100.0f;
      
      float lights = adjustments.getLights()/100f;

      nr.setContrast(contrast);
      nr.setExposure(exposure);
      nr.setSaturation(saturation);
      nr.setVibrance(adjustments.getVibrance()/100.0f);
      nr.setShadows(shadows);
      // Negative clarity and structure are halved, so -100 gives -0.5 while +100 gives 1.0.
      nr.setClarity(adjustments.getClarity()/100f * (adjustments.getClarity() > 0 ? 1f : 0.5f));
      nr.setStructure(adjustments.getStructure()/100f * (adjustments.getStructure() > 0 ? 1f : 0.5f)); 
      nr.setLights(lights);
      nr.setBlacks(blacks);
      nr.setWhites(whites);
      
      nr.setExposureSetting(exposureSetting);
      nr.setLayerInverted(adjustments.isInverted());
      
      // Radii follow the geometric mean of the image size. For 4000x3000 the mean is about 3464,
      // which gives clarity 34, structure 7 and CA 6. Each radius is at least 1, which covers zero
      // dimensions.
      int clarityDefaultRadius = (int)Math.max(1, Math.sqrt(width*height) / 100d);
      int structureDefaultRadius = (int)Math.max(1, Math.sqrt(width*height) / 450d);
      int caRadius = (int)Math.max(1, Math.sqrt(width*height) / 550d);
      nr.setClarityRadius(clarityDefaultRadius);
      nr.setStructureRadius(structureDefaultRadius);
      nr.setAutomaticCaRadius(caRadius);
      
      // Positive sharpness is divided by 20 and negative by 150, so 40 gives 2.0 and -30 gives
      // -0.2.
      float sharpness = adjustments.getSharpness()/20.0f;
      if (sharpness < 0) {
         sharpness = adjustments.getSharpness()/150.0f;
      }
      nr.setSharpness(sharpness);
      nr.setSharpenRadius(1f);
      nr.setSharpenDetail(1);
      nr.setAutomaticCa(0);
      
      if (!noLuminance) {
         Debug.log("renderer", "previewMode "+previewMode);
         int luminanceMode = 0;
         if (adjustments instanceof XMPSimpleInterface) {
            XMPSimpleInterface xmpi = (XMPSimpleInterface)adjustments;
            luminanceMode = xmpi.getLuminanceMode();
         }

         float colorMaskSize = 3f;
         float luminanceMaskSize = 1.5f;
         int radius = 21;
         // The luminance mode picks the kernel radius and both mask sizes. Any mode other than 1
         // or 2 keeps the defaults of 21, 3 and 1.5.
         if (luminanceMode == 1) {
            radius = 21;
            colorMaskSize = 2f;
            luminanceMaskSize = 1f;
         } else if (luminanceMode == 2) {
            radius = 11;
            colorMaskSize = 4f;
            luminanceMaskSize = 2f;
         }
         
         nr.setLuminanceMaskSize(luminanceMaskSize);
         // This is a static call, so it does not go through the nr instance.
         NativeRenderer.setColorMaskSize(colorMaskSize);

         float luminance = 0;
         float color = 0;
         
         if (adjustments instanceof XMPSimpleInterface) {
            XMPSimpleInterface xmpi = (XMPSimpleInterface)adjustments;
            luminance = xmpi.getLuminance()/200f;
            color = xmpi.getColorNoiseReduction()/200f;
         }
         
         
         // Adjustments with luminance support take both the luminance and the color strength from
         // the same getLuminance value, overriding the values read just above.
         if (adjustments instanceof XMPLuminanceSupport) {
            XMPLuminanceSupport xmpl = (XMPLuminanceSupport)adjustments;
            luminance = xmpl.getLuminance()/200f;
            color = xmpl.getLuminance()/200f;
         }
         
         // With luminance 0.5 the radius is 350*(1.0)^2 = 350. With color 0.5 it is
         // 450*(0.75)^1.5*8, about 2338.
         float radiusF = (float)(350D*Math.pow(luminance*2, 2D));
         float colorRadiusF = (float)(450D*Math.pow(color*1.5D, 1.5D)*8D);

         int colorRadius = luminanceMode == 1 ? 31 : (luminanceMode == 2 ? 13 : 21);
         // round up to an odd kernel size
         int cRadius = colorRadius-(colorRadius%2-1);

         // The luminance radius is divided by the mask size before scaling; in mode 2 the 350 from
         // above becomes 175 at full scale.
         nr.setLuminance(radiusF/luminanceMaskSize*scaleFactor, colorRadiusF*scaleFactor, luminance, color);
         nr.setLuminanceMode(7, radius);
         nr.setColorNoiseMode(7, cRadius);
      } else {
         // When luminance is disabled, all four noise values are zeroed.
         nr.setLuminance(0,0,0,0);
      }

      // Adjustments without XMPSimpleInterface apply their curves whenever they have any.
      boolean curves = true;
      if (adjustments instanceof XMPSimpleInterface) {
         XMPSimpleInterface xmpi = (XMPSimpleInterface)adjustments;

         // The process version is set statically here, and the raw contrast addition also reads it
         // through getXMP.
         NativeRenderer.setProcessVersion(xmpi.getProcessVersion());
         
         // Re-applies sharpness so that noSharpness can zero it, replacing the value set earlier.
         if (noSharpness) {
            nr.setSharpness(0);
         } else {
            nr.setSharpness(sharpness);
         }
         
         if (xmpi.getOptionEnabled(XMPSimpleInterface.OPTION_SPLIT_TONING)) {
            // Hues are divided by 360, while saturation and balance are divided by 100.
            NativeRenderer.setSplitToning(xmpi.getSplitToningShadowHue()/360f,
                  xmpi.getSplitToningShadowSaturation()/100f,
                  xmpi.getSplitToningHighlightHue()/360f,
                  xmpi.getSplitToningHighlightSaturation()/100f,
                  xmpi.getSplitToningBalance()/100f);
         }
         
         if (xmpi.getOptionEnabled(XMPSimpleInterface.OPTION_COLOR_ADJUSTMENT)) {
            setColorInfo(nr, xmpi.getColorLuminance(), xmpi.getColorSaturation(), xmpi.getColorHue());
         }
         
         if (xmpi.getOptionEnabled(XMPSimpleInterface.OPTION_RED_EYES)) {
            nr.setRedEyePositions(xmpi.getRedEyePositions(), xmpi.getRedEyeTypes());
         }
         
         // Lens corrections are skipped for this call only when the option is disabled.
         boolean lensCorrections = renderLensCorrections;
         if (!xmpi.getOptionEnabled(XMPSimpleInterface.OPTION_LENS)) {
            lensCorrections = false;
         }
         
         // The automatic CA mode is mapped 1→10, 2→26 and 3→40. Any other value, including 0, is
         // passed on unchanged.
         if (lensCorrections) {
            int automaticCa = xmpi.getAutomaticCaMode();
            
            if (automaticCa == 1) {
               automaticCa = 10;
            } else if (automaticCa == 2) {
               automaticCa = 26;
            } else if (automaticCa == 3) {
               automaticCa = 40;
            }
            nr.setPerspective(xmpi.getPerspectiveHorizontal()/700f, xmpi.getPerspectiveVertical()/700f);
            nr.setAutomaticCa(automaticCa);
            nr.setVignette(xmpi.getVignetteAmount()/100f, xmpi.getVignetteMidpoint()/100f);
            nr.setLensChromatic(xmpi.getLensChromaticRed()/15000f, xmpi.getLensChromaticBlue()/15000f);
            nr.setLensDistortion(xmpi.getLensDistortion()/100f, xmpi.getPerspectiveScale()/100f);
            
            // Profile data is applied only when the profile is enabled and one is available. The
            // distortion scale is passed both here and in the user scales below.
            if (xmpi.getUseLensProfile() && xmpi.hasLensProfile()) {
               LensInfo lensInfo = xmpi.getLensInfo();
               nr.setLensProfileDistortion(lensInfo.getDistortion(), width, height, lensInfo.getScaleFactor(), xmpi.getLensProfileDistortionScale()/100f);
               nr.setLensProfileCa(lensInfo.getCa());
               nr.setLensProfileVignetting(lensInfo.getVignetting());
               nr.setLensProfileScale(lensInfo.getScaleFactor());
               nr.setLensProfileUserScales(xmpi.getLensProfileDistortionScale()/100f,
                     xmpi.getLensProfileChromaticAberrationScale()/100f,
                     xmpi.getLensProfileVignettingScale()/100f);
            }
         }
         
         // These replace the fixed radius 1 and detail 1 set earlier for all adjustments.
         nr.setSharpenRadius(xmpi.getSharpenRadius());
         nr.setSharpenDetail(xmpi.getSharpenDetail()/100f);
         
         if (xmpi.getOptionEnabled(XMPSimpleInterface.OPTION_EFFECTS)) {
            float grainAmount = xmpi.getGrainAmount()/100f;
            // Grain size is divided by 30, scaled by the square of the scale factor, then raised
            // by 1. Size 30 at scale 0.5 gives 1*0.25+1 = 1.25.
            float grainSize = xmpi.getGrainSize()/30.0f;
            grainSize*=scaleFactor*scaleFactor;
            grainSize++;

            nr.setGrain(grainAmount, grainSize);
            // Positive dehaze is divided by 100 and negative by 200, so -100 gives -0.5.
            nr.setDehaze(xmpi.getDehaze() > 0 ? xmpi.getDehaze()/100f : xmpi.getDehaze()/200f);
            nr.setInvertColors(xmpi.getInvertColors());
            nr.setColorMapping(xmpi.getColorMapping(0), xmpi.getColorMapping(1), xmpi.getColorMapping(2));
         }
         
         // Disabling details zeroes sharpness and noise reduction after everything above, so it
         // wins over every earlier setting.
         if (!xmpi.getOptionEnabled(XMPSimpleInterface.OPTION_DETAILS)) {
            nr.setSharpness(0);
            nr.setLuminance(0, 0, 0, 0);
         }
         curves = xmpi.getOptionEnabled(XMPSimpleInterface.OPTION_CURVES);
      }
      
      // The raw flag is passed in so the curves can differ for raw files.
      if (adjustments.hasCurves() && curves) {
         nr.setCurves(adjustments.getRGBCurves(isRawFile));
      }
      
      nr.setScaleFactor(scaleFactor);
      
      if (adjustments instanceof XMPLocalAdjustment) {
         XMPLocalAdjustment lcc = (XMPLocalAdjustment)adjustments;
         // Gradient and circular layers use opacity mask size 2, and every other local layer uses
         // 4.
         nr.setOpacityMaskSize(adjustments instanceof XMPGradientAdjustment || adjustments instanceof XMPCircularAdjustment ? 2 : 4);
         nr.setColorize(lcc.getColorize()/100f, lcc.getColorizeHue()/360f);
         nr.setLayerOpacity(lcc.getCorrectionAmount());
         // Blur grows as (blur/100)^0.75 times one twentieth of the size mean. At 4000x3000, blur
         // 100 gives about 173 and blur 50 about 103.
         nr.setLayerBlur((float)(Math.pow(lcc.getBlur()/100f, 0.75D)*(Math.sqrt(width*height)/20D)));
         nr.setLayerShiftHue(lcc.getShiftHue());
      } else {
         // Non-local adjustments render at full opacity with no blur or hue shift.
         nr.setLayerOpacity(1);
         nr.setLayerBlur(0);
         nr.setLayerShiftHue(0);
      }
      
      // This is separate from the chain below, so a gradient layer gets only its gradient info.
      if (adjustments instanceof XMPGradientAdjustment) {
         XMPGradientAdjustment gradient = (XMPGradientAdjustment)adjustments;
         nr.setGradientInfo(gradient.getZeroX(), gradient.getZeroY(), gradient.getFullX(), gradient.getFullY());
      }
      
      // Only the first matching mask type in this chain is sent.
      if (adjustments instanceof XMPThresholdAdjustment) {
         XMPThresholdAdjustment threshold = (XMPThresholdAdjustment)adjustments;
         nr.setThresholdInfo(threshold.getRGB(), threshold.getSmoothness(), threshold.getThreshold(), threshold.getMatchMode());
      } else if (adjustments instanceof XMPCircularAdjustment) {
         XMPCircularAdjustment circular = (XMPCircularAdjustment)adjustments;
         nr.setCircularInfo(circular.getPosition(true), circular.getSmoothness(), circular.getAngle());
      } else if (adjustments instanceof XMPBrushAdjustment) {
         XMPBrushAdjustment brush = (XMPBrushAdjustment)adjustments;
         nr.setBrushInfo(brush.getPoints(), brush.getSmoothness(), brush.getScriptSize());
      } else if (adjustments instanceof XMPLassoAdjustment) {
         XMPLassoAdjustment lasso = (XMPLassoAdjustment)adjustments;
         nr.setLassoInfo(lasso.getPoints(), lasso.getSmoothness());
      }
      
      // The offset is reset to zero for non-clone types and for clone-capable layers without a
      // clone.
      if (adjustments instanceof XMPCloneSupport) {
         XMPCloneSupport clone = (XMPCloneSupport)adjustments;
         if (clone.hasClone()) {
            nr.setCloneOffset(clone.getOffsetX(), clone.getOffsetY());
         } else {
            nr.setCloneOffset(0, 0);
         }
      } else {
         nr.setCloneOffset(0, 0);
      }
   }

   public XMPCropInfo getCrop() {
      return getXMP().getCrop();
   }

   public int getExposureSetting() {
      return exposureSetting;
   }

   public boolean getNoCrop() {
      return noCrop;
   }

   public boolean getNoLuminance() {
      return noLuminance;
   }
   
   /**
    * Non-raw files get no addition. Process version 2 gives 0.15, and any other version gives 0.3.
    */
   public float getRawContrastAddition() {
      if (!isRawFile())
         return 0f;
      if (getXMP().getProcessVersion() == 2) {
         return RAW_CONTRAST_ADDITION_V3;
      } else {
         return RAW_CONTRAST_ADDITION_V2;
      }
   }

   public boolean getRenderLensCorrections() {
      return renderLensCorrections;
   }
   
   public boolean getRenderWhitebalance() {
      return renderWhitebalance;
   }

   public float getScaleFactor() {
      return scaleFactor;
   }

   /**
    * The cast throws ClassCastException when the adjustments are not an XMPInterface, and the
    * crop, reset, newInstance and string methods all rely on it.
    */
   public XMPInterface getXMP() {
      return (XMPInterface)adjustments;
   }

   /**
    * Raw files always count as changed, because convert applies raw exposure and contrast
    * additions even with default sliders.
    */
   public boolean hasChanges() {
      if (adjustments == null)
         return false;
      return isRawFile || adjustments.hasChanges();
   }
   
   public boolean isPreviewMode() {
      return previewMode;
   }
   
   public boolean isRawFile() {
      return isRawFile;
   }
   
   /**
    * Wraps the new adjustment copy in a converter that inherits this one's scale, preview,
    * dimension, lens and white-balance settings.
    */
   public XMPRenderValueConverter newInstance(boolean newLayerAdded) {
      XMPInterface newInstance = ((XMPInterface)adjustments).newInstance(newLayerAdded);
      return new XMPRenderValueConverter(newInstance, this);
   }
   
   public void reset(boolean localOnly) {
      ((XMPInterface)adjustments).reset(localOnly);
   }

   /**
    * Call this before convert; with the default size of 0 all derived radii drop to 1 and layer
    * blur to 0.
    */
   public void setDimensions(int imageWidth, int imageHeight) {
      width = imageWidth;
      height = imageHeight;
   }

   public void setExposureSetting(int exposureSetting) {
      this.exposureSetting = exposureSetting;
   }

   private boolean dragPreview;
   
   public void setIsDragPreview(boolean drag) {
      dragPreview = drag;
   }

   public void setNoCrop(boolean noCrop) {
      this.noCrop = noCrop;
   }

   public void setNoLuminance (boolean noLuminance) {
      this.noLuminance = noLuminance;
   }

   public void setNoSharpness(boolean noSharpness) {
      this.noSharpness = noSharpness;
   }

   public void setRawFile(boolean isRawFile) {
      this.isRawFile = isRawFile;
   }
   
   public void setRenderLensCorrections(boolean renderLensCorrections) {
      this.renderLensCorrections = renderLensCorrections;
   }
   
   public void setRenderWhitebalance(boolean renderWhitebalance) {
      this.renderWhitebalance = renderWhitebalance;
   }

   /**
    * Values above 1 are clamped to 1, so 2.0 becomes 1 and 0.5 is kept.
    */
   public void setScaleFactor(float scale) {
      this.scaleFactor = scale > 1 ? 1 : scale;
   }
   
   public void setXMP(XMPInterface xmp) {
      this.adjustments = xmp;
   }
   
   public String toXMPString() {
      return ((XMPInterface)adjustments).toXMPString();
   }
}
