/*
 * Dispatches the export screen's button clicks, with option choosing the action on the
 * ExportActivity it holds. Options 8, 6 and 0 open dialogs whose save buttons are ItemClickHandler
 * instances that carry the edited view. Options 7 and 3 start PickFolder and renameActivity for
 * results, and 4 and 5 open the watermark dialog either blank or with the preset's watermark.
 * Option 2 sends files to SendToPcActivity, 1 starts the export, and any other value opens the
 * resize menu.
 */
package com.elrelia.component.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elrelia.component.view.ButtonSeekBar;
import com.tssystems.photomate3.R;
import app.filebrowser.ExtendedFile;
import app.filebrowser.StorageUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class ExportMenuClickListener implements View.OnClickListener {
    public final ExportActivity activity;

    public final int option;

    public ExportMenuClickListener(final ExportActivity activity, final int option) {
        super();
        this.option = option;
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        final int option = this.option;
        final ExportActivity activity = this.activity;
        switch (option) {
            // Builds the quality dialog, where the bar spans 0 to 100, defaults to 100 and starts
            // at the activity's current quality; ItemClickHandler kind 2 receives the bar itself.
            case 8: {
                final dialog.DialogBuilder builder = new dialog.DialogBuilder(activity.context);
                builder.setTitle(R.string.quality_select);
                final View inflate = LayoutInflater.from(activity.context).inflate(R.layout.quality, null);
                final ButtonSeekBar buttonSeekBar = (ButtonSeekBar) inflate.findViewById(R.id.qualityBar);
                buttonSeekBar.setMax(100);
                buttonSeekBar.setDefaultValue(100);
                buttonSeekBar.setCorrectValue(100);
                buttonSeekBar.setLabel(R.string.quality);
                buttonSeekBar.setProgress(activity.quality);
                buttonSeekBar.setAllowFullScreenAdjusting(false);
                ((alert.AlertParams) builder.params).view = inflate;
                ((alert.AlertParams) builder.params).cancelable = true;
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.save, new ItemClickHandler(activity, 2, buttonSeekBar));
                builder.show();
                return;
            }
            case 7: {
                final float[] presetValues = ExportActivity.SHARPENING_AMOUNTS;
                final ExtendedFile fromPath = ExtendedFile.fromPath(activity, activity.getIntent().getStringExtra("path"));
                // The picker starts from the template folder when the template radio is checked,
                // and otherwise from the folder named by the intent's path extra.
                final ExtendedFile folder = ((RadioButton) activity.findViewById(R.id.destFolderTemplateRadio)).isChecked() ? activity.templateFolder : fromPath;
                final int requestCode = PickFolder.REQUEST_CODE;
                final Intent intent = new Intent(activity, PickFolder.class);
                intent.putExtra("path", folder.toString());
                intent.putExtra("showSmartFolders", false);
                // The chosen folder comes back to the activity under request code 2001.
                activity.startActivityForResult(intent, 2001);
                return;
            }
            case 6: {
                // Saving a preset is gated: when checkProRequired returns true, no dialog opens.
                if (Gallery2.checkProRequired(activity.context)) {
                    return;
                }
                final dialog.DialogBuilder builder2 = new dialog.DialogBuilder(activity.context);
                final alert.AlertParams params = (alert.AlertParams) builder2.params;
                builder2.setTitle(R.string.saveExportPreset);
                builder2.setMessage(R.string.saveExportPresetInfo);
                params.cancelable = true;
                builder2.setNegativeButton(R.string.cancel, null);
                // A plain EditText serves as the dialog body and is prefilled with the current
                // preset name when one exists; ItemClickHandler kind 4 receives this listener and
                // the field.
                final TextView presetNameField = new EditText(activity.context);
                if (activity.exportPreference.getName() != null) {
                    presetNameField.setText(activity.exportPreference.getName());
                }
                params.view = presetNameField;
                builder2.setPositiveButton(R.string.save, new ItemClickHandler(this, 4, presetNameField));
                builder2.show();
                return;
            }
            case 5: {
                // Option 5 edits the preset's current watermark, while option 4 below opens the
                // dialog with null.
                activity.showWatermarkDialog(activity.exportPreference.getWatermark());
                return;
            }
            case 4: {
                final float[] presetValues = ExportActivity.SHARPENING_AMOUNTS;
                activity.showWatermarkDialog(null);
                return;
            }
            case 3: {
                // The rename screen receives the preset name and returns its result under request
                // code 1.
                final Intent intent = new Intent(activity.context, renameActivity.class);
                intent.putExtra("preferenceName", activity.exportPreference.getName());
                activity.startActivityForResult(intent, 1);
                return;
            }
            case 2: {
                final float[] presetValues = ExportActivity.SHARPENING_AMOUNTS;
                // The list is filled from the first source that applies: the single inputFile,
                // then every clipboard item when clipboard is set, then the media files in the
                // folder from the path extra.
                final ArrayList<String> list = new ArrayList<String>();
                ArrayList files = null;
                final ExtendedFile singleFile = activity.inputFile;
                if (singleFile != null) {
                    list.add(singleFile.toString());
                } else if (activity.clipboard) {
                    final Iterator<ExtendedFile> iterator = (Iterator<ExtendedFile>) new app.core.ClipboardManager2(activity).getClipboardItems().iterator();
                    while (iterator.hasNext()) {
                        list.add(iterator.next().toString());
                    }
                } else {
                    final ExtendedFile fromPath = ExtendedFile.fromPath(activity, activity.getIntent().getStringExtra("path"));
                    if (fromPath != null) {
                        // Folder contents pass through filterMediaItems with mode 2 and then
                        // through filterFiles; a null folder leaves files null and adds nothing.
                        files = StorageUtils.filterFiles(StorageUtils.filterMediaItems(fromPath.listFiles(), activity.context, 2), true);
                    }
                    if (files != null) {
                        final Iterator<ExtendedFile> iterator2 = files.iterator();
                        while (iterator2.hasNext()) {
                            list.add(iterator2.next().toString());
                        }
                    }
                }
                // An empty list shows the noFiles toast instead of starting SendToPcActivity; for
                // example, an empty clipboard ends here.
                if (list.isEmpty()) {
                    Toast.makeText(activity, R.string.noFiles, Toast.LENGTH_SHORT).show();
                } else {
                    final Intent intent2 = new Intent(activity, SendToPcActivity.class);
                    intent2.putStringArrayListExtra("files", list);
                    activity.startActivity(intent2);
                }
                return;
            }
            case 1: {
                activity.startExport(false);
                return;
            }
            case 0: {
                final dialog.DialogBuilder builder3 = new dialog.DialogBuilder(activity.context);
                builder3.setTitle(R.string.chooseDPI);
                final View inflate2 = LayoutInflater.from(activity.context).inflate(R.layout.choose_value, null);
                ((TextView) inflate2.findViewById(R.id.caption)).setText("DPI");
                final TextView editText = (EditText) inflate2.findViewById(R.id.value);
                editText.setText("" + activity.exportPreference.getDPI());
                ((alert.AlertParams) builder3.params).view = inflate2;
                ((alert.AlertParams) builder3.params).cancelable = true;
                builder3.setPositiveButton(R.string.save, new ItemClickHandler(activity, 1, editText));
                builder3.setNegativeButton(R.string.cancel, null);
                builder3.show();
                return;
            }
            default: {
                // The resize menu builds a SizeLimitDialog from the preset and a callback wrapping
                // this listener; taps on the menu go to DialogClickListener2 kind 2, which holds
                // that dialog.
                final export.SizeLimitDialog resizeDialog = new export.SizeLimitDialog(activity.context, activity.exportPreference, new androidx.emoji2.text.o_2(this, 10));
                // Item indices 0 to 5 are the 640 to 2048 px maximums, index 6 is the custom entry
                // and index 7 is the limit entry.
                final String[] array = {activity.context.getString(R.string.resize_max) + " 640px", activity.context.getString(R.string.resize_max) + " 800px", activity.context.getString(R.string.resize_max) + " 1024px", activity.context.getString(R.string.resize_max) + " 1280px", activity.context.getString(R.string.resize_max) + " 1600px", activity.context.getString(R.string.resize_max) + " 2048px", activity.context.getString(R.string.resizeCustom), activity.context.getString(R.string.resizeLimit)};
                final dialog.DialogBuilder builder4 = new dialog.DialogBuilder(activity.context);
                builder4.setTitle(R.string.info_resize);
                ((alert.AlertParams) builder4.params).cancelable = true;
                builder4.setItems(array, new DialogClickListener2(resizeDialog, 2));
                builder4.show();
                return;
            }
        }
    }
}
