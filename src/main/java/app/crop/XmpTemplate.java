/*
 * Treats a loaded sidecar as a template and copies its settings onto another XmpSidecar in
 * applyTemplate. Settings are grouped into named sections, and each is copied only when
 * isSectionEnabled reads its photomate:Template flag as 1. Most values are read through getters
 * that take a fallback, so a key missing from the template is written to the target as that
 * fallback rather than left alone. sectionNames and sectionTitleIds are parallel arrays pairing
 * each section name with a string resource.
 */
package app.crop;

import android.content.Context;
import android.util.Log;

import app.filebrowser.ExtendedFile;
import app.xmp.corrections.LocalCorrection;

import com.tssystems.photomate3.R;

import java.util.ArrayList;

public final class XmpTemplate extends XmpSidecar
{
  public final static String[] sectionNames = {
    "Crop",
    "Whitebalance",
    "Common",
    "Details",
    "Lens",
    "ColorAdjustment",
    "Effects",
    "SplitToning",
    "Curves",
    "Layers",
    "RedEyes"
  };
  
  /**
   * Index i here gives the title for sectionNames[i], so both arrays must keep the same order and
   * length, eleven entries.
   */
  public final static int[] sectionTitleIds = {
    R.string.xmpCrop,
    R.string.xmpWhitebalanceHeading,
    R.string.xmpBasics,
    R.string.xmpDetail,
    R.string.xmpLens,
    R.string.xmpColors,
    R.string.xmpEffects,
    R.string.xmpSplitToning,
    R.string.xmpCurves,
    R.string.xmpLayers,
    R.string.xmpRedEye
  };
  
  
  @Override
  public final boolean hasValidDcraw()
  {
    // True when the template stores either white balance key; applyTemplate passes the result to
    // setTemperature and setTint along with the values.
    return findNode("crs:Temperature", null)!=null || findNode("crs:Tint", null)!=null;
  }
  
  @Override
  public final boolean isHighQualityMode()
  {
    return hasSidecar;
  }

  public final void applyTemplate(final XmpSidecar sidecar)
  {
    Log.d("xmp", "template has raw wb "+hasValidDcraw());
    
    if(isSectionEnabled("Crop"))
    {
      sidecar.crop = crop;
    }

    if(isSectionEnabled("Whitebalance"))
    {
      sidecar.setTemperature(getTemperature(), hasValidDcraw());
      sidecar.setTint(getTint(), hasValidDcraw());
    }

    if(isSectionEnabled("Common"))
    {
      sidecar.setStrength(getAmount());
      sidecar.setHardness(getTolerance());
      sidecar.setTolerance(getDensity());
      sidecar.setTool(getRadius());
      sidecar.setDensity(getAngle());
      sidecar.setSoftness(getFeather());
      sidecar.setStrokeCount(getSoftness());
      sidecar.setFeather(getStrokeCount());
      sidecar.setOffset(getSpacing());
      sidecar.setAngle(getHardness());
      sidecar.setIntegerValue(0, getProcessVersion(), "photomate:ProcessVersion");
      // The flag falls back to 1, so a template without it turns the raw base curve on in the
      // target.
      sidecar.setBooleanValue("photomate:RawBaseCurve", getInt(1, "photomate:RawBaseCurve")==1, 0);
    }
    
    if(isSectionEnabled("Details"))
    {
      sidecar.setSpacing(getOffset());
      sidecar.setFloatValue("crs:SharpenRadius", 1, getFloat("crs:SharpenRadius", 1.0F));
      sidecar.setIntegerValue(1, getInt(25, "crs:SharpenDetail"), "crs:SharpenDetail");
      sidecar.setIntegerValue(1, getLuminanceSmoothing(), "crs:LuminanceSmoothing");
      sidecar.setIntegerValue(1, getColorNoiseReduction(), "crs:ColorNoiseReduction");
      sidecar.setLuminanceMode(getLuminanceMode());
    }
    
    if(isSectionEnabled("Lens"))
    {
      sidecar.setLensProfileName(getText("crs:LensProfileName"));
      // The fallback follows the template's own isLensProfileEnabled, and the comparison folds any
      // stored value into 0 or 1; a stored 2, for example, is written as 0.
      sidecar.setIntegerValue(1, getInt(isLensProfileEnabled() ? 1 : 0, "crs:LensProfileEnable")==1 ? 1 : 0, "crs:LensProfileEnable");
      // Amounts fall back to 0 and scales to 100, so a template lacking these keys resets the
      // target to those values.
      sidecar.setIntegerValue(1, getInt(0, "crs:LensManualDistortionAmount"), "crs:LensManualDistortionAmount");
      sidecar.setIntegerValue(1, getInt(100, "crs:LensProfileDistortionScale"), "crs:LensProfileDistortionScale");
      sidecar.setIntegerValue(1, getInt(100, "crs:PerspectiveScale"), "crs:PerspectiveScale");
      sidecar.setIntegerValue(1, getInt(0, "crs:PerspectiveHorizontal"), "crs:PerspectiveHorizontal");
      sidecar.setIntegerValue(1, getInt(0, "crs:PerspectiveVertical"), "crs:PerspectiveVertical");
  
      sidecar.setIntegerValue(1, getInt(0, "crs:VignetteAmount"), "crs:VignetteAmount");
      sidecar.setIntegerValue(1, getInt(100, "crs:LensProfileVignettingScale"), "crs:LensProfileVignettingScale");
      sidecar.setIntegerValue(1, getInt(50, "crs:VignetteMidpoint"), "crs:VignetteMidpoint");
      
      sidecar.setIntegerValue(0, getInt(0, "photomate:AutomaticChromaticAberrationCorrection"), "photomate:AutomaticChromaticAberrationCorrection");
      sidecar.setIntegerValue(1, getInt(0, "crs:LensManualChromaticBlue"), "crs:LensManualChromaticBlue");
      sidecar.setIntegerValue(1, getInt(0, "crs:LensManualChromaticRed"), "crs:LensManualChromaticRed");
      sidecar.setIntegerValue(1, getInt(100, "crs:LensProfileChromaticAberrationScale"), "crs:LensProfileChromaticAberrationScale");
    }

    if(isSectionEnabled("ColorAdjustment"))
    {
      int[] saturationAdjustments = getSaturationAdjustments();
      int[] luminanceAdjustments = getLuminanceAdjustments();
      int[] hueAdjustments = getHueAdjustments();
      
      // The loop reads indices 0 to 7 of HUE_NAMES and of each non-null adjustment array, so those
      // arrays need at least eight entries; for i of 0 the key is crs:SaturationAdjustment
      // followed by HUE_NAMES[0].
      for(int i=0;i < 8; ++i)
      {
        String[] hueNames = HUE_NAMES;
        
        // A null array skips that property entirely and leaves the target's existing values for it
        // in place, unlike the fallbacks used elsewhere.
        if(saturationAdjustments != null)
        {
          int value = saturationAdjustments[i];
          sidecar.ensureDocument();
          sidecar.setIntegerValue(1, value, "crs:SaturationAdjustment"+hueNames[i]);
        }
        
        if(luminanceAdjustments != null)
        {
          int value = luminanceAdjustments[i];
          sidecar.ensureDocument();
          sidecar.setIntegerValue(1, value, "crs:LuminanceAdjustment"+hueNames[i]);
        }

        if(hueAdjustments != null)
        {
          int value = hueAdjustments[i];
          sidecar.ensureDocument();
          sidecar.setIntegerValue(1, value, "crs:HueAdjustment"+hueNames[i]);
        }
      }
    }
    
    if(isSectionEnabled("Effects"))
    {
      sidecar.setIntegerValue(1, getInt(0, "crs:GrainAmount"), "crs:GrainAmount");
      sidecar.setIntegerValue(1, getInt(25, "crs:GrainSize"), "crs:GrainSize");
      sidecar.setIntegerValue(1, getDehaze(), "crs:Dehaze");
      sidecar.setBooleanValue("photomate:InvertColors", getInt(0, "photomate:InvertColors")==1, 0);
      
      // Only mapping slots 0, 1 and 2 are copied.
      sidecar.setColorMapping(0, getColorMapping(0));
      sidecar.setColorMapping(1, getColorMapping(1));
      sidecar.setColorMapping(2, getColorMapping(2));
    }
    
    if(isSectionEnabled("SplitToning"))
    {
      sidecar.setIntegerValue(1, getInt(0, "crs:SplitToningBalance"), "crs:SplitToningBalance");
      sidecar.setIntegerValue(1, getInt(0, "crs:SplitToningHighlightHue"), "crs:SplitToningHighlightHue");
      sidecar.setIntegerValue(1, getSplitToningHighlightSaturation(), "crs:SplitToningHighlightSaturation");
      sidecar.setIntegerValue(1, getInt(0, "crs:SplitToningShadowHue"), "crs:SplitToningShadowHue");
      sidecar.setIntegerValue(1, getSplitToningShadowSaturation(), "crs:SplitToningShadowSaturation");
    }
    
    if(isSectionEnabled("RedEyes"))
    {
      sidecar.setRedEyePoints(getRedEyePoints());
    }
    
    if(isSectionEnabled("Curves"))
    {
      sidecar.setStrokes(getStrokes());
    }
    
    if(isSectionEnabled("Layers"))
    {
      // The target's corrections are cleared first, so after this section it holds only the
      // template's layers, not a merge of both.
      sidecar.removeAllCorrections();
      
      Log.d("xmp", "template has layers");

      // The list is used without a null check, so getAllCorrections must return a list, which may
      // be empty.
      ArrayList<LocalCorrection> layers = getAllCorrections();
      
      Log.d("xmp", "template layer count "+layers.size());
      
      for(LocalCorrection correction: layers)
      {
        // Each layer is added in its own try, so a failing layer is logged and skipped while the
        // rest are still added; the target can end with fewer layers than the template.
        try
        {
          sidecar.addCorrection(correction, null);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
  }
  
  // a section counts as enabled unless its template flag is set to something other than 1
  public final boolean isSectionEnabled(final String name) {
    // For example, the name Curves reads photomate:TemplateCurves with a fallback of 1.
    return getInt(1, "photomate:Template".concat(name))==1;
  }  
  
  public XmpTemplate(final Context context, final ExtendedFile baseFile, final String filterString)
  {
    // All loading is left to the XmpSidecar constructor.
    super(context, baseFile, filterString);
  }
}
