/*
 * Fills the Develop screen's copy strip on the UI thread with one row per virtual copy that
 * BackgroundWorker mode 1 collected. Every row reuses the same preview bitmap and shows its copy's
 * XMP settings on top, and the row for the copy open now is highlighted. Clicks and long clicks
 * are routed back through the worker, which holds the Develop context.
 */
package com.elrelia.component.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

import app.render.RenderSettings;
import app.crop.XmpSidecar;

import java.util.ArrayList;

public final class VirtualCopyPopulator implements Runnable {
    public final BackgroundWorker worker;
    public final XmpSidecar parent;
    public final ArrayList copies;
    public final BitmapData preview;
    public final ViewGroup container;

    public VirtualCopyPopulator(BackgroundWorker backgroundWorker, XmpSidecar xmpSidecar, ArrayList arrayList, BitmapData bitmapData, ViewGroup viewGroup) {
        this.worker = backgroundWorker;
        this.parent = xmpSidecar;
        this.copies = arrayList;
        this.preview = bitmapData;
        this.container = viewGroup;
    }

    @Override
    public final void run() {
        BackgroundWorker backgroundWorker = this.worker;
        Develop develop = (Develop) backgroundWorker.context;
        // Skip if another image was opened in the meantime
        if (develop.xmpSidecar == this.parent) {
            ArrayList arrayList = this.copies;
            // Develop's items list becomes this copy list, so its positions match the rows added
            // below.
            develop.items = arrayList;
            int size = arrayList.size();
            int i2 = 0;
            int index = 0;
            while (index < size) {
                XmpSidecar xmpSidecar = (XmpSidecar) arrayList.get(index);
                index++;
                View inflate = LayoutInflater.from(develop.activity).inflate(R.layout.smart_copy, null);
                ((TextView) inflate.findViewById(R.id.text)).setText(xmpSidecar.getText("photomate:VirtualCopyName"));
                ExtendedImageView extendedImageView = (ExtendedImageView) inflate.findViewById(R.id.image);
                // All rows share one preview; only the XMP set below differs, and it is applied
                // when the view renders.
                extendedImageView.setBitmapDataInternal(this.preview, false);
                extendedImageView.staticPreview = true;
                extendedImageView.hideOverlay = true;
                extendedImageView.setViewType(1);
                extendedImageView.setOnlyShowXMP(true);
                // The row for the copy open now, matched by sidecar index, gets the highlight
                // colour; the others get 0, which is fully transparent.
                boolean z = xmpSidecar.sidecarIndex == develop.xmpSidecar.sidecarIndex;
                inflate.setBackgroundColor(z ? -16747840 : 0);
                extendedImageView.setXmpExposurePreview(develop.exposureEditing);
                extendedImageView.setXMP(new RenderSettings(2, xmpSidecar));
                extendedImageView.setOnClickListener(new DevelopActionClickListener(backgroundWorker, z, xmpSidecar));
                // i2 is raised before use, so the long-click listeners get positions counting from
                // 1.
                i2++;
                extendedImageView.setOnLongClickListener(new VirtualCopyLongClickListener(i2, xmpSidecar, backgroundWorker));
                this.container.addView(inflate);
            }
        }
    }
}
