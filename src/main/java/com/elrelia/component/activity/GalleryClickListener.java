/*
 * Click handler for gallery fragment buttons, chosen by kind. Kinds 0 and 1 move the media store
 * filter one page back or forward, reload the list and return the grid to the top. Kind 2 opens a
 * multi-choice dialog for which filters are visible. Kind 3 and any other kind reset the filters.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;
import android.view.View;

import alert.AlertParams;
import dialog.DialogBuilder;

import com.tssystems.photomate3.R;

import java.util.Set;

public final class GalleryClickListener implements View.OnClickListener {
    public final GalleryFragment gallery;
    public final int kind;

    public GalleryClickListener(GalleryFragment galleryFragment, int i) {
        this.kind = i;
        this.gallery = galleryFragment;
    }

    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                GalleryFragment galleryFragment = this.gallery;
                galleryFragment.mediaStoreFilter.page--;
                this.gallery.reloadList();
                // Selecting position 0 after the reload puts the grid back at the first item of
                // the new page.
                this.gallery.getGridView().setSelection(0);
                return;
            case 1:
                galleryFragment = this.gallery;
                galleryFragment.mediaStoreFilter.page++;
                this.gallery.reloadList();
                this.gallery.getGridView().setSelection(0);
                return;
            case 2:
                DialogBuilder builder = new DialogBuilder(this.gallery.requireActivity());
                builder.setTitle(R.string.chooseVisibleFilters);
                String[] filterNames = this.gallery.getResources().getStringArray(R.array.filters_id);
                Set filterSet = this.gallery.getVisibleFilters();
                // enabled[i] mirrors filterNames[i], so the rows of the R.array.filters labels
                // must line up with the ids in R.array.filters_id.
                boolean[] enabled = new boolean[filterNames.length];
                int length = filterNames.length;
                for (int i = 0; i < length; i++) {
                    enabled[i] = filterSet.contains(filterNames[i]);
                }
                // The lambda writes into the same array that is given as checkedItems, so the
                // ticks collect in enabled without extra state and the save listener reads them
                // from there.
                DialogInterface.OnMultiChoiceClickListener listener = (dialog, which, isChecked) -> enabled[which] = isChecked;
                AlertParams alertParams = (AlertParams) builder.params;
                alertParams.items = alertParams.context.getResources().getTextArray(R.array.filters);
                alertParams.checkboxListener = listener;
                alertParams.checkedItems = enabled;
                alertParams.multiChoice = true;
                builder.setNegativeButton(R.string.cancel, null);
                // Cancel discards the edits; only DialogActionListener3 kind 2, given the ids and
                // the ticked flags, applies them to the gallery.
                builder.setPositiveButton(R.string.save, new DialogActionListener3(filterNames, 2, enabled, this.gallery));
                builder.show();
                return;
            case 3:
                this.gallery.resetFilters();
                return;
            default:
                this.gallery.resetFilters();
                return;
        }
    }
}
