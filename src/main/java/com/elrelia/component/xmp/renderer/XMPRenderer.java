/*
 * Renders XMP-style adjustments onto decoded images through a native renderer, and adds static
 * helpers for export downscaling, white-balance search, auto-clone offsets and average colour. A
 * render runs in a fixed order: a converter is built from the adjustments, setAll binds it and
 * sets raw, white-balance and size flags from the bitmap, then renderXMPOnBitmap pushes the
 * converter's values into a fresh NativeRenderer, renders, and writes the result (an 8-bit bitmap
 * or a 16-bit pointer) back into the same BitmapData, cropping if the converter asks for it. Local
 * layers are drawn by child renderers created inside renderLayers. One static ReentrantLock makes
 * top-level renders run one at a time across all instances, and the auto-clone helper takes the
 * same lock.
 */
package com.elrelia.component.xmp.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elrelia.component.Debug;
import com.elrelia.component.Debugging;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.filesystem.ExtendedFile;
import com.elrelia.component.general.SizeChooser;
import com.elrelia.component.persistence.ExportPreference;
import com.elrelia.component.persistence.SizeInfo;
import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.xmp.XMPCropInfo;
import com.elrelia.component.xmp.XMPInterface;
import com.elrelia.component.xmp.XMPSimpleInterface;
import com.elrelia.component.xmp.layers.XMPGenericAdjustments;
import com.elrelia.component.xmp.layers.XMPLocalAdjustment;
import com.elrelia.renderer.NativeRenderer;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class XMPRenderer {

  /**
   * Size target passed to BitmapData.scale before auto-clone analysis, written as 1300 * 100 =
   * 130000.
   */
  private final static int AUTO_CLONE_SIZE = 1300 * 100;

  public final static int RENDER_RADIUS = 4;

  /**
   * Shared by every instance and by getAutoClone, so only one top-level native render runs at a
   * time.
   */
  private final static ReentrantLock lockSemaphore = new ReentrantLock();

  /**
   * The matrix used to convert between sRGB and CIE conventions.
   */
  private static final float[][] sRGBd65_xyz = new float[][] { { 3.2404542f, -1.5371385f, -0.4985314f },
      { -0.969266f, 1.8760108f, 0.041556f }, { 0.0556434f, -0.2040259f, 1.0572252f } };

  private static final float[][] cam_xyz = new float[][] { { 6519f, -772f, -703f }, { -4994f, 12737f, 2519f },
      { -1387f, 2492f, 6175f } };

  private final static float[][] xyz_rgb = new float[][] { { 0.412453f, 0.357580f, 0.180423f },
      { 0.212671f, 0.715160f, 0.072169f }, { 0.019334f, 0.119193f, 0.950227f } };

  ExtendedImageView view;

  Context context;

  /**
   * Whether renderXMPOnBitmap takes lockSemaphore; both constructors set it true and
   * setIsLayer(true) clears it.
   */
  private boolean lock;

  /**
   * Scale used by getThreadPriority; defaults to 10 and is changed through setMaxPriority.
   */
  int maxPriority = 10;

  private float colorSaturation[];

  private float colorLuminance[];

  private float colorHue[];

  private final float[] wbPreviewMultiplier = null;

  /**
   * Set only by setAll; it stays null until then, so setAll must come before renderXMPOnBitmap.
   */
  private XMPRenderValueConverter converter;

  private final Bitmap tempXmpBitmap = null;

  private final Bitmap xmpBitmap = null;

  /**
   * Created anew on each render; kept in a field so that cropping and 16-bit retrieval after
   * renderAll read that same native instance.
   */
  private NativeRenderer abstractRender;

  private final int viewWidth = 0;

  private final int viewHeight = 0;

  private final Thread fxThread = null;

  private final boolean rawDecode = false;

  /**
   * This boolean indicates if the renderer is rendering a layer.
   */
  private boolean isLayer = false;

  private ExtendedFile file;

  /**
   * This class is used to render images.
   */
  public XMPRenderer(Context context) {
    initalize(context);
  }

  /**
   * Constructor that binds the renderer to the given view.
   */
  public XMPRenderer(ExtendedImageView view) {
    // Takes the context from the view and applies the same top-level defaults as initalize: not a
    // layer, and lock on.
    this.view = view;
    context = view.getContext();
    isLayer = false;
    lock = true;
  }

  /**
   * Sums each channel over every pixel in int fields and divides with integer division; with the
   * 64x64 input from getAverage there are 4096 pixels, so a channel sum peaks at 1,044,480.
   */
  private static int[] averageFromBitmap(Bitmap bitmap) {
    final int[] average = new int[] { 0, 0, 0 };
    int size = 0;
    for (int x = 0; x < bitmap.getWidth(); x++) {
      for (int y = 0; y < bitmap.getHeight(); y++) {
        final int origPixelColor = bitmap.getPixel(x, y);
        average[0] += Color.red(origPixelColor);
        average[1] += Color.green(origPixelColor);
        average[2] += Color.blue(origPixelColor);
        size++;
      }
    }
    for (int i = 0; i < 3; i++) {
      average[i] /= size;
    }
    return average;
  }

  /**
   * Calculate the maximum scale-down factor that can be applied to a bitmap to bring it to the desired size.
   * @param xmp The adjustments holding the crop
   * @param size The current size of the image
   * @param output The output size information
   * @return An integer value that represents the largest 2^x value of a power scaler.
   */
  public static int calculateMaximumInputScaleFactor(
      XMPInterface xmp,
      SizeInfo size,
      ExportPreference output) {
    // Any missing input gives a factor of 1, so the image is not scaled down.
    if (xmp == null || size == null || output == null) {
      return 1;
    }
    // A limit of 0 means no size limit, so no scaling is applied.
    if (output.getSizeLimit() == 0) {
      return 1;
    }

    int width;
    int height;

    // Take crops into account...
    int[] temp = xmp.getCrop().simulateCropSize(size.getWidth(), size.getHeight());
    width = temp[0];
    height = temp[1];

    final float ratio = (float) width / (float) height;

    Log.d("sizeInfo", "input " + width + "x" + height + " (" + ratio + ")");
    Log.d("sizeInfo", "target " + output.getSizeLimit() + " " + output.getSizeMode());

    float outWidth, outHeight;
    // Chooses which side is set to the limit. For example, a 4000x3000 crop with longest side 1000
    // gives 1000x750, both ratios are 4, and the method returns 4.
    if ((width > height && output.getSizeMode() == SizeChooser.MODE_LONGEST_SIDE)
        || (height > width && output.getSizeMode() == SizeChooser.MODE_SHORTEST_SIDE)
        || (output.getSizeMode() == SizeChooser.MODE_WIDTH)) {

      // Length Priority
      outWidth = output.getSizeLimit();
      outHeight = outWidth / ratio;
    } else {
      outHeight = output.getSizeLimit();
      outWidth = outHeight * ratio;
    }

    Log.d("sizeInfo", "output  " + outWidth + "x" + outHeight);

    float max = (float) width / outWidth;
    Log.d("sizeInfo", "max 1 " + max);
    float max1 = (float) height / outHeight;
    if (max1 > max) {
      max = max1;
    }

    Log.d("sizeInfo", "max final " + max);

    // A target larger than the input would give a ratio below 1; this clamp makes such cases
    // return 1.
    max = Math.max(max, 1);

    // largest power of two not above max
    for (int i = (int) max; i > 1; i--) {
      if (((i - 1) & i) == 0) {
        return i;
      }
    }

    return 1;
  }

  /**
   * Grid-searches temperature over [-1,1) in steps of .008 and tint in steps of .015, applies each
   * pair's multipliers to the colour, and keeps the pair whose result has the smallest channel
   * spread, which is the most neutral grey. Because the test is a strict less-than, the first pair
   * found wins a tie. Returns {temperature, tint}.
   */
  public static double[] findWbValues(int[] color) {
    final int[] selectedConvertedColor = new int[3];
    final double[] result = new double[] { 0, 0 };
    int[] best = null;

    for (double temp = -1; temp < 1; temp += .008) {
      for (double tint = -1; tint < 1; tint += .015) {
        final float[] multipliers = XMPInterface.xmpWhitebalanceValues(temp, tint);
        for (int i = 0; i < 3; i++) {
          selectedConvertedColor[i] = (int) (color[i] * multipliers[i]);
        }
        if ((best == null) || (getWbDistance(selectedConvertedColor) < getWbDistance(best))) {
          best = new int[] { selectedConvertedColor[0], selectedConvertedColor[1], selectedConvertedColor[2], };
          result[0] = temp;
          result[1] = tint;
        }
      }
    }
    return result;
  }

  /**
   * Scales the source down, pushes the local adjustment's values into a throwaway NativeRenderer,
   * and returns the offset that it computes. Any exception is printed and gives null.
   */
  public static float[] getAutoClone(final XMPGenericAdjustments local, BitmapData source) {
    try {
      // The parameter is replaced by the scaled copy, so later steps only see the reduced image.
      source = source.scale(AUTO_CLONE_SIZE, 2);
      // The lock is taken inside try, so if scaling fails, finally must not unlock it.
      lockSemaphore.lock();
      // The renderer starts with no converter; the adjustment values are pushed by
      // converter.convert on the next lines.
      NativeRenderer render = new NativeRenderer(null, source, false, 0);
      render.setOpacityMaskSize(1);
      XMPRenderValueConverter converter = new XMPRenderValueConverter(local, false);
      converter.convert(render);
      return render.getAutoCloneOffset();
    } catch (Exception e) {
      e.printStackTrace();

      return null;
    } finally {
      if (lockSemaphore.isHeldByCurrentThread()) {
        lockSemaphore.unlock();
      }
    }

  }

  /**
   * Scaling to 64x64 with filtering keeps the per-pixel loop at 4096 reads whatever the input
   * size. The int[3] result has the same shape that findWbValues accepts.
   */
  public static int[] getAverage(Bitmap bitmap) {

    if (bitmap == null) {
      return null;
    }
    final Bitmap scale = Bitmap.createScaledBitmap(bitmap, 64, 64, true);
    final int[] average = averageFromBitmap(scale);

    return average;
  }

  /**
   * Returns the largest channel minus the smallest; {120,100,80} gives 40, and 0 means a neutral
   * grey.
   */
  private static int getWbDistance(int[] color) {
    int smallest = color[0];
    int biggest = color[0];

    for (int i = 0; i < color.length; i++) {
      if (color[i] < smallest) {
        smallest = color[i];
      }
      if (color[i] > biggest) {
        biggest = color[i];
      }
    }
    return biggest - smallest;
  }

  /**
   * Shared by the Context constructor: there is no view, it renders as top level and it takes the
   * global lock.
   */
  private void initalize(Context context) {
    view = null;
    this.context = context;
    isLayer = false;
    lock = true;
  }

  private static int[] pixelToArray(int color) {
    return new int[] { Color.red(color), Color.green(color), Color.blue(color) };
  }

  /**
   * Only valid, decoded raw data is rendered; any other data is returned as it is. The raw data
   * gets fresh default adjustments with exposure lowered by 0.75, and is rendered without layers,
   * viewport or crop.
   */
  public static BitmapData renderDefaultRaw(Context context, BitmapData data) throws Throwable {
    if (data == null || !data.isValid()) {
      return data;
    }
    if (!data.isDecodedRaw()) {
      return data;
    }
    final XMPInterface xmp = new XMPInterface(context, null, false);
    xmp.setExposure(-0.75f);
    final XMPRenderValueConverter converter = new XMPRenderValueConverter(xmp, false);
    XMPRenderer renderer = new XMPRenderer(context);
    renderer.setAll(converter, data);
    BitmapData out = renderer.renderXMPOnBitmap(data, false, null, null, false);
    return out;
  }

  /**
   * Only a top-level renderer reads the XMP's layers, so layer renderers never start nested layer
   * passes.
   */
  private void renderLayers(BitmapData data, Rect viewport) throws Throwable {
    if (!isLayer) {

      final XMPInterface xmp = converter.getXMP();

      Debug.log("renderer", "rendering layers...");
      renderLayers(xmp.getLayers(), data, viewport);

    }
  }

  /**
   * Each layer gets its own renderer, marked as a layer so it skips the lock that its parent
   * already holds. Its converter is built from the layer and the parent converter. setAll with a
   * null bitmap only stores that converter. The child draws into the same data, and because it is
   * a layer it copies no bitmap back.
   */
  private void renderLayers(List<XMPLocalAdjustment> xmpLayers, BitmapData data, Rect viewport) throws Throwable {
    if (xmpLayers == null) {
      return;
    }
    Debug.log("renderer", "no layers found");
    for (XMPLocalAdjustment layer : xmpLayers) {
      Debug.log("renderer", "layer");

      XMPRenderer renderer = new XMPRenderer(context);
      renderer.setIsLayer(true);
      renderer.setAll(new XMPRenderValueConverter(layer, converter), null);
      renderer.renderXMPOnBitmap(data, false, viewport, null, false);
    }

  }

  /**
   * Full entry point: it enables luminance, sharpness, crop and lens corrections, applies the
   * extra exposure, and renders with layers allowed, reporting progress to the handler.
   */
  public static BitmapData renderXMP(Context context, XMPInterface xmp, BitmapData prebitmap, int extraExposure,
      Rect viewport, Handler handler, boolean is16bit) throws Throwable {
    Runtime.getRuntime().gc();
    final XMPRenderer renderer = new XMPRenderer(context);
    Debugging.countTime("");
    XMPRenderValueConverter converter = new XMPRenderValueConverter(xmp, false);
    converter.setNoLuminance(false);
    converter.setNoSharpness(false);
    converter.setNoCrop(false);
    converter.setRenderLensCorrections(true);
    converter.setExposureSetting(extraExposure);
    renderer.setAll(converter, prebitmap);
    Debugging.countTime("Renderer prepared");
    BitmapData renderedBitmap = renderer.renderXMPOnBitmap(prebitmap, true, viewport, handler, false, is16bit);
    Debugging.countTime("Renderer Done");
    return renderedBitmap;

  }

  public static int rgbToInt(int[] color) {
    return Color.rgb(color[0], color[1], color[2]);
  }

  public int getColorspace() {
    return PreferenceManager.getDefaultSharedPreferences(context).getInt("colorspace", 0);
  }

  public Context getContext() {
    return context;
  }

  public XMPRenderValueConverter getConverter() {
    return converter;
  }

  public XMPCropInfo getCrop() {
    try {
      return converter.getCrop();
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return new XMPCropInfo();
  }

  /**
   * Integer arithmetic; with priority 5, max 10 and maxPriority 10: 5*10/10 = 5, then /2 = 2, then
   * +1 = 3.
   */
  public int getThreadPriority(int priority, int max) {
    return ((priority * maxPriority / max) / 2) + 1;
  }

  public boolean isLayer() {
    return isLayer;
  }

  /**
   * If no converter is bound yet, this counts as no changes.
   */
  public boolean noChanges() {
    if (converter != null) {
      return !converter.hasChanges();
    } else {
      return true;
    }
  }

  /**
   * 8-bit form of the render call.
   */
  public BitmapData renderXMPOnBitmap(BitmapData bitmapData, boolean applyLayers, Rect viewport, Handler handler,
      boolean crop) throws Throwable {
    return renderXMPOnBitmap(bitmapData, applyLayers, viewport, handler, crop, false);
  }

  public BitmapData renderXMPOnBitmap(BitmapData bitmapData, boolean applyLayers, Rect viewport, Handler handler,
      boolean crop, boolean is16Bit) throws Throwable {
    Debug.log("renderer", "checking if bitmap is valid");
    // An empty image is returned before the converter is touched.
    if (bitmapData.getWidth() < 1 || bitmapData.getHeight() < 1) {
      return bitmapData;
    }
    converter.setDimensions(bitmapData.getWidth(), bitmapData.getHeight());

    Debug.log("renderer", "starting " + bitmapData.getWidth() + "x" + bitmapData.getHeight());

    // Fast path: with no changes, no extra exposure and 8-bit output, the input is returned and
    // the handler gets a completion message (what 200, arg1 100). A 16-bit request always renders,
    // so a 16-bit pointer is always produced.
    if ((noChanges() && (converter.getExposureSetting() == 0)) && !is16Bit) {

      if (handler != null) {
        final Message msg = new Message();
        msg.what = 200;
        msg.arg1 = 100;
        handler.sendMessage(msg);
      }
      Debug.log("renderer", "no changes, skipping task");

      return bitmapData;
    }
    try {

      // Only top-level renderers lock. An interrupt seen while waiting for the lock gives null,
      // but only when crop is requested; finally still releases the lock.
      if (lock) {
        lockSemaphore.lock();
        if (crop && Thread.currentThread().isInterrupted()) {
          return null;
        }
      }

      Debugging.countTime("");
      // The colour space comes from the "colorspace" shared preference, with 0 as the default.
      abstractRender = new NativeRenderer(converter, bitmapData, isLayer, getColorspace());

      abstractRender.setRegion(viewport);

      Debugging.countTime("Bitmap transfered to jni");

      if (handler != null) {
        final Message msg = new Message();
        msg.what = 0;
        msg.arg1 = 0;
        handler.sendMessage(msg);
      }

      if (!isLayer && converter.isRawFile()) {
        converter.isPreviewMode();
      }
      // Render whitebalance
      if (!isLayer && converter.getRenderWhitebalance()) {
        final XMPInterface xmp = converter.getXMP();
        final float[] multiplier;
        if (converter.isRawFile() && xmp.getWhitebalanceRaw() != null && xmp.getWhitebalanceRaw().isValid()) {
          multiplier = xmp.getWhitebalanceMultiplier(2);
        } else {
          multiplier = xmp.getWhitebalanceMultiplier(1);
        }
        abstractRender.renderWhitebalance(xmp.getWhitebalanceRaw(), multiplier);
        Debugging.countTime("Rendered whitebalance");
      }

      // For a top-level renderer, layers render only when the XMP's layer option is on and the
      // caller asked for them. A layer renderer just follows applyLayers, which renderLayers
      // passes as false.
      boolean layerOption = !isLayer && !converter.getXMP().getOptionEnabled(XMPSimpleInterface.OPTION_LAYERS) ? false
          : applyLayers;

      Debugging.countTime("");
      converter.convert(abstractRender);
      Debugging.countTime("Transfered render data to jni");

      // Progress messages come only from the top-level pass.
      abstractRender.renderAll(!isLayer ? handler : null);

      if (layerOption) {
        abstractRender.setInputImage();
        // Before layer rendering, the handler gets a message with what -100 and arg1 90.
        if (handler != null) {
          Debug.log("hander", "sending layer message");

          final Message msg = new Message();
          msg.what = -100;
          msg.arg1 = 90;
          handler.sendMessage(msg);
        }
        renderLayers(bitmapData, viewport);

      }

      Bitmap srcBitmap = null;
      // The 8-bit result replaces the bitmap inside the caller's BitmapData; a null result leaves
      // the previous bitmap in place.
      if (!isLayer) {
        Debug.log("renderer", "getting bitmap");
        if (!is16Bit) {
          srcBitmap = abstractRender.getBitmap(handler);
          if (srcBitmap != null) {
            bitmapData.setBitmap(srcBitmap, true);
          }
        }
      }

      Debugging.countTime("Native Image Rendering");
      // Cropping applies only at top level and only when the converter has not disabled it.
      if (!converter.getNoCrop() && !isLayer) {

        if (!converter.isPreviewMode()) {
          Runtime.getRuntime().gc();
        }
        if (is16Bit) {
          // A cropped 16-bit render returns early with the native crop size. An uncropped one
          // falls through to the general 16-bit copy below.
          if (getCrop().isCropped()) {

            getCrop().cropBitmap(null, true, true);
            bitmapData.set16BitPointer(abstractRender.getBitmap16().get16BitPointer());
            bitmapData.setWidth(NativeRenderer.getCropWidth());
            bitmapData.setHeight(NativeRenderer.getCropHeight());
            return bitmapData;
          }

        } else {
          srcBitmap = getCrop().cropBitmap(srcBitmap);
          bitmapData.setBitmap(srcBitmap, true);
        }
      }

      // This is needed for renders where the size
      // changed.
      if (is16Bit) {
        final BitmapData adjustedBitmap16 = abstractRender.getBitmap16();
        bitmapData.set16BitPointer(adjustedBitmap16.get16BitPointer());
        bitmapData.setWidth(adjustedBitmap16.getWidth());
        bitmapData.setHeight(adjustedBitmap16.getHeight());
      }

      Debugging.countTime("Rendering done");

    } finally {
      // Matches the lock step above: only renderers that took the lock release it.
      if (lock) {
        lockSemaphore.unlock();
      }
    }

    return bitmapData;
  }

  /**
   * The converter is stored even when the bitmap is null or invalid; only the flags derived from
   * the bitmap are skipped.
   */
  public void setAll(XMPRenderValueConverter adjustments, BitmapData bitmap) {
    converter = adjustments;
    if (bitmap == null || !bitmap.isValid()) {
      return;
    }
    converter.setRawFile(bitmap.isDecodedRaw());

    // White balance stays on only if it was requested and the bitmap does not already carry a
    // valid, applied raw white balance.
    converter.setRenderWhitebalance(converter.getRenderWhitebalance()
        && (!bitmap.isWhitebalanceApplied() || bitmap.getWhitebalanceRaw() == null || !bitmap.getWhitebalanceRaw()
            .isValid()));
    // When a Bitmap is present, its real size takes precedence over the size recorded in
    // BitmapData.
    if (bitmap.getBitmap() != null) {
      int w = bitmap.getBitmap().getWidth();
      int h = bitmap.getBitmap().getHeight();
      converter.setDimensions(w, h);
    } else {
      converter.setDimensions(bitmap.getWidth(), bitmap.getHeight());
    }

  }

  /**
   * @param isLayer
   *          whether this renderer renders a layer; layers do not take the global lock
   */
  public void setIsLayer(boolean isLayer) {
    // Layers run inside their parent's locked section, so marking a renderer as a layer also turns
    // off its own locking.
    this.isLayer = isLayer;
    lock = !isLayer;
  }

  /**
   * @param maxPriority
   *          the highest thread priority used by {@link #getThreadPriority(int, int)}
   */
  public void setMaxPriority(int maxPriority) {
    this.maxPriority = maxPriority;
  }

}
