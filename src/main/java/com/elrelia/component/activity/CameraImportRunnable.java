/*
 * Shows the result of an import scan on the UI thread. The loading dialog is dismissed on every
 * path. With no files, the activity is told through its firstHandler. Otherwise a dialog is built
 * around the passed view, and its grid, file-type spinner, images-only box and select-all/none
 * buttons all work on the same adapter. The dialog is created before the spinner and checkbox
 * listeners so that both can be given it.
 */
package com.elrelia.component.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;

import com.tssystems.photomate3.R;

import java.util.ArrayList;

import app.gallery.Cancelable;
import app.gallery2.CameraToggle;
import dialog.DialogBuilder;

/**
 * Runs on the UI thread once ImportThread has built the adapter: closes the "getting files"
 * dialog and shows the file selection (grid, file type, images only, select all/none), whose
 * Import button imports the checked items. With no files the no-files message is shown instead.
 */
public final class CameraImportRunnable implements Runnable {
    public final ImportThread thread;
    public final Cancelable loadingDialog;
    public final View view;
    public final CameraToggle adapter;
    /**
     * onlyImages and filter are the choices this dialog is opened with: they preset the checkbox
     * and the spinner and are handed on to the listeners.
     */
    public final boolean onlyImages;
    public final String filter;

    public CameraImportRunnable(ImportThread thread, Cancelable loadingDialog, View view, CameraToggle adapter, boolean onlyImages, String filter) {
        this.thread = thread;
        this.loadingDialog = loadingDialog;
        this.view = view;
        this.adapter = adapter;
        this.onlyImages = onlyImages;
        this.filter = filter;
    }

    @Override
    public final void run() {
        cameraImport camera = this.thread.camera;
        // Cancelled first so that the loading dialog is gone on every path, the early returns
        // below included.
        this.loadingDialog.cancel();
        // A finishing activity gets no new dialog, because the window it would attach to is going
        // away.
        if (camera.isFinishing()) {
            return;
        }
        if (this.adapter.isEmpty()) {
            // Message 1 on firstHandler is the only way the no-files case reaches the activity; no
            // dialog is built.
            camera.firstHandler.sendEmptyMessage(1);
            return;
        }
        GridView grid = (GridView) this.view.findViewById(R.id.importGrid);
        // Multiple-choice mode makes the grid keep a set of checked positions, and the Import
        // listener receives the grid along with the adapter.
        grid.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        grid.setAdapter(this.adapter);

        DialogBuilder builder = new DialogBuilder(camera);
        builder.setView(this.view);
        builder.setPositiveButton(R.string.xmpImport, new DialogActionListener3(camera, 8, this.adapter, grid));
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.create();

        // entry 0 lists every file type, the others the types found, in collectNames order
        ArrayList<String> types = new ArrayList<>();
        types.add("*");
        types.addAll(this.adapter.collectNames());
        Spinner typeSpinner = (Spinner) this.view.findViewById(R.id.importFileType);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(camera, android.R.layout.simple_spinner_item, types);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        // indexOf above 0 skips a missing filter and the "*" entry itself, and the spinner then
        // stays on entry 0. For example, types ["*", "CR2", "JPG"] with filter "JPG" select
        // position 2.
        if (this.filter != null && types.indexOf(this.filter) > 0) {
            typeSpinner.setSelection(types.indexOf(this.filter));
        }
        typeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener4(camera, this.adapter, dialog, this.onlyImages));

        CheckBox onlyImagesBox = (CheckBox) this.view.findViewById(R.id.importOnlyImages);
        onlyImagesBox.setChecked(this.onlyImages);
        onlyImagesBox.setOnCheckedChangeListener(new CheckedChangeListener(camera, dialog, this.filter, 1));

        this.view.findViewById(R.id.importSelectAll).setOnClickListener(new ToggleClickListener(this.adapter, 0));
        this.view.findViewById(R.id.importSelectNone).setOnClickListener(new ToggleClickListener(this.adapter, 1));
        dialog.show();
    }
}
