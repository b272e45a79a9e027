/*
 * Shows images one at a time in a swipeable main gallery, with an optional thumbnail strip and a
 * second gallery for side-by-side comparison. The activity wires these galleries to ItemList
 * adapters and keeps the strip in step with the main selection through selectPosition. Two
 * settings, overlayMode and previewsMode, are read from preferences in onCreate and written back
 * whenever the user changes them. Saved instance state restores them along with compareMode. The
 * options menu and hardware keys drive the actions on the current file, which getBrowseFilters
 * resolves from the main gallery's selection: delete, share, print, set as, XMP keywords, develop,
 * EXIF and fullscreen. A static BitmapCache holds decoded thumbnails, and a preload worker is
 * stopped in onPause and restarted in onResume.
 */
package com.elrelia.component.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.d9_2;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.e9_2;
import com.elrelia.component.view.modules.GenericKeyListener;
import app.crop.XmpSidecar;
import app.core.ClipboardManager2;
import app.curves.ActivityHolder;
import app.filebrowser.ExtendedFile;
import app.filebrowser.ImageListLoader;
import app.filebrowser.MediaDeleter;
import filebrowser.ShareHelper;
import app.gallery.BitmapCache;
import app.gallery.ImageSlot;
import app.gallery.SelectionModeClickListener;
import app.gallery.ViewHelper;
import app.gallery2.ItemList;
import app.gallery2.PagerAdapterDelegate;
import app.ui.ZoomInfo;
import ads.client.NsdHelper;
import decoder.ImageDecoder;
import com.elrelia.component.Threading.ThreadExecutor;
import actions.FileActionHost;
import quickview.AdapterState;
import dialog.DialogBuilder;
import alert.AlertParams;
import android.app.AlertDialog;
import f.a0_2;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.library.LibraryFilter;
import com.elrelia.component.persistence.PhotoDatabase;
import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.GalleryView;
import com.elrelia.component.view.LabelViewRound;
import com.tssystems.photomate3.R;

import java.util.ArrayList;
import java.util.Collections;

public class QuickView extends TutorialActivity implements GalleryHost {
    /**
     * Static so that the static cacheBitmap can reach it. onCreate replaces it each time the
     * activity is created, and onLowMemory empties it.
     */
    public static BitmapCache bitmapCache;
    /**
     * Cycles 0 to 3 in toggleOverlayMode. 0 hides both overlays, 1 shows EXIF only, 2 shows EXIF
     * and rating, 3 shows rating only. See setExifRatingVisibility.
     */
    public int overlayMode = 1;
    /**
     * Both this field and hostActivity are set to this at the start of onCreate.
     */
    public QuickView activity;
    public QuickView hostActivity;
    public SharedPreferences prefs;
    /**
     * True while the two image views in compare mode share their matrix. It decides which of the
     * lock and unlock menu items is shown.
     */
    public boolean positionsLocked;
    public FileActionHost deleteHandler;
    public GalleryView mainGallery;
    public android.widget.Gallery stripGallery;
    public PagerAdapterDelegate compareAdapter;
    public GalleryView compareGallery;
    public ItemList mainAdapter;
    public ItemList stripAdapter;
    public ThreadExecutor overlayView;
    public ThreadExecutor stripOverlayView;
    /**
     * Strip mode from 0 to 3. 0 hides the strip, and 1, 2 and 3 pick a height in
     * updateStripLayout. The showHideStripe menu item steps through the modes in order.
     */
    public int previewsMode = 0;
    /**
     * True while the compare gallery is shown. It controls menu visibility and is kept across
     * recreation under the key "secondView".
     */
    public boolean compareMode = false;
    /**
     * Set only from the "fullscreen" intent extra. Switching mode restarts the activity through
     * reopenViewer.
     */
    public boolean fullscreen;
    public NsdHelper panelLayout;
    /**
     * Created only when display calibration is chosen from the menu. onBackPressed checks it for
     * null before using it.
     */
    public ClipboardManager2 calibrationOverlay;
    /**
     * Its worker thread is interrupted and its reference cleared in onPause, and startWorker is
     * called on it in onResume.
     */
    public ImageListLoader preloadThread;
    /**
     * Passed along as the "path" extra when this viewer or the Develop screen is opened, and
     * returned by getCurrentFolder.
     */
    public ExtendedFile selectedFile;
    public ZoomInfo syncHandler;
    public PhotoDatabase settingsStore;

    // Decodes the entry's thumbnail into the shared cache unless it is already there.
    public static void cacheBitmap(QuickView view, int position, ImageSlot[] entries) {
        // The entry's gate keeps concurrent callers from decoding the same slot at once. An
        // interrupt while waiting abandons the decode without touching the cache.
        try {
            entries[position].gate.acquire();
        } catch (InterruptedException e) {
            return;
        }
        try {
            // The file's string form is the cache key, so two entries with the same path share one
            // cached bitmap.
            if (bitmapCache.get(entries[position].file.toString()) == null) {
                BitmapData bitmapData = ImageDecoder.decode(entries[position].file, ImageDecoder.createThumbInfo(view.hostActivity, 20000, false, true));
                // A null decode result is not cached, so a later call for that entry tries again.
                if (bitmapData != null) {
                    bitmapCache.put(entries[position].file.toString(), bitmapData);
                }
            } else {
                Log.d("cache found", "position " + position);
            }
        } finally {
            // Released in finally so that a failing decode does not leave the slot locked for
            // other callers.
            entries[position].gate.release();
        }
    }

    /**
     * Drops the strip entry at position and reattaches all three adapters so each gallery rebuilds
     * its views. It then reselects the same index, which now holds the following item. If the main
     * adapter is already empty, the viewer closes instead.
     */
    public static void removeItem(QuickView view, int position) {
        if (view.mainAdapter.getCount() != 0) {
            view.stripAdapter.entries.remove(position);
            view.stripAdapter.notifyChanged();
            view.mainGallery.setAdapter(view.mainAdapter);
            view.compareGallery.setAdapter(view.compareAdapter);
            view.stripGallery.setAdapter(view.stripAdapter);
            view.selectPosition(position, false);
            view.stripGallery.setSelection(position);
            return;
        }
        view.finish();
    }

    /**
     * Returns null when the gallery has no active view. Menu handlers such as lockPositions call
     * methods on the result directly.
     */
    public static ExtendedImageView getActiveImageView(GalleryView gallery) {
        View view = gallery.getActiveView();
        return view == null ? null : (ExtendedImageView) view.findViewById(R.id.imageQuickBrowse);
    }

    /**
     * Walks the view tree depth-first. Every ImageView found is redrawn into a bitmap of exactly
     * the given height, keeping its aspect ratio. For example, a drawable of 64 by 32 at height 24
     * gets width round(24*64/32) = 48.
     */
    public static void scaleImagesToHeight(View view, int height) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                scaleImagesToHeight(viewGroup.getChildAt(i), height);
            }
            return;
        }
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            Drawable drawable = imageView.getDrawable();
            // Skips redrawing when the image is already a bitmap of the wanted height, so repeated
            // calls don't keep allocating bitmaps.
            if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null || ((BitmapDrawable) drawable).getBitmap().getHeight() != height) {
                // A drawable with no intrinsic size cannot give an aspect ratio, so it is left as
                // is and only the layout below changes.
                if (drawable != null && drawable.getIntrinsicHeight() > 0 && drawable.getIntrinsicWidth() > 0) {
                    // Math.max keeps the width at least 1, because createBitmap rejects a zero
                    // width when a very tall drawable rounds down.
                    int width = Math.max(1, Math.round(((float) height) * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight()));
                    Bitmap bitmapScaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    drawable.setBounds(0, 0, width, height);
                    drawable.draw(new Canvas(bitmapScaled));
                    imageView.setImageBitmap(bitmapScaled);
                }
            }
            // CENTER shows the pre-scaled bitmap at its own pixel size, so the view does not scale
            // it again.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (layoutParams != null) {
                // -2 is WRAP_CONTENT, so the view sizes itself to the new bitmap.
                layoutParams.height = -2;
                layoutParams.width = -2;
                // Gravity 16 is CENTER_VERTICAL. It is set only for the two parent layout types
                // whose params carry gravity.
                if (layoutParams instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) layoutParams).gravity = 16;
                } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) layoutParams).gravity = 16;
                }
                imageView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Linear search by the string form of each file. Returns the first matching index, or -1 when
     * the path is absent or null.
     */
    public final int indexOfPath(String path) {
        ArrayList list = mainAdapter.entries;
        int i = 0;
        for (Object entry : list) {
            if (((ImageSlot) entry).file.toString().equals(path)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Gathers the child views currently attached to the main gallery, and to the compare gallery
     * while it is VISIBLE (0). The loop bound is the adapter count, but getChildAt returns null
     * past the attached children, and those nulls are skipped.
     */
    public final ArrayList collectChildViews() {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < mainGallery.getCount(); i++) {
            View viewChildAt = mainGallery.getChildAt(i);
            if (viewChildAt != null) {
                arrayList.add(viewChildAt);
            }
        }
        if (compareGallery.getVisibility() == 0) {
            for (int i2 = 0; i2 < compareGallery.getCount(); i2++) {
                View viewChildAt2 = compareGallery.getChildAt(i2);
                if (viewChildAt2 != null) {
                    arrayList.add(viewChildAt2);
                }
            }
        }
        return arrayList;
    }

    /**
     * Throws if position is outside the main adapter's entries, for example -1 when nothing is
     * selected.
     */
    public final ExtendedFile getFileAt(int position) {
        return ((ImageSlot) mainAdapter.entries.get(position)).file;
    }

    /**
     * Clears compareMode at once, then slides the compare gallery out over 500 ms. In landscape
     * (orientation 2) it moves right by the main gallery's width, otherwise down by its height.
     * The work that follows the slide is left to QuickViewAnimationListener.
     */
    public final void showSingleView() {
        compareMode = false;
        if (getResources().getConfiguration().orientation == 2) {
            TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, (float) mainGallery.getWidth(), 0.0f, 0.0f);
            translateAnimation.setDuration(500L);
            compareGallery.startAnimation(translateAnimation);
            translateAnimation.setAnimationListener(new QuickViewAnimationListener(this));
            return;
        }
        TranslateAnimation translateAnimation2 = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) mainGallery.getHeight());
        translateAnimation2.setDuration(500L);
        compareGallery.startAnimation(translateAnimation2);
        translateAnimation2.setAnimationListener(new QuickViewAnimationListener(this));
    }

    /**
     * Steps the selection one item forward or back. A target outside the adapter's range is
     * ignored, so at position 0 going back gives -1 and nothing happens.
     */
    public final void moveSelection(GalleryView gallery, boolean forward) {
        int selectedItemPosition = gallery.getSelectedItemPosition();
        if (forward) {
            selectedItemPosition++;
        } else {
            selectedItemPosition--;
        }
        if (selectedItemPosition < 0 || selectedItemPosition >= gallery.getAdapter().getCount()) {
            return;
        }
        selectPosition(selectedItemPosition, true);
    }

    /**
     * Only the main gallery scrolls. The strip adapter is refreshed so its highlight follows the
     * new position.
     */
    public final void selectPosition(int position, boolean smooth) {
        mainGallery.scrollToPosition(position, smooth);
        stripAdapter.notifyChanged();
    }

    /**
     * Sets the strip's height from previewsMode. Mode 3 gives 200, mode 1 gives 100/2 = 50, and
     * modes 0 and 2 give 100. That value goes through e9_2.a to the layout height.
     */
    public final void updateStripLayout(boolean refreshAdapter) {
        int previewsMode = this.previewsMode;
        float height = previewsMode == 3 ? 200.0f : 100.0f;
        float heightDp = previewsMode == 1 ? height / 2.0f : height;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, e9_2.a(activity, heightDp));
        // 80 is Gravity.BOTTOM, which pins the strip to the bottom edge of its FrameLayout.
        layoutParams.gravity = 80;
        stripGallery.setLayoutParams(layoutParams);
        if (refreshAdapter) {
            stripAdapter.notifyChanged();
        }
    }

    /**
     * Shares the current file as a one-item list. Any failure, including a null current file, is
     * logged and shown as a short error toast (duration 0).
     */
    public final void shareCurrent() {
        try {
            ShareHelper.share(this, Collections.singletonList(getBrowseFilters()), new ShareListener(this));
        } catch (Throwable th) {
            th.printStackTrace();
            Toast.makeText(this, R.string.errorSorry, 0).show();
        }
    }

    /**
     * Advances overlayMode 0, 1, 2, 3 and then back to 0. It then updates every attached page in
     * both galleries at once, so pages already on screen change without a rebuild.
     */
    public final void toggleOverlayMode() {
        int i = overlayMode;
        if (i == 3) {
            overlayMode = 0;
        } else {
            overlayMode = i + 1;
        }
        ArrayList arrayListCollectChildViews = collectChildViews();
        for (int i2 = 0; i2 < arrayListCollectChildViews.size(); i2++) {
            View view = ((View) arrayListCollectChildViews.get(i2)).findViewById(R.id.infosQuickViewExif);
            setExifRatingVisibility(view);
            View viewFindViewById = view.findViewById(R.id.exifInfo);
            if (viewFindViewById != null) {
                // Icons in the EXIF block are re-rendered at the exif_icon_size dimension so they
                // line up at one height.
                scaleImagesToHeight(viewFindViewById, getResources().getDimensionPixelSize(R.dimen.exif_icon_size));
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("quickViewOverlayMode", overlayMode);
        // commit writes synchronously, so the new mode is stored before the method returns.
        editor.commit();
    }

    /**
     * Sets compareMode and slides the compare gallery in over 500 ms, from the right in landscape
     * or from below in portrait. It then makes the gallery visible and selects the same index as
     * the main gallery. After 50 ms QuickViewRunnable is posted on the main gallery.
     */
    public final void showCompareView() {
        compareMode = true;
        if (getResources().getConfiguration().orientation == 2) {
            TranslateAnimation translateAnimation = new TranslateAnimation((float) mainGallery.getWidth(), 0.0f, 0.0f, 0.0f);
            translateAnimation.setDuration(500L);
            compareGallery.startAnimation(translateAnimation);
        } else {
            TranslateAnimation translateAnimation2 = new TranslateAnimation(0.0f, 0.0f, (float) mainGallery.getHeight(), 0.0f);
            translateAnimation2.setDuration(500L);
            compareGallery.startAnimation(translateAnimation2);
        }
        compareGallery.setVisibility(View.VISIBLE);
        compareGallery.setSelection(mainGallery.getSelectedItemPosition());
        mainGallery.postDelayed(new QuickViewRunnable(this, 0), 50L);
    }

    /**
     * Restarts the viewer with the same extras, plus the current file, the folder and the
     * requested fullscreen flag. This is done because the window features that differ between the
     * two modes are requested in onCreate.
     */
    public final void reopenViewer(boolean fullscreen2) {
        Intent intent = new Intent(this, QuickView.class);
        intent.putExtras(getIntent());
        ExtendedFile currentFile = getBrowseFilters();
        if (currentFile != null) {
            intent.putExtra("fileName", currentFile.toString());
        }
        if (selectedFile != null) {
            intent.putExtra("path", selectedFile.toString());
        }
        intent.putExtra("fullscreen", fullscreen2);
        startActivity(intent);
        // A fade covers the switch from the old instance to the new one, which is finished right
        // after.
        overridePendingTransition(R.anim.fadeinactivity, R.anim.fadeoutactivity);
        finish();
    }

    /**
     * Returns the file at the main gallery's selected position. Any exception, for example a null
     * adapter or no selection (-1), becomes null, and callers use null to hide or skip file
     * actions.
     */
    @Override
    public final ExtendedFile getBrowseFilters() {
        try {
            return mainAdapter.toEntryArray()[mainGallery.getSelectedItemPosition()].file;
        } catch (Throwable th) {
            return null;
        }
    }

    @Override
    public final LibraryFilter getLibraryFilter() {
        return null;
    }

    @Override
    public final ExtendedFile getCurrentFolder() {
        return selectedFile;
    }

    /**
     * MediaDeleter gets the first look and consumes its own results. For request 0 with RESULT_OK
     * (-1), the returned "fileName" is looked up and selected without animation when found.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (MediaDeleter.onActivityResult(requestCode, resultCode)) {
            return;
        }
        if (requestCode == 0 && resultCode == -1 && intent != null) {
            int iIndexOfPath = indexOfPath(intent.getStringExtra("fileName"));
            Log.d("activity result", "position: " + iIndexOfPath);
            if (iIndexOfPath != -1) {
                selectPosition(iIndexOfPath, false);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * If the calibration overlay exists and its view is VISIBLE (0), back only hides it. Otherwise
     * the viewer closes, using the grow/shrink transition unless the "transitionGrowShrink"
     * preference is off (it defaults to true).
     */
    @Override
    public final void onBackPressed() {
        ClipboardManager2 overlay = calibrationOverlay;
        if (overlay == null || ((View) overlay.secondary).findViewById(R.id.displayCalibration).getVisibility() != 0) {
            if (fullscreen) {
                reopenViewer(false);
            }
            finish();
            if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("transitionGrowShrink", true)) {
                overridePendingTransition(R.anim.scaleinactivity, R.anim.scaleoutactivity);
                return;
            }
            return;
        }
        calibrationOverlay.hideCalibrationView();
    }

    /**
     * The order matters. Theme, brightness and window features come before super.onCreate and the
     * content view, because Android requires requestWindowFeature before content is added.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        activity = this;
        hostActivity = this;
        int[] themeIds = Preferences.themes;
        setTheme(R.style.ThemeBlack);
        applyMaximumBrightness();
        fullscreen = false;
        new PhotoDatabase(this);
        // The three arrays run in parallel: a help title, a help text and an anchor view id for
        // each of four tutorial steps. -1 marks the last step as having no anchor.
        int[] iArr = {R.string.helpQuickViewMain, R.string.helpQuickViewOverlay, R.string.helpQuickViewThumbs, R.string.helpQuickViewMore};
        int[] iArr2 = {R.string.helpQuickViewMainInfo, R.string.helpQuickViewOverlayInfo, R.string.helpQuickViewThumbsInfo, R.string.helpQuickViewMoreInfo};
        int[] iArr3 = {R.id.quickView, R.id.showHideOverlays, R.id.showHideStripe, -1};
        tutorialResIds = iArr;
        tutorialModes = iArr2;
        tutorialAnchorIds = iArr3;
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().getBoolean("fullscreen", false)) {
            fullscreen = true;
        }
        if (fullscreen) {
            // 1 is FEATURE_NO_TITLE for fullscreen. Otherwise the action bar overlays the content.
            requestWindowFeature(1);
        } else {
            requestWindowFeature(android.view.Window.FEATURE_ACTION_BAR_OVERLAY);
        }
        bitmapCache = BitmapCache.create(activity, 1);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        deleteHandler = new FileActionHost(this, 29);
        settingsStore = new PhotoDatabase(activity);
        super.onCreate(savedInstanceState);
        ViewHelper.setTintedContentView(this, R.layout.quick_view);
        if (fullscreen) {
            a0_2 actionBar = t();
            if (!actionBar.p) {
                actionBar.p = true;
                actionBar.f(false);
            }
            ViewHelper.hideSystemBars(this);
        }
        overlayMode = prefs.getInt("quickViewOverlayMode", 1);
        // The default strip mode is 2, or 0 (no strip) on screens narrower than 480 dp. A stored
        // "smallPreviewsMode" preference overrides it.
        int defaultPreviewsMode = 2;
        if (getResources().getConfiguration().screenWidthDp < 480) {
            defaultPreviewsMode = 0;
        }
        previewsMode = prefs.getInt("smallPreviewsMode", defaultPreviewsMode);
        // Saved instance state wins over preferences, using the same keys that onSaveInstanceState
        // writes.
        if (savedInstanceState != null) {
            compareMode = savedInstanceState.getBoolean("secondView");
            overlayMode = savedInstanceState.getInt("overlayMode");
            previewsMode = savedInstanceState.getInt("smallPreviewsMode");
        }
        // 8 is GONE. The strip area stays hidden in mode 0 and always in fullscreen.
        if (previewsMode == 0 || fullscreen) {
            findViewById(R.id.quickViewSmall).setVisibility(8);
        }
        mainGallery = (GalleryView) findViewById(R.id.quickView);
        // The rest of the gallery setup is handed to ActivityHolder with the saved state.
        new ActivityHolder(this, 9, savedInstanceState).start();
        // Free tier: the interstitial, paced by PreviewStatusListener.
        Gallery2.loadAd(this, new ShareListener(this));
    }

    /**
     * Every item is hidden when there is no current file, so no action runs on a null file.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_quickview, menu);
        Preferences.applyMenuAppearance(this, menu);
        if (getBrowseFilters() == null) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        }
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_PAGE_UP) {
            moveSelection(mainGallery, true);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
            moveSelection(mainGallery, false);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_F) {
            reopenViewer(!fullscreen);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
            ExtendedFile fileAt = getFileAt(mainGallery.getSelectedItemPosition());
            deleteHandler.confirmDelete(fileAt, true, new ItemClickHandler(this, 6, fileAt));
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_I) {
            toggleOverlayMode();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_C) {
            if (compareMode) {
                showSingleView();
                return true;
            }
            showCompareView();
            return true;
        }
        // Other keys go to GenericKeyListener together with the active page's image, rating bar
        // and label. Any exception, such as having no active view, is swallowed and the key falls
        // through to super.
        try {
            LabelViewRound labelView = (LabelViewRound) mainGallery.getActiveView().findViewById(R.id.label);
            RatingBar ratingBar = (RatingBar) mainGallery.getActiveView().findViewById(R.id.rating);
            if (GenericKeyListener.listenToAll(getActiveImageView(mainGallery), ratingBar, labelView, keyCode, keyEvent)) {
                return true;
            }
        } catch (Throwable th) {
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Drops every cached thumbnail. Later cacheBitmap calls decode again.
     */
    @Override
    public final void onLowMemory() {
        bitmapCache.evictAll();
        super.onLowMemory();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.calibrateDisplay) {
            if (!Gallery2.isFeatureLocked(activity)) {
                // Calibration runs only when Gallery2.isFeatureLocked is false. Either way the
                // item counts as handled.
                calibrationOverlay = new ClipboardManager2(findViewById(R.id.displayCalibration), 6, getActiveImageView(mainGallery));
                calibrationOverlay.showColorCalibration(false);
            }
            return true;
        }
        if (item.getItemId() == R.id.showTutorial) {
            clearTutorialPreferences();
            return true;
        }
        // Links the two active image views to each other in both directions through
        // setSyncMatrixView. This needs both galleries to have an active view, which
        // onPrepareOptionsMenu assures by offering this item only in compare mode.
        if (item.getItemId() == R.id.lockPositions) {
            getActiveImageView(mainGallery).setSyncMatrixView(getActiveImageView(compareGallery));
            getActiveImageView(compareGallery).setSyncMatrixView(getActiveImageView(mainGallery));
            positionsLocked = true;
            invalidateOptionsMenu();
            return true;
        }
        if (item.getItemId() == R.id.unlockPositions) {
            getActiveImageView(mainGallery).setSyncMatrixView(null);
            getActiveImageView(compareGallery).setSyncMatrixView(null);
            positionsLocked = false;
            invalidateOptionsMenu();
            return true;
        }
        if (item.getItemId() == R.id.share) {
            shareCurrent();
            return true;
        }
        // Offers two print modes in a cancelable dialog. The printCrop button passes mode 0 and
        // printFit passes mode 1, each with the one current file.
        if (item.getItemId() == R.id.print) {
            AdapterState printHandler = new AdapterState(this, 6);
            ExtendedFile[] files = {getBrowseFilters()};
            DialogBuilder builder = new DialogBuilder(this);
            AlertParams params = (AlertParams) builder.params;
            builder.setTitle(R.string.print);
            params.view = LayoutInflater.from(this).inflate(R.layout.print_mode, null);
            builder.setNegativeButton(R.string.cancel, null);
            params.cancelable = true;
            AlertDialog dialog = builder.show();
            dialog.getWindow().findViewById(R.id.printCrop).setOnClickListener(new SelectionModeClickListener(printHandler, files, dialog, 0));
            dialog.getWindow().findViewById(R.id.printFit).setOnClickListener(new SelectionModeClickListener(printHandler, files, dialog, 1));
            return true;
        }
        // A local JPEG is offered directly. Any other file is decoded and re-encoded as JPEG at
        // quality 100 into a temp file, so the chooser always receives image/jpeg. Any failure is
        // silently ignored.
        if (item.getItemId() == R.id.setAs) {
            ExtendedFile browseFilters = getBrowseFilters();
            try {
                Uri uri;
                if (!browseFilters.isLocal() || !browseFilters.getMimeType().equals("image/jpeg")) {
                    BitmapData bitmapData = ImageDecoder.decode(browseFilters, ImageDecoder.createInfo(activity, 5));
                    ExtendedFile fileCreateTemp = ExtendedFile.createTemp(activity, browseFilters);
                    try (java.io.OutputStream outputStream = fileCreateTemp.openOutputStream2()) {
                        bitmapData.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    }
                    uri = Uri.fromFile(fileCreateTemp.file);
                } else {
                    uri = Uri.fromFile(browseFilters.file);
                }
                Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setDataAndType(uri, "image/jpeg");
                intent.putExtra("mimeType", "image/jpeg");
                startActivity(Intent.createChooser(intent, getString(R.string.setAs)));
            } catch (Throwable th) {
            }
            return true;
        }
        if (item.getItemId() == R.id.showHideOverlays) {
            toggleOverlayMode();
            return true;
        }
        // Cycles the strip mode 0, 1, 2, 3 and back to 0. Leaving 3 hides the strip and entering 1
        // shows it, then updateStripLayout sets the height and the mode is saved.
        if (item.getItemId() == R.id.showHideStripe) {
            // Unit 1 is COMPLEX_UNIT_DIP, so this is 100 dp in pixels, used as the slide distance.
            int iApplyDimension = (int) TypedValue.applyDimension(1, 100.0f, getResources().getDisplayMetrics());
            if (previewsMode == 3) {
                TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) iApplyDimension);
                translateAnimation.setDuration(500L);
                translateAnimation.setFillAfter(false);
                stripGallery.setVisibility(8);
                previewsMode = 0;
            } else if (previewsMode == 0) {
                TranslateAnimation translateAnimation2 = new TranslateAnimation(0.0f, 0.0f, (float) iApplyDimension, 0.0f);
                translateAnimation2.setDuration(500L);
                translateAnimation2.setFillAfter(true);
                stripGallery.setVisibility(0);
                previewsMode++;
            } else {
                previewsMode++;
            }
            updateStripLayout(true);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("smallPreviewsMode", previewsMode);
            editor.commit();
            return true;
        }
        if (item.getItemId() == R.id.delete) {
            ExtendedFile fileAt = getFileAt(mainGallery.getSelectedItemPosition());
            deleteHandler.confirmDelete(fileAt, true, new ItemClickHandler(this, 6, fileAt));
            return true;
        }
        if (item.getItemId() == R.id.xmpKeywords) {
            // Editing is allowed only when Gallery.isEditBlocked returns false. The title,
            // description and subject keywords are read from the XMP sidecar and passed on with a
            // callback that receives the result.
            if (!Gallery.isEditBlocked(activity, getBrowseFilters())) {
                ExtendedFile fileAt2 = getFileAt(mainGallery.getSelectedItemPosition());
                QuickView host = activity;
                PresetSaveCallback callback = new PresetSaveCallback(this, fileAt2);
                XmpSidecar source = new XmpSidecar(host, fileAt2, true);
                ArrayList keywords = source.getSubjects();
                d9_2.a(host, source.getDublinCoreDefault("title"), source.getDublinCoreDefault("description"), keywords, callback);
            }
            return true;
        }
        // Opens the Develop screen with the same extras and finishes this viewer. When the viewer
        // was started with a stream or data Uri, the content is first copied to a temp file, and
        // that temp file's name is passed instead of the Uri.
        if (item.getItemId() == R.id.xmpSettings) {
            Intent intent2 = new Intent(this, Develop.class);
            intent2.putExtras(getIntent());
            Uri parcelableExtra = (Uri) intent2.getParcelableExtra("android.intent.extra.STREAM");
            if (parcelableExtra == null) {
                parcelableExtra = getIntent().getData();
            }
            if (parcelableExtra != null) {
                intent2.removeExtra("android.intent.extra.STREAM");
                ExtendedFile file = new ExtendedFile(activity, parcelableExtra);
                ExtendedFile fileCreateTemp2 = ExtendedFile.createTemp(activity, file);
                ExtendedFile.copyFile(activity, file, fileCreateTemp2, -1, null);
                intent2.putExtra("fileName", fileCreateTemp2.toString());
            } else {
                intent2.putExtra("fileName", getBrowseFilters().toString());
            }
            if (selectedFile != null) {
                intent2.putExtra("path", selectedFile.toString());
            }
            startActivity(intent2);
            finish();
            return true;
        }
        if (item.getItemId() == R.id.fullscreen) {
            reopenViewer(true);
            return true;
        }
        // Files known only by Uri also get that Uri as the stream extra, because the path string
        // alone may not open them.
        if (item.getItemId() == R.id.exifInfo) {
            ExtendedFile fileAt3 = getFileAt(mainGallery.getSelectedItemPosition());
            Intent intent3 = new Intent(this, ExifInfoActivity.class);
            intent3.putExtra("file", fileAt3.toString());
            if (fileAt3.isUriOnly()) {
                intent3.putExtra("android.intent.extra.STREAM", fileAt3.uri);
            }
            startActivity(intent3);
            return true;
        }
        // invalidateOptionsMenu is wrapped so that a failure there cannot undo the switch that has
        // already started.
        if (item.getItemId() == R.id.switchToCompareView) {
            showCompareView();
            try {
                invalidateOptionsMenu();
            } catch (Throwable th2) {
            }
            return true;
        }
        if (item.getItemId() != R.id.switchToSingleView) {
            return super.onOptionsItemSelected(item);
        }
        showSingleView();
        try {
            invalidateOptionsMenu();
        } catch (Throwable th3) {
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Interrupts the preload worker when the activity leaves the foreground and drops the thread
     * reference.
     */
    @Override
    public final void onPause() {
        super.onPause();
        ImageListLoader loader = preloadThread;
        if (loader != null) {
            Thread workerThread = loader.workerThread;
            if (workerThread != null) {
                workerThread.interrupt();
            }
            loader.workerThread = null;
        }
    }

    /**
     * i is 1 when more than one image is loaded, or when the adapter is not ready and throws. With
     * a single image the strip and its toggle are hidden and compare mode is not offered.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        int i;
        try {
            i = mainAdapter.getCount() > 1 ? 1 : 0;
        } catch (Throwable th) {
            i = 1;
        }
        if (i == 0) {
            menu.findItem(R.id.showHideStripe).setVisible(false);
            stripGallery.setVisibility(8);
        }
        // The compare switch needs more than one image and a current file. Delete is hidden in
        // compare mode.
        menu.findItem(R.id.switchToCompareView).setVisible(!compareMode && i != 0 && getBrowseFilters() != null);
        menu.findItem(R.id.switchToSingleView).setVisible(getBrowseFilters() != null && compareMode);
        menu.findItem(R.id.delete).setVisible(getBrowseFilters() != null && !compareMode);
        menu.findItem(R.id.lockPositions).setVisible(compareMode && !positionsLocked);
        menu.findItem(R.id.unlockPositions).setVisible(compareMode && positionsLocked);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Hides the system bars again after resume, because the system may have shown them while
        // the activity was paused.
        if (fullscreen) {
            ViewHelper.hideSystemBars(this);
        }
        ImageListLoader loader = preloadThread;
        if (loader != null) {
            loader.startWorker();
        }
    }

    /**
     * These keys must match the ones read in onCreate, or restored state is silently lost.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("secondView", compareMode);
        outState.putInt("overlayMode", overlayMode);
        outState.putInt("smallPreviewsMode", previewsMode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Applies overlayMode to one page's overlay. The rating and label group shows in modes 2 and
     * 3, the EXIF block in modes 1 and 2, and the container itself is always made visible.
     */
    public void setExifRatingVisibility(View view) {
        view.findViewById(R.id.ratingLabelGroup).setVisibility((overlayMode == 2 || overlayMode == 3) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.exifInfo).setVisibility((overlayMode == 2 || overlayMode == 1) ? View.VISIBLE : View.GONE);
        view.setVisibility(View.VISIBLE);
    }
}
