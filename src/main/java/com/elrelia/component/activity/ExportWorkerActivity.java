/*
 * Runs a batch image export. onCreate reads the destination and the source from the launching
 * intent. startExport then builds fileList, prepares a two-bar progress dialog, applies the batch
 * and purchase checks, and starts an ExportThread. Sources are tried in this order: a shared
 * stream or "file" path as one file, then a library or folder "path", then the clipboard.
 * writeImage and extensionFor both turn the same integer export mode into an encoder and a file
 * extension. openResultViewer opens either a single-file viewer or a gallery of the destination.
 */
package com.elrelia.component.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import alert.AlertParams;
import com.elrelia.component.Threading.ThreadExecutor;
import app.core.ClipboardManager2;
import app.crop.XmpSidecar;
import app.crop.RawSettings;
import dialog.DialogBuilder;
import app.dispatch.TaskRunnable;
import documents.FolderResolver;
import app.filebrowser.ExtendedFile;
import app.filebrowser.StorageUtils;
import app.filebrowser.ImageListLoader;
import app.gallery.ViewHelper;
import app.ui.DoubleProgressDialog;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.e9_2;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.encoder.JPGEncoder;
import com.elrelia.component.library.LibraryFilter;
import com.elrelia.component.persistence.ExportPreference;
import com.elrelia.component.persistence.PhotoDatabase;
import com.elrelia.dcraw.DCRawDecoder;
import com.elrelia.renderer.NativeRenderer;
import com.tssystems.photomate3.R;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ExportWorkerActivity extends BaseActivity
{
  /**
   * Mode 0 maps to "jpg" in extensionFor and falls through to the plain JPEG branch of writeImage.
   */
  public static final int DEFAULT_MODE = 0;
  public ExportPreference exportPreference;

  public final ThreadExecutor limiter = new ThreadExecutor(1, 5);
  /**
   * Both hostContext and activityRef are set to this activity in onCreate, before startExport
   * reads either of them.
   */
  public ExportWorkerActivity hostContext;
  public ExportWorkerActivity activityRef;
  public ExtendedFile destination;
  /**
   * When set, this marks a single-file export. startExport wraps it in a one-element fileList, and
   * openResultViewer then opens QuickView instead of the gallery.
   */
  public ExtendedFile singleFile = null;
  /**
   * openResultViewer uses this only together with singleFile, passing its name and its parent
   * folder to the viewer.
   */
  public ExtendedFile sourceFile;
  /**
   * Holds ExtendedFile entries from one of four places: the single file, the library loader, the
   * filtered folder listing, or the clipboard. updateProgressRows builds one row per entry.
   */
  public ArrayList fileList;
  public boolean clipboardMode;
  public DoubleProgressDialog progressDialog;
  public Throwable lastError = null;
  public TextView statusText;
  public PhotoDatabase preferenceStore;
  public final ExportHandler exportHandler = new ExportHandler(this, 0);
  public final ExportHandler messageHandler = new ExportHandler(this, 1);

  /**
   * The requested mode can be swapped first, based on the data available. For example, mode 4 with
   * no 8-bit bitmap but a nonzero 16-bit pointer is written as TIFF-16, and mode 2 with a zero
   * pointer is written as TIFF-8.
   */
  public static void writeImage(BitmapData data, OutputStream os, ExtendedFile outputFile, int mode, int quality)
  {
    // mode 2 is TIFF-16, mode 1 is TIFF-8
    if (mode != 2 && data.getBitmap() == null && data.get16BitPointer() != 0)
    {
      Log.d("export", "no 8-bit bitmap available, writing TIFF-16 instead of format " + mode);
      mode = 2;
    }
    else if (mode == 2 && data.get16BitPointer() == 0)
    {
      Log.d("export", "no 16-bit data available, writing TIFF-8 instead of TIFF-16");
      mode = 1;
    }

    // PNG, WEBP and plain JPEG are compressed into os. The JPG encoder and both TIFF writers write
    // by path to outputFile instead. Neither TIFF writer receives quality.
    if (mode == 3)
    {
      data.getBitmap().compress(Bitmap.CompressFormat.PNG, quality, os);
    }
    else if (mode == 4)
    {
      JPGEncoder.writeJpg(data.getBitmap(), outputFile.toString(), quality);
    }
    else if (mode == 5)
    {
      data.getBitmap().compress(Bitmap.CompressFormat.WEBP, quality, os);
    }
    else if (mode == 1)
    {
      DCRawDecoder.writeTiff(outputFile.toString(), data.getBitmap());
    }
    else if (mode == 2)
    {
      NativeRenderer.writeTiff16(outputFile.toString(), data.get16BitPointer(), data.getWidth(), data.getHeight());
    }
    else
    {
      data.getBitmap().compress(Bitmap.CompressFormat.JPEG, quality, os);
    }
  }

  /**
   * Modes share extensions: 0 and 4 give "jpg", and 1 and 2 give "tiff". Any mode outside 0 to 6
   * falls through to the last return.
   */
  public static String extensionFor(int mode)
  {
    if (mode == 4 || mode == 0)
      return "jpg";
    if (mode == 5)
      return "webp";
    if (mode == 3)
      return "png";
    if (mode == 1 || mode == 2)
      return "tiff";
    if (mode == 6)
      return "pmi";
    return "";
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    // keep the screen on while exporting
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // The theme is set before super.onCreate, so it applies when the activity's views are created.
    setTheme(R.style.ThemeBlack);

    super.onCreate(savedInstanceState);
    hostContext = this;
    activityRef = this;

    preferenceStore = new PhotoDatabase(this);
    exportPreference = preferenceStore.getExportPreference(null);

    ViewHelper.setTintedContentView(this, R.layout.export_worker);

    // The early return keeps startExport from running without an intent, and so without a
    // destination.
    if (getIntent() == null)
    {
      setResult(RESULT_CANCELED);
      finish();
      return;
    }

    destination = ExtendedFile.fromPath(this, getIntent().getStringExtra("destination"));
    clipboardMode = getIntent().getBooleanExtra("clipboard", false);
    // A shared stream takes priority over the "file" string extra.
    Uri androidUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
    if (androidUri != null)
    {
      singleFile = new ExtendedFile(hostContext, androidUri);
    }
    else if (getIntent().getStringExtra("file") != null)
    {
      String path = getIntent().getStringExtra("file");
      FolderResolver tempSAF = null;
      // Content-scheme paths are wrapped in a FolderResolver. If building it throws, tempSAF stays
      // null and the string is used as a plain path.
      if (path.startsWith("content:"))
      {
        try
        {
          Uri uri = Uri.parse(path);
          FolderResolver resolver = new FolderResolver(null);
          resolver.context = hostContext;
          resolver.uri = uri;
          tempSAF = resolver;
        }
        catch (Throwable t)
        {
          // falls back to the plain path below
        }
      }

      if (tempSAF != null)
        singleFile = new ExtendedFile(tempSAF, hostContext);
      else
        singleFile = new ExtendedFile(hostContext, path);
    }

    // This is reached even when neither file extra is present. In that case startExport falls back
    // to the "path" extra or to the clipboard.
    startExport();
  }

  /**
   * Called (TaskRunnable kind 9) after "reset and continue" put the reset settings into the "XMP"
   * extra: the export starts again with them.
   */
  public final void exportDone()
  {
    startExport();
  }

  @Override
  public final void onBackPressed()
  {
    finish();
  }

  public final void openResultViewer()
  {
    if (singleFile != null && sourceFile != null)
    {
      Intent intent = new Intent(hostContext, QuickView.class);
      intent.putExtra("fileName", sourceFile.toString());
      intent.putExtra("share", getIntent().getBooleanExtra("share", false));
      intent.putExtra("path", sourceFile.getParentFile().toString());
      startActivity(intent);
    } else
    {
      Intent intent = new Intent(hostContext, Gallery.class);
      intent.putExtra("path", destination.toString());
      intent.putExtra("hideSidebar", true);
      startActivity(intent);
    }
    // RESULT_OK is set only after the next activity has been started.
    setResult(RESULT_OK);
    finish();
  }

  public final void updateProgressRows(LinearLayout view, int row)
  {
    // Row 0 rebuilds the list. Child 0 is the hidden status text, and the file at index i becomes
    // child i + 1. For example, calling with row 2 ticks the row of the second file.
    if (row == 0)
    {
      view.removeAllViews();
      statusText = new TextView(this);
      statusText.setPadding(0, 0, 0, e9_2.a(this, 10.0F));
      statusText.setVisibility(View.GONE);
      view.addView(statusText);
      // File rows are added only for multi-file exports.
      if (singleFile != null || fileList == null)
        return;
      for (Object entry : fileList)
      {
        View progress;
        final ExtendedFile file = (ExtendedFile) entry;
        progress = LayoutInflater.from(this).inflate(R.layout.export_progress_details, null);
        final TextView name = (TextView) progress.findViewById(R.id.name);
        name.setText(file.getName());
        progress.findViewById(R.id.tick).setVisibility(View.GONE);
        view.addView(progress);
      }
      ViewHelper.tintView(view);
    }
    else
    {
      // tick off previous export task
      view.getChildAt(row).findViewById(R.id.tick).setVisibility(View.VISIBLE);
      view.getChildAt(row).findViewById(R.id.progress).setVisibility(View.GONE);
    }
  }

  public final void startExport()
  {
    Log.d("export destination", destination.getPath());
    // The mode is read once here and handed to ExportThread as exportType.
    int exportType = exportPreference.getExportMode();
    PreferenceManager.getDefaultSharedPreferences(hostContext);

    int filesCount = 0;
    // A single file wins. Otherwise a "path" extra is used unless clipboard mode is on, and the
    // clipboard list is filled further down.
    if (singleFile != null)
    {
      fileList = new ArrayList<ExtendedFile>();
      fileList.add(singleFile);
      filesCount = 1;
    }
    else if (!clipboardMode)
    {
      // Library paths are loaded with the serialized filter from the intent. Plain folders have
      // their listing filtered to media items.
      if (ExtendedFile.fromPath(this, getIntent().getStringExtra("path")).isLibrary())
        fileList = new ImageListLoader().load(ExtendedFile.fromPath(this, getIntent().getStringExtra("path")), this, 15, (LibraryFilter) getIntent().getSerializableExtra("libraryFilter"));
      else
      {
        fileList = StorageUtils.filterFiles(StorageUtils.filterMediaItems(ExtendedFile.fromPath(this, getIntent().getStringExtra("path")).listFiles(), hostContext, 2), true);
      }
      // A null list counts as zero files.
      filesCount = (fileList != null) ? fileList.size() : 0;
    }

    // the progress bars may not exist yet, then the values are kept until the dialog is shown
    progressDialog = new DoubleProgressDialog(hostContext);
    progressDialog.dialog.setCancelable(false);
    ProgressBar progressBar = progressDialog.progressBar;
    if (progressBar != null)
      progressBar.setIndeterminate(false);
    ProgressBar secondaryBar = progressDialog.secondaryProgressBar;
    if (secondaryBar != null)
    {
      // The secondary bar always gets a maximum of 100, however many files there are.
      secondaryBar.setMax(100);
      progressDialog.updateDialog();
    }
    else
      progressDialog.pendingMax = 100;
    progressDialog.setProgress(0);
    progressDialog.dialog.setCancelable(true);
    progressDialog.dialog.setCanceledOnTouchOutside(false);
    progressDialog.dialog.setTitle(R.string.progressBatch);
    String batchMessage = getString(R.string.progressBatchDialog);
    // The message goes straight into the builder params when the bars exist. Otherwise it is kept
    // as pending.
    if (progressDialog.progressBar != null)
      ((AlertParams) progressDialog.builder.params).message = batchMessage;
    else
      progressDialog.pendingMessage = batchMessage;

    if (clipboardMode)
    {
      // In clipboard mode the count comes from clipboardCount rather than from the list size.
      ClipboardManager2 clipboard = new ClipboardManager2(hostContext);
      filesCount = clipboard.clipboardCount();
      fileList = clipboard.getClipboardItems();
    }
    ProgressBar mainBar = progressDialog.progressBar;
    if (mainBar != null)
    {
      // The main bar counts whole files, so 12 files give a maximum of 12.
      mainBar.setMax(filesCount);
      progressDialog.updateDialog();
    }
    else
      progressDialog.pendingMax = filesCount;

    // With more than one file and the batch limit active, the method returns before any thread
    // starts or the dialog is shown. A single-file export always passes this check.
    if (filesCount > 1 && Gallery2.isBatchLimited(hostContext))
    {
      return;
    }
    // Only the first file's settings are checked, and only when XMP is applied on an unpurchased
    // install.
    if (exportPreference.getApplyXMP() && !Gallery2.isPurchased(hostContext))
    {
      ExtendedFile firstFile = (singleFile != null) ? singleFile : ((fileList != null && !fileList.isEmpty()) ? (ExtendedFile) fileList.get(0) : null);
      RawSettings source = null;
      // An "XMP" extra takes priority over reading the file's own sidecar.
      if (firstFile != null && getIntent().hasExtra("XMP"))
        source = new XmpSidecar(hostContext, firstFile, getIntent().getStringExtra("XMP"));
      else if (firstFile != null)
        source = new XmpSidecar(hostContext, firstFile, false);
      // The task is built only when there are settings to reset. It is later passed to the neutral
      // button.
      TaskRunnable task = (source != null) ? new TaskRunnable(this, 9, source) : null;
      Context activity = ExportWorkerActivity.this;
      // Any one of these edits blocks the export. Sharpness counts when the offset differs from
      // the sharpness base, and noise reduction counts only when the luminance mode is not 2.
      if (!Gallery2.isPurchased(activity) && source != null && (source.hasCorrections() ||
              source.getStrokeCount() != 0 || source.getSpacing() != 0 || source.getOffset() != source.getSharpnessBase() || source.getDehaze() != 0 ||
              source.getInt(0, "crs:SplitToningHighlightHue") != 0 || source.getSplitToningHighlightSaturation() != 0 ||
              source.getInt(0, "crs:SplitToningShadowHue") != 0 || source.getSplitToningShadowSaturation() != 0 ||
              source.getInt(0, "crs:SplitToningBalance") != 0 ||
              (source.getLuminanceSmoothing() != 0 && source.getLuminanceMode() != 2)))
      {
        DialogBuilder alert = new DialogBuilder(activity);
        alert.setTitle(R.string.fullEditsBlockedTitle);
        List<String> resetWhich = new ArrayList<String>();
        if (source.hasCorrections())
          resetWhich.add(activity.getString(R.string.fullEditLayers));
        if (source.getStrokeCount() != 0)
          resetWhich.add(activity.getString(R.string.fullEditStructure));
        if (source.getSpacing() != 0)
          resetWhich.add(activity.getString(R.string.fullEditVibrance));
        if (source.getOffset() != source.getSharpnessBase())
          resetWhich.add(activity.getString(R.string.fullEditSharpness));
        if (source.getDehaze() != 0)
          resetWhich.add(activity.getString(R.string.fullEditDehaze));
        if (source.getInt(0, "crs:SplitToningHighlightHue") != 0 || source.getSplitToningHighlightSaturation() != 0
                || source.getInt(0, "crs:SplitToningShadowHue") != 0 || source.getSplitToningShadowSaturation() != 0
                || source.getInt(0, "crs:SplitToningBalance") != 0)
          resetWhich.add(activity.getString(R.string.fullEditSplitToning));
        if (source.getLuminanceSmoothing() != 0 && source.getLuminanceMode() != 2)
          resetWhich.add(activity.getString(R.string.fullEditNoiseReduction));
        // Joins the names as "- name" lines in the order the checks run. For example, sharpness
        // and dehaze give "- " plus the sharpness text, a newline, then "- " plus the dehaze text.
        StringBuilder resetList = new StringBuilder();
        for (String entry : resetWhich)
        {
          if (resetList.length() > 0) resetList.append("\n");
          resetList.append("- ").append(entry);
        }
        String dialogText = activity.getString(R.string.fullEditsBlockedInfo, resetList.toString());
        AlertParams params = (AlertParams) alert.params;
        params.message = dialogText;
        // The dialog cannot be dismissed without choosing one of its buttons.
        params.cancelable = false;
        alert.setPositiveButton(R.string.purchase, new RestartGalleryListener(activity, 0));
        if (task != null)
          alert.setNeutralButton(R.string.fullEditsResetContinue, new ItemClickHandler(source, 5, task, false));
        alert.setNegativeButton(R.string.cancel, null);
        alert.show();
        // The export is not started here. It runs again only through exportDone after the reset.
        return;
      }
    }

    ExportThread t = new ExportThread(ExportWorkerActivity.this, filesCount, exportType);
    // The export thread runs at priority 8, above the normal priority of 5.
    t.setPriority(Thread.NORM_PRIORITY + 3);
    t.start();
    // The cancel listener receives the running thread, so cancelling the dialog can act on that
    // export.
    progressDialog.dialog.setOnCancelListener(new CancelFinishListener(ExportWorkerActivity.this, t));
    progressDialog.dialog.show();
    // The per-file rows are built with row 0 after the dialog has been shown.
    updateProgressRows(progressDialog.progressView, 0);
  }
}
