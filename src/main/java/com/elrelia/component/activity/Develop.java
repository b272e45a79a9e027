package com.elrelia.component.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.LruCache;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import adapters.SelectionState;
import app.crop.XmpSidecar;
import app.crop.XmpTemplate;
import app.filebrowser.ExtendedFile;
import app.filebrowser.ImageListLoader;
import app.gallery.ViewHelper;
import app.gallery2.PresetAdapter;
import app.render.RenderSettings;
import app.xmp.corrections.BrushCorrection;
import app.xmp.corrections.CloneOffsetAccessor;
import app.xmp.corrections.LocalCorrection;
import app.xmp.corrections.MaskGeometry;
import app.xmp.corrections.MaskSettings;
import app.xmp.corrections.SegmentationCorrection;
import app.segmentation.SegmenterTask;
import app.tasks.TaskResult;
import app.xmp.corrections.ThresholdCorrection;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.exif.Exif;
import com.elrelia.component.persistence.ExportPreference;
import com.elrelia.component.persistence.PhotoDatabase;
import com.elrelia.component.persistence.PreferenceRef;
import com.elrelia.component.view.AddLayerButton;
import com.elrelia.component.view.ButtonSeekBar;
import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.HistogramViewV2;
import com.elrelia.component.view.modules.EditableLayer;
import com.elrelia.component.xmp.curves.ImageCurves;
import com.elrelia.renderer.NativeRenderer;
import com.google.android.gms.internal.mlkit_vision_common.c6_2;
import com.tssystems.photomate3.R;
import decoder.ImageDecoder;
import image.tools.ExtendedImageViewTouchHandler;
import image.tools.StrokeTouchHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The develop screen for RAW and JPEG images, opened from the gallery and the viewers. The
 * settings of the shown image live in {@link #xmpSidecar}; every change is rendered into the
 * image view and written back to the XMP sidecar.
 */
public class Develop extends TutorialActivity implements GalleryHost {
    /** Drag handles of the adjustment sections, in their default order. */
    public static final int[] PANEL_IDS = {R.id.xmpBasicsDrag, R.id.xmpCurvesDrag, R.id.xmpColorsDrag,
            R.id.xmpDetailDrag, R.id.xmpLensDrag, R.id.xmpEffectsDrag, R.id.xmpSplitToningDrag,
            R.id.xmpLayersDrag, R.id.xmpRedEyeDrag};
    /** Sections that PanelToggleHandler kinds 1 to 8 switch; kind 0 is the lens profile. */
    public static final String[] SECTION_TAGS = {"Basics", "Curves", "ColorAdjustment", "Details", "Lens",
            "Effects", "SplitToning", "Layers", "RedEyes"};
    /** The lens section's properties by CameraRawValueSetter's mode, their neutral values and what it adds to the bar's position. */
    static final String[] LENS_PROPERTIES = {"crs:PerspectiveVertical", "crs:PerspectiveHorizontal", "crs:LensManualChromaticRed",
            "crs:LensManualChromaticBlue", "crs:LensProfileVignettingScale", "crs:LensProfileChromaticAberrationScale",
            "crs:LensProfileDistortionScale", "crs:LensManualDistortionAmount", "crs:PerspectiveScale", "crs:VignetteAmount",
            "crs:VignetteMidpoint"};
    static final int[] LENS_NEUTRAL = {0, 0, 0, 0, 100, 100, 100, 0, 100, 0, 50};
    static final int[] LENS_OFFSET = {-100, -100, -100, -100, 0, 0, 0, -100, 50, -100, 0};

    public final Develop activity = this;
    public final Develop context = this;
    public SharedPreferences preferences;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public PhotoDatabase database;
    public ImageListLoader imageListLoader;

    public ExtendedImageView imageView;
    public EditableLayer editableLayer;
    public ImageCurves curves;
    public AbsListView thumbnailStrip;
    public ActionBar toolbar;
    public View hintView;
    public View draggedPanel;
    public View currentView;
    public View[] sectionMarkers;
    public ActionMode actionMode;
    public ExtendedImageViewTouchHandler activeTool;

    /** Files of the filmstrip, the shown one and the multi-selection. */
    public SelectionState selection;
    public ExtendedFile currentFile;
    /** Settings of the shown image. */
    public XmpSidecar xmpSidecar;
    /** Decoded shown image. */
    public BitmapData bitmapData;
    public Thread prefetchThread;
    /** Fills the histogram from the settings rendered last (ExportOrHistogramThread). */
    public Thread histogramThread;
    /** Decoded neighbours of the shown image (ImagePrefetchThread), by file name. */
    public final LruCache<String, BitmapData> bitmapCache = new LruCache<>(3);
    /** Virtual copies of the shown image; selectedIndex is the one applied last. */
    public ArrayList<XmpSidecar> items = new ArrayList<>();
    /** Undo history: the states of the shown settings since they were loaded, each with the edit that made it. */
    public final ArrayList<XmpSidecar> history = new ArrayList<>();
    public int selectedIndex;
    public PreferenceRef[] xmpTemplates;
    public MaskSettings activeMask;
    public LocalCorrection selectedCorrection;

    public int currentPanel;
    public int loadToken;
    public int exposureEditing;
    public int displayedValue;
    public int whiteBalanceProgress;
    public float[] whiteBalanceStart;
    public float[] whiteBalanceAuto;
    public float[] pendingZoom;
    public float centerX = 0.5f;
    public float centerY = 0.5f;
    public float tapX;
    public float tapY;
    public boolean pointPickActive;
    public boolean locked;
    public boolean hintShown;
    public boolean scrollLocked;
    public boolean cloneSourceMode;
    public boolean overlayActive;
    public boolean isRendering;
    public boolean liveValueDisplay;
    public boolean suppressSeekBarUpdates;
    public boolean layoutCustomized;
    public boolean wideLayout;
    public boolean multiWindow;
    public boolean skipMultiWindow;
    public boolean xmpEnabled;
    public boolean recreatePending;
    public boolean changed;
    public long sidecarLoadedAt;
    private final ArrayList<Runnable> whenReady = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        float panelWidth = preferences.getFloat(getPanelWidthKey(), 0);
        wideLayout = panelWidth >= 480.0f;
        layoutCustomized = panelWidth > 0;
        multiWindow = isInMultiWindowMode();
        // The layout is built for the window mode it starts in; DevelopCallbacks recreates the
        // screen when the mode changes.
        xmpEnabled = multiWindow;
        setContentView(R.layout.develop);
        // Develop has no tutorial overlays of its own.
        tutorialResIds = new int[0];
        tutorialModes = new int[0];
        tutorialAnchorIds = new int[0];
        toolbar = getActionBar();
        database = new PhotoDatabase(this);
        liveValueDisplay = preferences.getBoolean("developLiveValues", true);
        exposureEditing = preferences.getInt("exposureEditing", 0);

        imageView = (ExtendedImageView) findViewById(R.id.developImage);
        // Develop's image always shows its settings rendered; the "xmpRendering" preference is the
        // viewers' choice.
        imageView.updateXmpPrefs();
        imageView.xmpRendering = true;
        editableLayer = (EditableLayer) findViewById(R.id.developEditableLayer);
        editableLayer.setDevelop(this);
        editableLayer.setExtendedImageView(imageView);
        imageView.enableTouch();
        editableLayer.setVisibility(View.INVISIBLE);
        curves = (ImageCurves) findViewById(R.id.curvesView);
        hintView = findViewById(R.id.hintText);
        thumbnailStrip = (AbsListView) findViewById(R.id.developFilmstrip);
        selection = new SelectionState(this, new ArrayList<ExtendedFile>());
        thumbnailStrip.setAdapter(selection);
        thumbnailStrip.setOnItemClickListener(new ItemClickDispatcher(new DevelopWorkerThread(this, 2, null, null), 2));
        thumbnailStrip.setOnItemLongClickListener(new ItemLongClickDispatcher(new DevelopWorkerThread(this, 2, null, null), 2));
        imageView.setXmpExposurePreview(exposureEditing);
        imageView.setXmpPreviewMode(preferences.getInt("xmpPreviewMode", 0));
        imageView.setXMPResolution(ExtendedImageView.xmpResolutions[preferences.getInt("xmpPreviewQuality", ExtendedImageView.defaultXmpQualityIndex)]);

        setupControls();
        setupPanels();

        // "path": the folder whose images fill the filmstrip, "fileName" the one shown first;
        // without a folder only the intent's file or stream is edited.
        String path = getIntent().getStringExtra("path");
        ExtendedFile folder = path == null ? null : ExtendedFile.fromPath(this, path);
        new DevelopWorkerThread(this, 1, folder, savedInstanceState).start();
        // Free tier: the banner below the filmstrip (Gallery2.loadAd does nothing once purchased).
        Gallery2.loadAd(this, new DevelopCallbacks(this, 3));
        if (savedInstanceState == null) {
            countOpenForReview();
            // Free tier: an interstitial at each opening, of the two units in turn.
            Gallery2.loadAd(this, new DevelopCallbacks(this, preferences.getInt("developOpenCount", 0) % 2 == 0 ? 4 : 5));
        }
    }

    /** Counts the openings of Develop; at the fifth, Play's in-app review is asked for, once. */
    private void countOpenForReview() {
        int opens = preferences.getInt("developOpenCount", 0) + 1;
        preferences.edit().putInt("developOpenCount", opens).apply();
        if (opens >= 5 && !preferences.getBoolean("inAppReviewRequested", false)) {
            preferences.edit().putBoolean("inAppReviewRequested", true).apply();
            host.FileActionHost manager = new host.FileActionHost();
            // debuggable builds also show the outcome as a toast
            new ReviewFlowListener(this, manager, (getApplicationInfo().flags & 0x2) != 0).onComplete(manager.requestReviewFlow());
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, android.content.res.Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        android.graphics.Rect bounds = new android.graphics.Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(bounds);
        new DevelopCallbacks(this, 0).onMultiWindowChanged(isInMultiWindowMode ? 1 : 0, bounds);
    }

    /** Wires the adjustment controls of the layout to their listeners. */
    private void setupControls() {
        ((ButtonSeekBar) findViewById(R.id.developTemperature)).setOnSeekBarChangeListener(new ExposureChangeHandler(this, 1));
        ((ButtonSeekBar) findViewById(R.id.developTemperature)).setBackgroundGradient(ButtonSeekBar.COLORS_BLUE_YELLOW);
        ((ButtonSeekBar) findViewById(R.id.developTint)).setOnSeekBarChangeListener(new ExposureChangeHandler(this, 0));
        setScale(findViewById(R.id.developTint), 150, 1, ButtonSeekBar.COLORS_GREEN_MAGENTA);
        ViewGroup tone = (ViewGroup) findViewById(R.id.developToneGroup);
        int[][] toneGradients = {ButtonSeekBar.COLORS_TEAL_TO_LIGHT_GRAY, ButtonSeekBar.COLORS_GRAYSCALE_ASCENDING,
                ButtonSeekBar.COLORS_TEAL_TO_LIGHT_GRAY, ButtonSeekBar.COLORS_TEAL_TO_LIGHT_GRAY};
        for (int i = 0; i < tone.getChildCount() / 2; i++) {
            // (each bar follows its label)
            ((SeekBar) tone.getChildAt(2 * i + 1)).setOnSeekBarChangeListener(new ToneAdjustmentSetter(this, i));
            // exposure in hundredths of a stop from 500, the others from 100 (ToneAdjustmentSetter)
            setScale(tone.getChildAt(2 * i + 1), i == 0 ? 500 : 100, i == 0 ? 100 : 1, toneGradients[i]);
        }
        int[] hsl = {R.id.developHueGroup, R.id.developLuminanceGroup, R.id.developSaturationGroup};
        int[] modes = {2, 1, 0};
        String[] hslKeys = {"crs:HueAdjustment", "crs:LuminanceAdjustment", "crs:SaturationAdjustment"};
        app.crop.XmpLabels labels = new app.crop.XmpLabels(0, null);
        labels.develop = this;
        for (int m = 0; m < hsl.length; m++) {
            ViewGroup group = (ViewGroup) findViewById(hsl[m]);
            for (int i = 0; i < group.getChildCount(); i++) {
                ((SeekBar) group.getChildAt(i)).setOnSeekBarChangeListener(new ColorAdjustmentApplier(this, modes[m], i));
                setScale(group.getChildAt(i), 100, 1, null);
                ((ButtonSeekBar) group.getChildAt(i)).setLabel(labels.labelFor(hslKeys[m] + app.crop.RawSettings.HUE_NAMES[i]));
            }
        }
        ViewGroup lens = (ViewGroup) findViewById(R.id.developLensGroup);
        int[][] lensGradients = {null, null, ButtonSeekBar.COLORS_CYAN_RED, ButtonSeekBar.COLORS_YELLOW_BLUE};
        for (int i = 0; i < lens.getChildCount(); i++) {
            ((SeekBar) lens.getChildAt(i)).setOnSeekBarChangeListener(new CameraRawValueSetter(this, i));
            // zero at the neutral value, shown as stored
            setScale(lens.getChildAt(i), LENS_NEUTRAL[i] - LENS_OFFSET[i], 1, i < lensGradients.length ? lensGradients[i] : null);
            ((ButtonSeekBar) lens.getChildAt(i)).setCorrectValue(LENS_NEUTRAL[i]);
            ((ButtonSeekBar) lens.getChildAt(i)).setLabel(labels.labelFor(LENS_PROPERTIES[i]));
        }
        ViewGroup toggles = (ViewGroup) findViewById(R.id.developSectionToggles);
        for (int i = 0; i < toggles.getChildCount(); i++) {
            ((CheckBox) toggles.getChildAt(i)).setOnCheckedChangeListener(new PanelToggleHandler(this, i));
        }
        ((CheckBox) findViewById(R.id.developInvertColors)).setOnCheckedChangeListener(new InvertOrBaseCurveOption(this, 0));
        ((CheckBox) findViewById(R.id.developRawBaseCurve)).setOnCheckedChangeListener(new InvertOrBaseCurveOption(this, 1));
        ((CheckBox) findViewById(R.id.developVulkan)).setOnCheckedChangeListener(new DevelopSettingsListener(this, 0));
        CheckBox autoSync = (CheckBox) findViewById(R.id.developAutoSync);
        autoSync.setChecked(preferences.getBoolean("xmpAutoSync", false));
        autoSync.setOnCheckedChangeListener(new DevelopSettingsListener(this, 1));
        findViewById(R.id.developResetTint).setOnClickListener(new WhiteBalanceClickListener(this, 0));
        findViewById(R.id.developResetTemperature).setOnClickListener(new WhiteBalanceClickListener(this, 1));
        findViewById(R.id.developCompare).setOnTouchListener(new XmpPreviewTouchListener(this, preferences));
        ViewGroup previewModes = (ViewGroup) findViewById(R.id.developPreviewModes);
        SharedPreferences.Editor editor = preferences.edit();
        for (int i = 0; i < previewModes.getChildCount(); i++) {
            previewModes.getChildAt(i).setOnClickListener(new XmpPreviewModeListener(this, editor, i));
        }
        findViewById(R.id.developVirtualCopyAdd).setOnClickListener(view -> addVirtualCopy());
        findViewById(R.id.developLayerBrush).setOnClickListener(view -> startBrush());
        ((AddLayerButton) findViewById(R.id.developAddLayer)).listener = new DevelopRef(this);
        findViewById(R.id.developRedEyeAdd).setOnClickListener(view -> startRedEyePick());
        CheckBox redEyePoints = (CheckBox) findViewById(R.id.developRedEyePoints);
        redEyePoints.setOnCheckedChangeListener(new XmpLayerHandler(this, redEyePoints));
        findViewById(R.id.developSavePreset).setOnClickListener(new DevelopClickListener(this, 0));
        findViewById(R.id.developAutoSegmentation).setOnClickListener(new DevelopClickListener(this, 1));
        findViewById(R.id.developShowPanel).setOnClickListener(new DevelopClickListener(this, 2));
        findViewById(R.id.developCloseEditor).setOnClickListener(new DevelopClickListener(this, 3));
        findViewById(R.id.developCloseEditor).setOnLongClickListener(new DevelopLongClickListener(this, 0));
        ((SeekBar) findViewById(R.id.developOpacity)).setOnSeekBarChangeListener(new SeekBarListener(this, 0));
        Spinner quality = (Spinner) findViewById(R.id.developPreviewQuality);
        quality.setSelection(preferences.getInt("xmpPreviewQuality", ExtendedImageView.defaultXmpQualityIndex));
        quality.setOnItemSelectedListener(new DevelopSelectionListener(this, preferences, 7));
        int[] curveChannels = {R.id.curvesRGB, R.id.curvesRed, R.id.curvesGreen, R.id.curvesBlue, R.id.curvesSaturation};
        for (int i = 0; i < curveChannels.length; i++) {
            findViewById(curveChannels[i]).setOnClickListener(new EditClickListener(this, i, 0));
        }
    }

    /** Section order from "developPanelOrder", drag to reorder, and the resizable side panel. */
    private void setupPanels() {
        ViewGroup panels = (ViewGroup) findViewById(R.id.xmpPanels);
        String order = preferences.getString("developPanelOrder", null);
        if (order != null) {
            String[] tags = order.split(";");
            for (int i = tags.length - 1; i >= 0; i--) {
                View panel = panels.findViewWithTag(tags[i]);
                if (panel != null) {
                    panels.removeView(panel);
                    panels.addView(panel, 0);
                }
            }
        }
        sectionMarkers = new View[PANEL_IDS.length];
        for (int i = 0; i < PANEL_IDS.length; i++) {
            View drag = findViewById(PANEL_IDS[i]);
            drag.setOnLongClickListener(new LongClickHandler(this, 0));
            ((View) drag.getParent()).setOnDragListener(new DragHandler(this, 0));
            // the dot next to the header shows that the section has changes (DevelopTask2 kind 6)
            sectionMarkers[i] = ((ViewGroup) drag.getParent()).getChildAt(1);
        }
        FrameLayout panel = (FrameLayout) findViewById(R.id.developControls);
        LinearLayout container = (LinearLayout) panel.getParent();
        updateLayout();
        GestureDetector detector = new GestureDetector(this, new LayoutResetGestureListener(this, panel));
        findViewById(R.id.developDivider).setOnTouchListener(new PanelResizeTouchListener(this, detector, panel, false, container));
        ViewGroup filters = (ViewGroup) findViewById(R.id.developFilters);
        View filterScroll = findViewById(R.id.developFilterScroll);
        if (filterScroll instanceof HorizontalScrollView) {
            filterScroll.getViewTreeObserver().addOnScrollChangedListener(new FilterScrollListener(this, (HorizontalScrollView) filterScroll, filters, 0));
        } else if (filterScroll instanceof ScrollView) {
            filterScroll.getViewTreeObserver().addOnScrollChangedListener(new FilterScrollListener(this, (ScrollView) filterScroll, filters, 1));
        }
    }

    /** The file list of the intent was loaded by DevelopWorkerThread kind 1. */
    public final void onFilesLoaded(List<ExtendedFile> files, Bundle savedInstanceState) {
        selection.files = files;
        selection.selected = new boolean[files.size()];
        selection.notifyDataSetChanged();
        int index = 0;
        String fileName = getIntent().getStringExtra("fileName");
        for (int i = 0; i < files.size(); i++) {
            if (fileName != null && fileName.equals(files.get(i).toString())) {
                index = i;
            }
        }
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("current", index);
        }
        if (files.isEmpty()) {
            finish();
            return;
        }
        showImage(index);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current", selection.current);
    }

    @Override
    public void onResume() {
        super.onResume();
        xmpTemplates = PhotoDatabase.getXmpPresets(false);
        if (xmpTemplates == null) {
            xmpTemplates = new PreferenceRef[0];
        }
        ViewGroup filters = (ViewGroup) findViewById(R.id.developFilters);
        filters.removeAllViews();
        for (PreferenceRef preset : xmpTemplates) {
            TextView label = new TextView(this);
            label.setText(preset.name);
            label.setPadding(20, 10, 20, 10);
            filters.addView(label);
        }
        applyPreviewMode();
        // The sidecar may have been changed by another app meanwhile.
        new DevelopWorkerThread2(this, 1).start();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveSidecar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_develop, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.share) {
            share();
        } else if (id == R.id.developXmpImport) {
            promptXmpImport();
        } else if (id == R.id.menuSendToPc) {
            runWhenReady(new DevelopTask2(this, 10));
        } else if (id == R.id.batch_convert) {
            runWhenReady(new DevelopTask2(this, 13));
        } else if (id == R.id.multiSelectAll) {
            setMultiSelect(this, true, true);
        } else if (id == R.id.showHideStripe) {
            thumbnailStrip.setVisibility(thumbnailStrip.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.developUndo) {
            undo();
        } else if (id == R.id.developCrop) {
            new DevelopWorkerThread2(this, 0).start();
        } else if (id == R.id.showTutorial) {
            clearTutorialPreferences();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2: CropActivity returns the edited XMP.
        if (requestCode == 2 && resultCode == RESULT_OK && data != null && data.getStringExtra("XMP") != null && xmpSidecar != null) {
            xmpSidecar.loadXmpString(data.getStringExtra("XMP"));
            updateControls();
            applyXmp(xmpSidecar, true);
        }
    }

    // ---- loading ----

    public final ExtendedFile getFile(int index) {
        return selection.files.get(index);
    }

    public final BitmapData getCurrentBitmap() {
        return bitmapData;
    }

    public final BitmapData decodeBitmap(ExtendedFile file, com.elrelia.component.decoder.v2.DecoderInfo info, boolean raw, boolean full) {
        BitmapData cached = bitmapCache.remove(file.toString());
        if (cached != null) {
            return cached;
        }
        if (info == null) {
            // source 3 (develop): raw data as the camera took it, the renderer applies the white balance
            info = ImageDecoder.createInfo(this, raw ? 3 : 0);
        }
        return ImageDecoder.decode(file, info);
    }

    /** Shows the image at index: selects it in the filmstrip and starts loading it. */
    public final void showImage(int index) {
        selectImage(index, true);
    }

    public final void selectImage(int index, boolean load) {
        if (load && xmpSidecar != null) {
            saveSidecar();
        }
        selection.current = index;
        selection.notifyDataSetChanged();
        thumbnailStrip.setSelection(index);
        if (!load) {
            return;
        }
        currentFile = getFile(index);
        xmpSidecar = null;
        loadToken++;
        findViewById(R.id.developLoadingImage).setVisibility(View.VISIBLE);
        findViewById(R.id.whitebalanceLoading).setVisibility(View.VISIBLE);
        new BitmapReloadThread(this, index, preferences.getInt("developHistogram", 0)).start();
        handler.postDelayed(new BackgroundTask(this, loadToken, currentFile, 1), 10000);
    }

    /** Loads the sidecar of the current file (or the given one) off the UI thread. */
    public final void updateDevelop(XmpSidecar sidecar, com.google.android.gms.internal.ads.j2_2 request) {
        new DevelopWorkerThread(this, 2, sidecar, request).start();
    }

    public final void onImageLoaded(XmpSidecar requested, XmpSidecar loaded) {
        setSidecar(loaded);
        findViewById(R.id.whitebalanceLoading).setVisibility(View.GONE);
        updateControls();
        applyXmp(loaded, false);
        refreshVirtualCopies();
        for (Runnable r : whenReady) {
            r.run();
        }
        whenReady.clear();
    }

    /** Lists the virtual copies of the shown image in the copy strip (BackgroundWorker kind 1). */
    public final void refreshVirtualCopies() {
        ViewGroup copies = (ViewGroup) findViewById(R.id.developVirtualCopies);
        copies.removeAllViews();
        new BackgroundWorker(this, xmpSidecar, findViewById(R.id.developVirtualCopyAdd), copies, 1).start();
    }

    /**
     * The "+" of the copy strip: the shown settings become the next free virtual copy (sidecar
     * index 1 to 19; BackgroundWorker kind 1 disables the button when none is free).
     */
    public final void addVirtualCopy() {
        XmpSidecar copy = xmpSidecar.copy();
        int index = 1;
        while (index < 20 && copy.getSidecarFile(index).exists()) {
            index++;
        }
        if (index >= 20) {
            return;
        }
        copy.sidecarIndex = index;
        copy.setStringValue("photomate:VirtualCopyName", 0, getString(R.string.virtualCopy).replace("%1", "" + index));
        startTask(new TaskRunnable(copy, 0), this::refreshVirtualCopies);
    }

    /** Asks for XMP text that replaces the settings of the shown image (ClickDispatcher kind 1). */
    public final void promptXmpImport() {
        EditText text = new EditText(this);
        dialog.DialogBuilder builder = new dialog.DialogBuilder(this);
        builder.setTitle(R.string.xmpImport);
        builder.setMessage(getString(R.string.xmpImportMessage).replace("%1", ""));
        builder.setView(text);
        builder.setPositiveButton(R.string.ok, new ClickDispatcher(this, 1, text));
        builder.setNeutralButton(R.string.xmpExport, new DevelopClickListener2(this, 1));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Shows settings just loaded from XMP text (paste, import). Text that did not parse leaves the
     * sidecar without a document: it gets the shown settings back and the user is told.
     */
    public final boolean loadImage(XmpSidecar sidecar) {
        boolean parsed = sidecar.document != null;
        if (!parsed) {
            sidecar.loadXmpString(history.get(history.size() - 1).toXmlString());
            Toast.makeText(this, R.string.xmpImportError, Toast.LENGTH_LONG).show();
        }
        updateControls();
        return parsed;
    }

    /** Share: pick an export preset; the image is exported with it and shared (ClickDispatcher kind 2). */
    public final void share() {
        ExportPreference[] presets = database.getExportPreferences();
        dialog.DialogBuilder builder = new dialog.DialogBuilder(this);
        builder.setTitle(R.string.share);
        builder.setAdapter(new PresetAdapter(this, presets), new ClickDispatcher(this, 2, presets));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    public final void setSidecar(XmpSidecar sidecar) {
        xmpSidecar = sidecar;
        history.clear();
        if (sidecar != null) {
            // the opened state as the controls show it: reading the curves adds their empty entries
            sidecar.getStrokes();
            history.add(sidecar.clone());
        }
        sidecarLoadedAt = System.currentTimeMillis();
        changed = false;
    }

    /** The sidecar of fileName was saved; editable is false when it could not be written. */
    public final void setImage(XmpSidecar sidecar, String fileName, boolean editable) {
        if (!editable) {
            Toast.makeText(this, R.string.editingNotPossibleNoPermission, Toast.LENGTH_LONG).show();
        } else if (sidecar == xmpSidecar) {
            changed = false;
            sidecarLoadedAt = System.currentTimeMillis();
        }
    }

    /** Runs r once the image and its sidecar are loaded. */
    public final void runWhenReady(Runnable r) {
        if (xmpSidecar != null) {
            r.run();
        } else {
            whenReady.add(r);
        }
    }

    /** Whether the sidecar was changed on disk (by another app) since it was loaded or saved here. */
    public final boolean needsRefresh() {
        if (currentFile == null || xmpSidecar == null || changed) {
            return false;
        }
        ExtendedFile file = XmpSidecar.findSidecar(this, currentFile);
        return file != null && file.exists() && file.getLastModified() > sidecarLoadedAt;
    }

    /** Loads the settings of the shown image again from its sidecar. */
    public final void refresh(Runnable done) {
        updateDevelop(null, null);
    }

    /** Drops the decoded image at index (and its filmstrip thumbnail) after its sidecar changed. */
    public final void invalidateBitmap(int index, boolean thumbnail) {
        bitmapCache.remove(getFile(index).toString());
        if (thumbnail) {
            selection.thumbnailCache.remove("" + index);
            runOnUiThread(new DevelopTask2(this, 7));
        }
    }

    /** Camera and exposure of the shown image in the action bar (app.work.TaskRunnable kind 6). */
    public final void showExif(Exif exif) {
        if (exif != null && toolbar != null) {
            toolbar.setSubtitle(exif.getCameraFullName() + "  " + exif.getExposureString() + "  " + exif.getISO());
        }
    }

    // ---- rendering and saving ----

    /** Renders the settings into the image view; save writes the sidecar afterwards. */
    public final void applyXmp(XmpSidecar sidecar, boolean save) {
        if (sidecar == null) {
            return;
        }
        updatePreview(new RenderSettings(sidecar, true));
        handler.post(new DevelopTask2(this, 6));
        if (save) {
            markChanged(this);
            if (sidecar == xmpSidecar && (history.isEmpty() || !sidecar.toXmlString().equals(history.get(history.size() - 1).toXmlString()))) {
                history.add(sidecar.clone());
            }
            if (selection.multiSelect && preferences.getBoolean("xmpAutoSync", false)) {
                refreshSelection();
            }
        }
    }

    /** Undo: the settings go back to the state before the last edit, whose name is shown. */
    public final void undo() {
        if (xmpSidecar == null || history.size() < 2) {
            return;
        }
        app.crop.XmpLabels edit = history.remove(history.size() - 1).lastEdit;
        xmpSidecar.loadXmpString(history.get(history.size() - 1).toXmlString());
        updateControls();
        // the restored state is saved, but not recorded as a new step
        applyXmp(xmpSidecar, false);
        markChanged(this);
        if (edit != null && edit.name != null) {
            edit.develop = this;
            Toast.makeText(this, edit.labelFor(edit.name), Toast.LENGTH_SHORT).show();
        }
    }

    /** A lighter preview render used while a slider is dragged. */
    public final void updatePreview(RenderSettings settings) {
        if (settings.source != null) {
            // the histogram follows: it renders its own small copy of the image with a copy of the
            // settings; a newer render interrupts the one before
            if (histogramThread != null) {
                histogramThread.interrupt();
            }
            histogramThread = new ExportOrHistogramThread((HistogramViewV2) findViewById(R.id.developHistogram), false, imageView, ((XmpSidecar) settings.source).clone());
            histogramThread.start();
            // the view renders a copy: its render thread must not read the DOM the controls change
            settings.source = ((XmpSidecar) settings.source).clone();
        }
        imageView.setXMP(settings);
    }

    public final void updatePreview() {
        updatePreview(new RenderSettings(0, xmpSidecar));
    }

    public final void applyCorrection(XmpSidecar sidecar, boolean save, LocalCorrection correction) {
        // addCorrection already reloaded the layer lists: the new layer stays the selected one
        selectedCorrection = correction;
        refreshMasks();
        applyXmp(sidecar, save);
    }

    public final void applyMask(MaskSettings mask, boolean save) {
        activeMask = mask;
        applyXmp(xmpSidecar, save);
    }

    public final void requestRender() {
        updatePreview();
    }

    public final void saveSidecar() {
        if (xmpSidecar != null && changed) {
            // serialised before the save thread starts: both write the crop nodes into the document
            String xml = xmpSidecar.toXmlString();
            new Thread(new MultiActionRunnable(this, xmpSidecar, currentFile.toString(), null, 1)).start();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("lastXMPData", xml).apply();
        }
    }

    public static void markChanged(Develop develop) {
        develop.changed = true;
        develop.setResult(RESULT_OK);
    }

    /** Runs edit on the sidecars of the other selected images, off the UI thread. */
    public final void applyToSelection(c6_2 edit) {
        if (selection.multiSelect) {
            // the count of selected images, the shown one included, for the progress title
            new Thread(new BackgroundTask(this, selection.countSelected(), edit, 0)).start();
        }
    }

    /** Runs work off the UI thread, then done on it. */
    public final void startTask(Runnable work, Runnable done) {
        new Thread(new WorkThenUi(this, work, done)).start();
    }

    private static final class WorkThenUi implements Runnable {
        private final Develop develop;
        private final Runnable work;
        private final Runnable done;

        WorkThenUi(Develop develop, Runnable work, Runnable done) {
            this.develop = develop;
            this.work = work;
            this.done = done;
        }

        @Override
        public void run() {
            work.run();
            if (done != null) {
                develop.runOnUiThread(done);
            }
        }
    }

    /** The white balance controls show the sidecar's values again. */
    public static void applySettings(XmpSidecar sidecar, Develop develop, boolean asShot) {
        develop.suppressSeekBarUpdates = true;
        ((ButtonSeekBar) develop.findViewById(R.id.developTemperature)).setProgress(temperatureProgress(sidecar));
        ((ButtonSeekBar) develop.findViewById(R.id.developTint)).setProgress(sidecar.getTint() + 150);
        develop.suppressSeekBarUpdates = false;
        develop.applyXmp(sidecar, true);
    }

    private static int temperatureProgress(XmpSidecar sidecar) {
        if (sidecar.hasValidDcraw()) {
            return (int) (Math.sqrt(Math.max(0, sidecar.getTemperature() - 2000) / 48000.0d) * 2000.0d);
        }
        return sidecar.getTemperature() + 1000;
    }

    public static void endPicking(Develop develop) {
        develop.imageView.clearPicked(false);
        develop.updateControls();
    }

    // ---- white balance and filters ----

    public static float[] getWhiteBalanceValues(XmpSidecar sidecar) {
        return new float[]{sidecar.getTemperature(), sidecar.getTint()};
    }

    /** Progress 0 to 10 blends from the values at drag start to the automatic estimate. */
    public static void applyWhiteBalanceProgress(Develop develop, XmpSidecar sidecar, int progress) {
        float[] start = develop.whiteBalanceStart;
        float[] auto = develop.whiteBalanceAuto;
        if (start == null || auto == null) {
            return;
        }
        float t = progress / 10.0f;
        sidecar.setTemperature(Math.round(start[0] + (auto[0] - start[0]) * t), sidecar.hasValidDcraw());
        sidecar.setTint(Math.round(start[1] + (auto[1] - start[1]) * t), sidecar.hasValidDcraw());
    }

    /** The other selected images get the white balance of the shown one. */
    public final void applyProgressToSelection(int progress) {
        applyToSelection(new EditApplyTask(this, 0, false));
    }

    /** The values the auto white balance changes (ImageProcessingTask): temperature and tint. */
    public static float[] getFilterValues(XmpSidecar sidecar) {
        return getWhiteBalanceValues(sidecar);
    }

    public static void blendFilterValues(XmpSidecar sidecar, float[] from, float[] to, float amount) {
        sidecar.setTemperature(Math.round(from[0] + (to[0] - from[0]) * amount), sidecar.hasValidDcraw());
        sidecar.setTint(Math.round(from[1] + (to[1] - from[1]) * amount), sidecar.hasValidDcraw());
    }

    /** Index of the child of group under pos (x when horizontal, else y). */
    public static int findCenterIndex(ViewGroup group, int pos, boolean horizontal) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            int end = horizontal ? child.getRight() : child.getBottom();
            if (pos < end) {
                return i;
            }
        }
        return Math.max(0, group.getChildCount() - 1);
    }

    public final void highlightFilter(ViewGroup group, int index) {
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setBackgroundColor(i == index ? Color.argb(96, 255, 255, 255) : Color.TRANSPARENT);
        }
    }

    public final String getFilterLabel(int index) {
        return xmpTemplates != null && index < xmpTemplates.length ? xmpTemplates[index].name : "";
    }

    /** Applies the preset at index of the filter strip. */
    public final void selectItem(int index) {
        if (xmpSidecar == null || xmpTemplates == null || index >= xmpTemplates.length) {
            return;
        }
        XmpTemplate template = database.getXmpPresetById(xmpTemplates[index].index);
        if (template != null) {
            template.applyTemplate(xmpSidecar);
            updateControls();
            applyXmp(xmpSidecar, true);
            applyToSelection(new ForwardingCallback(template, 0));
        }
    }

    /** Shows virtual copy index (0 is the main sidecar). */
    public final void selectCopy(int index) {
        if (index < items.size()) {
            selectedIndex = index;
            setSidecar(items.get(index));
            updateControls();
            applyXmp(xmpSidecar, false);
        }
    }

    // ---- controls ----

    /** Sets every control from the current sidecar without writing back. */
    public final void updateControls() {
        XmpSidecar sidecar = xmpSidecar;
        if (sidecar == null) {
            return;
        }
        suppressSeekBarUpdates = true;
        ButtonSeekBar temperature = (ButtonSeekBar) findViewById(R.id.developTemperature);
        // as ExposureChangeHandler stores it: others as an offset from 1000, RAW files in kelvin on a
        // quadratic scale, shown as stored (the bar's steps fall between kelvin values)
        temperature.setDefaultValue(sidecar.hasValidDcraw() ? -1 : 1000);
        temperature.setOnCurrentValueCalculator(sidecar.hasValidDcraw() ? progress -> String.valueOf(sidecar.getTemperature()) : null);
        temperature.setProgress(temperatureProgress(sidecar));
        ((ButtonSeekBar) findViewById(R.id.developTint)).setProgress(sidecar.getTint() + 150);
        ViewGroup tone = (ViewGroup) findViewById(R.id.developToneGroup);
        for (int i = 0; i < tone.getChildCount() / 2; i++) {
            ((SeekBar) tone.getChildAt(2 * i + 1)).setProgress(ToneAdjustmentSetter.getProgress(sidecar, i));
        }
        int[] hsl = {R.id.developHueGroup, R.id.developLuminanceGroup, R.id.developSaturationGroup};
        int[][] values = {sidecar.getHueAdjustments(), sidecar.getLuminanceAdjustments(), sidecar.getSaturationAdjustments()};
        for (int m = 0; m < hsl.length; m++) {
            ViewGroup group = (ViewGroup) findViewById(hsl[m]);
            for (int i = 0; i < group.getChildCount(); i++) {
                ((SeekBar) group.getChildAt(i)).setProgress(values[m] != null && i < values[m].length ? values[m][i] + 100 : 100);
            }
        }
        ViewGroup lens = (ViewGroup) findViewById(R.id.developLensGroup);
        for (int i = 0; i < lens.getChildCount(); i++) {
            ((SeekBar) lens.getChildAt(i)).setProgress(sidecar.getInt(LENS_NEUTRAL[i], LENS_PROPERTIES[i]) - LENS_OFFSET[i]);
        }
        // The check boxes' listeners write into the sidecar, so they are off while the boxes are set.
        ViewGroup toggles = (ViewGroup) findViewById(R.id.developSectionToggles);
        setCheckedQuietly((CheckBox) toggles.getChildAt(0), sidecar.isLensProfileEnabled(), new PanelToggleHandler(this, 0));
        setLensProfileEnabled(sidecar.isLensProfileEnabled());
        for (int i = 1; i < toggles.getChildCount(); i++) {
            setCheckedQuietly((CheckBox) toggles.getChildAt(i), sidecar.isEnabled(SECTION_TAGS[i]), new PanelToggleHandler(this, i));
        }
        setCheckedQuietly((CheckBox) findViewById(R.id.developInvertColors), sidecar.getInt(0, "photomate:InvertColors") == 1, new InvertOrBaseCurveOption(this, 0));
        setCheckedQuietly((CheckBox) findViewById(R.id.developRawBaseCurve), sidecar.getInt(0, "photomate:RawBaseCurve") == 1, new InvertOrBaseCurveOption(this, 1));
        setupSpinner(R.id.developProcessVersion, sidecar.getProcessVersion(), 0);
        setupSpinner(R.id.developChromaticAberration, sidecar.getInt(0, "photomate:AutomaticChromaticAberrationCorrection"), 1);
        // RAW files list presets after "Pick" (mode 6); other files only as shot, auto and pick (mode 5)
        ((Spinner) findViewById(R.id.developWhiteBalance)).setAdapter(ArrayAdapter.createFromResource(this, sidecar.hasValidDcraw() ? R.array.developWhiteBalances : R.array.developWhiteBalancesNonRaw, android.R.layout.simple_spinner_item));
        setupSpinner(R.id.developWhiteBalance, 0, sidecar.hasValidDcraw() ? 6 : 5);
        Spinner renderer = (Spinner) findViewById(R.id.developRenderer);
        // rebuilt without its listener, which would save and record the shown mode as an edit
        renderer.setOnItemSelectedListener(null);
        boolean full = Gallery2.isFullVersion(this);
        renderer.setAdapter(new LockedItemSpinnerAdapter(this, this, getResources().getTextArray(R.array.developRenderers), !full, NativeRenderer.FLIPPED_CHANNEL_ORDER));
        renderer.setSelection(Math.max(0, indexOf(NativeRenderer.FLIPPED_CHANNEL_ORDER, sidecar.getLuminanceMode())), false);
        renderer.setOnItemSelectedListener(new RendererSelectionListener(sidecar, this, false));
        ((SeekBar) findViewById(R.id.developWhiteBalanceAuto)).setOnSeekBarChangeListener(new DevelopSeekBarListener(this, sidecar));
        ViewGroup actions = (ViewGroup) findViewById(R.id.developActions);
        for (int i = 0; i < actions.getChildCount(); i++) {
            actions.getChildAt(i).setOnClickListener(new MenuActionListener(this, sidecar, i));
        }
        if (curves != null) {
            curves.setSplines(sidecar.getStrokes());
            curves.setListener(new CurvesChangeListener(this, sidecar, 1));
        }
        suppressSeekBarUpdates = false;
        refreshMasks();
        updateHistogram(true);
    }

    /**
     * Gives a bar the zero point and the scale that its listener converts the progress with, so
     * that it shows the value stored in the XMP and a double tap or a step stops at zero, and the
     * gradient of what it changes.
     */
    private static void setScale(View view, int zero, float factor, int[] gradient) {
        ButtonSeekBar bar = (ButtonSeekBar) view;
        bar.setDefaultValue(zero);
        bar.setValueFactor(factor);
        if (gradient != null) {
            bar.setBackgroundGradient(gradient);
        }
    }

    private static void setCheckedQuietly(CheckBox box, boolean checked, CheckBox.OnCheckedChangeListener listener) {
        box.setOnCheckedChangeListener(null);
        box.setChecked(checked);
        box.setOnCheckedChangeListener(listener);
    }

    private static int indexOf(int[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    private void setupSpinner(int id, int value, int mode) {
        Spinner spinner = (Spinner) findViewById(id);
        spinner.setOnItemSelectedListener(null);
        if (value >= 0 && value < spinner.getCount()) {
            spinner.setSelection(value, false);
        }
        spinner.setOnItemSelectedListener(new DevelopSelectionListener(this, xmpSidecar, mode));
    }

    public final void refreshCurves() {
        if (curves != null) {
            curves.invalidate();
        }
    }

    /** Rebuilds the layer list of the layers section. */
    public final void refreshMasks() {
        if (xmpSidecar == null) {
            return;
        }
        Spinner layers = (Spinner) findViewById(R.id.developLayers);
        ArrayList<LocalCorrection> corrections = xmpSidecar.getAllCorrections();
        ArrayList<String> names = new ArrayList<>();
        for (LocalCorrection correction : corrections) {
            names.add(correction.getClass().getSimpleName());
        }
        layers.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names));
        layers.setOnItemSelectedListener(new SpinnerSelectionListener(this, corrections, findViewById(R.id.developLayerBrush)));
        findViewById(R.id.developLayerRemove).setOnClickListener(new SpinnerSelectListener(this, layers, corrections, xmpSidecar));
        // Delete and the layer's controls are offered only when there is a layer
        findViewById(R.id.developLayerRemove).setVisibility(corrections.isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.xmpLayerSettings).setVisibility(corrections.isEmpty() ? View.GONE : View.VISIBLE);
        int index = corrections.indexOf(selectedCorrection);
        if (index >= 0) {
            layers.setSelection(index);
        }
    }

    public final LocalCorrection getSelectedCorrection() {
        return selectedCorrection;
    }

    /** The settings view of one local correction layer. */
    public final View createLayerSettingsView(LocalCorrection correction) {
        selectedCorrection = correction;
        View view = LayoutInflater.from(this).inflate(R.layout.develop_layer, null);
        int[] bars = {R.id.developLayerColorize, R.id.developLayerColorizeHue, R.id.developLayerShiftHue, R.id.developLayerBlur, R.id.developLayerAmount};
        String[] keys = {"crs:LocalColorize", "crs:LocalColorizeHue", "crs:LocalShiftHue", "crs:LocalBlur", "crs:CorrectionAmount"};
        for (int i = 0; i < bars.length; i++) {
            // the layer's values as LocalAdjustmentSetter stores them: hues in degrees along the
            // spectrum, the amount as a fraction
            ((SeekBar) view.findViewById(bars[i])).setProgress(Math.round(correction.readFloat(keys[i]) * (i == 4 ? 100 : 1)));
            ((SeekBar) view.findViewById(bars[i])).setOnSeekBarChangeListener(new LocalAdjustmentSetter(this, correction, correction, i));
            setScale(view.findViewById(bars[i]), -1, i == 4 ? 100 : 1, i == 1 || i == 2 ? ButtonSeekBar.COLORS_RAINBOW : null);
        }
        // the layer's own exposure, as the basics' exposure slider writes it
        ToneAdjustmentSetter exposure = new ToneAdjustmentSetter(this, 0);
        exposure.adjustment = correction;
        ((SeekBar) view.findViewById(R.id.developLayerExposure)).setProgress(ToneAdjustmentSetter.getProgress(correction, 0));
        ((SeekBar) view.findViewById(R.id.developLayerExposure)).setOnSeekBarChangeListener(exposure);
        setScale(view.findViewById(R.id.developLayerExposure), 500, 100, ButtonSeekBar.COLORS_TEAL_TO_LIGHT_GRAY);
        CheckBox invert = (CheckBox) view.findViewById(R.id.developLayerInvert);
        // isEnabled reads the layer's crs:Inverted, as the renderer does; isInverted tells of edits
        invert.setChecked(correction.isEnabled());
        invert.setOnCheckedChangeListener(new DevelopCheckChangeListener(this, correction));
        view.findViewById(R.id.developLayerEdit).setOnClickListener(new ViewClickHandler(this, correction, 1));
        CheckBox points = (CheckBox) view.findViewById(R.id.developLayerPoints);
        if (correction instanceof MaskGeometry) {
            // one editable layer: its red-eye box is unchecked when these points are edited
            points.setOnCheckedChangeListener(new XmpCheckedListener(this, (CheckBox) findViewById(R.id.developRedEyePoints), correction, points));
        } else {
            points.setVisibility(View.GONE);
        }
        View threshold = view.findViewById(R.id.thresholdColor);
        if (correction instanceof ThresholdCorrection) {
            threshold.setOnClickListener(new ViewClickHandler(this, correction, 0));
        } else {
            threshold.setVisibility(View.GONE);
        }
        View clone = view.findViewById(R.id.developLayerClone);
        if (correction instanceof app.xmp.corrections.CloneCorrection) {
            ButtonSeekBar x = (ButtonSeekBar) view.findViewById(R.id.developLayerCloneX);
            ButtonSeekBar y = (ButtonSeekBar) view.findViewById(R.id.developLayerCloneY);
            // the offsets -0.5 to 0.5 as ToneSliderHandler maps them
            x.setProgress(Math.round(((CloneOffsetAccessor) correction).getCloneOffsetX() * 20000) + 10000);
            y.setProgress(Math.round(((CloneOffsetAccessor) correction).getCloneOffsetY() * 20000) + 10000);
            x.setOnSeekBarChangeListener(new ToneSliderHandler(this, correction, (CloneOffsetAccessor) correction, 0));
            y.setOnSeekBarChangeListener(new ToneSliderHandler(this, correction, (CloneOffsetAccessor) correction, 1));
            setScale(x, 10000, 20000, null);
            setScale(y, 10000, 20000, null);
            view.findViewById(R.id.developLayerAutoClone).setOnClickListener(new AutoCloneClickListener(this, correction, (CloneOffsetAccessor) correction, x, y));
            // the source picked on the image; after an auto clone (cloneSourceMode) it starts at once
            CheckBox source = (CheckBox) view.findViewById(R.id.developLayerCloneSource);
            source.setOnCheckedChangeListener(new CheckedChangeListener(this, source, correction, 0));
            if (cloneSourceMode) {
                cloneSourceMode = false;
                source.setChecked(true);
            }
        } else {
            clone.setVisibility(View.GONE);
        }
        return view;
    }

    /** Shows the mask of the layer in the editable layer for point editing. */
    public final void editMask(MaskSettings mask) {
        activeMask = mask;
        editableLayer.setVisibility(View.VISIBLE);
        applyXmp(xmpSidecar, false);
    }

    public final void closeEditor(boolean apply) {
        editableLayer.setVisibility(View.INVISIBLE);
        activeMask = null;
        if (activeTool != null) {
            activeTool.finish();
            activeTool = null;
        }
        if (apply) {
            applyXmp(xmpSidecar, true);
        }
    }

    public final void setLensProfileEnabled(boolean enabled) {
        findViewById(R.id.developLensGroup).setEnabled(enabled);
    }

    public final void setDisplayedValue(int value) {
        displayedValue = value;
    }

    public final void refreshValueDisplay() {
        TextView value = (TextView) findViewById(R.id.value);
        value.setText(String.valueOf(displayedValue));
        value.setVisibility(View.VISIBLE);
    }

    public final void onAdjustmentStopped() {
        findViewById(R.id.value).setVisibility(View.GONE);
    }

    /** Sets the histogram display from the "developHistogram" setting (-1 hides it). */
    public final void updateHistogram(boolean redraw) {
        HistogramViewV2 histogram = (HistogramViewV2) findViewById(R.id.developHistogram);
        int mode = preferences.getInt("developHistogram", 0);
        histogram.setVisibility(mode < 0 ? View.GONE : View.VISIBLE);
        if (mode >= 0) {
            histogram.setHistogramMode(mode);
            if (redraw && bitmapData != null) {
                histogram.setSource(bitmapData, mode);
            }
        }
    }

    public final void applyPreviewMode() {
        imageView.setXmpPreviewMode(preferences.getInt("xmpPreviewMode", 0));
    }

    /** Shows the section with the given drag id and scrolls to it. */
    public final void showPanel(int panelId) {
        View panel = findViewById(panelId);
        if (panel != null) {
            currentPanel = panelId;
            ((View) panel.getParent()).requestRectangleOnScreen(new android.graphics.Rect(0, 0, panel.getWidth(), panel.getHeight()));
        }
    }

    public final void showToolPage(int page) {
        ViewGroup pages = (ViewGroup) findViewById(R.id.xmpPanels);
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).setVisibility(page < 0 || i == page ? View.VISIBLE : View.GONE);
        }
    }

    public final void onToolClicked(View tool) {
        if (tool != null) {
            showPanel(tool.getId());
        }
    }

    public final void showHint(int hint) {
        hintView.setVisibility(View.VISIBLE);
        ((TextView) hintView).setText(R.string.mlPerfHint);
        preferences.edit().putBoolean("ultraHighEndHintShown", true).apply();
    }

    /** A long press on the close button shows the tutorial again. */
    public final void handleLongClick() {
        clearTutorialPreferences();
    }

    /** The side panel gets the width the user dragged it to (PanelResizeTouchListener), if any. */
    public final void updateLayout() {
        FrameLayout panel = (FrameLayout) findViewById(R.id.developControls);
        float width = preferences.getFloat(getPanelWidthKey(), 0);
        if (width > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) panel.getLayoutParams();
            params.weight = 0;
            params.width = Math.round(width * getResources().getDisplayMetrics().density);
            panel.setLayoutParams(params);
        }
    }

    /** Shows the adjustment panel. */
    public final void startEditing() {
        findViewById(R.id.developControls).setVisibility(View.VISIBLE);
    }

    public final String getPanelWidthKey() {
        return "developPanelWidth" + getResources().getConfiguration().orientation;
    }

    public static String serializePanelOrder(List<String> tags) {
        StringBuilder sb = new StringBuilder();
        for (String tag : tags) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(tag);
        }
        return sb.toString();
    }

    public final boolean isPointPickActive() {
        return pointPickActive;
    }

    public final void onPointPicked() {
        pointPickActive = false;
        Toast.makeText(this, tapX + ", " + tapY, Toast.LENGTH_SHORT).show();
    }

    // ---- multi-select ----

    public static void setMultiSelect(Develop develop, boolean enabled, boolean all) {
        SelectionState selection = develop.selection;
        selection.multiSelect = enabled;
        for (int i = 0; i < selection.selected.length; i++) {
            selection.selected[i] = enabled && all;
        }
        if (enabled && develop.actionMode == null) {
            develop.actionMode = develop.startActionMode(new SelectionActionModeCallback(develop, 0));
        } else if (!enabled && develop.actionMode != null) {
            ActionMode mode = develop.actionMode;
            develop.actionMode = null;
            mode.finish();
        }
        develop.refreshSelection();
    }

    public final void setItemSelected(int index, boolean selected) {
        if (index >= 0 && index < selection.selected.length) {
            selection.selected[index] = selected;
        }
        refreshSelection();
    }

    public final void refreshSelection() {
        selection.notifyDataSetChanged();
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    public final Intent createIntent(Class<?> target) {
        return ViewHelper.createIntentWithFilters(this, target);
    }

    // ---- GalleryHost: the D/E/G keys (BaseActivity) carry the shown image to the other mode;
    // the folder and filter go on in the intent's own extras ----

    @Override
    public final ExtendedFile getBrowseFilters() {
        return currentFile;
    }

    @Override
    public final com.elrelia.component.library.LibraryFilter getLibraryFilter() {
        return null;
    }

    @Override
    public final ExtendedFile getCurrentFolder() {
        return null;
    }

    public final String getSource() {
        return getIntent().getStringExtra("source");
    }

    public final void sendToPc(List<ExtendedFile> files) {
        Intent intent = new Intent(this, SendToPcActivity.class);
        ArrayList<String> paths = new ArrayList<>();
        for (ExtendedFile file : files) {
            paths.add(file.toString());
        }
        intent.putStringArrayListExtra("files", paths);
        startActivity(intent);
    }

    // ---- menu actions of the section headers ----

    /** mode 0 resets the basics, 1 everything, 2 the curves. */
    public final void applyMode(XmpSidecar sidecar, int mode) {
        if (mode == 0) {
            sidecar.resetBasics();
        } else if (mode == 1) {
            sidecar.resetAll();
        } else {
            sidecar.resetCurves();
        }
        updateControls();
        applyXmp(sidecar, true);
    }

    /** Lists the virtual copies of the image; picking one applies it (DevelopClickListener2 0). */
    public final void showImageOptions(XmpSidecar sidecar) {
        CharSequence[] names = new CharSequence[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).getText("photomate:VirtualCopyName");
        }
        dialog.DialogBuilder builder = new dialog.DialogBuilder(this);
        builder.setTitle(getString(R.string.virtualCopy).replace("%1", "").replace("%2", ""));
        builder.setItems(names, new DevelopClickListener2(this, 0));
        builder.setNeutralButton(R.string.cancel, null);
        builder.show();
    }

    public final void applySource(XmpSidecar sidecar, XmpSidecar source) {
        setSidecar(sidecar);
        updateControls();
        applyXmp(sidecar, true);
    }

    /**
     * Export of the XMP import dialog (DevelopClickListener2 kind 1): the settings as XMP text;
     * Copy puts the text on the clipboard (ClickDispatcher kind 3).
     */
    public final void exportSource(XmpSidecar sidecar) {
        String xml = sidecar.toXmlString();
        dialog.DialogBuilder builder = new dialog.DialogBuilder(this);
        builder.setTitle("XMP");
        builder.setMessage(xml);
        builder.setPositiveButton(R.string.ok, null);
        builder.setNeutralButton(android.R.string.copy, new ClickDispatcher(this, 3, xml));
        builder.show();
    }

    /** The brush button: a stroke on the image paints a new brush layer, or more of the selected one. */
    public final void startBrush() {
        Toast.makeText(this, R.string.xmpDragBrush, Toast.LENGTH_LONG).show();
        boolean reuse = selectedCorrection instanceof BrushCorrection;
        new StrokeTouchHandler(imageView, reuse ? (BrushCorrection) selectedCorrection : null, new BrushLayerTask(this, reuse));
    }

    /** The red-eye button: the next tap on the image marks an eye (RedEyeTouchListener). */
    public final void startRedEyePick() {
        ((TextView) hintView).setText(R.string.xmpRedEye);
        hintView.setVisibility(View.VISIBLE);
        imageView.pickActive = true;
        imageView.thresholdBitmap = imageView.getXMPBitmap();
        imageView.thresholdSize = 200;
        imageView.onPickedListener = new RedEyeTouchListener(this, View.GONE);
    }

    /**
     * The add-layer button's "Segmentation foreground": the auto segmentation (as the
     * DevelopClickListener kind 1 button asks for it) adds the background and foreground layers.
     */
    public final void addMaskLayer(boolean reuse) {
        new DevelopClickListener(this, 1).onClick(null);
    }

    /** Send to PC of this picture or the whole folder (DialogActionListener3 kind 0). */
    public final void applyToFiles(List<ExtendedFile> files) {
        sendToPc(files);
    }

    // ---- the same actions under the names the image tools and helpers call them ----

    /** ColorPickerView while the clone source is dragged. */
    public final void requestPreview() {
        updatePreview();
    }

    /** ColorPickerView once the clone source is placed. */
    public final void onXmpChanged(XmpSidecar sidecar, boolean save) {
        applyXmp(sidecar, save);
    }

    /** LayerCreateTouchHandler once a gradient layer is placed (correction is null if it failed). */
    public final void onCorrectionAdded(XmpSidecar sidecar, boolean save, LocalCorrection correction) {
        applyCorrection(sidecar, save, correction);
    }

    /** androidx.activity.d_2: the sidecar changed on disk. */
    public final void reloadImage(XmpSidecar sidecar, com.google.android.gms.internal.ads.j2_2 request) {
        updateDevelop(sidecar, request);
    }

    /** SelectionActionModeCallback when the action mode ends. */
    public static void setSelectionMode(Develop develop, boolean enabled, boolean all) {
        setMultiSelect(develop, enabled, all);
    }

    /** Sets a photomate: flag of the sidecar and renders it. */
    public final void applySetting(XmpSidecar sidecar, String key, boolean enabled) {
        sidecar.setBooleanValue(key, enabled, 0);
        applyXmp(sidecar, true);
    }

    /**
     * "Continue" of the auto segmentation dialog (ClickDispatcher kind 5): ML Kit's subject
     * segmenter runs on the shown image off the UI thread (TaskRunnable kind 23) and is released
     * (kind 24); its mask, stored as a PNG, becomes the background layer, and the foreground layer
     * uses it inverted. A new segmentation replaces the old one.
     */
    public final void loadSidecar(XmpSidecar sidecar) {
        SegmenterTask segmenter = new SegmenterTask();
        // the mask is stored in the XMP, so the segmenter works on a small copy of the preview
        android.graphics.Bitmap image = imageView.getXMPBitmap();
        float scale = Math.min(1f, 256f / Math.max(image.getWidth(), image.getHeight()));
        android.graphics.Bitmap small = android.graphics.Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)), Math.max(1, Math.round(image.getHeight() * scale)), true);
        TaskResult result = new TaskResult();
        startTask(new app.dispatch.TaskRunnable(result, 23, (java.util.concurrent.Callable<String>) () -> {
            float[] confidence = segmenter.process(small);
            int[] background = new int[confidence.length];
            for (int i = 0; i < confidence.length; i++) {
                int grey = Math.round(255 * (1 - confidence[i]));
                background[i] = android.graphics.Color.rgb(grey, grey, grey);
            }
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            android.graphics.Bitmap.createBitmap(background, small.getWidth(), small.getHeight(), android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
            return android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP);
        }), () -> {
            new app.dispatch.TaskRunnable(new TaskResult(), 24, segmenter).run();
            if (result.exception != null) {
                Toast.makeText(this, R.string.errorSorry, Toast.LENGTH_LONG).show();
                return;
            }
            if (!sidecar.segmentationCorrections.isEmpty()) {
                sidecar.segmentationCorrections.get(0).remove();
            }
            LocalCorrection correction = null;
            try {
                for (int i = 0; i < 2; i++) {
                    java.io.InputStream template = sidecar.openAsset("segmentation_layer.txt");
                    SegmentationCorrection layer = new SegmentationCorrection(sidecar, javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(template).getFirstChild(), null);
                    template.close();
                    if (i == 0) {
                        layer.getOrCreateNode(1, "crs:SegmentationMask").setTextContent((String) result.result);
                    }
                    correction = sidecar.addCorrection(layer, sidecar.segmentationCorrections);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            applyCorrection(sidecar, true, correction);
        });
    }
}
