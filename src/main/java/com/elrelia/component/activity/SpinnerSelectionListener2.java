/*
 * Routes spinner selections to one of three owners chosen by the constructor index: the gallery
 * library sort order, the media store sort order, or the crop screen's aspect ratio constraint.
 * Each instance skips its first selection event, so setting a spinner's initial item neither
 * reloads the list nor changes the crop. For the crop, item 0 clears any constraint, item 1 opens
 * a dialog for a custom ratio, and later items save and apply a preset ratio.
 */
package com.elrelia.component.activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import app.crop.CropRegion;

import com.elrelia.component.library.LibraryFilter;
import com.elrelia.component.library.MediaStoreFilter;
import com.tssystems.photomate3.R;

import java.text.NumberFormat;

public final class SpinnerSelectionListener2 implements AdapterView.OnItemSelectedListener {
    public final int action;
    public final Object owner;
    /**
     * Starts as true and is cleared by the first onItemSelected call, which Spinner makes for its
     * initial selection. Each instance swallows exactly one event.
     */
    public boolean ignoreFirst;

    public SpinnerSelectionListener2(Object obj, int index) {
        this.action = index;
        this.owner = obj;
        this.ignoreFirst = true;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int index, long j) {
        switch (this.action) {
            case 0:
                if (this.ignoreFirst) {
                    this.ignoreFirst = false;
                    return;
                }
                GalleryFragment galleryFragment = (GalleryFragment) this.owner;
                // index must lie within LibraryFilter.ORDER_BY, whose order must match the
                // spinner's items.
                galleryFragment.filter.orderBy = LibraryFilter.ORDER_BY[index];
                galleryFragment.reloadList();
                return;
            case 1:
                if (this.ignoreFirst) {
                    this.ignoreFirst = false;
                    return;
                }
                GalleryFragment galleryFragment2 = (GalleryFragment) this.owner;
                // The same rule holds for MediaStoreFilter.ORDER_BY in the media store branch.
                galleryFragment2.mediaStoreFilter.sortOrder = MediaStoreFilter.ORDER_BY[index];
                galleryFragment2.reloadList();
                return;
            default:
                // The owner is cast before the skip check, so a wrong owner type fails even on the
                // skipped first event.
                CropActivity cropActivity = (CropActivity) this.owner;
                if (this.ignoreFirst) {
                    this.ignoreFirst = false;
                    return;
                }
                int[][] ratios = CropActivity.aspectRatios;
                // Looked up for every index, though only the preset branch below uses the result.
                float[] constrain = cropActivity.getConstrainAt(index);
                Log.d("item selected", "" + index);
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(cropActivity.activity).edit();
                // Index 0 removes the saved constraint pair and zeroes both aspect values. It does
                // not reapply crop values here.
                if (index == 0) {
                    edit.remove("cropConstrain2_0");
                    edit.remove("cropConstrain2_1");
                    edit.commit();
                    CropRegion crop = cropActivity.xmpEditor.crop;
                    crop.aspectWidth = 0.0f;
                    crop.aspectHeight = 0.0f;
                    return;
                } else if (index == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(cropActivity);
                    builder.setCancelable(true);
                    builder.setOnCancelListener(new androidx.fragment.app.l_2(cropActivity, 1));
                    builder.setTitle(R.string.aspectConstrain);
                    final View content = LayoutInflater.from(cropActivity).inflate(R.layout.aspect, null);
                    EditText aspectX = (EditText) content.findViewById(R.id.aspectX);
                    // Both fields show at most one fraction digit, in the default locale, with no
                    // forced leading zero, so 16.67 shows as 16.7 and 0.5 as .5.
                    NumberFormat formatX = NumberFormat.getNumberInstance();
                    formatX.setMaximumFractionDigits(1);
                    formatX.setMinimumIntegerDigits(0);
                    aspectX.setText(formatX.format(cropActivity.xmpEditor.crop.aspectWidth));
                    EditText aspectY = (EditText) content.findViewById(R.id.aspectY);
                    NumberFormat formatY = NumberFormat.getNumberInstance();
                    formatY.setMaximumFractionDigits(1);
                    formatY.setMinimumIntegerDigits(0);
                    aspectY.setText(formatY.format(cropActivity.xmpEditor.crop.aspectHeight));
                    builder.setView(content);
                    // OK passes the inflated view to ItemClickHandler with action 0; cancelling
                    // goes to the cancel listener set above.
                    builder.setPositiveButton(R.string.ok, new ItemClickHandler(cropActivity, 0, content));
                    builder.show();
                    return;
                } else {
                    // Preset items save the first and second values from getConstrainAt as the
                    // constraint, then reapply the crop.
                    CropActivity.saveConstrain(cropActivity, constrain[0], constrain[1]);
                    cropActivity.applyCropValues();
                    return;
                }
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
        int action = this.action;
    }
}
