/*
 * Click listener for the Develop screen's menu entries, all acting on one XmpSidecar. The action
 * number fixed at construction picks the entry. Actions 0 and 1 open the template and XMP database
 * dialogs, 2 builds a lens picker and 3 confirms auto segmentation. Action 4 restores the last
 * stored XMP, 5 shows image options, and 6, 7 and any other number call applyMode with 1, 0 and 2.
 */
package com.elrelia.component.activity;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;

import alert.AlertParams;
import app.crop.XmpSidecar;
import app.holder.ClipboardHolder;
import dialog.DialogBuilder;
import app.gallery.ViewHelper;
import com.tssystems.photomate3.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class MenuActionListener implements View.OnClickListener {

    public final int action;
    public final Develop owner;
    public final XmpSidecar camera;

    public MenuActionListener(Develop owner, XmpSidecar camera, int action) {
        this.action = action;
        this.owner = owner;
        this.camera = camera;
    }

    @Override
    public final void onClick(View item) {

        switch (action) {
            case 0:
                ViewHelper.showXmpTemplatePicker(this.owner.activity, this.camera, this.owner.xmpTemplates, new TemplateCallback(this.owner, 0));
                break;
            case 1:
                ViewHelper.showChooseXmpDbDialog(this.owner.activity, this.camera);
                break;
            case 2:
                // The lens picker needs lensInfo, so the mask is loaded first. Without lensInfo
                // only a toast is shown.
                this.camera.loadMask();
                if (this.camera.lensInfo != null) {
                    int idx;
                    DialogBuilder builder = new DialogBuilder(this.owner.activity);
                    builder.setTitle(R.string.chooseLens);
                    ClipboardHolder db = new ClipboardHolder(this.owner.activity, 16);
                    String[] lenses = db.getLensModels();
                    // the lens database is only needed for reading the names
                    SQLiteDatabase database = (SQLiteDatabase) db.getTarget();
                    // Close failures are ignored. The target is cleared either way so the holder
                    // no longer refers to the closed database.
                    if (database != null) {
                        try {
                            database.close();
                        } catch (Exception e) {
                        }
                        db.setTarget(null);
                    }

                    // A non-empty selectedLenses set replaces the database list, so the dialog
                    // offers only those names. The list follows the set's iteration order, for
                    // example a set of 3 names gives 3 items.
                    Set<String> selected = this.owner.preferences.getStringSet("selectedLenses", new HashSet());
                    if (selected.size() > 0) {
                        int count = selected.size();
                        lenses = new String[count];
                        Iterator<String> iterator = selected.iterator();
                        for (idx = 0; idx < count; idx++) {
                            lenses[idx] = iterator.next();
                        }
                    }

                    // The preselected name is read from the owner's xmpSidecar, not from the
                    // camera field. Any failure leaves exifLens null.
                    String exifLens = null;
                    try {
                        XmpSidecar camera = owner.xmpSidecar;
                        camera.loadMask();
                        exifLens = camera.lensProfiles.lensName;
                    } catch (Exception e) {

                    }
                    // idx stays -1 when the name is missing or absent from the list. Otherwise it
                    // is the first exact, case-sensitive match.
                    idx = -1;
                    if (exifLens != null) {
                        for (int lensIdx = 0; lensIdx < lenses.length; lensIdx++) {
                            if (lenses[lensIdx].equals(exifLens)) {
                                idx = lensIdx;
                                break;
                            }
                        }
                    }
                    builder.setNegativeButton(R.string.cancel, null);
                    // Reset goes to DevelopClickListener2 mode 3. A picked item goes to
                    // ClickDispatcher mode 4, which receives the same array the items were built
                    // from.
                    builder.setNeutralButton(R.string.reset, new DevelopClickListener2(this.owner, 3));
                    builder.setSingleChoiceItems(lenses, idx, new ClickDispatcher(this.owner, 4, lenses));
                    builder.show();
                    break;
                } else {
                    Toast.makeText(this.owner.activity, R.string.noCameraInfo, Toast.LENGTH_LONG).show();
                    break;
                }
            case 3:
                DialogBuilder builder2 = new DialogBuilder(this.owner);
                builder2.setTitle(R.string.xmpAutoSegmentation);
                builder2.setMessage(R.string.xmpAutoSegmentationDescription);
                ((AlertParams) builder2.params).cancelable = true;
                // Only the positive button proceeds, passing the sidecar to ClickDispatcher mode
                // 5.
                builder2.setPositiveButton(R.string.continueString, new ClickDispatcher(this.owner, 5, this.camera));
                builder2.show();
                break;
            case 4:
                // lastXMPData falls back to an empty string. The image is reloaded before the XMP
                // is applied with true.
                this.camera.loadXmpString(this.owner.preferences.getString("lastXMPData", ""));
                this.owner.loadImage(this.camera);
                this.owner.applyXmp(this.camera, true);
                break;
            case 5:
                this.owner.showImageOptions(this.camera);
                break;
            case 6:
                this.owner.applyMode(this.camera, 1);
                break;
            case 7:
                this.owner.applyMode(this.camera, 0);
                break;
            default:
                this.owner.applyMode(this.camera, 2);
                break;
        }
    }
}
