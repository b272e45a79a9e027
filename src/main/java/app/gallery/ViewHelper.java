/*
 * A callback base class with empty defaults, plus static helpers shared by the screens. A
 * permission request stores its callback in one static slot until BaseActivity returns the answer.
 * The XMP preset dialogs chain from picker to name prompt to section checklist, with the last
 * choices kept in the default preferences. Tutorials are remembered in the "tutorials" string set,
 * keyed by resource entry name. Other helpers cover GPU info, bitmaps, grid selection, intents
 * carrying the current filters, stacking results and system bars.
 */
package app.gallery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import com.elrelia.component.activity.Develop;
import com.elrelia.component.activity.Gallery;

/**
 * A result callback (permission requests and dialogs call back through it) and the app's shared
 * screen helpers.
 */
public abstract class ViewHelper {
    /** The callback waiting for the answer to the pending permission request. */
    public static ViewHelper pendingCallback;

    /**
     * The GPU's vendor, renderer and OpenGL ES version, read from a small offscreen EGL context;
     * empty when no context can be made.
     */
    public static String getGpuInfo(android.content.Context context) {
        // These start as the EGL "none" values, so the finally block releases only what was
        // actually created.
        android.opengl.EGLDisplay display = android.opengl.EGL14.EGL_NO_DISPLAY;
        android.opengl.EGLContext eglContext = android.opengl.EGL14.EGL_NO_CONTEXT;
        android.opengl.EGLSurface surface = android.opengl.EGL14.EGL_NO_SURFACE;
        try {
            display = android.opengl.EGL14.eglGetDisplay(android.opengl.EGL14.EGL_DEFAULT_DISPLAY);
            // eglInitialize writes the major and minor version into version[0] and version[1].
            int[] version = new int[2];
            if (display == android.opengl.EGL14.EGL_NO_DISPLAY || !android.opengl.EGL14.eglInitialize(display, version, 0, version, 1)) {
                return "";
            }
            // The config must support OpenGL ES 2 and pbuffer surfaces.
            int[] configAttribs = {android.opengl.EGL14.EGL_RENDERABLE_TYPE, android.opengl.EGL14.EGL_OPENGL_ES2_BIT,
                    android.opengl.EGL14.EGL_SURFACE_TYPE, android.opengl.EGL14.EGL_PBUFFER_BIT, android.opengl.EGL14.EGL_NONE};
            // One config is enough; a count of 0 means no match.
            android.opengl.EGLConfig[] configs = new android.opengl.EGLConfig[1];
            int[] count = new int[1];
            if (!android.opengl.EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                return "";
            }
            eglContext = android.opengl.EGL14.eglCreateContext(display, configs[0], android.opengl.EGL14.EGL_NO_CONTEXT,
                    new int[] {android.opengl.EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, android.opengl.EGL14.EGL_NONE}, 0);
            // A 1x1 pbuffer exists only so the context can be made current, since glGetString
            // needs a current context.
            surface = android.opengl.EGL14.eglCreatePbufferSurface(display, configs[0],
                    new int[] {android.opengl.EGL14.EGL_WIDTH, 1, android.opengl.EGL14.EGL_HEIGHT, 1, android.opengl.EGL14.EGL_NONE}, 0);
            if (eglContext == android.opengl.EGL14.EGL_NO_CONTEXT || surface == android.opengl.EGL14.EGL_NO_SURFACE
                    || !android.opengl.EGL14.eglMakeCurrent(display, surface, surface, eglContext)) {
                return "";
            }
            String vendor = android.opengl.GLES20.glGetString(android.opengl.GLES20.GL_VENDOR);
            String renderer = android.opengl.GLES20.glGetString(android.opengl.GLES20.GL_RENDERER);
            String glVersion = android.opengl.GLES20.glGetString(android.opengl.GLES20.GL_VERSION);
            // The renderer is required; the vendor and version are optional. Example: renderer R,
            // vendor V and version S give "GPU: R (V)" followed by a newline and S.
            if (renderer == null) {
                return "";
            }
            return "GPU: " + renderer + (vendor != null ? " (" + vendor + ")" : "") + (glVersion != null ? "\n" + glVersion : "");
        } catch (Throwable t) {
            return "";
        } finally {
            try {
                if (display != android.opengl.EGL14.EGL_NO_DISPLAY) {
                    // The context is unbound before the surface and context are destroyed, then
                    // the display is terminated.
                    android.opengl.EGL14.eglMakeCurrent(display, android.opengl.EGL14.EGL_NO_SURFACE, android.opengl.EGL14.EGL_NO_SURFACE, android.opengl.EGL14.EGL_NO_CONTEXT);
                    if (surface != android.opengl.EGL14.EGL_NO_SURFACE) {
                        android.opengl.EGL14.eglDestroySurface(display, surface);
                    }
                    if (eglContext != android.opengl.EGL14.EGL_NO_CONTEXT) {
                        android.opengl.EGL14.eglDestroyContext(display, eglContext);
                    }
                    android.opengl.EGL14.eglTerminate(display);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * A faded copy of an icon for placeholders: each channel halved plus 60, alpha halved (white
     * 255 becomes 187).
     */
    public static android.graphics.Bitmap applyFadeFilter(android.graphics.Bitmap bitmap) {
        // The result is a new ARGB_8888 bitmap; the input bitmap is only read.
        android.graphics.Bitmap faded = android.graphics.Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Paint paint = new android.graphics.Paint();
        // Each channel becomes 0.5 times its value plus 60 and alpha becomes 0.5 times alpha.
        // Example: black 0 becomes 60, and full alpha 255 becomes about 127.
        paint.setColorFilter(new android.graphics.ColorMatrixColorFilter(new float[]{
                0.5f, 0, 0, 0, 60,
                0, 0.5f, 0, 0, 60,
                0, 0, 0.5f, 0, 60,
                0, 0, 0, 0.5f, 0}));
        new android.graphics.Canvas(faded).drawBitmap(bitmap, 0, 0, paint);
        return faded;
    }

    /**
     * A long press selects every item from the last selected one before position up to position;
     * an item that is already selected is left alone. With nothing selected before it, selection
     * starts at item 0.
     */
    public static void updateGridSelection(android.widget.GridView view, SelectionCallback adapter, int position) {
        // If isItemSelectable is true for position, nothing changes.
        if (adapter.isItemSelectable(position))
            return;
        int lastItem = 0;
        // Finds the last index before position for which isItemSelectable is true. Example:
        // position 7 with hits at 2 and 4 gives lastItem 4, so 4 to 7 are passed to
        // setSelectedCount.
        for (int i = 0; i < position; i++) {
            if (adapter.isItemSelectable(i))
                lastItem = i;
        }
        for (int i = lastItem; i <= position; i++)
            adapter.setSelectedCount(i);
        // Redraws every cell, and re-prepares the action mode's menu when one is open.
        view.invalidateViews();
        if (adapter.getActionMode() != null)
            adapter.getActionMode().invalidate();
    }

    /** A colour filter that shows a drawable in grey tones (saturation 0). */
    public static android.graphics.ColorMatrixColorFilter createGrayscaleFilter() {
        android.graphics.ColorMatrix matrix = new android.graphics.ColorMatrix();
        // Saturation 0 turns every colour into a grey of matching luminance.
        matrix.setSaturation(0f);
        return new android.graphics.ColorMatrixColorFilter(matrix);
    }

    /**
     * Empty defaults, so a subclass overrides only the answers it needs.
     */
    public void onGranted() {
    }

    public void onCancelled() {
    }

    /** The XMP template chosen in a template dialog (DialogClickListener kind 0). */
    public void onTemplateSelected(app.crop.XmpTemplate template) {
    }

    /** The XMP was saved as the preset ref (XmpSavedCallback); preset is the saved template, or null. */
    public void onXmpSaved(app.crop.XmpSidecar xmp, com.elrelia.component.persistence.PreferenceRef ref, app.crop.XmpTemplate preset) {
    }

    /**
     * Lists the XMP presets (templates, or all presets of the database when null); the chosen one
     * is read from the database and handed to the callback, both as the template and, with xmp
     * (else the preset itself) as the sidecar to use, through onXmpSaved.
     */
    public static void showXmpTemplatePicker(final Activity activity, final app.crop.XmpSidecar xmp,
            com.elrelia.component.persistence.PreferenceRef[] templates, final ViewHelper callback) {
        // Opened up front so the item click can read the chosen preset from it.
        final com.elrelia.component.persistence.PhotoDatabase database = new com.elrelia.component.persistence.PhotoDatabase(activity);
        if (templates == null) {
            templates = com.elrelia.component.persistence.PhotoDatabase.getXmpPresets(false);
        }
        // When getXmpPresets also gives null, an empty array is used and the dialog lists no
        // items.
        if (templates == null) {
            templates = new com.elrelia.component.persistence.PreferenceRef[0];
        }
        final com.elrelia.component.persistence.PreferenceRef[] presets = templates;
        dialog.DialogBuilder builder = new dialog.DialogBuilder(activity);
        builder.setTitle(com.tssystems.photomate3.R.string.presets);
        builder.setItems(com.elrelia.component.persistence.PreferenceRef.collectNames(presets, null), (picker, which) -> {
            // Looked up by the preset's index; a preset that is gone closes the dialog without a
            // callback.
            app.crop.XmpTemplate template = database.getXmpPresetById(presets[which].index);
            if (template == null) {
                return;
            }
            // onTemplateSelected always runs before onXmpSaved.
            callback.onTemplateSelected(template);
            callback.onXmpSaved(xmp != null ? xmp : template, presets[which], template);
        });
        builder.setNegativeButton(com.tssystems.photomate3.R.string.cancel, null);
        builder.show();
    }

    /**
     * Saves the settings of xmp as a preset in the database: the user's presets to overwrite and a
     * new one (asked for a name) are offered, then the parts of the settings to keep.
     */
    public static void showChooseXmpDbDialog(final Activity activity, final app.crop.XmpSidecar xmp) {
        new com.elrelia.component.persistence.PhotoDatabase(activity);
        // Called with true, unlike the picker, which calls it with false.
        final com.elrelia.component.persistence.PreferenceRef[] presets = com.elrelia.component.persistence.PhotoDatabase.getXmpPresets(true);
        dialog.DialogBuilder builder = new dialog.DialogBuilder(activity);
        builder.setTitle(com.tssystems.photomate3.R.string.presets);
        builder.setItems(com.elrelia.component.persistence.PreferenceRef.collectNames(presets,
                activity.getString(com.tssystems.photomate3.R.string.xmpNewPreset)), (picker, which) -> {
            // Items below presets.length are existing presets. The extra xmpNewPreset item, or any
            // item when presets is null, opens the name prompt instead.
            if (presets != null && which < presets.length) {
                showXmpSectionsDialog(activity, xmp, presets[which], presets[which].name);
                return;
            }
            final android.widget.EditText name = new android.widget.EditText(activity);
            name.setHint(com.tssystems.photomate3.R.string.xmpPresetName);
            name.setSingleLine(true);
            dialog.DialogBuilder nameBuilder = new dialog.DialogBuilder(activity);
            nameBuilder.setTitle(com.tssystems.photomate3.R.string.xmpNewPreset);
            nameBuilder.setView(name);
            nameBuilder.setPositiveButton(com.tssystems.photomate3.R.string.ok, (nameDialog, button) -> {
                // The name is trimmed; a blank name closes the prompt without saving.
                String text = name.getText().toString().trim();
                if (text.length() > 0) {
                    showXmpSectionsDialog(activity, xmp, null, text);
                }
            });
            nameBuilder.setNegativeButton(com.tssystems.photomate3.R.string.cancel, null);
            nameBuilder.show();
        });
        builder.setNegativeButton(com.tssystems.photomate3.R.string.cancel, null);
        builder.show();
    }

    /**
     * The parts of the settings (XmpTemplate sections, last choice kept in the "xmpTemplate"
     * preferences) to save as the preset name, overwriting parent when it is not null.
     */
    private static void showXmpSectionsDialog(Activity activity, app.crop.XmpSidecar xmp,
            com.elrelia.component.persistence.PreferenceRef parent, String name) {
        android.content.SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        android.widget.LinearLayout list = new android.widget.LinearLayout(activity);
        list.setOrientation(android.widget.LinearLayout.VERTICAL);
        // sectionNames and sectionTitleIds are indexed in parallel, one checkbox per section.
        android.widget.CheckBox[] sections = new android.widget.CheckBox[app.crop.XmpTemplate.sectionNames.length];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new android.widget.CheckBox(activity);
            sections[i].setText(app.crop.XmpTemplate.sectionTitleIds[i]);
            // Each box starts from the preference "xmpTemplate" plus the section name, and is
            // checked by default.
            sections[i].setChecked(preferences.getBoolean("xmpTemplate" + app.crop.XmpTemplate.sectionNames[i], true));
            list.addView(sections[i]);
        }
        android.widget.ScrollView scroll = new android.widget.ScrollView(activity);
        scroll.addView(list);
        dialog.DialogBuilder builder = new dialog.DialogBuilder(activity);
        builder.setTitle(name);
        builder.setView(scroll);
        // Saving is left to DialogClickListener kind 0, which gets the checkboxes, the preferences
        // and a PersistingCallback for name. A null parent means a new preset.
        builder.setPositiveButton(com.tssystems.photomate3.R.string.save, new DialogClickListener(activity, xmp, preferences, sections,
                new PersistingCallback(new com.elrelia.component.activity.PresetDialog(activity, parent), name), 0));
        builder.setNegativeButton(com.tssystems.photomate3.R.string.cancel, null);
        builder.show();
    }

    /**
     * Renders a folder's cell: the folder icon with the number of entries and the thumbnails of up
     * to four of its images (top left, top right, bottom left, bottom right), handed to result after
     * each drawn image; a folder without a decodable image shows the icon and the count.
     */
    public static void renderGalleryThumbnail(android.content.Context context, java.util.List<app.filebrowser.ExtendedFile> images,
            app.gallery2.ItemList adapter, com.elrelia.component.activity.BitmapResult result) {
        // A mutable copy, so the shared folderIcon is never drawn on.
        android.graphics.Bitmap folderImage = app.gallery2.ItemList.folderIcon.copy(android.graphics.Bitmap.Config.ARGB_8888, true);
        // The slot positions are for a 512 pixel wide icon.
        float factor = folderImage.getWidth() / 512f;
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(0xffffffff);
        paint.setTextSize(25);
        android.graphics.Canvas canvas = new android.graphics.Canvas(folderImage);
        canvas.drawText("" + images.size(), 290 * factor, 120 * factor, paint);
        // Each slot is left, top, right, bottom in 512-pixel icon coordinates.
        float[][] slots = {{48, 136, 248, 272}, {264, 136, 464, 272}, {48, 288, 248, 424}, {264, 288, 464, 424}};
        int count = 0;
        // Folders are skipped, and the loop stops after four drawn images.
        for (int i = 0; i < images.size() && count < 4; i++) {
            if (images.get(i).isDirectory()) {
                continue;
            }
            com.elrelia.component.decoder.v2.BitmapData data = decoder.ImageDecoder.decode(images.get(i),
                    decoder.ImageDecoder.createThumbInfo(context, 20000, true, false));
            if (data == null || !data.isValid()) {
                continue;
            }
            android.graphics.Bitmap bitmap = data.getBitmap();
            float[] slot = slots[count++];
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            // CENTER keeps the aspect ratio and centres the image in the slot. Example: a 400x300
            // thumbnail in the 200x136 slot scales by 136/300 to about 181x136.
            matrix.setRectToRect(new android.graphics.RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new android.graphics.RectF(slot[0] * factor, slot[1] * factor, slot[2] * factor, slot[3] * factor),
                    android.graphics.Matrix.ScaleToFit.CENTER);
            canvas.drawBitmap(bitmap, matrix, paint);
            // The same bitmap is delivered after each drawn image, so result may receive it up to
            // four times, each time with more filled in.
            result.deliverBitmap(folderImage);
        }
        // Without any drawable image, result gets the icon and the count exactly once.
        if (count == 0) {
            result.deliverBitmap(folderImage);
        }
    }

    /** Asks for the permissions; the answer comes back through BaseActivity to the callback. */
    public static void requestPermission(Activity activity, String[] permissions, ViewHelper callback) {
        // There is only one slot, so a second request made before the answer replaces the first
        // callback.
        pendingCallback = callback;
        activity.requestPermissions(permissions, 1);
    }

    /** An intent for another mode's screen that carries over the filters of the current one. */
    public static Intent createIntentWithFilters(Activity activity, Class<?> target) {
        return withFilters(activity, new Intent(activity, target));
    }

    /**
     * The host's folder ("path"), filter and current image ("fileName") override those of the
     * intent that started it; the gallery's current image is the one last opened from its grid or
     * preview pane.
     */
    private static Intent withFilters(Activity activity, Intent intent) {
        if (activity.getIntent() != null && activity.getIntent().getExtras() != null) {
            // Starts from a copy of all extras of the current intent, then overrides some of them.
            intent.putExtras(activity.getIntent().getExtras());
        }
        app.filebrowser.ExtendedFile folder = null;
        app.filebrowser.ExtendedFile file = null;
        com.elrelia.component.library.LibraryFilter filter = null;
        if (activity instanceof com.elrelia.component.activity.GalleryHost) {
            com.elrelia.component.activity.GalleryHost host = (com.elrelia.component.activity.GalleryHost) activity;
            folder = host.getCurrentFolder();
            // For a GalleryHost, the current-image value comes from getBrowseFilters.
            file = host.getBrowseFilters();
            filter = host.getLibraryFilter();
        } else if (activity instanceof Gallery && ((Gallery) activity).getGalleryFragment() != null) {
            com.elrelia.component.activity.GalleryFragment fragment = ((Gallery) activity).getGalleryFragment();
            folder = fragment.currentFolder;
            file = fragment.lastPreviewFile;
            filter = ((Gallery) activity).getLibraryFilter();
        }
        // Only non-null values override; otherwise the copied extra, if any, stays.
        if (folder != null) {
            intent.putExtra("path", folder.toString());
        }
        if (filter != null) {
            intent.putExtra("libraryFilter", filter);
        }
        if (file != null) {
            intent.putExtra("fileName", file.toString());
        }
        return intent;
    }

    public static void startDevelopForResult(Activity host, int requestCode) {
        host.startActivityForResult(createIntentWithFilters(host, Develop.class), requestCode);
    }

    public static void openQuickView(Activity host) {
        // QuickView is named by its class name string. A negative request code means no result is
        // delivered back.
        host.startActivityForResult(withFilters(host,
                new Intent().setClassName(host, "com.elrelia.component.activity.QuickView")), -1);
    }

    /** Closes a mode screen that was opened on top of the gallery; the gallery itself stays. */
    public static void finishUnlessGallery(Activity activity) {
        if (!(activity instanceof Gallery)) {
            activity.finish();
        }
    }

    /** Sets the activity's layout, inflated in the activity's (tinted) theme. */
    public static void setTintedContentView(Activity activity, int layoutId) {
        // Inflating through the activity's own inflater applies the activity's theme to the views.
        activity.setContentView(android.view.LayoutInflater.from(activity).inflate(layoutId, null));
    }

    /**
     * Tints views added after the content view was set; like setTintedContentView, the views take
     * their colours from the activity's theme, so nothing needs to change here.
     */
    public static void tintView(View view) {
    }

    /** Tints menu icons; like tintView, they take their colours from the theme. */
    public static void tintMenuIcons(android.view.Menu menu) {
    }

    /** Reports from any thread that an image could not be loaded for lack of memory. */
    public static void postOutOfMemoryError(final android.content.Context context, OutOfMemoryError error) {
        // The trace is printed on the calling thread; the toast is posted to the main looper, so
        // this can be called from any thread.
        error.printStackTrace();
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // "%1" is replaced by nothing, so the text names no image.
                android.widget.Toast.makeText(context, context.getString(com.tssystems.photomate3.R.string.outOfMemory).replace("%1", ""), android.widget.Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Shows a long text (a report) that can be selected and copied to the clipboard. */
    public static void showCopyDialog(Activity activity, String title, String text) {
        android.widget.TextView view = new android.widget.TextView(activity);
        view.setText(text);
        view.setTextIsSelectable(true);
        view.setTypeface(android.graphics.Typeface.MONOSPACE);
        view.setTextSize(10);
        android.widget.ScrollView scroll = new android.widget.ScrollView(activity);
        scroll.addView(view);
        dialog.DialogBuilder builder = new dialog.DialogBuilder(activity);
        builder.setTitle(title);
        builder.setView(scroll);
        builder.setPositiveButton(com.tssystems.photomate3.R.string.ok, null);
        // The copy button's handler is given the full text.
        builder.setNeutralButton(android.R.string.copy, new com.elrelia.component.activity.ClickDispatcher(activity, 16, text));
        builder.show();
    }

    public static void hideSystemBars(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        WindowInsetsController controller = decor.getWindowInsetsController();
        // The controller can be null, in which case the bars are left as they are.
        if (controller != null) {
            controller.hide(WindowInsets.Type.systemBars());
            // Swiping shows the bars briefly, and they hide again afterwards.
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }

    /**
     * Name of a stacking result: the base image's name, "-", the stacking suffix and the extension
     * of the export format ("IMG_1.dng" with JPEG gives "IMG_1-<stackingFileName>.jpg").
     */
    public static String buildStackedFileName(android.content.Context context, app.filebrowser.ExtendedFile base, int exportMode) {
        return base.getBaseName() + "-" + context.getString(com.tssystems.photomate3.R.string.stackingFileName)
                + "." + com.elrelia.component.activity.ExportWorkerActivity.extensionFor(exportMode);
    }

    /** The app's own folder in the shared pictures folder, made if missing. */
    public static app.filebrowser.ExtendedFile getPhotoMateFolder(android.content.Context context) {
        java.io.File pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        app.filebrowser.ExtendedFile folder = new app.filebrowser.ExtendedFile(context, new java.io.File(pictures, "PhotoMate"));
        if (!folder.exists()) {
            folder.createDirectory();
        }
        return folder;
    }

    /**
     * Writes a combined (non-panorama) stacking result as TIFF into the external cache, named after
     * the base image, for Develop to open; both inputs are recycled. Returns the written file.
     */
    public static app.filebrowser.ExtendedFile saveStackedResult(android.content.Context context,
            com.elrelia.component.decoder.v2.BitmapData baseData, com.elrelia.component.decoder.v2.BitmapData result) throws java.io.IOException {
        app.filebrowser.ExtendedFile cache = new app.filebrowser.ExtendedFile(context, context.getExternalCacheDir());
        // The name is built for export mode 1, the same mode later passed to writeImage, so the
        // extension matches the data written.
        app.filebrowser.ExtendedFile file = cache.getUniqueChild(2, buildStackedFileName(context, baseData.getFile(), 1));
        java.io.OutputStream outputStream = file.openOutputStream2();
        try {
            com.elrelia.component.activity.ExportWorkerActivity.writeImage(result, outputStream, file, 1, 100);
        } finally {
            // The stream is closed even when writing throws.
            outputStream.close();
        }
        // The inputs are recycled only after a successful write; if writing throws, they are left
        // for the caller.
        baseData.recycle();
        result.recycle();
        return file;
    }

    /**
     * Ends a failed stacking run from the worker thread: the progress is closed and the worker
     * screen finishes with a failure message.
     */
    public static void finishStacking(final Activity activity, final StackingListener listener, final Object fragmentManager) {
        // Called from the worker thread, so the listener, toast and finish all run on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.cancel();
                }
                android.widget.Toast.makeText(activity, com.tssystems.photomate3.R.string.errorSorry, android.widget.Toast.LENGTH_LONG).show();
                activity.finish();
            }
        });
    }

    /** Whether the help (a tutorial) with this title was not shown yet. */
    public static boolean shouldShowHelp(Activity activity, int titleRes) {
        // A null activity gives false; otherwise help is due when its key is not yet in the
        // "tutorials" set.
        return activity != null && !android.preference.PreferenceManager.getDefaultSharedPreferences(activity)
                .getStringSet("tutorials", new java.util.HashSet<>()).contains(tutorialKey(activity, titleRes));
    }

    /** Where a help without a view points: the menu, like getOverlayPosition. */
    public static android.graphics.Point getHelpAnchor(Activity activity) {
        return getOverlayPosition(activity);
    }

    /**
     * Shows a help (title and text) about target, else at point, once, like a tutorial; onClosed
     * runs when it is closed. radius is the size of the highlighted spot (in dp at a point).
     */
    public static void showHelp(Activity activity, View target, android.graphics.Point point, float radius, int titleRes, int textRes, Runnable onClosed) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        showTutorialShowcase(activity, target, point, radius, titleRes, textRes, onClosed);
    }

    private static String tutorialKey(Activity activity, int id) {
        try {
            // The key is the resource's entry name. If that lookup fails, the id's decimal text is
            // used.
            return activity.getResources().getResourceEntryName(id);
        } catch (Throwable e) {
            return String.valueOf(id);
        }
    }

    /** Remembers that the tutorial with this text was shown (the "tutorials" set). */
    public static void markTutorialShown(Activity activity, int id) {
        android.content.SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        // The set from getStringSet is copied before it is changed, since that instance must not
        // be modified.
        java.util.Set<String> shown = new java.util.HashSet<>(preferences.getStringSet("tutorials", new java.util.HashSet<>()));
        shown.add(tutorialKey(activity, id));
        // commit writes at once, so a later check in the same session sees the key.
        preferences.edit().putStringSet("tutorials", shown).commit();
    }

    /**
     * Where tutorials without a view point: the overflow menu at the top right, or (0, 0) when the
     * device has a menu key instead.
     */
    public static android.graphics.Point getOverlayPosition(Activity activity) {
        if (android.view.ViewConfiguration.get(activity).hasPermanentMenuKey()) {
            return new android.graphics.Point(0, 0);
        }
        return new android.graphics.Point(activity.getWindow().getDecorView().getWidth()
                - com.google.android.gms.internal.mlkit_vision_subject_segmentation.e9_2.a(activity, 25),
                com.google.android.gms.internal.mlkit_vision_subject_segmentation.e9_2.a(activity, 55));
    }

    /**
     * Shows the tutorial with title id and text description over target (else at point) unless it
     * was shown before; when its button closes it (or it was shown before) it is remembered and
     * onClosed runs. radius is not used: ShowcaseView draws its spot at its own size. Returns the
     * showcase, or null.
     */
    public static com.github.amlcurran.showcaseview.ShowcaseView showTutorialShowcase(Activity activity, View target, android.graphics.Point point, float radius, int id, int description, Runnable onClosed) {
        android.content.SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        // When the tutorial was seen before, onClosed is posted rather than run directly, so it
        // still runs after this method returns, as it does when the showcase is shown.
        if (preferences.getStringSet("tutorials", new java.util.HashSet<>()).contains(tutorialKey(activity, id))) {
            if (onClosed != null) {
                activity.getWindow().getDecorView().post(onClosed);
            }
            return null;
        }
        return new com.github.amlcurran.showcaseview.ShowcaseView.Builder(activity, true)
                .setTarget(target != null ? new com.github.amlcurran.showcaseview.targets.ViewTarget(target)
                        : new com.github.amlcurran.showcaseview.targets.PointTarget(point))
                .setContentTitle(id).setContentText(description)
                // The clicked view is the showcase's button, whose parent is the showcase.
                .setOnClickListener(button -> {
                    ((com.github.amlcurran.showcaseview.ShowcaseView) button.getParent()).hide();
                    // Only this button handler marks the tutorial as shown.
                    markTutorialShown(activity, id);
                    if (onClosed != null) {
                        onClosed.run();
                    }
                }).build();
    }
}
