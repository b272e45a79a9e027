/*
 * Shows one preview image per template, each rendered with that template's XMP settings and the
 * current exposure value, so the same picture appears once for each template.
 */
package com.elrelia.component.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.elrelia.component.activity.GalleryFragment;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.persistence.SimplePreviewData;
import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

public class SimplePreviewsAdapter extends ArrayAdapter<SimplePreviewData> {

    /**
     * Size limit passed to BitmapData.scale for the shared preview.
     */
    private final int MAX_THUMB_SIZE = 500000;
    private final SimplePreviewData[] templates;
    private BitmapData preview;
    private int exposureSetting;

    public SimplePreviewsAdapter(Context context, int resource, int textViewResourceId,
                                 SimplePreviewData[] objects) {
        super(context, resource, textViewResourceId, objects);
        templates = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        view = super.getView(position, convertView, parent);

        ExtendedImageView img = (ExtendedImageView) view.findViewById(R.id.preview);
        // Until setPreview is called, rows show only the base layout. parent must be a GridView,
        // and its cell width sets the image height.
        if (preview != null) {
            int size = GalleryFragment.getCellWidth((GridView) parent);
            img.getLayoutParams().height = size;
            img.setViewType(1);

            img.setImageBitmapData(preview, false);
            img.setXMP(templates[position].getXmp());
            img.setXmpExposurePreview(exposureSetting);
            img.forceXMPRendering();
        }
        return view;
    }

    /**
     * Only stores the values, scaling the preview first; rows already on screen change when they
     * are next drawn.
     */
    public void setPreview(BitmapData preview, int seekBarValue) {
        this.preview = preview.scale(MAX_THUMB_SIZE, 2);
        this.exposureSetting = seekBarValue;
    }

}
