/*
 * Builds an export settings screen around one ExportPreference. onCreate loads the preference and
 * wires the views to listener objects chosen by a kind number. reload then fills the preset list
 * and watermark spinner, and showSettings copies the preference into the views. Changes flow back
 * through the listeners and prepareExport, which copies every view value into the preference
 * before it is saved as a preset or used. startExport picks the destination, shows a
 * non-cancelable progress dialog and hands both to ExportOrHistogramThread. onActivityResult takes
 * back folders, renaming settings and edited watermarks.
 */
package com.elrelia.component.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrelia.component.persistence.ExportPreference;
import com.elrelia.component.persistence.PhotoDatabase;
import com.elrelia.component.persistence.WatermarkPreference;
import com.tssystems.photomate3.R;

import org.json.JSONObject;

import app.filebrowser.ExtendedFile;
import app.gallery.ViewHelper;
import app.gallery2.PresetAdapter;

/**
 * Export settings screen: mode (convert, copy and convert, move), format, quality, size limit,
 * DPI, sharpening, watermark, renaming, subfolder and destination, with named presets. Export
 * hands the files (the "path" folder, the clipboard or the single "file"/stream) and the chosen
 * settings to ExportWorkerActivity through ExportOrHistogramThread.
 */
public class ExportActivity extends BaseActivity {
    /** Sharpening radius per sharpening setting (none, low, medium, high). */
    public static final float[] SHARPENING_AMOUNTS = {0f, 0.5f, 1.0f, 1.5f};

    /** Request codes of the screens started from here. */
    public static final int REQUEST_RENAME = 1;
    public static final int REQUEST_WATERMARK = 3;
    public static final int REQUEST_FOLDER = 2001;
    public static final int REQUEST_OTHER_FOLDER = 2002;

    public Context context;
    public PhotoDatabase database;
    public ExportPreference exportPreference;
    public ExportPreference[] presets;
    public WatermarkPreference[] watermarks;
    /**
     * JPG quality shown on the quality button; it is kept here rather than read from a view, and
     * prepareExport writes it back to the preference.
     */
    public int quality;
    /** Chosen destination folder (used while destFolderTemplateRadio is checked). */
    public ExtendedFile templateFolder;
    /** The single file to export (a "file" path or an EXTRA_STREAM uri), else null. */
    public ExtendedFile inputFile;
    /** The files to export are the clipboard's. */
    public boolean clipboard;
    /**
     * Kept so onDestroy can dismiss the dialog that startExport shows.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and the content view, so the inflated layout uses
        // it.
        setTheme(R.style.ThemeBlack);
        super.onCreate(savedInstanceState);
        context = this;
        database = new PhotoDatabase(this);
        exportPreference = database.getExportPreference(null);
        ViewHelper.setTintedContentView(this, R.layout.export);

        // A stream uri wins over a "file" path; with neither, inputFile stays null and the "path"
        // folder is used.
        Uri stream = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        if (stream != null) {
            inputFile = new ExtendedFile(this, stream);
        } else if (getIntent().getStringExtra("file") != null) {
            inputFile = ExtendedFile.fromPath(this, getIntent().getStringExtra("file"));
        }
        clipboard = getIntent().getBooleanExtra("clipboard", false);
        // Develop's batch export asks for a conversion with its edits applied
        if (getIntent().hasExtra("convertMode")) {
            // The extra overrides the mode the preference loaded, before showSettings displays it.
            exportPreference.setExportMode(getIntent().getIntExtra("convertMode", 1));
        }
        if (getIntent().getBooleanExtra("xmpRendering", false)) {
            exportPreference.setApplyXMP(true);
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String destination = preferences.getString("exportDestination", null);
        // This must follow the inputFile setup, since getSourceFolder reads it. With no saved
        // destination, the source folder becomes the starting template folder.
        templateFolder = destination != null ? ExtendedFile.fromPath(this, destination) : getSourceFolder();

        ((Spinner) findViewById(R.id.format)).setAdapter(createAdapter(R.array.exportFormats));
        ((Spinner) findViewById(R.id.format)).setOnItemSelectedListener(new SpinnerSelectionListener3(this, 0));
        ((Spinner) findViewById(R.id.exportSharpening)).setAdapter(createAdapter(R.array.exportSharpening));
        ((RadioGroup) findViewById(R.id.exportModeGroup)).setOnCheckedChangeListener(new ExportModeChangeListener(this));
        // One handler is shared by the three boxes. Further down, the saved destination choice is
        // checked before its listener is attached, so restoring it fires no handler.
        CheckedChangeHandler optionsListener = new CheckedChangeHandler(this, 0);
        ((CheckBox) findViewById(R.id.exportApplyXmp)).setOnCheckedChangeListener(optionsListener);
        ((CheckBox) findViewById(R.id.exportCopyExif)).setOnCheckedChangeListener(optionsListener);
        ((CheckBox) findViewById(R.id.exportOverwrite)).setOnCheckedChangeListener(optionsListener);
        ((RadioButton) findViewById(R.id.destFolderTemplateRadio)).setChecked(preferences.getBoolean("exportDestinationTemplate", false));
        ((RadioButton) findViewById(R.id.destFolderTemplateRadio)).setOnCheckedChangeListener(new CheckedChangeHandler2(this, 1));

        // One listener class serves all ten buttons; the number tells it which action each button
        // stands for.
        findViewById(R.id.exportDpi).setOnClickListener(new ExportMenuClickListener(this, 0));
        findViewById(R.id.exportStart).setOnClickListener(new ExportMenuClickListener(this, 1));
        findViewById(R.id.exportSendToPc).setOnClickListener(new ExportMenuClickListener(this, 2));
        findViewById(R.id.exportRename).setOnClickListener(new ExportMenuClickListener(this, 3));
        findViewById(R.id.exportWatermarkNew).setOnClickListener(new ExportMenuClickListener(this, 4));
        findViewById(R.id.exportWatermarkEdit).setOnClickListener(new ExportMenuClickListener(this, 5));
        findViewById(R.id.exportSavePreset).setOnClickListener(new ExportMenuClickListener(this, 6));
        findViewById(R.id.destFolderPick).setOnClickListener(new ExportMenuClickListener(this, 7));
        findViewById(R.id.batchQuality).setOnClickListener(new ExportMenuClickListener(this, 8));
        findViewById(R.id.fileSize).setOnClickListener(new ExportMenuClickListener(this, 9));

        // reload runs first because it builds watermarks, which showSettings needs to select the
        // watermark spinner entry.
        reload();
        showSettings();
    }

    private ArrayAdapter<CharSequence> createAdapter(int arrayId) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, arrayId, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /** The folder of the files to export: the single file's folder or the "path" extra. */
    public final ExtendedFile getSourceFolder() {
        if (inputFile != null && inputFile.getParentFile() != null) {
            return inputFile.getParentFile();
        }
        return ExtendedFile.fromPath(this, getIntent().getStringExtra("path"));
    }

    /** Rebuilds the preset list and the watermark choices from the database. */
    public final void reload() {
        presets = database.getExportPreferences();
        ListView presetList = (ListView) findViewById(R.id.exportPresets);
        presetList.setAdapter(new PresetAdapter(this, presets));
        // The click and long-click listeners get the same array as the adapter, so list positions
        // index presets directly.
        presetList.setOnItemClickListener(new ItemClickListener(this, 0, presets));
        presetList.setOnItemLongClickListener(new ExportPresetLongClickListener(this, presets));

        // position 0 is "no watermark"; the others index watermarks directly
        WatermarkPreference[] stored = database.getWatermarkPreferences();
        // Both arrays are one longer than the stored list, with index 0 kept for no watermark. For
        // 2 stored watermarks, names is [none, w1, w2] and watermarks is [null, w1, w2].
        watermarks = new WatermarkPreference[stored.length + 1];
        String[] names = new String[stored.length + 1];
        names[0] = getString(R.string.exportNoWatermark);
        for (int i = 0; i < stored.length; i++) {
            watermarks[i + 1] = stored[i];
            names[i + 1] = stored[i].getName();
        }
        Spinner spinner = (Spinner) findViewById(R.id.exportWatermark);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The listener gets the edit button and the same array, so spinner positions map straight
        // to watermarks.
        spinner.setOnItemSelectedListener(new WatermarkSpinnerListener(this, findViewById(R.id.exportWatermarkEdit), watermarks, spinner));
        showWatermark();
    }

    private void showWatermark() {
        Spinner spinner = (Spinner) findViewById(R.id.exportWatermark);
        WatermarkPreference current = exportPreference.getWatermark();
        // Position stays 0 (no watermark) when the preference has none or no stored name matches.
        // The loop does not stop at a match, so with duplicate names the last one is selected.
        int position = 0;
        for (int i = 1; current != null && i < watermarks.length; i++) {
            if (watermarks[i].getName().equals(current.getName())) {
                position = i;
            }
        }
        spinner.setSelection(position);
        // Only a real watermark can be edited.
        findViewById(R.id.exportWatermarkEdit).setEnabled(position != 0);
    }

    /** Shows exportPreference in the views. */
    public final void showSettings() {
        // From here on the field, not the preference, holds the quality until prepareExport writes
        // it back.
        quality = exportPreference.getJPGQuality();
        // Mode 3 checks move, 2 checks copy, and every other value checks convert.
        int mode = exportPreference.getExportMode();
        ((RadioButton) findViewById(mode == 3 ? R.id.exportModeMove : mode == 2 ? R.id.exportModeCopy : R.id.exportModeConvert)).setChecked(true);
        ((Spinner) findViewById(R.id.format)).setSelection(exportPreference.getExportFormat());
        // An out-of-range stored sharpening value, such as 4 with four entries, falls back to
        // position 0.
        int sharpening = exportPreference.getSharpening();
        ((Spinner) findViewById(R.id.exportSharpening)).setSelection(sharpening < SHARPENING_AMOUNTS.length ? sharpening : 0);
        ((CheckBox) findViewById(R.id.exportApplyXmp)).setChecked(exportPreference.getApplyXMP());
        ((CheckBox) findViewById(R.id.exportCopyExif)).setChecked(exportPreference.getCopyExif());
        ((CheckBox) findViewById(R.id.exportOverwrite)).setChecked(exportPreference.getOverwriteMode() == 1);
        ((EditText) findViewById(R.id.exportSubFolder)).setText(exportPreference.getSubFolder());
        // Guards a call made before reload has built the watermark array.
        if (watermarks != null) {
            showWatermark();
        }
        applyMode(mode);
        // Runs after the format spinner was set above, since refreshSizeInfo reads its position.
        refreshSizeInfo();
        updateExportSettings();
    }

    /** A preset was picked from the list: its settings are shown and used. */
    public final void updateDestination() {
        showSettings();
    }

    /** The check boxes (apply edits, copy EXIF, overwrite) changed. */
    public final void updateOptions() {
        exportPreference.setApplyXMP(((CheckBox) findViewById(R.id.exportApplyXmp)).isChecked());
        exportPreference.setCopyExif(((CheckBox) findViewById(R.id.exportCopyExif)).isChecked());
        // Overwrite mode is stored as 1 when ticked and 0 otherwise; showSettings ticks the box
        // only for 1.
        exportPreference.setOverwriteMode(((CheckBox) findViewById(R.id.exportOverwrite)).isChecked() ? 1 : 0);
    }

    /** The destination choice changed: shows where the files go. */
    public final void updateExportSettings() {
        boolean template = ((RadioButton) findViewById(R.id.destFolderTemplateRadio)).isChecked();
        // The same choice startExport makes, so the text shows where the export will write.
        ExtendedFile folder = template ? templateFolder : getSourceFolder();
        ((TextView) findViewById(R.id.destFolderText)).setText(folder != null ? folder.getShortPath() : "");
        // Picking a folder only makes sense for the chosen-folder option.
        findViewById(R.id.destFolderPick).setEnabled(template);
    }

    /** Export mode from the radio buttons: 1 convert, 2 copy and convert, 3 move. */
    public final int getSelectedMode() {
        // With no button checked the id is -1, which falls through to 1 (convert).
        int checked = ((RadioGroup) findViewById(R.id.exportModeGroup)).getCheckedRadioButtonId();
        if (checked == R.id.exportModeMove) {
            return 3;
        }
        return checked == R.id.exportModeCopy ? 2 : 1;
    }

    /** Stores the mode; moving writes no converted file, so the conversion settings are off. */
    public final void applyMode(int mode) {
        exportPreference.setExportMode(mode);
        findViewById(R.id.exportConversion).setVisibility(mode == 3 ? View.GONE : View.VISIBLE);
    }

    /** Shows quality, size limit and DPI of the current settings. */
    public final void refreshSizeInfo() {
        ((TextView) findViewById(R.id.batchQuality)).setText(getString(R.string.quality) + ": " + quality + "%");
        ((TextView) findViewById(R.id.fileSize)).setText(exportPreference.getSizeString());
        ((TextView) findViewById(R.id.exportDpi)).setText(exportPreference.getDPI() + " DPI");
        int format = ((Spinner) findViewById(R.id.format)).getSelectedItemPosition();
        // The quality button is shown only for format positions 0, 4 and 5 of the format spinner.
        findViewById(R.id.batchQuality).setVisibility(format == 0 || format == 4 || format == 5 ? View.VISIBLE : View.GONE);
    }

    /** Opens the watermark settings, of the given watermark or (null) the watermark chooser. */
    public final void showWatermarkDialog(WatermarkPreference watermark) {
        Intent intent = new Intent(this, Preferences.class);
        // EXTRA_SHOW_FRAGMENT makes the PreferenceActivity open straight on the watermark
        // fragment; the result comes back as REQUEST_WATERMARK.
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, Preferences.FragmentWatermark.class.getName());
        if (watermark != null) {
            intent.putExtra("watermark", watermark.getName());
        }
        startActivityForResult(intent, REQUEST_WATERMARK);
    }

    /** The invalid-watermark dialog's "preferences" button: opens that watermark's settings. */
    public final void setWatermark(WatermarkPreference watermark) {
        showWatermarkDialog(watermark);
    }

    /** Copies the views into exportPreference before it is saved or used. */
    public static void prepareExport(ExportActivity activity) {
        // Static, but it reads the activity's views, so it has to run on the UI thread while those
        // views exist.
        ExportPreference preference = activity.exportPreference;
        preference.setExportMode(activity.getSelectedMode());
        preference.setExportFormat(((Spinner) activity.findViewById(R.id.format)).getSelectedItemPosition());
        preference.setJPGQuality(activity.quality);
        preference.setSharpening(((Spinner) activity.findViewById(R.id.exportSharpening)).getSelectedItemPosition());
        // Copies the three check boxes into the same preference.
        activity.updateOptions();
        preference.setSubFolder(((EditText) activity.findViewById(R.id.exportSubFolder)).getText().toString());
        int watermark = ((Spinner) activity.findViewById(R.id.exportWatermark)).getSelectedItemPosition();
        // Position 0 stores no watermark; other positions index watermarks, which reload built in
        // step with the spinner.
        preference.setWatermark(watermark > 0 ? activity.watermarks[watermark].getName() : null);
    }

    /** Remembers the destination choice for the next export. */
    public final void saveDestination() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // These are the keys onCreate reads back for the next export.
        editor.putBoolean("exportDestinationTemplate", ((RadioButton) findViewById(R.id.destFolderTemplateRadio)).isChecked());
        // With no template folder, the previously stored path is kept.
        if (templateFolder != null) {
            editor.putString("exportDestination", templateFolder.toString());
        }
        // apply writes in the background without blocking the UI.
        editor.apply();
    }

    /**
     * Checks the destination and starts the worker (ExportOrHistogramThread mode 0); force skips
     * the check that the destination is writable.
     */
    public final void startExport(boolean force) {
        boolean template = ((RadioButton) findViewById(R.id.destFolderTemplateRadio)).isChecked();
        // Uses the same destination rule as updateExportSettings; if the destination is null, the
        // export is skipped and no dialog appears.
        ExtendedFile destination = template ? templateFolder : getSourceFolder();
        if (destination == null) {
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.progressBatchDialog));
        // Not cancelable, so back or an outside tap cannot dismiss it; the dialog is handed to the
        // worker.
        progressDialog.setCancelable(false);
        progressDialog.show();
        new ExportOrHistogramThread(this, destination, force, progressDialog).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The answers of both folder pickers set the template folder and switch to it; a cancelled
        // or empty result changes nothing.
        if ((requestCode == REQUEST_FOLDER || requestCode == REQUEST_OTHER_FOLDER) && resultCode == RESULT_OK && data != null) {
            templateFolder = ExtendedFile.fromPath(this, data.getStringExtra("folder"));
            ((RadioButton) findViewById(R.id.destFolderTemplateRadio)).setChecked(true);
            // Refreshes the folder text and the pick button for the new folder.
            updateExportSettings();
        } else if (requestCode == REQUEST_RENAME && resultCode == RESULT_OK && data != null) {
            // the rename screen returns its settings as JSON; only the renaming keys are taken
            try {
                JSONObject json = new JSONObject(data.getStringExtra("json"));
                // Only these three ints and the renaming string are copied; keys missing from the
                // JSON keep their current values.
                String[] intKeys = {"renamingStartNumber", "renamingDigitsNumber", "renamingStepNumber"};
                for (String key : intKeys) {
                    if (json.has(key)) {
                        exportPreference.setInt(key, json.getInt(key));
                    }
                }
                if (json.has("renamingString")) {
                    exportPreference.setString("renamingString", json.getString("renamingString"));
                }
            } catch (Exception e) {
                // A missing or malformed JSON string is logged, and the renaming settings stay as
                // they were.
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_WATERMARK) {
            // Runs for any result code. The view choices are saved into the preference first;
            // reload then rebuilds the spinner, and showWatermark reselects the preference's
            // watermark by name.
            prepareExport(this);
            reload();
        }
    }

    @Override
    public void onDestroy() {
        // A dialog still showing when the activity is destroyed is dismissed here, so it does not
        // outlive the activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
