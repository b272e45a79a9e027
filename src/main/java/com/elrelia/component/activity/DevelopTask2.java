/*
 * Bundles many small develop-screen actions into one Runnable, with branch selecting which one
 * runs against the shared Develop activity. Some branches only flip a flag or call one activity
 * method. Others refresh panel markers from the current XMP settings, restore the saved exposure
 * editing mode, show hint dialogs, send files to a PC, or hand selected files to ExportActivity
 * through a clipboard record. Branch 4 chains to branch 5 by passing a new instance to
 * runWhenReady, so the settings reload goes through that method rather than running at once.
 */
package com.elrelia.component.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.e9_2;
import com.tssystems.photomate3.R;

import adapters.SelectionState;
import alert.AlertParams;
import app.core.ClipboardManager2;
import app.crop.XmpSidecar;
import dialog.DialogBuilder;
import app.filebrowser.ExtendedFile;
import app.curves.CurvePoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DevelopTask2 implements Runnable {
    public final Develop develop;
    public final int branch;

    public DevelopTask2(Develop develop, int branch) {
        this.branch = branch;
        this.develop = develop;
    }

    @Override
    public final void run() {
        switch (branch) {
            case 0:
                Develop self = develop;
                self.startEditing();
                break;
            case 1:
                Develop self1 = develop;
                self1.updateLayout();
                break;
            case 2:
                // Branches 2 and 3 both only clear the rendering flag.
                develop.isRendering = false;
                break;
            case 3:
                develop.isRendering = false;
                break;
            case 4:
                Develop self5 = develop;
                self5.runWhenReady(new DevelopTask2(self5, 5));
                break;
            case 5:
                develop.updateDevelop(develop.xmpSidecar, null);
                break;
            case 6: {
                // Show a marker on each panel whose settings differ from the defaults.
                if (develop.sectionMarkers == null) {
                    break;
                }
                // Markers and PANEL_IDS are matched by index, so the marker array must be at least
                // as long as PANEL_IDS; null slots are skipped.
                for (int i = 0; i < Develop.PANEL_IDS.length; i++) {
                    if (develop.sectionMarkers[i] != null) {
                        int sectionId = Develop.PANEL_IDS[i];
                        boolean shouldShow = false;
                        XmpSidecar engine = develop.xmpSidecar;
                        // With no sidecar loaded, every marker is hidden.
                        if (engine != null) {
                            try {
                                if (sectionId == R.id.xmpBasicsDrag) {
                                    // Basics is marked when any of the eleven listed values is
                                    // nonzero or mask edits exist; all of them at zero with no
                                    // mask edits hides it.
                                    shouldShow = !(engine.getAmount() == 0.0f
                                            && engine.getTolerance() == 0
                                            && engine.getRadius() == 0
                                            && engine.getDensity() == 0
                                            && engine.getFeather() == 0
                                            && engine.getAngle() == 0
                                            && engine.getSoftness() == 0
                                            && engine.getSpacing() == 0
                                            && engine.getHardness() == 0
                                            && engine.getTint() == 0
                                            && engine.getDehaze() == 0)
                                            || engine.hasMaskEdits();
                                } else if (sectionId == R.id.xmpDetailDrag) {
                                    // Detail is unmarked only when the offset equals the sharpness
                                    // base and color noise reduction equals 50 in high-quality
                                    // mode, or 0 otherwise. For example, noise reduction 50 with
                                    // high quality off shows the marker.
                                    shouldShow = !(engine.getOffset() == engine.getSharpnessBase()
                                            && engine.getColorNoiseReduction() ==
                                                    (engine.isHighQualityMode() ? 50 : 0));
                                } else if (sectionId == R.id.xmpLensDrag) {
                                    shouldShow = engine.hasLensCorrection();
                                } else if (sectionId == R.id.xmpColorsDrag) {
                                    shouldShow = engine.getHueAdjustments() != null
                                            || engine.getSaturationAdjustments() != null
                                            || engine.getLuminanceAdjustments() != null;
                                } else if (sectionId == R.id.xmpEffectsDrag) {
                                    // Effects is marked for any nonzero grain amount or an invert
                                    // value of exactly 1.
                                    int grain = engine.getInt(0, "crs:GrainAmount");
                                    int invert = engine.getInt(0, "photomate:InvertColors");
                                    shouldShow = grain != 0 || invert == 1;
                                } else if (sectionId == R.id.xmpSplitToningDrag) {
                                    shouldShow = engine.getSplitToningHighlightSaturation() != 0
                                            || engine.getSplitToningShadowSaturation() != 0;
                                } else if (sectionId == R.id.xmpLayersDrag) {
                                    shouldShow = engine.hasCorrections();
                                } else if (sectionId == R.id.xmpRedEyeDrag) {
                                    shouldShow = engine.getRedEyePoints() != null;
                                } else if (sectionId == R.id.xmpCurvesDrag) {
                                    // Curves is marked once any curve is non-null with at least
                                    // one point; a null array or only empty curves leaves it
                                    // hidden.
                                    CurvePoint[][] curves = engine.getStrokes();
                                    boolean isEmpty = true;
                                    if (curves != null) {
                                        for (CurvePoint[] curve : curves) {
                                            if (curve != null && curve.length > 0) {
                                                isEmpty = false;
                                                break;
                                            }
                                        }
                                    }
                                    shouldShow = !isEmpty;
                                }
                            } catch (Throwable ignored) {
                                // Any exception or error while reading settings hides that panel's
                                // marker instead of stopping the loop.
                                shouldShow = false;
                            }
                        }
                        // Ids that match none of the checks keep shouldShow false, so their
                        // markers are hidden.
                        develop.sectionMarkers[i].setVisibility(shouldShow ? View.VISIBLE : View.GONE);
                    }
                }
                break;
            }
            case 7:
                Develop self7 = develop;
                // The saved mode is 0 when the preference is absent. It is copied into the
                // activity, the selection adapter and the image preview so all three agree before
                // the list is redrawn.
                int savedExp = self7.preferences.getInt("exposureEditing", 0);
                self7.exposureEditing = savedExp;
                self7.selection.exposureEditing = savedExp;
                self7.imageView.setXmpExposurePreview(savedExp);
                self7.selection.notifyDataSetChanged();
                break;
            case 8:
                Develop self8 = develop;
                // Request code 5 identifies the export result when it comes back.
                self8.startActivityForResult(self8.createIntent(ExportActivity.class), 5);
                break;
            case 9: {
                Develop self9 = develop;
                CheckBox checkBox = new CheckBox(self9);
                checkBox.setText(R.string.mlPerfDontShowAgain);
                // Padding is p on the sides, half of p on top and none below.
                int p = e9_2.a(self9, 20.0f);
                checkBox.setPadding(p, p / 2, p, 0);
                DialogBuilder builder = new DialogBuilder(self9);
                builder.setTitle(R.string.mlPerfHintTitle);
                builder.setMessage(R.string.mlPerfHint);
                ((AlertParams) builder.params).customView = checkBox;
                // The check box serves as the dialog's custom view and is also handed to the OK
                // handler.
                builder.setPositiveButton(android.R.string.ok, new ClickDispatcher(self9, 0, checkBox));
                builder.show();
                break;
            }
            case 10: {
                SelectionState adapter = develop.selection;
                List<ExtendedFile> itemList = adapter.files;
                boolean isMulti = adapter.multiSelect;
                // In multi-select mode the checked files are gathered, stopping at the shorter of
                // the file list and the flag array; a non-empty set is sent directly.
                if (isMulti) {
                    List<ExtendedFile> selected = new ArrayList<>();
                    boolean[] checks = develop.selection.selected;
                    for (int i = 0; i < itemList.size() && i < checks.length; i++) {
                        if (checks[i]) {
                            selected.add(itemList.get(i));
                        }
                    }
                    if (!selected.isEmpty()) {
                        develop.sendToPc(selected);
                        break;
                    }
                }
                // This point is reached when not multi-selecting or when nothing is checked. With
                // at most one file, only the current file is sent, without asking.
                if (itemList.size() <= 1) {
                    develop.sendToPc(Collections.singletonList(develop.currentFile));
                    break;
                }
                // With more files the user chooses between this picture and the whole folder; the
                // second label has %1 replaced by the file count, so 12 files gives 12 in the
                // text.
                String[] options = {develop.getString(R.string.sendToPcThisPicture),
                        develop.getString(R.string.sendToPcWholeFolder).replace("%1",
                                "" + itemList.size())};
                ExtendedFile current = develop.currentFile;
                // The list is copied here, so later changes to the adapter's list do not alter
                // what the dialog's action receives.
                List<ExtendedFile> all = new ArrayList<>(itemList);
                DialogBuilder builder = new DialogBuilder(develop.activity);
                builder.setTitle(R.string.sendToPc);
                builder.setItems(options, new DialogActionListener3(develop, 0, current, all));
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                break;
            }
            case 11:
                Develop self11 = develop;
                // Value 6 is the platform's sensor landscape orientation, which allows either
                // landscape direction.
                self11.setRequestedOrientation(6);
                break;
            case 12: {
                Develop self12 = develop;
                DialogBuilder hintBuilder = new DialogBuilder(self12);
                hintBuilder.setTitle(R.string.developMobileLayoutHintTitle);
                hintBuilder.setMessage(R.string.developMobileLayoutHint);
                hintBuilder.setPositiveButton(android.R.string.ok, null);
                hintBuilder.show();
                break;
            }
            // Every branch value above 12 lands here.
            default: {
                Develop self13 = develop;
                ClipboardManager2 clipboard = new ClipboardManager2(self13.activity);
                ExtendedFile srcFolder = self13.currentFile.getParentFile();
                SelectionState clipAdapter = self13.selection;
                List<ExtendedFile> list = clipAdapter.files;
                boolean[] checks = clipAdapter.selected;
                ArrayList<ExtendedFile> selected = new ArrayList<>();
                // Flags are read at every list position, so the flag array must be at least as
                // long as the file list.
                for (int k = 0; k < list.size(); k++) {
                    if (checks[k]) {
                        selected.add(list.get(k));
                    }
                }
                // The checked files are stored as a clipboard entry for their folder before
                // ExportActivity starts, and the intent extras tell it to use the clipboard with
                // XMP rendering.
                clipboard.saveClipboard(srcFolder, selected, 2);
                Intent intent = new Intent(self13, ExportActivity.class);
                intent.putExtra("path", self13.currentFile.getParentFile().toString());
                intent.putExtra("clipboard", true);
                intent.putExtra("convertMode", 1);
                intent.putExtra("xmpRendering", true);
                intent.putExtra("source", self13.getSource());
                self13.startActivityForResult(intent, 6);
                self13.finish();
                break;
            }
        }
    }
}
