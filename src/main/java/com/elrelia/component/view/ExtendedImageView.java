/*
 * Displays a bitmap under a pan-and-zoom matrix and shows an edited render of it, produced on a
 * background thread, optionally beside an unedited comparison preview. A new image enters through
 * setImageBitmap or setImageBitmapData, which store it and clear the cached copies, after which
 * updateBaseMatrix fits it to the size that onMeasure recorded. Each setImageMatrix call bumps
 * matrixVersion and posts a delayed callback, so the work that follows a gesture runs only once
 * the matrix stops changing. startXmpRender starts a render thread, and renderTile picks one of
 * the halved copies built by prepareScaledBitmaps. onDraw applies a color-profile filter read from
 * preferences and then draws through drawXmpCompare and drawContent; the static xmpRenderBusy flag
 * is shared by every instance.
 */
package com.elrelia.component.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elrelia.component.general.Debugging;
import com.elrelia.component.decoder.BitmapOperations;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.e9_2;
import com.elrelia.component.activity.DeferredUiRunnable;
import com.elrelia.component.activity.Preferences;
import decoder.BitmapHolder;
import com.elrelia.component.decoder.v2.BitmapData;
import com.tssystems.photomate3.R;

import com.elrelia.component.Threading.ThreadExecutor;
import app.crop.XmpSidecar;
import app.curves.ActivityHolder;
import app.gesture.GestureHelper;
import com.elrelia.component.Threading.ThreadRunnable;
import app.render.ImageRenderer;
import app.render.RenderSettings;
import app.tasks.ScanThread;
import app.ui.BitmapLoadTask;
import app.ui.GestureHandler;
import app.ui.OnSwipeNavigationListener;
import app.ui.OnTouchImageViewListener;
import app.ui.OnXmpListener;
import app.ui.PendingScale;
import app.ui.RenderHandler;
import app.ui.ZoomInfo;
import com.elrelia.component.view.modules.OnDrawListener;
import image.tools.OnMatrixChangeListener;

import java.util.concurrent.ThreadPoolExecutor;

public class ExtendedImageView
extends ImageView {
    /**
     * Handler() binds to the looper of the thread that loads this class, and every instance shares
     * it.
     */
    public static final Handler mainHandler = new Handler();
    /**
     * onDraw overwrites this with the canvas's maximum bitmap width whenever the canvas is
     * hardware accelerated; getMaxLengthSize still caps it at 2048.
     */
    public static int maxBitmapLength = 2048;
    /**
     * Indexed by the "xmpPreviewQuality" preference in init, whose default index of 3 selects
     * 1050; the chosen entry goes to setXMPResolution.
     */
    public static final int[] xmpResolutions = {150, 300, 525, 1050, 1500, 5250};
    public static final int defaultXmpQualityIndex = 3;
    /**
     * Shared by all instances; setBitmapDataWithOptions runs its BitmapLoadTask on this executor's
     * pool.
     */
    public static final ThreadExecutor executor = new ThreadExecutor(1, 1);
    /**
     * Static, so it spans every view: renderTile sets it during non-thumbnail renders, and
     * thumbnail renders (viewType 1) poll every 10 ms until it clears.
     */
    public static boolean xmpRenderBusy = false;
    /**
     * Stays false until the first onDraw; until then applyZoomAndScroll parks its arguments in
     * pendingFit, and onDraw replays them.
     */
    public boolean drawn;
    public PendingScale pendingFit;
    /**
     * Size recorded by onMeasure, used for all matrix math; viewPixelWidth/Height instead hold
     * getWidth/getHeight from the last onDraw.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * The saved* fields form the snapshot taken by saveMatrixState; updateBaseMatrix uses them to
     * keep the same relative center after a size change.
     */
    public int savedViewWidth;
    public Bitmap overlayBitmap;
    public int savedViewHeight;
    /**
     * Set by invalidateIfCurrent; drawXmpCompare draws fullSizeBitmap once while it is true and
     * then clears it.
     */
    public boolean overlayReady;
    /**
     * On-screen size of the image at zoom 1, as computed by updateBaseMatrix; multiplying by zoom
     * gives getImageWidth/getImageHeight.
     */
    public float baseImageWidth;
    public float baseImageHeight;
    public float savedBaseWidth;
    public GestureHandler onPickedListener;
    public float savedBaseHeight;
    public OnDrawListener onDrawListener;
    public ScaleGestureDetector scaleDetector;
    public OnMatrixChangeListener matrixChangeListener;
    public GestureDetector gestureDetector;
    public View syncView;
    /**
     * When true, drawXmpCompare returns false at once, so the plain ImageView drawing path is
     * used.
     */
    public boolean isIcon;
    /**
     * Set by setImageBitmapFullSize when XMP rendering is off; it is drawn as a view-sized overlay
     * only on a frame where overlayReady is set.
     */
    public Bitmap fullSizeBitmap;
    public int overlayState;
    public float pivotX;
    public float pivotY;
    public Bitmap sourceBitmap;
    public SharedPreferences preferences;
    public ImageRenderer xmpRenderer;
    /**
     * Zoom relative to the base fit computed by updateBaseMatrix; exactly 1 counts as unzoomed in
     * isZoomed.
     */
    public float zoom;
    /**
     * The same Matrix object last passed to setImageMatrix, so later in-place edits by clampMatrix
     * or zoomBy change the stored matrix.
     */
    public Matrix drawMatrix;
    public Matrix savedMatrix;
    /**
     * Cached compare render built by renderXmpPreview from halfBitmap; setXmpExposurePreview and
     * clearCachedBitmaps drop it so it is rebuilt.
     */
    public Bitmap previewBitmap;
    public BitmapData bitmapData;
    public ProgressBar progressBar;
    /**
     * Render source for samplingSize 1 and for thumbnails; prepareScaledBitmaps sets it to the
     * source, or for a large image to a copy limited to 12,000,000 pixels.
     */
    public Bitmap sizedBitmap;
    public RenderSettings xmpSettings;
    /**
     * Together with the next fields, a chain in which each bitmap halves both sides of the one
     * before, so one pixel of the source maps to 1/4, 1/16 and so on.
     */
    public Bitmap halfBitmap;
    public Bitmap quarterBitmap;
    public Bitmap eighthBitmap;
    public Bitmap sixteenthBitmap;
    public Runnable xmpDrawnCallback;
    public Bitmap thirtySecondBitmap;
    public int colorBrightness;
    public ExtendedImageView syncMatrixView;
    public Bitmap spareBitmap;
    public HoldStateListener holdStateListener;
    /**
     * Mutable copy of previewBitmap that drawXmpCompare draws on the compare side; getXMPBitmap
     * falls back to it before the source.
     */
    public Bitmap xmpPreviewBitmap;
    public HoldState holdState;
    public OnXmpListener xmpListener;
    public float minZoom;
    /**
     * setMaxZoom keeps this at 1.5 times maxZoom; zoomBy uses it as the cap when its maxScale
     * argument is set.
     */
    public float maxZoomWithMargin;
    public FlingState fling;
    public State state;
    public float maxZoom;
    /**
     * Scratch buffer for the nine matrix values, which many methods overwrite; indices 0 and 4
     * hold the x and y scale, and 2 and 5 the x and y translation.
     */
    public float[] matrixValues;
    public ImageView.ScaleType scaleType;
    public boolean needsLayout;
    public int imageResourceId = 0;
    public boolean onlyShowXmp = false;
    /** Set on the fixed previews of the virtual-copy strip (VirtualCopyPopulator); nothing reads it yet. */
    public boolean staticPreview = false;
    /** Set with staticPreview on those previews: they show no overlay; nothing reads it yet. */
    public boolean hideOverlay = false;
    public boolean hasBitmapCache = false;
    public GestureDetector.OnDoubleTapListener doubleTapListener = null;
    public View.OnTouchListener touchListener = null;
    public OnTouchImageViewListener touchImageViewListener = null;
    public OnSwipeNavigationListener swipeNavigationListener = null;
    public boolean isZooming = false;
    public boolean isTouching = false;
    /** Horizontal swipe state of ImageTouchListener: tracking from the press, dragging once committed. */
    public boolean tracking = false;
    public boolean dragging = false;
    public float downX;
    public float downY;
    /** Bitmap sampled while picking (pickActive); the pick averages a window of 1/thresholdSize of its size. */
    public Bitmap thresholdBitmap;
    public int thresholdSize;
    /** When set, a pinch may shrink to half of minZoom before ImageScaleListener snaps back. */
    public boolean allowOverZoom = false;
    public VelocityTracker velocityTracker = null;
    /**
     * Default before init, which replaces it with the entry of xmpResolutions chosen by
     * preference.
     */
    public int xmpResolution = 4500000;
    public boolean attached = true;
    public boolean renderColorProfile = true;
    public RenderSettings xmpConverter = new RenderSettings();
    /**
     * The current render thread; startXmpRender and onDetachedFromWindow interrupt it, and
     * renderTile compares against it to decide whether to report progress.
     */
    public ActivityHolder renderThread = null;
    /**
     * Rows are red, green and blue output and columns red, green and blue input, each on a 0 to
     * 255 scale read from the colorProfile* preferences in onDraw.
     */
    public final int[][] colorProfileMatrix;
    /**
     * Value 1 marks the thumbnail path: no crop and no visible-rect limit, low-quality rendering,
     * minimum thread priority, and a wait on xmpRenderBusy; 0 is the default.
     */
    public int viewType;
    public boolean colorProfileEnabled;
    public boolean xmpRendering;
    public Bitmap xmpBitmap;
    public int viewPixelWidth;
    public int viewPixelHeight;
    /**
     * Part of getCurrentStateHash; renderTile turns denoising on whenever it is not 1, and
     * setScaleFactor starts a new render on any change.
     */
    public int scaleFactor;
    /**
     * renderTile sends it messages with arg1 0 before rendering and 100 after, only from the
     * view's own render thread.
     */
    public final RenderHandler messageHandler;
    public double imageId;
    /**
     * drawXmpCompare reads it as 1 for right half, 2 for left half, 3 for bottom half, 4 for top
     * half and 5 for the whole preview drawn over the render; 0 draws no compare preview.
     */
    public int xmpPreviewMode;
    public boolean prefsLoaded;
    public View.OnClickListener onClickListener;
    /**
     * Increased modulo 10000 on each setImageMatrix; a deferred callback acts only if the version
     * it carries still matches.
     */
    public int matrixVersion;
    /**
     * Starts true, so the first drawContent starts a render; setBitmapInternal sets it again when
     * resetXmp is requested.
     */
    public boolean needsRefresh;
    public final Paint paint;
    public final ColorMatrix colorMatrix;
    public int xmpExposure;
    public boolean pickActive;
    public final GestureHelper gestureHelper;

    /**
     * Each constructor sets the same defaults before init, which must run last because it calls
     * setImageMatrix and reads preferences through fields set here.
     */
    public ExtendedImageView(Context context) {
        super(context);
        this.colorProfileMatrix = new int[3][3];
        this.viewType = 0;
        this.colorProfileEnabled = true;
        this.xmpRendering = false;
        this.xmpBitmap = null;
        this.viewPixelWidth = 0;
        this.viewPixelHeight = 0;
        this.scaleFactor = 1;
        this.messageHandler = new RenderHandler(this, 0);
        this.imageId = -1.0;
        this.xmpPreviewMode = 0;
        this.prefsLoaded = false;
        this.onClickListener = null;
        new RenderHandler(this, 1);
        this.matrixVersion = 0;
        this.needsRefresh = true;
        this.paint = new Paint();
        this.colorMatrix = new ColorMatrix();
        this.xmpExposure = 0;
        this.pickActive = false;
        this.gestureHelper = new GestureHelper(this);
        this.init();
    }

    /**
     * Same initialization as the one-argument constructor, used when the view is inflated from XML
     * attributes.
     */
    public ExtendedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.colorProfileMatrix = new int[3][3];
        this.viewType = 0;
        this.colorProfileEnabled = true;
        this.xmpRendering = false;
        this.xmpBitmap = null;
        this.viewPixelWidth = 0;
        this.viewPixelHeight = 0;
        this.scaleFactor = 1;
        this.messageHandler = new RenderHandler(this, 0);
        this.imageId = -1.0;
        this.xmpPreviewMode = 0;
        this.prefsLoaded = false;
        this.onClickListener = null;
        new RenderHandler(this, 1);
        this.matrixVersion = 0;
        this.needsRefresh = true;
        this.paint = new Paint();
        this.colorMatrix = new ColorMatrix();
        this.xmpExposure = 0;
        this.pickActive = false;
        this.gestureHelper = new GestureHelper(this);
        this.init();
    }

    /**
     * Same initialization as the other constructors, with a default style attribute passed to
     * ImageView.
     */
    public ExtendedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.colorProfileMatrix = new int[3][3];
        this.viewType = 0;
        this.colorProfileEnabled = true;
        this.xmpRendering = false;
        this.xmpBitmap = null;
        this.viewPixelWidth = 0;
        this.viewPixelHeight = 0;
        this.scaleFactor = 1;
        this.messageHandler = new RenderHandler(this, 0);
        this.imageId = -1.0;
        this.xmpPreviewMode = 0;
        this.prefsLoaded = false;
        this.onClickListener = null;
        new RenderHandler(this, 1);
        this.matrixVersion = 0;
        this.needsRefresh = true;
        this.paint = new Paint();
        this.colorMatrix = new ColorMatrix();
        this.xmpExposure = 0;
        this.pickActive = false;
        this.gestureHelper = new GestureHelper(this);
        this.init();
    }

    /**
     * Receives a version captured when the matrix changed; stale versions are ignored, while the
     * current one starts a render, marks the full-size overlay ready for the next frame and
     * repaints.
     */
    public static void invalidateIfCurrent(ExtendedImageView view, int version) {
        // Only the most recent matrix change triggers a re-render
        if (version != view.matrixVersion) {
            return;
        }
        view.startXmpRender();
        view.overlayReady = true;
        view.invalidateSuper();
    }

    /**
     * Builds the bitmaps that renderTile chooses between, and returns false only when there is no
     * source. Thumbnails get just sizedBitmap, limited by pixel count (width times height) to
     * maxLength. Other views get the source, capped at 12,000,000 pixels unless "developFullSize"
     * is set, plus five halvings of the source. For a 6000×4000 source the chain is 3000×2000,
     * 1500×1000, 750×500, 375×250 and 187×125, because integer division drops the odd pixel.
     */
    public static boolean prepareScaledBitmaps(ExtendedImageView view, int maxLength) {
        if (view.sourceBitmap == null) {
            return false;
        }
        int bitmapType = view.viewType;
        Bitmap bmp = view.sizedBitmap;
        if (bitmapType == 1) {
            // A thumbnail copy that already fits is kept, so repeated calls do no work.
            if (view.sizedBitmap != null && view.sizedBitmap.getWidth() * view.sizedBitmap.getHeight() <= maxLength) {
                return true;
            }
            view.sizedBitmap = BitmapOperations.scaleBitmapCompletePixels(view.sourceBitmap, maxLength, 2);
            return true;
        }
        // The chain is built once and reused until clearCachedBitmaps clears it.
        if (bmp != null && view.halfBitmap != null) {
            return true;
        }
        try {
            view.sizedBitmap = view.sourceBitmap;
            if (view.sizedBitmap.getWidth() * view.sizedBitmap.getHeight() > 12000000 && !view.preferences.getBoolean("developFullSize", false)) {
                view.sizedBitmap = BitmapOperations.scaleBitmapCompletePixels(view.sizedBitmap, 12000000, 2);
            }
        }
        catch (OutOfMemoryError outOfMemoryError) {
        }
        // Chain of successively halved copies used for lower-resolution rendering
        view.halfBitmap = BitmapOperations.scaleBitmap(view.sourceBitmap, view.sourceBitmap.getWidth() / 2, view.sourceBitmap.getHeight() / 2, 2, 2);
        view.quarterBitmap = BitmapOperations.scaleBitmap(view.halfBitmap, view.halfBitmap.getWidth() / 2, view.halfBitmap.getHeight() / 2, 2, 2);
        view.eighthBitmap = BitmapOperations.scaleBitmap(view.quarterBitmap, view.quarterBitmap.getWidth() / 2, view.quarterBitmap.getHeight() / 2, 2, 2);
        view.sixteenthBitmap = BitmapOperations.scaleBitmap(view.eighthBitmap, view.eighthBitmap.getWidth() / 2, view.eighthBitmap.getHeight() / 2, 2, 2);
        view.thirtySecondBitmap = BitmapOperations.scaleBitmap(view.sixteenthBitmap, view.sixteenthBitmap.getWidth() / 2, view.sixteenthBitmap.getHeight() / 2, 2, 2);
        return true;
    }

    public static float imageHeight(ExtendedImageView view) {
        return view.getImageHeight();
    }

    public static float imageWidth(ExtendedImageView view) {
        return view.getImageWidth();
    }

    /**
     * Builds the comparison image for xmpPreviewMode. It returns at once for thumbnails, when a
     * preview is already present, or when mode is 0. It renders halfBitmap with xmpSettings, a
     * copy of xmpConverter whose XmpSidecar source is reset, and with the current xmpExposure
     * applied. It needs halfBitmap from prepareScaledBitmaps and, on the first build, a non-null
     * xmpConverter.
     */
    public static void renderXmpPreview(ExtendedImageView view) {
        if (view.viewType == 1 || view.xmpPreviewBitmap != null) {
            return;
        }
        Bitmap previewBmp = view.halfBitmap;
        if (view.xmpPreviewMode == 0) {
            return;
        }
        if (view.previewBitmap == null) {
            Bitmap smallerBmp = Bitmap.createScaledBitmap(previewBmp, previewBmp.getWidth(), previewBmp.getHeight(), true);
            ImageRenderer renderer = new ImageRenderer(view);
            if (view.xmpSettings == null) {
                view.xmpSettings = view.xmpConverter.copy();
                ((XmpSidecar) view.xmpSettings.source).reset(true);
            }
            RenderSettings settings = view.xmpSettings;
            settings.exposureSetting = view.xmpExposure;
            renderer.prepare(settings, view.bitmapData);
            BitmapData data;
            if (view.bitmapData != null) {
                data = view.bitmapData.copyWithNewBitmap(smallerBmp);
            } else {
                Log.w("eiv", "Warning: No bitmapData object found!");
                data = new BitmapData(view.getContext(), smallerBmp, 1);
            }
            view.previewBitmap = renderer.render(data, true, null, null, false, false).getBitmap();
            Debugging.countTime("Xmp compare-preview rendered");
        }
        if (view.previewBitmap != null) {
            // The drawn preview is a separate mutable copy, so clearing xmpPreviewBitmap keeps
            // previewBitmap cached for the next call.
            view.xmpPreviewBitmap = view.previewBitmap.copy(view.previewBitmap.getConfig(), true);
        } else {
            view.xmpPreviewBitmap = previewBmp.copy(previewBmp.getConfig(), true);
        }
        view.postInvalidate();
    }

    /**
     * Renders the visible region of the image at the reduction named by samplingSize and returns
     * the result, or null when interrupted, when the chosen level is missing, or when an
     * out-of-memory retry passes 32. The bitmap chosen sets how much detail the renderer receives,
     * and a scale factor below 1 tells it how far that bitmap is reduced from the source.
     */
    public static Bitmap renderTile(ExtendedImageView view, int samplingSize) throws InterruptedException {
        Handler handler = view.messageHandler;
        try {
            float cropAngle = view.xmpRenderer.getCrop().rotation;
            Bitmap previewBmp;
            while (true) {
                try {
                    // Mapping: 1 or a thumbnail uses sizedBitmap, 2 half, 4 quarter, 8 eighth, 16
                    // sixteenth, and any other value the thirty-second copy; for example
                    // samplingSize 3 also selects thirtySecondBitmap.
                    if (samplingSize != 1 && view.viewType != 1) {
                        if (samplingSize == 2) {
                            previewBmp = view.halfBitmap;
                        } else if (samplingSize == 4) {
                            previewBmp = view.quarterBitmap;
                        } else if (samplingSize == 8) {
                            previewBmp = view.eighthBitmap;
                        } else if (samplingSize == 16) {
                            previewBmp = view.sixteenthBitmap;
                        } else {
                            previewBmp = view.thirtySecondBitmap;
                        }
                    } else {
                        previewBmp = view.sizedBitmap;
                    }
                    break;
                }
                catch (OutOfMemoryError e) {
                    samplingSize *= 2;
                    if (samplingSize <= 32) {
                        continue;
                    }
                    previewBmp = null;
                    break;
                }
            }
            if (previewBmp == null) {
                return null;
            }
            boolean crop = view.viewType != 1;
            if (samplingSize == 1) {
                view.getZoomedInFactor();
            }
            // samplingFactor is the linear ratio of the chosen bitmap to the source, scaled by the
            // decoder's sampling. For a 6000×4000 source, quarterBitmap is 1500×1000, and
            // sqrt(1,500,000 / 24,000,000) = 0.25; with a bitmapData sampling size of 2 this gives
            // 0.125.
            float samplingScale = view.bitmapData != null ? 1.0f / view.bitmapData.getSamplingSize() : 1.0f;
            float samplingFactor = (float) Math.pow((float) (previewBmp.getWidth() * previewBmp.getHeight())
                    / (view.sourceBitmap.getWidth() * view.sourceBitmap.getHeight()), 0.5) * samplingScale;
            if (view.viewType == 1) {
                view.xmpRenderer.params.scaleFactor = 1.0f;
                view.xmpRenderer.params.lowQuality = true;
                view.xmpRenderer.params.sharpenDisabled = true;
            }
            view.xmpRenderer.params.exposureSetting = view.xmpExposure;
            if (Thread.currentThread().isInterrupted()) {
                return null;
            }
            // Thumbnail renders wait for any running full render
            while (view.viewType == 1 && xmpRenderBusy) {
                Thread.sleep(10L);
            }
            if (view.viewType != 1) {
                // From here on, no return may be added without resetting the flag first. The catch
                // clears the flag only on a throw, and a flag left set would block every thumbnail
                // render indefinitely.
                xmpRenderBusy = true;
            }
            // The smaller of the two factors becomes the renderer scale, capped at 1; in the
            // example above min(0.125, 0.5) gives 0.125.
            float minScale = Math.min(samplingFactor, samplingScale);
            view.xmpRenderer.params.scaleFactor = minScale > 1.0f ? 1.0f : minScale;
            view.xmpRenderer.params.denoiseEnabled = view.scaleFactor != 1;
            // Progress goes to the handler only from this view's own render thread, so direct
            // calls from other threads report nothing.
            if (Thread.currentThread() == view.renderThread) {
                Message message = new Message();
                message.arg1 = 0;
                handler.sendMessage(message);
            }
            BitmapData data;
            if (view.bitmapData != null) {
                data = view.bitmapData.copyWithNewBitmap(previewBmp);
            } else {
                Log.w("eiv", "Warning: No bitmapData object found!");
                data = new BitmapData(view.getContext(), previewBmp, 1);
            }
            BitmapData xmp;
            try {
                xmp = view.xmpRenderer.render(data, crop, view.xmpVisibleRect(previewBmp), null, true, false);
            }
            catch (OutOfMemoryError e) {
                if (view.viewType != 1) {
                    xmpRenderBusy = false;
                }
                return samplingSize * 2 <= 32 ? renderTile(view, samplingSize * 2) : null;
            }
            if (Thread.currentThread() == view.renderThread) {
                Message message = new Message();
                message.arg1 = 100;
                handler.sendMessage(message);
            }
            if (view.viewType != 1) {
                xmpRenderBusy = false;
            }
            return xmp != null ? xmp.getBitmap() : null;
        }
        catch (Throwable e) {
            e.printStackTrace();
            if (view.viewType != 1) {
                xmpRenderBusy = false;
            }
            throw e;
        }
    }

    /**
     * Static entry to the private setState, used by helper classes that drive the gesture state.
     */
    public static void applyState(ExtendedImageView view, State state) {
        view.setState(state);
    }

    /**
     * Joins scaleFactor with the visible rect in Rect.toShortString form, for example
     * "2[10,20][300,400]"; when the view is unzoomed the rect is null and only "2" remains.
     */
    private String getCurrentStateHash() {
        String hash = "" + this.scaleFactor;
        Bitmap bitmap = this.sourceBitmap;
        if (bitmap != null) {
            Rect rect = this.xmpVisibleRect(bitmap);
            if (rect != null) {
                hash = new StringBuilder(hash).append(rect.toShortString()).toString();
            }
        }
        return hash;
    }

    /**
     * Returns the x scale of the centered fit matrix for the source bitmap.
     */
    private float getFitScale() {
        float[] values = new float[9];
        this.fitMatrix(this.sourceBitmap, true).getValues(values);
        return values[0];
    }

    private float getImageHeight() {
        return this.baseImageHeight * this.zoom;
    }

    private float getImageWidth() {
        return this.baseImageWidth * this.zoom;
    }

    /**
     * Returns the canvas limit when it is below 2048, and 2048 otherwise.
     */
    public static int getMaxLengthSize() {
        int i = maxBitmapLength;
        if (i > 2048) {
            return 2048;
        }
        return i;
    }

    /**
     * Maps drawable pixels to view pixels through the on-screen image size and the matrix
     * translation. With content 4000 wide shown 1000 wide at translation -200, imageX 2000 maps to
     * 1000 × 0.5 - 200 = 300.
     */
    public static PointF imageToViewPoint(ExtendedImageView viewer, float imageX, float imageY) {
        viewer.drawMatrix.getValues(viewer.matrixValues);
        float contentWidth = viewer.getViewContentWidth();
        float contentHeight = viewer.getViewContentHeight();
        float viewX = viewer.getImageWidth() * (imageX / contentWidth) + viewer.matrixValues[2];
        float viewY = viewer.getImageHeight() * (imageY / contentHeight) + viewer.matrixValues[5];
        return new PointF(viewX, viewY);
    }

    /**
     * Returns the correction to add, not the clamped value. An image smaller than the view must
     * keep its translation in [0, view - image], and a larger one in [view - image, 0]. With view
     * 1000, image 1500 and translation -700, the minimum is -500, so it returns 200; a translation
     * of 100 returns -100.
     */
    public static float clampTranslation(float translation, float viewSize, float imageSize) {
        float min;
        float max;
        if (imageSize <= viewSize) {
            min = 0.0f;
            max = viewSize - imageSize;
        } else {
            min = viewSize - imageSize;
            max = 0.0f;
        }
        if (translation < min) {
            return -translation + min;
        }
        if (translation > max) {
            return -translation + max;
        }
        return 0.0f;
    }

    private void setState(State state) {
        this.state = state;
    }

    /**
     * Drops references to every derived bitmap and to xmpSettings, so prepareScaledBitmaps and
     * renderXmpPreview build them again on their next call.
     */
    public final void clearCachedBitmaps() {
        this.previewBitmap = null;
        this.xmpPreviewBitmap = null;
        this.sizedBitmap = null;
        this.halfBitmap = null;
        this.quarterBitmap = null;
        this.eighthBitmap = null;
        this.sixteenthBitmap = null;
        this.thirtySecondBitmap = null;
        this.xmpSettings = null;
    }

    /**
     * Skipped before the matrix exists or before onMeasure has set a size, so the snapshot never
     * holds a zero view size.
     */
    public final void saveMatrixState() {
        Matrix matrix = this.drawMatrix;
        if (matrix == null || this.viewHeight == 0 || this.viewWidth == 0) {
            return;
        }
        matrix.getValues(this.matrixValues);
        this.savedMatrix.setValues(this.matrixValues);
        this.savedBaseHeight = this.baseImageHeight;
        this.savedBaseWidth = this.baseImageWidth;
        this.savedViewHeight = this.viewHeight;
        this.savedViewWidth = this.viewWidth;
    }

    /**
     * Multiplies zoom by the factor and caps the result at maxZoom, or at maxZoomWithMargin when
     * maxScale is set. When capped, the factor is recomputed so the matrix scale matches the new
     * zoom: zoom 20 times 2 with a cap of 23 gives zoom 23 and factor 1.15. There is no lower
     * bound here, and centerImage then clamps the pan.
     */
    public final void zoomBy(double zoomFactor, float focusX, float focusY, boolean maxScale) {
        float currentZoom;
        float maxZoom = maxScale ? this.maxZoomWithMargin : this.maxZoom;
        if ((this.zoom = (float)((double)(currentZoom = this.zoom) * zoomFactor)) > maxZoom) {
            this.zoom = maxZoom;
            zoomFactor = maxZoom / currentZoom;
        }
        this.drawMatrix.postScale((float)zoomFactor, (float)zoomFactor, focusX, focusY);
        this.centerImage();
    }

    /**
     * Stores a new source, resetting the converter, bitmapData and every cached copy, so callers
     * must supply settings again through setXMP. The order matters: caches are cleared, then
     * super.setImageBitmap replaces the drawable, and only then do saveMatrixState and
     * updateBaseMatrix read the new intrinsic size.
     */
    public final void setBitmapInternal(Bitmap bitmap, boolean resetXmp) {
        this.sourceBitmap = bitmap;
        this.fullSizeBitmap = null;
        if (bitmap != null) {
            int maxLengthSize = ExtendedImageView.getMaxLengthSize();
            // Picks a hardware layer (type 2) when both sides fit within getMaxLengthSize, and a
            // software layer (type 1) otherwise, since hardware-accelerated drawing limits bitmap
            // dimensions.
            if (this.sourceBitmap.getWidth() <= maxLengthSize && this.sourceBitmap.getHeight() <= maxLengthSize) {
                this.setLayerType(2, null);
            } else {
                this.setLayerType(1, null);
            }
        }
        this.imageResourceId = 0;
        this.xmpSettings = null;
        this.xmpConverter = null;
        this.bitmapData = null;
        if (resetXmp) {
            this.xmpBitmap = null;
            this.needsRefresh = true;
        }
        this.clearCachedBitmaps();
        super.setImageBitmap(bitmap);
        this.saveMatrixState();
        this.updateBaseMatrix();
    }

    /**
     * Passes async true and resetXmp false, so the previous render stays visible until a new one
     * replaces it.
     */
    public final void setBitmapDataInternal(BitmapHolder bmpData, boolean saveState) {
        this.setBitmapDataWithOptions(bmpData, saveState, true, false);
    }

    /**
     * Ignores null. setBitmapInternal clears bitmapData, so it is set afterwards here, and only a
     * BitmapData instance is kept. When XMP rendering is on and saveState is set, a BitmapLoadTask
     * is queued on the shared executor.
     */
    public final void setBitmapDataWithOptions(BitmapHolder bmpData, boolean saveState, boolean async, boolean resetXmp) {
        if (bmpData != null) {
            this.renderColorProfile = !bmpData.isIcon();
            this.setBitmapInternal(bmpData.getBitmap(), resetXmp);
            if (bmpData instanceof BitmapData) {
                this.bitmapData = (BitmapData)bmpData;
                if (this.xmpRendering && saveState) {
                    ThreadRunnable loadTask = new BitmapLoadTask(this, bmpData, async);
                    loadTask.executor = (ThreadPoolExecutor) executor.executor;
                    loadTask.executor.execute(loadTask);
                }
            }
        }
    }

    /**
     * Does nothing without preferences; otherwise it reads "xmpRendering" (default false), marks
     * prefsLoaded so onDraw stops reloading it, and schedules a repaint.
     */
    public final void updateXmpPrefs() {
        SharedPreferences prefs = this.preferences;
        if (prefs == null) {
            return;
        }
        this.prefsLoaded = true;
        if (this.viewType != 0) {
            this.xmpRendering = prefs.getBoolean("xmpRendering", false);
        } else {
            this.xmpRendering = prefs.getBoolean("xmpRendering", false);
        }
        this.postInvalidate();
    }

    /**
     * Before the first draw the request is saved in pendingFit. After that it resets zoom to 1,
     * rebuilds the base fit and zooms about the view center. It then sets the translation so the
     * focus point, given as a fraction of the image, lands at the view center. With the image
     * shown 2000 wide in a 1000-wide view and focusX 0.75, transX = -(1500 - 500) = -1000, which
     * clampTranslation accepts.
     */
    public final void applyZoomAndScroll(float newZoom, float focusX, float focusY, ImageView.ScaleType newScaleType) {
        if (!this.drawn) {
            this.pendingFit = new PendingScale(this, newZoom, focusX, focusY, newScaleType);
            return;
        }
        if (newScaleType != this.scaleType) {
            this.setScaleType(newScaleType);
        }
        this.zoom = 1.0f;
        this.updateBaseMatrix();
        this.zoomBy((double)newZoom, this.viewWidth / 2, this.viewHeight / 2, true);
        this.drawMatrix.getValues(this.matrixValues);
        this.matrixValues[2] = -(focusX * this.getImageWidth() - (float)this.viewWidth * 0.5f);
        this.matrixValues[5] = -(this.getImageHeight() * focusY - (float)this.viewHeight * 0.5f);
        this.drawMatrix.setValues(this.matrixValues);
        this.clampMatrix();
        this.setImageMatrix(this.drawMatrix);
    }

    /**
     * Inverse of imageToViewPoint. With content 4000 wide shown 1000 wide at translation -200,
     * viewX 300 gives (300 + 200) × 4 = 2000. The flag clamps the result to the content bounds.
     */
    public final PointF viewToImage(float viewX, float viewY, boolean resultInBitmapSpace) {
        this.drawMatrix.getValues(this.matrixValues);
        float imageWidth = this.getViewContentWidth();
        float imageHeight = this.getViewContentHeight();
        float drawX = this.matrixValues[2];
        float drawY = this.matrixValues[5];
        float imageX = (viewX - drawX) * imageWidth / this.getImageWidth();
        float imageY = (viewY - drawY) * imageHeight / this.getImageHeight();
        if (resultInBitmapSpace) {
            imageX = Math.min(Math.max(imageX, 0.0f), imageWidth);
            imageY = Math.min(Math.max(imageY, 0.0f), imageHeight);
        }
        return new PointF(imageX, imageY);
    }

    /**
     * Writes the translation for one axis (index 2 for x, 5 for y) after a size change, reading
     * the scale from matrixValues[0], which must already hold the new scale. An image smaller than
     * the view is centered, and a positive old translation centers the overflow. Otherwise the
     * point that was at the old view center stays there: with old view 1000, translation -500 and
     * old image 2000, the point is 0.5, and for new image 3000 in view 800 the translation becomes
     * -(1500 - 400) = -1100.
     */
    public final void centerAxis(int axis, float translation, float prevImageSize, float imageSize, int prevViewSize, int viewSize, int drawableSize) {
        float viewExtent = viewSize;
        if (imageSize < viewExtent) {
            this.matrixValues[axis] = (viewExtent - drawableSize * this.matrixValues[0]) * 0.5f;
            return;
        }
        if (translation > 0.0f) {
            this.matrixValues[axis] = -((imageSize - viewExtent) * 0.5f);
            return;
        }
        // Keep the same relative center point as before the size change
        float percentage = (prevViewSize * 0.5f + Math.abs(translation)) / prevImageSize;
        this.matrixValues[axis] = -(percentage * imageSize - viewExtent * 0.5f);
    }

    /**
     * Lets a parent such as a pager decide whether horizontal drags belong to this view. Edges get
     * a 1-pixel tolerance: with view 1000, image 2000 and transX -999.5, 999.5 + 1000 + 1 ≥ 2000,
     * so scrolling right is refused.
     */
    @Override
    public final boolean canScrollHorizontally(int direction) {
        this.drawMatrix.getValues(this.matrixValues);
        float currentXpos = this.matrixValues[2];
        if (this.getImageWidth() < (float)this.viewWidth) {
            return false;
        }
        if (currentXpos >= -1.0f && direction < 0) {
            return false;
        }
        float maxScrollPos = Math.abs(currentXpos) + (float)this.viewWidth + 1.0f;
        if (maxScrollPos >= this.getImageWidth() && direction > 0) {
            return false;
        }
        return true;
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
    }

    public Bitmap getBitmap() {
        return this.sourceBitmap;
    }

    /**
     * Applies the crop transform first, in bitmap space, and then the display matrix for the
     * bitmap returned by getXMPBitmap; the crop angle is normalized before the crop matrix is
     * built.
     */
    public Matrix getCurrentXMPMatrix() {
        Matrix m = this.xmpMatrix(this.getXMPBitmap());
        this.xmpRenderer.getCrop().normalizeAngle();
        this.getXMPBitmap().getWidth();
        this.getXMPBitmap().getHeight();
        m.preConcat(this.xmpRenderer.getCrop().buildMatrix(this.getXMPBitmap()));
        return m;
    }

    public float getCurrentZoom() {
        return this.zoom;
    }

    /**
     * Reads the x scale from a copy of the image matrix.
     */
    public float getCurrentZoomFactor() {
        float[] values = new float[9];
        this.getImageMatrix().getValues(values);
        return values[0];
    }

    public HoldStateListener getHoldStateListener() {
        return this.holdStateListener;
    }

    @Override
    public Matrix getImageMatrix() {
        // Returns a copy so callers cannot change the matrix ImageView holds.
        return new Matrix(super.getImageMatrix());
    }

    /**
     * Prefers bitmapData's dimensions over those of the decoded bitmap, and returns 0 when neither
     * exists.
     */
    public int getImageSize() {
        int width;
        int height;
        if (this.bitmapData != null) {
            width = this.bitmapData.getWidth();
            height = this.bitmapData.getHeight();
        } else {
            if (this.sourceBitmap == null) {
                return 0;
            }
            width = this.sourceBitmap.getWidth();
            height = this.sourceBitmap.getHeight();
        }
        return height * width;
    }

    public boolean getIsIcon() {
        return this.isIcon;
    }

    public float getMaxZoom() {
        return this.maxZoom;
    }

    public float getMinZoom() {
        return this.minZoom;
    }

    public float getMinimalScale() {
        return this.minimalScaleFor(this.sourceBitmap);
    }

    public View.OnClickListener getOnClickListener() {
        return this.onClickListener;
    }

    public GestureHandler getOnPickedListener() {
        return this.onPickedListener;
    }

    public View.OnTouchListener getOnTouchListener() {
        return this.touchListener;
    }

    public int getScaleFactor() {
        return this.scaleFactor;
    }

    @Override
    public ImageView.ScaleType getScaleType() {
        return this.scaleType;
    }

    public PointF getScrollPosition() {
        Drawable drawable = this.getDrawable();
        if (drawable == null) {
            return null;
        }
        int drawableWidth = this.getViewContentWidth();
        int drawableHeight = this.getViewContentHeight();
        PointF point = this.viewToImage(this.viewWidth / 2, this.viewHeight / 2, true);
        point.x /= (float)drawableWidth;
        point.y /= (float)drawableHeight;
        return point;
    }

    /**
     * Requires a drawable; the content size is the drawable's intrinsic size, not the view's size.
     */
    public int getViewContentHeight() {
        return this.getDrawable().getIntrinsicHeight();
    }

    public int getViewContentWidth() {
        return this.getDrawable().getIntrinsicWidth();
    }

    public int getViewSize() {
        return this.getHeight() * this.getWidth();
    }

    public int getViewType() {
        return this.viewType;
    }

    /** Whether the XMP render of this view is still running, so its bitmap is not final yet. */
    public final boolean isLoading() {
        return renderThread != null && renderThread.isAlive();
    }

    /**
     * Order of preference: the finished render, then the comparison preview, then the unedited
     * source.
     */
    public Bitmap getXMPBitmap() {
        if (this.xmpBitmap != null) {
            return this.xmpBitmap;
        }
        if (this.xmpPreviewBitmap != null) {
            return this.xmpPreviewBitmap;
        }
        return this.sourceBitmap;
    }

    public RenderSettings getXMPConverter() {
        return this.xmpConverter;
    }

    public int getXMPPreviewMode() {
        return this.xmpPreviewMode;
    }

    /**
     * "auto" gives maxZoom / 4, which is 5.75 with the default of 23. Other settings scale
     * sqrt(image pixels / view pixels) by 1, 2, 4 or 8, and an unknown string falls back to 1. For
     * a 24,000,000-pixel image in a 2,400,000-pixel view, "200" gives about 3.16 × 2 = 6.32. A
     * short toast shows the chosen percentage.
     */
    public float getZoomInScale() {
        float scale = (float)Math.sqrt((double)this.getImageSize() / this.getViewSize());
        String preferenceZoom = this.preferences.getString("doubleTapZoom", "auto");
        if (preferenceZoom.equals("auto")) {
            return this.maxZoom / 4.0f;
        }
        int preferenceValue = 1;
        if (!preferenceZoom.equals("100")) {
            if (preferenceZoom.equals("200")) {
                preferenceValue = 2;
            } else if (preferenceZoom.equals("400")) {
                preferenceValue = 4;
            } else if (preferenceZoom.equals("800")) {
                preferenceValue = 8;
            }
        }
        Toast.makeText(this.getContext(), preferenceZoom.concat("%"), 0).show();
        return scale * (float)preferenceValue;
    }

    /**
     * Reverses the translation formula in applyZoomAndScroll, so the two round-trip: transX -1000
     * in a 1000-wide view with the image 2000 wide gives focusX -((-1000 - 500) / 2000) = 0.75.
     */
    public ZoomInfo getZoomInfo() {
        float[] values = new float[9];
        this.getImageMatrix().getValues(values);
        ZoomInfo zoomInfo = new ZoomInfo(this);
        zoomInfo.zoom = this.getCurrentZoom();
        zoomInfo.focusX = -((values[2] - (float)this.viewWidth * 0.5f) / this.getImageWidth());
        zoomInfo.focusY = -((values[5] - (float)this.viewHeight * 0.5f) / this.getImageHeight());
        return zoomInfo;
    }

    /**
     * Divides the current matrix scale by the fit scale, so an image at exactly its fit size
     * returns 1; 1 is also returned when there is no source.
     */
    public float getZoomedInFactor() {
        if (this.sourceBitmap == null) {
            return 1.0f;
        }
        float[] fitValues = new float[9];
        this.fitMatrix(this.sourceBitmap, true).getValues(fitValues);
        float fitScale = fitValues[0];
        float curScale = this.getCurrentZoomFactor();
        return curScale / fitScale;
    }

    /**
     * Maps the view corners into content pixels and divides by the content size, so a fully
     * visible image gives (0, 0, 1, 1).
     */
    public RectF getZoomedRect() {
        if (this.scaleType == ImageView.ScaleType.FIT_XY) {
            Log.d("eiv", "getZoomedRect() not supported with FIT_XY");
            return null;
        }
        PointF topLeft = this.viewToImage(0.0f, 0.0f, true);
        PointF bottomRight = this.viewToImage(this.viewWidth, this.viewHeight, true);
        float w = this.getViewContentWidth();
        float h = this.getViewContentHeight();
        return new RectF(topLeft.x / w, topLeft.y / h, bottomRight.x / w, bottomRight.y / h);
    }

    /**
     * Draws the image, then starts any pending render once, runs the XMP-drawn callback once when
     * a finished render exists, and finally lets onDrawListener draw on top. Exceptions while
     * drawing the image are printed and not rethrown, so a failed frame still reaches the later
     * steps.
     */
    public final void drawContent(boolean drawImage, Canvas canvas) {
        if (drawImage) {
            try {
                Paint pnt = new Paint();
                pnt.setFilterBitmap(true);
                if (!this.drawXmpCompare(canvas, pnt)) {
                    super.onDraw(canvas);
                }
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (this.needsRefresh) {
            this.needsRefresh = false;
            this.startXmpRender();
        }
        if (this.xmpDrawnCallback != null && this.xmpBitmap != null) {
            this.xmpDrawnCallback.run();
            this.xmpDrawnCallback = null;
        }
        if (this.onDrawListener != null) {
            this.onDrawListener.draw(canvas);
        }
    }

    /**
     * The listener is detached before reset is called, so a reset that checks onPickedListener
     * already sees null.
     */
    public final void clearPicked(boolean notify) {
        this.pickActive = false;
        GestureHandler listener = this.onPickedListener;
        this.onPickedListener = null;
        if (listener != null && notify) {
            listener.reset();
        }
    }

    /**
     * Acts only while no gesture is in progress. It toggles between minZoom and the double-tap
     * zoom scale, animated by a SnapScaleRunnable posted for the next animation frame.
     */
    public final void doubleTapZoom(float viewX, float viewY) {
        if (this.state != State.NONE) {
            return;
        }
        float zoom = this.zoom == this.minZoom ? this.getZoomInScale() : this.minZoom;
        this.postOnAnimation(new SnapScaleRunnable(this, zoom, viewX, viewY, false));
    }

    /**
     * Returns true once it has drawn something; on false the caller falls back to ImageView
     * drawing. It tries, in order: the finished render plus any compare preview, a blank frame
     * when onlyShowXmp is set, the full-size overlay when ready, then the unrecycled source under
     * the image matrix. Icons always return false.
     */
    public final boolean drawXmpCompare(Canvas canvas, Paint p) {
        if (this.getIsIcon()) {
            return false;
        }
        if (this.xmpBitmap != null) {
            Rect viewRect = new Rect(0, 0, this.viewPixelWidth, this.viewPixelHeight);
            int mode = this.xmpPreviewMode;
            p.setFilterBitmap(true);
            Matrix m = this.xmpMatrix(this.xmpBitmap);
            canvas.drawBitmap(this.xmpBitmap, m, p);
            Rect previewRect = null;
            if (this.xmpPreviewBitmap != null) {
                // Each mode pairs the preview half it shows with the matching half of the view.
                if (mode == 1) {
                    previewRect = new Rect(this.xmpPreviewBitmap.getWidth() / 2, 0, this.xmpPreviewBitmap.getWidth(), this.xmpPreviewBitmap.getHeight());
                    viewRect = new Rect(this.viewPixelWidth / 2, 0, this.viewPixelWidth, this.viewPixelHeight);
                } else if (mode == 2) {
                    previewRect = new Rect(0, 0, this.xmpPreviewBitmap.getWidth() / 2, this.xmpPreviewBitmap.getHeight());
                    viewRect = new Rect(0, 0, this.viewPixelWidth / 2, this.viewPixelHeight);
                } else if (mode == 3) {
                    previewRect = new Rect(0, this.xmpPreviewBitmap.getHeight() / 2, this.xmpPreviewBitmap.getWidth(), this.xmpPreviewBitmap.getHeight());
                    viewRect = new Rect(0, this.viewPixelHeight / 2, this.viewPixelWidth, this.viewPixelHeight);
                } else if (mode == 4) {
                    previewRect = new Rect(0, 0, this.xmpPreviewBitmap.getWidth(), this.xmpPreviewBitmap.getHeight() / 2);
                    viewRect = new Rect(0, 0, this.viewPixelWidth, this.viewPixelHeight / 2);
                }
                m = this.xmpMatrix(this.xmpPreviewBitmap);
                if (previewRect != null) {
                    m.mapRect(new RectF(previewRect));
                    // The preview is drawn into a full-view offscreen bitmap at its own xmpMatrix,
                    // and only viewRect is copied out, so the split follows the view's midline at
                    // any zoom; the offscreen bitmap is allocated on every draw.
                    Bitmap compBitmap = Bitmap.createBitmap(this.viewPixelWidth, this.viewPixelHeight, Bitmap.Config.ARGB_8888);
                    new Canvas(compBitmap).drawBitmap(this.xmpPreviewBitmap, m, p);
                    canvas.drawBitmap(compBitmap, viewRect, viewRect, null);
                } else if (mode == 5) {
                    canvas.drawBitmap(this.xmpPreviewBitmap, m, p);
                }
            }
            // A divider runs along the view midline, and the original-image label is placed on the
            // preview's side; in mode 2 it is right-aligned so it ends just left of the line.
            if (previewRect != null) {
                Paint linePaint = new Paint();
                Paint textPaint = new Paint();
                textPaint.setColor(-1);
                int dp = e9_2.a(this.getContext(), 16.0f);
                float textSize = dp;
                textPaint.setShadowLayer(textSize / 4.0f, 1.0f, 1.0f, -2013265920);
                textPaint.setTextSize(textSize);
                linePaint.setColor(-1);
                linePaint.setStrokeWidth(e9_2.a(this.getContext(), 1.5f));
                if (mode == 1 || mode == 2) {
                    float lineX = this.viewPixelWidth / 2;
                    canvas.drawLine(lineX, 0.0f, lineX, (float)this.viewPixelHeight, linePaint);
                    if (mode == 2) {
                        textPaint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(this.getContext().getString(R.string.originalImage), (float)(this.viewPixelWidth / 2 - dp / 4), textSize, textPaint);
                        return true;
                    }
                    canvas.drawText(this.getContext().getString(R.string.originalImage), (float)(dp / 4 + this.viewPixelWidth / 2), textSize, textPaint);
                    return true;
                }
                if (mode == 3 || mode == 4) {
                    float lineY = this.viewPixelHeight / 2;
                    canvas.drawLine(0.0f, lineY, (float)this.viewPixelWidth, lineY, linePaint);
                    if (mode == 4) {
                        canvas.drawText(this.getContext().getString(R.string.originalImage), (float)(dp / 4), (float)(this.viewPixelHeight / 2) - textSize * 0.5f, textPaint);
                        return true;
                    }
                    canvas.drawText(this.getContext().getString(R.string.originalImage), (float)(dp / 4), (float)(this.viewPixelHeight / 2 + dp), textPaint);
                    return true;
                }
            }
            return true;
        }
        if (this.onlyShowXmp) {
            return true;
        }
        if (this.fullSizeBitmap != null && this.overlayReady) {
            // The offscreen overlay is allocated again only when the view size changes.
            if (this.overlayBitmap == null || this.overlayBitmap.getWidth() != this.getWidth() || this.overlayBitmap.getHeight() != this.getHeight()) {
                this.overlayBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), this.fullSizeBitmap.getConfig());
            }
            this.overlayBitmap.eraseColor(0);
            Canvas overlayCanvas = new Canvas(this.overlayBitmap);
            Paint overlayPaint = new Paint();
            overlayPaint.setFilterBitmap(true);
            overlayCanvas.drawBitmap(this.fullSizeBitmap, this.xmpMatrix(this.fullSizeBitmap), overlayPaint);
            canvas.drawBitmap(this.overlayBitmap, 0.0f, 0.0f, p);
            // Cleared after one frame, so later frames draw the source until invalidateIfCurrent
            // sets it again.
            this.overlayReady = false;
            return true;
        }
        if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
            canvas.drawBitmap(this.sourceBitmap, this.getImageMatrix(), p);
            return true;
        }
        return false;
    }

    /**
     * Installs the touch listener through super because this class's setOnTouchListener only
     * records a listener and does not install it.
     */
    public final void enableTouch() {
        super.setClickable(true);
        super.setOnTouchListener(new ImageTouchListener(this));
    }

    /**
     * Computes the base fit for the current scale type and view size. When zoomed, or after
     * content has been drawn, it rebuilds from savedMatrix so the relative position survives;
     * otherwise it sets the plain fit and resets zoom to 1. FIT_CENTER example: view 1000×800 with
     * drawable 4000×2000 gives scales 0.25 and 0.4, so 0.25 is used. The base becomes 1000×500,
     * and the extra 0×300 is split into a (0, 150) translation.
     */
    public final void updateBaseMatrix() {
        Drawable drawable = this.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
            return;
        }
        if (this.drawMatrix == null || this.savedMatrix == null) {
            return;
        }
        int drawableWidth = this.getViewContentWidth();
        int drawableHeight = this.getViewContentHeight();
        float widthScale = (float)this.viewWidth / (float)drawableWidth;
        float heightScale = (float)this.viewHeight / (float)drawableHeight;
        switch (this.scaleType) {
            case CENTER: {
                // CENTER shows the drawable at one pixel per pixel.
                widthScale = 1.0f;
                heightScale = widthScale;
                break;
            }
            case CENTER_CROP: {
                widthScale = Math.max(widthScale, heightScale);
                heightScale = widthScale;
                break;
            }
            case CENTER_INSIDE: {
                widthScale = Math.min(1.0f, Math.min(widthScale, heightScale));
                heightScale = widthScale;
                break;
            }
            case FIT_CENTER: {
                widthScale = Math.min(widthScale, heightScale);
                heightScale = widthScale;
                break;
            }
            case FIT_XY: {
                break;
            }
            default: {
                Log.d("eiv", "TouchImageView does not support FIT_START or FIT_END");
                return;
            }
        }
        float extraWidth = (float)this.viewWidth - widthScale * (float)drawableWidth;
        float extraHeight = (float)this.viewHeight - heightScale * (float)drawableHeight;
        this.baseImageWidth = (float)this.viewWidth - extraWidth;
        this.baseImageHeight = (float)this.viewHeight - extraHeight;
        if (this.isZoomed() || this.needsLayout) {
            // Takes a snapshot first if none exists, so centerAxis does not divide by a zero image
            // size.
            if (this.savedBaseWidth == 0.0f || this.savedBaseHeight == 0.0f) {
                this.saveMatrixState();
            }
            this.savedMatrix.getValues(this.matrixValues);
            this.matrixValues[0] = this.baseImageWidth / (float)drawableWidth * this.zoom;
            this.matrixValues[4] = this.baseImageHeight / (float)drawableHeight * this.zoom;
            float transX = this.matrixValues[2];
            float transY = this.matrixValues[5];
            this.centerAxis(2, transX, this.savedBaseWidth * this.zoom, this.getImageWidth(), this.savedViewWidth, this.viewWidth, drawableWidth);
            this.centerAxis(5, transY, this.zoom * this.savedBaseHeight, this.getImageHeight(), this.savedViewHeight, this.viewHeight, drawableHeight);
            this.drawMatrix.setValues(this.matrixValues);
            // A NaN translation means the saved state was unusable; the method runs again with
            // needsLayout cleared, which takes the plain-fit branch unless zoom differs from 1.
            if (Float.isNaN(transX) || Float.isNaN(transY)) {
                this.needsLayout = false;
                this.updateBaseMatrix();
                return;
            }
        } else {
            this.drawMatrix.setScale(widthScale, heightScale);
            this.drawMatrix.postTranslate(extraWidth / 2.0f, extraHeight / 2.0f);
            this.zoom = 1.0f;
        }
        this.clampMatrix();
        this.setImageMatrix(this.drawMatrix);
    }

    /**
     * Clamps the pan first, then centers each axis on which the image is smaller than the view.
     */
    public final void centerImage() {
        this.clampMatrix();
        this.drawMatrix.getValues(this.matrixValues);
        if (this.getImageWidth() < (float)this.viewWidth) {
            this.matrixValues[2] = ((float)this.viewWidth - this.getImageWidth()) / 2.0f;
        }
        if (this.getImageHeight() < (float)this.viewHeight) {
            this.matrixValues[5] = ((float)this.viewHeight - this.getImageHeight()) / 2.0f;
        }
        this.drawMatrix.setValues(this.matrixValues);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.saveMatrixState();
    }

    /**
     * Interrupts the render and drops the caches; attached false makes startXmpRender do nothing
     * until the view is attached again.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Thread thread = this.renderThread;
        if (thread != null) {
            thread.interrupt();
        }
        this.clearCachedBitmaps();
        this.attached = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Marks the view drawn and lets a deferred zoom request run now that a size exists.
        this.drawn = true;
        if (this.sourceBitmap != null || this.imageResourceId != 0) {
            this.needsLayout = true;
        }
        if (this.pendingFit != null) {
            this.applyZoomAndScroll(this.pendingFit.zoom, this.pendingFit.focusX, this.pendingFit.focusY, this.pendingFit.scaleType);
            this.pendingFit = null;
        }
        // Returns without drawing when there is no content or the source has been recycled.
        if (this.sourceBitmap == null && this.imageResourceId == 0 || this.sourceBitmap != null && this.sourceBitmap.isRecycled()) {
            return;
        }
        if (canvas.isHardwareAccelerated()) {
            maxBitmapLength = canvas.getMaximumBitmapWidth();
        }
        if (this.syncView != null) {
            this.syncView.postInvalidate();
        }
        if (!this.prefsLoaded) {
            this.updateXmpPrefs();
        }
        this.viewPixelWidth = this.getWidth();
        this.viewPixelHeight = this.getHeight();
        this.paint.setColorFilter(null);
        // The color profile is skipped for icons, and for non-default view types when
        // "colorProfileEverywhere" is off.
        if (!this.renderColorProfile || this.viewType > 0 && !this.preferences.getBoolean("colorProfileEverywhere", true)) {
            this.drawContent(true, canvas);
            return;
        }
        if (this.colorProfileEnabled) {
            if (this.preferences == null) {
                this.drawContent(true, canvas);
                return;
            }
            int[] themes = Preferences.themes;
            // When every channel weight and the brightness equal their defaults, the filter would
            // change nothing, so drawing goes ahead without it.
            boolean skipColorProfile = this.preferences.getInt("colorProfileRedRed", 255) == 255 && this.preferences.getInt("colorProfileRedGreen", 0) == 0 && this.preferences.getInt("colorProfileRedBlue", 0) == 0 && this.preferences.getInt("colorProfileGreenRed", 0) == 0 && this.preferences.getInt("colorProfileGreenGreen", 255) == 255 && this.preferences.getInt("colorProfileGreenBlue", 0) == 0 && this.preferences.getInt("colorProfileBlueRed", 0) == 0 && this.preferences.getInt("colorProfileBlueGreen", 0) == 0 && this.preferences.getInt("colorProfileBlueBlue", 255) == 255 && this.preferences.getInt("colorProfileBrightness", 100) == 100;
            if (skipColorProfile) {
                this.drawContent(true, canvas);
                return;
            }
            this.colorProfileMatrix[0][0] = this.preferences.getInt("colorProfileRedRed", 255);
            this.colorProfileMatrix[0][1] = this.preferences.getInt("colorProfileRedGreen", 0);
            this.colorProfileMatrix[0][2] = this.preferences.getInt("colorProfileRedBlue", 0);
            this.colorProfileMatrix[1][0] = this.preferences.getInt("colorProfileGreenRed", 0);
            this.colorProfileMatrix[1][1] = this.preferences.getInt("colorProfileGreenGreen", 255);
            this.colorProfileMatrix[1][2] = this.preferences.getInt("colorProfileGreenBlue", 0);
            this.colorProfileMatrix[2][0] = this.preferences.getInt("colorProfileBlueRed", 0);
            this.colorProfileMatrix[2][1] = this.preferences.getInt("colorProfileBlueGreen", 0);
            this.colorProfileMatrix[2][2] = this.preferences.getInt("colorProfileBlueBlue", 255);
            this.colorBrightness = this.preferences.getInt("colorProfileBrightness", 100);
        }
        // Brightness becomes an offset added to each color channel on ColorMatrix's 0 to 255
        // scale: (b - 100) × 130 / 100, so 120 adds 26 and 80 subtracts 26.
        int brightness = (this.colorBrightness - 100) * 130;
        // Each stored weight is divided by 255, so 255 becomes 1.0 and the default rows form the
        // identity; the alpha row passes alpha through unchanged.
        float[] values = new float[]{(float)this.colorProfileMatrix[0][0] / 255.0f, (float)this.colorProfileMatrix[0][1] / 255.0f, (float)this.colorProfileMatrix[0][2] / 255.0f, 0.0f, brightness / 100.0f, (float)this.colorProfileMatrix[1][0] / 255.0f, (float)this.colorProfileMatrix[1][1] / 255.0f, (float)this.colorProfileMatrix[1][2] / 255.0f, 0.0f, brightness / 100.0f, (float)this.colorProfileMatrix[2][0] / 255.0f, (float)this.colorProfileMatrix[2][1] / 255.0f, (float)this.colorProfileMatrix[2][2] / 255.0f, 0.0f, brightness / 100.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
        this.colorMatrix.set(values);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(this.colorMatrix);
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        this.paint.setColorFilter(filter);
        // The filtered paint is tried first, and ImageView drawing happens in drawContent only
        // when nothing was drawn here.
        boolean drawImage = !this.drawXmpCompare(canvas, this.paint);
        this.drawContent(drawImage, canvas);
    }

    /**
     * An exact spec (1073741824, EXACTLY) takes the spec size, an upper bound (-2147483648,
     * AT_MOST) takes the smaller of the spec and the drawable, and an unspecified spec takes the
     * drawable size. A missing or empty drawable measures 0×0; the base matrix is then recomputed
     * for the new size.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = this.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
            this.setMeasuredDimension(0, 0);
            return;
        }
        int drawableWidth = this.getViewContentWidth();
        int drawableHeight = this.getViewContentHeight();
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int width = drawableWidth;
        switch (widthMode) {
            case 1073741824: {
                width = widthSize;
                break;
            }
            case -2147483648: {
                width = Math.min(drawableWidth, widthSize);
                break;
            }
        }
        this.viewWidth = width;
        int height = drawableHeight;
        switch (heightMode) {
            case 1073741824: {
                height = heightSize;
                break;
            }
            case -2147483648: {
                height = Math.min(drawableHeight, heightSize);
                break;
            }
        }
        this.viewHeight = height;
        this.setMeasuredDimension(this.viewWidth, this.viewHeight);
        this.updateBaseMatrix();
    }

    /**
     * Applies the corrections from clampTranslation to both axes in place, skipping the call when
     * neither axis needs one.
     */
    public final void clampMatrix() {
        this.drawMatrix.getValues(this.matrixValues);
        float translateX = this.matrixValues[2];
        float translateY = this.matrixValues[5];
        float fixX = ExtendedImageView.clampTranslation(translateX, this.viewWidth, this.getImageWidth());
        float fixY = ExtendedImageView.clampTranslation(translateY, this.viewHeight, this.getImageHeight());
        if (fixX == 0.0f && fixY == 0.0f) {
            return;
        }
        this.drawMatrix.postTranslate(fixX, fixY);
    }

    /**
     * Builds a uniform fit scale for the bitmap and, when center is set, centers it in the view.
     * For a null bitmap the scale is 1 and the size counts as 0, so centering shifts by half the
     * view.
     */
    public final Matrix fitMatrix(Bitmap bitmap, boolean center) {
        Matrix m = new Matrix();
        m.postScale(this.minimalScaleFor(bitmap), this.minimalScaleFor(bitmap));
        int width;
        int height;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        } else {
            width = 0;
            height = 0;
        }
        if (center) {
            m.postTranslate((this.getWidth() - this.minimalScaleFor(bitmap) * width) / 2.0f, (this.getHeight() - this.minimalScaleFor(bitmap) * height) / 2.0f);
        }
        return m;
    }

    /**
     * Places any bitmap, such as a render at another resolution, where the source currently
     * appears. It fits that bitmap, scales it by the current zoom relative to the source fit, and
     * shifts it by the source's offset from its own fit. With the source fit at scale 0.25 and
     * offset (0, 150), and the current matrix at scale 0.5 and translation (-300, -100), zoomScale
     * is 2 and the shift is (-300, -400).
     */
    public final Matrix xmpMatrix(Bitmap bitmap) {
        Matrix m = this.getImageMatrix();
        Matrix m2 = this.fitMatrix(bitmap, true);
        float[] values = new float[9];
        m.getValues(values);
        float[] values2 = new float[9];
        m2.getValues(values2);
        float[] values3 = new float[9];
        this.fitMatrix(this.sourceBitmap, true).getValues(values3);
        float zoomScale = values[0] / this.getMinimalScale();
        float positionX = values[2] - values3[2] * zoomScale;
        float positionY = values[5] - values3[5] * zoomScale;
        m2.postScale(zoomScale, zoomScale);
        m2.postTranslate(positionX, positionY);
        return m2;
    }

    public void setFitImage(boolean fit) {
        this.setImageMatrix(this.fitMatrix(this.sourceBitmap, fit));
    }

    public void setHoldStateListener(HoldStateListener listener) {
        this.holdStateListener = listener;
    }

    public void setId(double id) {
        this.imageId = id;
    }

    @Override
    public void setImageBitmap(Bitmap bmp) {
        this.setBitmapInternal(bmp, true);
    }

    public void setImageBitmapData(BitmapHolder bmpData) {
        this.setBitmapDataInternal(bmpData, true);
    }

    /**
     * With XMP rendering on, it is handled like ordinary bitmap data; otherwise the bitmap becomes
     * the overlay drawn when overlayReady is set.
     */
    public void setImageBitmapFullSize(BitmapHolder bmpData) {
        if (this.xmpRendering) {
            this.setImageBitmapData(bmpData);
            return;
        }
        if (bmpData == null) {
            return;
        }
        this.fullSizeBitmap = bmpData.getBitmap();
        super.invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The snapshot is taken after the drawable changes and before the base matrix is
        // recomputed from its intrinsic size.
        super.setImageDrawable(drawable);
        this.saveMatrixState();
        this.updateBaseMatrix();
    }

    /**
     * Notifies the listener, stores the matrix object itself, and advances the version. A delayed
     * runnable carrying that version is posted for 250 ms later, so during a gesture many are
     * queued but only the one whose version still matches acts in invalidateIfCurrent.
     */
    @Override
    public void setImageMatrix(Matrix m) {
        super.setImageMatrix(m);
        if (this.matrixChangeListener != null) {
            this.matrixChangeListener.onMatrixChanged();
        }
        this.drawMatrix = m;
        this.matrixVersion = (this.matrixVersion + 1) % 10000;
        System.nanoTime();
        int version = this.matrixVersion;
        this.postDelayed(new DeferredUiRunnable(this, version, 8), 250L);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Recording the id lets onDraw treat a resource image as drawable content even when no
        // source bitmap is set.
        this.imageResourceId = resId;
        this.saveMatrixState();
        this.updateBaseMatrix();
    }

    public void setIsIcon(boolean icon) {
        this.isIcon = icon;
    }

    /**
     * Example: 23 gives a margin limit of 34.5, the same values init sets.
     */
    public void setMaxZoom(float max) {
        this.maxZoom = max;
        this.maxZoomWithMargin = max * 1.5f;
    }

    public void setMinZoom(float min) {
        this.minZoom = min;
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        super.setOnClickListener(onClickListener);
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener onDoubleTapListener) {
        this.doubleTapListener = onDoubleTapListener;
    }

    public void setOnDrawListener(OnDrawListener listener) {
        this.onDrawListener = listener;
        super.invalidate();
    }

    public void setOnMatrixChangeListener(OnMatrixChangeListener listener) {
        this.matrixChangeListener = listener;
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener l) {
        this.touchImageViewListener = l;
    }

    /**
     * Only records the listener for this class's own handlers; enableTouch installs the real one
     * through super.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
    }

    public void setOnXMPDrawedListener(Runnable runnable) {
        this.xmpDrawnCallback = runnable;
    }

    public void setOnXMPListener(OnXmpListener listener) {
        this.xmpListener = listener;
    }

    public void setOnlyShowXMP(boolean b) {
        this.onlyShowXmp = b;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setRenderColorProfile(boolean b) {
        this.renderColorProfile = b;
    }

    /**
     * A new render starts only when the value changes.
     */
    public void setScaleFactor(int sf) {
        if (sf == this.scaleFactor) {
            return;
        }
        this.scaleFactor = sf;
        this.startXmpRender();
    }

    /**
     * FIT_START and FIT_END are refused. MATRIX is passed to ImageView but not stored, so the fit
     * mode used by updateBaseMatrix is kept. Any other type is stored and the base matrix
     * recomputed.
     */
    @Override
    public void setScaleType(ImageView.ScaleType type) {
        if (type == ImageView.ScaleType.FIT_START || type == ImageView.ScaleType.FIT_END) {
            Log.d("eiv", "TouchImageView does not support FIT_START or FIT_END");
            return;
        }
        if (type == ImageView.ScaleType.MATRIX) {
            super.setScaleType(ImageView.ScaleType.MATRIX);
            return;
        }
        if (!type.equals(this.scaleType)) {
            this.scaleType = type;
            this.updateBaseMatrix();
        }
    }

    public void setSwipeNavigationListener(OnSwipeNavigationListener listener) {
        this.swipeNavigationListener = listener;
    }

    public void setSyncMatrixView(ExtendedImageView imageView) {
        this.syncMatrixView = imageView;
    }

    public void setSyncView(View view) {
        this.syncView = view;
    }

    public void setViewType(int type) {
        this.viewType = type;
    }

    public void setXMP(RenderSettings config) {
        this.xmpConverter = config;
        this.startXmpRender();
    }

    public void setXMPResolution(int resolution) {
        if (resolution == this.xmpResolution) {
            return;
        }
        this.xmpResolution = resolution;
        this.startXmpRender();
    }

    /**
     * Dropping the cached preview makes the comparison image render again with the new exposure; a
     * non-zero exposure starts a render even when XMP rendering is off.
     */
    public void setXmpExposurePreview(int value) {
        this.xmpExposure = value;
        this.previewBitmap = null;
        this.startXmpRender();
    }

    /**
     * Ignores a repeated mode; otherwise it repaints and starts a ScanThread for this view.
     */
    public void setXmpPreviewMode(int mode) {
        if (mode == this.xmpPreviewMode) {
            return;
        }
        this.xmpPreviewMode = mode;
        super.invalidate();
        new ScanThread(this, 10).start();
    }

    /**
     * Copies zoom, scroll position and scale type from another view, which must have a drawable
     * since getScrollPosition returns null without one.
     */
    public void setZoom(ExtendedImageView viewer) {
        PointF scrollPosition = viewer.getScrollPosition();
        this.applyZoomAndScroll(viewer.getCurrentZoom(), scrollPosition.x, scrollPosition.y, viewer.getScaleType());
    }

    /**
     * Returns 1 for a null bitmap or an unmeasured view; otherwise the smaller axis ratio, for
     * example 0.27 for a 4000×3000 bitmap in a 1080×1920 view.
     */
    public final float minimalScaleFor(Bitmap bmp) {
        if (bmp == null) {
            return 1.0f;
        }
        if (this.getWidth() <= 0) {
            return 1.0f;
        }
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        float scaleX = (float)this.getWidth() / (float)bmpWidth;
        float scaleY = (float)this.getHeight() / (float)bmpHeight;
        return scaleX > scaleY ? scaleY : scaleX;
    }

    /**
     * Returns null for thumbnails or an unzoomed view, meaning render everything. Otherwise it
     * maps the view bounds back through the inverse of the display and crop transform into bitmap
     * pixels. It then pads each side by a tenth of the bitmap, 300 pixels for a bitmap 3000 wide,
     * without clipping to the bitmap bounds.
     */
    public final Rect xmpVisibleRect(Bitmap bitmap) {
        if (this.viewType == 1 || !this.isZoomed()) {
            return null;
        }
        RectF visible = new RectF(0.0f, 0.0f, this.getWidth(), this.getHeight());
        Matrix matrix = this.xmpMatrix(bitmap);
        this.xmpRenderer.getCrop().normalizeAngle();
        this.getXMPBitmap().getWidth();
        this.getXMPBitmap().getHeight();
        matrix.preConcat(this.xmpRenderer.getCrop().buildMatrix(bitmap));
        this.fitMatrix(this.sourceBitmap, true);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapRect(visible);
        // Pad the visible area by a tenth of the bitmap on every side
        visible.left -= (float)(bitmap.getWidth() / 10);
        visible.right += (float)(bitmap.getWidth() / 10);
        visible.top -= (float)(bitmap.getHeight() / 10);
        visible.bottom += (float)(bitmap.getHeight() / 10);
        return new Rect((int)visible.left, (int)visible.top, (int)visible.right, (int)visible.bottom);
    }

    public final boolean hasImageId(double id) {
        return this.imageId == id;
    }

    /**
     * Preferences and matrices must exist before setImageMatrix runs. MATRIX is set on ImageView
     * without being stored, and the stored fit mode then defaults to FIT_CENTER. The preview
     * resolution comes from the quality preference, indexing xmpResolutions.
     */
    public final void init() {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        this.xmpRenderer = new ImageRenderer(this);
        this.xmpConverter = null;
        this.drawMatrix = new Matrix();
        this.savedMatrix = new Matrix();
        this.matrixValues = new float[9];
        this.scaleDetector = new ScaleGestureDetector(this.getContext(), new ImageScaleListener(this));
        this.gestureDetector = new GestureDetector(this.getContext(), new GestureListener(this));
        this.setImageMatrix(this.drawMatrix);
        this.setScaleType(ImageView.ScaleType.MATRIX);
        this.zoom = 1.0f;
        if (this.scaleType == null) {
            this.scaleType = ImageView.ScaleType.FIT_CENTER;
        }
        this.minZoom = 1.0f;
        this.maxZoom = 23.0f;
        this.maxZoomWithMargin = 34.5f;
        this.setState(State.NONE);
        this.drawn = false;
        int quality = this.preferences.getInt("xmpPreviewQuality", defaultXmpQualityIndex);
        this.setXMPResolution(xmpResolutions[quality]);
    }

    public final boolean isZoomed() {
        return this.zoom != 1.0f;
    }

    /**
     * Synchronized so concurrent callers replace the render thread one at a time. Nothing happens
     * while detached, when neither XMP rendering nor an exposure preview is active, or without a
     * converter. Without a source the render is cleared. The previous thread is interrupted before
     * its replacement starts, with priority 10 normally and 1 for thumbnails.
     */
    public final synchronized void startXmpRender() {
        if (!this.attached) {
            return;
        }
        if (!this.xmpRendering && this.xmpExposure == 0) {
            return;
        }
        if (this.sourceBitmap == null) {
            this.xmpBitmap = null;
            return;
        }
        if (this.xmpConverter == null) {
            return;
        }
        Thread thread = this.renderThread;
        if (thread != null) {
            thread.interrupt();
        }
        RenderSettings settings = this.xmpConverter;
        this.renderThread = new ActivityHolder(this, 14, settings);
        this.renderThread.setPriority(this.viewType != 1 ? 10 : 1);
        this.renderThread.start();
    }

    /**
     * Restores the per-image settings for reuse with another image, reloading the XMP preference
     * along the way.
     */
    public final void reset() {
        this.needsLayout = false;
        this.imageResourceId = 0;
        this.updateXmpPrefs();
        this.xmpExposure = 0;
        this.scaleFactor = 1;
        this.renderColorProfile = true;
        this.xmpPreviewMode = 0;
    }

    /**
     * Zooms about the center of the image, keeping the current scale type.
     */
    public void setZoom(float zoomFactor) {
        this.applyZoomAndScroll(zoomFactor, 0.5f, 0.5f, this.scaleType);
    }

    public void setZoom(ZoomInfo zoomInfo) {
        if (zoomInfo == null) {
            return;
        }
        this.applyZoomAndScroll(zoomInfo.zoom, zoomInfo.focusX, zoomInfo.focusY, this.scaleType);
    }

    public boolean getRenderXMP() {
        return false;
    }

    public void setImageName(String name) {
    }

    /**
     * Lets the static invalidateIfCurrent reach ImageView's invalidate.
     */
    private void invalidateSuper() {
        super.invalidate();
    }

    /**
     * Gesture phase; doubleTapZoom acts only in NONE, and other classes set it through applyState.
     */
    public enum State {
        NONE,
        DRAG,
        ZOOM,
        FLING,
        ANIMATE_ZOOM
    }

    public enum HoldState {
        NotStarted,
        OnHold,
        Canceled,
        Finished
    }

}
