/*
 * Shows database templates as rows, each with a preview image rendered with that template's XMP
 * settings. getView looks up the template through the database, applies it to a clone of the base
 * XMP, and hands the result to the row's image view. setDatabase and setPreview must be called
 * before rows are drawn, because getView reads both the database and the base XMP.
 */
package com.elrelia.component.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.decoder.v2.IBitmapData;
import com.elrelia.component.persistence.Database;
import com.elrelia.component.persistence.DatabaseObject;
import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.xmp.XMPInterface;
import com.elrelia.component.xmp.XMPTemplate;
import com.elrelia.component.xmp.renderer.XMPRenderValueConverter;
import com.tssystems.photomate3.R;

public class XMPTemplatesAdapter extends DatabaseObject.Adapter {

    private final DatabaseObject[] templates;
    private Database database;
    private IBitmapData preview;
    private XMPInterface xmpIn;


    public XMPTemplatesAdapter(Context context, int resource, int textViewResourceId, String[] objects, DatabaseObject[] objects2) {
        super(context, resource, textViewResourceId, objects, objects2);
        templates = objects2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ExtendedImageView image = (ExtendedImageView) view.findViewById(R.id.presetPreview);

        if (preview == null) {
            // When no preview was supplied, a bundled sample drawable is decoded once and cached
            // for all rows.
            preview = new BitmapData(getContext(), BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sample_house), 2);
        }

        if (preview != null) {
            XMPTemplate xmpTemplate = database.getXMP(templates[position].id_2);
            // Each row works on a clone, so applying one template never changes the shared base
            // XMP or the other rows.
            XMPInterface xmpInCopy = xmpIn.clone();
            // If no template is found for the row, the preview shows the unmodified base XMP.
            if (xmpTemplate != null) {
                xmpTemplate.applyTo(xmpInCopy);
            }

            image.setViewType(1);
            image.setImageBitmapData(preview, false);
            image.setXMP(new XMPRenderValueConverter(xmpInCopy, true));
            image.forceXMPRendering();
        }

        return view;
    }

    public void setDatabase(Database database) {
        this.database = database;
    }

    /**
     * A null preview here makes the next getView fall back to the sample image.
     */
    public void setPreview(BitmapData preview, XMPInterface xmpIn) {
        this.preview = preview;
        this.xmpIn = xmpIn;
    }
}
