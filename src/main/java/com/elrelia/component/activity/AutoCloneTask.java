/*
 * Turns a clone stroke, given as points and a brush radius, into a clone correction on the image's
 * XMP sidecar. A template layer is parsed from an asset, wrapped in a CloneCorrection that carries
 * the stroke's points, and registered with the sidecar's brush corrections. If a CloneCorrection
 * comes back, it is given to a DevelopWorkerThread while a blocking progress dialog is shown.
 * Otherwise the result goes straight to Develop.applyCorrection.
 */
package com.elrelia.component.activity;

import android.app.ProgressDialog;

import app.xmp.corrections.CloneCorrection;
import app.xmp.corrections.LocalCorrection;
import app.crop.XmpSidecar;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.s9_2;
import com.tssystems.photomate3.R;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class AutoCloneTask extends s9_2 {
    public final Develop context;

    public AutoCloneTask(Develop context) {
        this.context = context;
    }

    @Override // com.google.android.gms.internal.mlkit_vision_subject_segmentation.s9_2
    public void a(float[] points, float radius) {
        XmpSidecar sidecar = context.xmpSidecar;
        LocalCorrection correction = null;
        DocumentBuilderFactory documentBuilderFactory;
        documentBuilderFactory = DocumentBuilderFactory.newInstance();

        try {
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            InputStream is = sidecar.openAsset("clone_layer.txt");
            Document document = documentBuilder.parse(is);
            is.close();

            // The parsed template's first child node becomes the backing node of the new
            // CloneCorrection.
            Node root = document.getFirstChild();

            CloneCorrection cloneCorrection  = new CloneCorrection(sidecar, root);
            cloneCorrection.setPoints(points);
            correction = sidecar.addCorrection(cloneCorrection, sidecar.brushCorrections);

        } catch (DOMException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // A null correction fails this test, so a failed parse falls through to applyCorrection
        // with null.
        if(correction instanceof CloneCorrection) {
            CloneCorrection cloneCorrection = (CloneCorrection) correction;
            cloneCorrection.setBrushSize(radius);

            ProgressDialog progress = new ProgressDialog(context.activity);
            progress.setTitle(R.string.autoCloneProcessing);
            progress.setMessage(context.getString(R.string.autoCloneProcessingInfo));
            // The dialog cannot be cancelled by the user. The dialog object is handed to the
            // worker thread together with the correction.
            progress.setCancelable(false);
            progress.show();
            Thread t = new DevelopWorkerThread(this, 0, cloneCorrection, progress);
            t.start();
        } else {
            context.applyCorrection(context.xmpSidecar, true, correction);
        }
    }

}
