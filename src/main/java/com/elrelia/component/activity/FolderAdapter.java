/*
 * One ArrayAdapter with three behaviours chosen by constructor through kind, the owner and view
 * fields taking a different type in each. Kind 0 builds folder-picker rows and starts a thread per
 * row to load a preview, kind 1 restores the checked state in a dialog list, and kind 2 wires a
 * delete button into each preset row.
 */
package com.elrelia.component.activity;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import android.widget.ListView;

import com.elrelia.component.persistence.DeleteOnClickListener;
import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

import alert.AlertParams;

public final class FolderAdapter extends ArrayAdapter {
    public final int kind;
    /**
     * PickFolder for kind 0, AlertParams for kind 1, null for kind 2.
     */
    public Object owner;
    /**
     * The FolderEntry array for kind 0, the ListView for kind 1, null for kind 2.
     */
    public Object view;

    public FolderAdapter(PickFolder pickFolder, Context context, FolderEntry[] folderItemArr) {
        super(context, R.id.folders, folderItemArr);
        this.kind = 0;
        this.owner = pickFolder;
        this.view = folderItemArr;
        PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public final View getView(int i, View view2, ViewGroup viewGroup) {
        switch (this.kind) {
            case 0:
                FolderEntry[] folderItemArr = (FolderEntry[]) this.view;
                View view3 = view2;
                // A recycled row is reused; a new row is inflated only when none is passed in.
                if (view2 == null) {
                    view3 = ((LayoutInflater) ((PickFolder) this.owner).getSystemService("layout_inflater")).inflate(R.layout.folder_row, null);
                }
                ExtendedImageView extendedImageView = (ExtendedImageView) view3.findViewById(R.id.icon_image);
                // Each row starts showing the folder icon, with the image view hidden (8 is GONE,
                // 0 is VISIBLE), because a recycled row may still show an earlier preview.
                extendedImageView.setViewType(1);
                extendedImageView.setVisibility(8);
                ImageView imageView = (ImageView) view3.findViewById(R.id.icon_folder);
                imageView.setVisibility(0);
                ((TextView) view3.findViewById(R.id.name_folder)).setText((String) folderItemArr[i].name);
                imageView.setImageResource(folderItemArr[i].iconRes);
                // Entries that allow a preview swap the icon for the image view and start a loader
                // thread for this position on every bind.
                if (!folderItemArr[i].noPreview) {
                    // Random token lets the loader detect that the row was recycled
                    double random = Math.random();
                    // The random id lets the loader check that the view still belongs to this bind
                    // before it delivers a bitmap.
                    extendedImageView.setId(random);
                    extendedImageView.setVisibility(0);
                    imageView.setVisibility(8);
                    new FolderThumbnailLoader(this, i, extendedImageView, random).start();
                }
                return view3;
            case 1:
                View view4 = super.getView(i, view2, viewGroup);
                boolean[] zArr = ((AlertParams) this.owner).checkedItems;
                // checkedItems may be null; a row is only ever set checked here, never cleared.
                if (zArr != null && zArr[i]) {
                    ((ListView) this.view).setItemChecked(i, true);
                }
                return view4;
            default:
                View view5 = super.getView(i, view2, viewGroup);
                try {
                    // Rows without a presetDelete view make findViewById return null, and the
                    // resulting exception is swallowed so the row still shows.
                    view5.findViewById(R.id.presetDelete).setOnClickListener(new DeleteOnClickListener(this, i, 2));
                } catch (Throwable th) {
                }
                return view5;
        }
    }

    /**
     * Kind 2 leaves owner and view null, since that branch uses neither.
     */
    public FolderAdapter(Context context, int i, int i2, Object[] objArr) {
        super(context, i, i2, objArr);
        this.kind = 2;
    }

    /**
     * Kind 1 keeps the dialog params for checkedItems and the ListView that receives the checked
     * state.
     */
    public FolderAdapter(AlertParams alertParams, ContextThemeWrapper contextThemeWrapper, int i, CharSequence[] charSequenceArr, ListView listView) {
        super(contextThemeWrapper, i, android.R.id.text1, charSequenceArr);
        this.kind = 1;
        this.owner = alertParams;
        this.view = listView;
    }
}
